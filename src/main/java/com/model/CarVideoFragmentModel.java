/*
 * Builds the condition page from two sub-models, a photo model and the car message model, which
 * share one Activity and root view. onResume forwards to both of them. acceptePushMessage reads a
 * code from a push payload and tells only the matching sub-model to reload.
 */
package com.model;

import android.app.Activity;
import android.view.View;

import com.db.IlinDbHelper;
import com.utils.JsonParse.JsonParser;
import com.utils.LogUtils;

import org.json.JSONException;

/**
 * 车况页面
 */
public class CarVideoFragmentModel {
    private static final String TAG = "CarVideoFragmentModel";
    /**
     * These fields are static, so each new instance replaces the activity and helper seen by every
     * other instance.
     */
    private static Activity mActivity;
    private static IlinDbHelper mIlinDbHelper;
    private CarVideoFragemntPhotoModel mCarVideoFragemntPhotoModel;// 图片
    private CarVideoFragmentCarMessageModel mCarVideoFragmentCarMessageModel;// 车况信息
    public CarVideoFragmentModel(Activity activity,View view) {
        mActivity = activity;
        mIlinDbHelper = IlinDbHelper.getInstance(activity.getApplication());
        mCarVideoFragemntPhotoModel = new CarVideoFragemntPhotoModel(activity,view);
        mCarVideoFragmentCarMessageModel = new CarVideoFragmentCarMessageModel(activity,view);
    }

    public void onResume(){
        mCarVideoFragemntPhotoModel.onResume();
        mCarVideoFragmentCarMessageModel.onResume();
    }

    private void acceptePhotoMessage(){
        mCarVideoFragemntPhotoModel.acceptePhotoMessage();
    }

    private void accepteCarMessage(){
        mCarVideoFragmentCarMessageModel.accepteCarMessage();
    }

    /**
     * push消息处理
     */
    public void acceptePushMessage(String strMsg) {
        LogUtils.v(TAG,"push message = "+strMsg);
        try {
            // A payload whose code is "005" reloads only the photo model, "006" makes the car
            // message model re-read the database, and any other code is ignored. Unparsable JSON
            // is printed and dropped.
            String msgCode = JsonParser.getBaiDuPushCode(strMsg.trim());
           if("005".equals(msgCode)){// 更新图片
               acceptePhotoMessage();
           }else if("006".equals(msgCode)){// 更新车况信息
               accepteCarMessage();
           }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
