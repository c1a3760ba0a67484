/*
 * Keeps a photo panel up to date, with a latest-photo preview, a badge counting newly taken photos
 * and a 60-second countdown between photo requests. Views are bound once in the constructor, and
 * the panel is then filled from the local database and shared preferences. Later refreshes come
 * from a one-item list request sent on resume or on a photo message, and from push messages. A
 * take-photo click posts a request, and its parsed reply stores the request time and starts the
 * countdown. The countdown, the badge count and the stored PhotoMsg rows are shared between the
 * network callbacks, the AsyncTasks and the push handler.
 */
package com.model;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.BaseApplication;
import com.base.Constants;
import com.db.IlinDbHelper;
import com.db.bean.PhotoMsg;
import com.zenmelia.BindingCourseActivity;
import com.zenmelia.MediaActivity;
import com.zenmelia.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.JsonParse.HttpJsonListParseResult;
import com.utils.JsonParse.HttpJsonObjectParseResult;
import com.utils.JsonParse.JsonParser;
import com.utils.JsonParse.PushJsonParseResult;
import com.utils.LogUtils;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.ToastUtils;
import com.utils.Tools;
import com.utils.UtilSharedPreference;
import com.view.TimerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as click listener for its own views and as a message listener, so the owning screen must
 * forward onResume and photo messages to it.
 */
public class CarVideoFragemntPhotoModel implements View.OnClickListener, BaseApplication.MessageAccepteListener {

    /**
     * Context for preferences, toasts, screen switches and network calls; also supplies the
     * Application used to get the database helper.
     */
    private Activity mActivity;
    private static final String TAG = "CarVideoFragemntPhotoModel";

    private ImageView img_video;
    private TextView image_num;
    private TimerView tv_time;
    private TextView tv_take_picture;
    /**
     * Countdown length in seconds after a successful take-photo reply; initTakePhotoTime
     * hard-codes the same 60 seconds in milliseconds.
     */
    private static final int TIME_60 = 60;
    private RelativeLayout layout_image_album;
    private IlinDbHelper mIlinDbHelper;
    /**
     * Guards requestTakePhoto; set in the request's onStart and cleared on failure, on cancel or
     * once the reply task reaches onPostExecute.
     */
    private boolean isTakingPhoto = false;

    /**
     * Root view whose children are looked up in findViewById; every view field is null until then.
     */
    private View mView;

    /**
     * Preview options for network results, which fall back to the default car background if a load
     * fails and are cached in memory and on disk.
     */
    public DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
            .delayBeforeLoading(200).showImageOnFail(R.mipmap.car_vidoe_bg)
            .build();

    /**
     * The helper must be set before init runs, because initDataFromDB reads the PhotoMsg table
     * through it.
     */
    public CarVideoFragemntPhotoModel(Activity activity, View view) {
        mActivity = activity;
        mView = view;
        mIlinDbHelper = IlinDbHelper.getInstance(activity.getApplication());
        init();
    }

    /**
     * Views must be bound before listeners are set and before the database fill, since both touch
     * the view fields.
     */
    private void init() {
        findViewById();
        setListener();
        initDataFromDB();
    }

    public void findViewById() {
        img_video = (ImageView) mView.findViewById(R.id.img_video);
        image_num = (TextView) mView.findViewById(R.id.image_num);
        tv_time = (TimerView) mView.findViewById(R.id.time_tv);
        tv_take_picture = (TextView) mView.findViewById(R.id.tv_take_picture);
        layout_image_album = (RelativeLayout) mView.findViewById(R.id.layout_image_album);

    }

    public void setListener() {
        img_video.setOnClickListener(this);
        tv_take_picture.setOnClickListener(this);
        layout_image_album.setOnClickListener(this);

    }

    /**
     * Runs once at construction and uses only local data, with no network call.
     */
    public void initDataFromDB() {
        /** 数据库更新最近的图片地址 */
        initLatestPhotoMsgFromDB();
        /** 初始化拍照时间 */
        initTakePhotoTime();
    }

    /**
     * Refreshes the badge from preferences and asks the server for its newest photo; the preview
     * is replaced when that reply arrives.
     */
    public void onResume() {
        /** 更新photo总数量 */
        initNewPhotoCount();
        /** 更新photo */
        requestLatestPhoto();
    }

    /**
     * Like onResume, and it also ends any running countdown because the awaited photo has arrived.
     */
    public void acceptePhotoMessage() {
        /** 更新photo总数量 */
        initNewPhotoCount();
        /** 更新photo */
        requestLatestPhoto();
        /** 接受到照片消息的时候中断拍照倒计时 */
        stopWaitPhotoTime();
    }

    /**
     * 初始化拍照间隔时间
     */
    private void initTakePhotoTime() {
        // The countdown resumes only if the last stored request time lies strictly between 1 and
        // 60 seconds ago; a reset value of 0 fails this test and hides the timer.
        long now = System.currentTimeMillis();
        long lastTime = UtilSharedPreference.getLongValue(mActivity, "take_picture_time");
        if (now - lastTime < 60 * 1000 && now - lastTime > 1 * 1000) {
            // Example: a request 15 000 ms ago gives (60 000 − 15 000) / 1000 = 45 seconds left,
            // with integer division dropping any remainder.
            long time_left = (60 * 1000 - (now - lastTime)) / 1000;
            startWatiPhotoTime(time_left);
            return;
        } else {
            dismissTimeView();
        }
    }

    /**
     * 初始化拍到的照片数量
     */
    public void initNewPhotoCount() {
        // A missing preference is treated as 0 here, which hides the badge; the text is set even
        // when it is hidden.
        int newphoto = UtilSharedPreference.getIntValue(mActivity, "new_photo_count");
        if (newphoto != 0)
            image_num.setVisibility(View.VISIBLE);
        else
            image_num.setVisibility(View.GONE);
        image_num.setText(newphoto + "");

    }

    /**
     * 从数据库更新最近的照片地址
     */
    private void initLatestPhotoMsgFromDB() {
        // Shows a cached local photo before the network reply arrives; an empty or null table
        // leaves the preview untouched.
        List<PhotoMsg> list = mIlinDbHelper.findAll(PhotoMsg.class);
        if (list == null || list.size() == 0) {
            return;
        }
        // After the reverse, the loop keeps overwriting mPhotoMsg, so the photo that wins is the
        // last match in reversed order, that is, the first row in stored order that is not deleted
        // and still has its file in the image loader's disk cache.
        Collections.reverse(list);
        PhotoMsg mPhotoMsg = new PhotoMsg();
        for (PhotoMsg photoMsg : list) {
            File file = ImageLoader.getInstance().getDiskCache().get(photoMsg.imageUrl);
            if (!photoMsg.isDeleted && file.exists()) {
                mPhotoMsg = photoMsg;
            }
        }
        // Uses the loader's default options, unlike the network path, which passes
        // displayImageOptions.
        ImageLoader.getInstance().displayImage(mPhotoMsg.imageUrl, img_video);
        return;
    }

    /**
     * 获取最新的照片
     */
    public void requestLatestPhoto() {
        // Asks for page 1 with a page length of 1, so at most the newest photo comes back; the
        // reply is handled by requestLatestPhotoCallBackListener.
        JSONObject json = new JSONObject();
        try {
            json.put("accountId", BaseApplication.getInstance().getCurrentUserAccountId());
            json.put("accessTime", "");
            json.put("pageLength", 1);
            json.put("jumpPage", 1);
            NetWorkUtils.postToService(mActivity, "https://www.carclient.example/car-client/t-pic-list", json.toString(), null, null,
                    requestLatestPhotoCallBackListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only success is handled; start, progress, failure and cancel do nothing, so on a failed
     * request the preview keeps its current image.
     */
    private NetWorkUtils.RequestCallBackListener requestLatestPhotoCallBackListener = new NetWorkUtils.RequestCallBackListener() {

        @Override
        public void onStart(long l) {

        }

        @Override
        public void onLoading(int total, int current, long fileCount) {

        }

        @Override
        public void onSuccess(String result) {
            LogUtils.e(TAG, "mRequestLatestPictureListener.onSuccess result = " + result);
            // Parsing and database writes are moved off the UI thread into the task.
            new RequestLatestPhotoResponseTask().execute(result);
        }

        @Override
        public void onFailure(Exception e, String s) {

        }

        @Override
        public void onCancelled(Exception e) {

        }
    };

    /**
     * doInBackground parses the reply and stores the photo on a worker thread; onPostExecute then
     * updates the preview on the UI thread.
     */
    private class RequestLatestPhotoResponseTask extends AsyncTask<String, Float, HttpJsonListParseResult<PhotoMsg>> {

        /**
         * Keeps the newest photo at row 0. Example: stored [A, B] with a fetched A' that has A's
         * id gives [A', B]; a fetched C gives [C, A, B]. The whole table is deleted and saved
         * again in the new order.
         */
        public void saveData(ArrayList<PhotoMsg> list) {

            /** 获取到照片并保存 */
            if (list != null && list.size() > 0) {
                PhotoMsg photoMsg = list.get(0);
                // The table is read and rewritten under the helper's lock, which the push service
                // also holds while it stores a pushed photo, so neither write loses the other's.
                synchronized (mIlinDbHelper) {
                    List<PhotoMsg> list_all = mIlinDbHelper.findAll(PhotoMsg.class);
                    if (list_all != null && list_all.size() > 0) {
                        // Only the first stored row is compared by id, so a refetch of the same
                        // newest photo replaces it instead of adding another row.
                        if (list_all.get(0).getId().equals(photoMsg.getId())) {
                            list_all.remove(0);
                        }
                        list_all.add(0, photoMsg);
                        mIlinDbHelper.delete(PhotoMsg.class);
                        mIlinDbHelper.save(list_all);
                    } else {
                        // Empty or missing table: the fetched photo becomes the only row.
                        mIlinDbHelper.save(photoMsg);
                    }
                }
            }
        }

        /**
         * Runs on the UI thread; an empty list, including one from a reply whose code was not
         * "00", resets the preview to the default background.
         */
        public void response(HttpJsonListParseResult<PhotoMsg> jsonParserResult) {
            ArrayList<PhotoMsg> list = jsonParserResult.getArrayList();
            if (list != null && list.size() > 0) {
                PhotoMsg photoMsg = list.get(0);
                LogUtils.v(TAG, "mRequestLatestPictureListener.onSuccess photoMsg = " + photoMsg.toString());
                ImageLoader.getInstance().displayImage(photoMsg.imageUrl, img_video, displayImageOptions);
            } else {
                img_video.setImageResource(R.mipmap.car_vidoe_bg);
            }
        }

        @Override
        protected HttpJsonListParseResult<PhotoMsg> doInBackground(String... strings) {

            String response = strings[0];
            // The raw response is trimmed before parsing; a null parse result skips both the save
            // and the preview update.
            HttpJsonListParseResult<PhotoMsg> jsonParseResult = JsonParser.parsePhotoMsgs(response.trim());

            if (jsonParseResult != null) {
                /** 判断返回code */
                String resultCode = jsonParseResult.getResultCode();
                if ("00".equals(resultCode)) {
                    ArrayList<PhotoMsg> list = jsonParseResult.getArrayList();
                    LogUtils.v(TAG, String.valueOf(list));
                    if (list != null && list.size() > 0) {
                        saveData(list);
                    }
                }
            }

            // The result goes back even when the code is not "00" or the list is empty, so
            // response still runs and shows the default background.
            return jsonParseResult;
        }

        @Override
        protected void onPostExecute(HttpJsonListParseResult<PhotoMsg> jsonParserResult) {
            if (jsonParserResult != null) {
                response(jsonParserResult);
            }
        }
    }

    /**
     * 拍照
     */
    public void requestTakePhoto() {
        // A second click while a request is in flight is only logged.
        if (isTakingPhoto) {
            LogUtils.v(TAG, "requestTakePhoto() isTakingPhoto = " + isTakingPhoto);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("accountId", BaseApplication.getInstance().getCurrentUserAccountId());
            // The request id is taken from the clock at send time.
            json.put("requestId", System.currentTimeMillis());
            NetWorkUtils.postToService(mActivity, "https://www.carclient.example/car-client/ac-t-pic", json.toString(), null, null, mRequestTakePhotoListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reply handler for the take-photo request; success goes to TakePhotoResponseTask, and failure
     * or cancel only clears the in-flight flag.
     */
    NetWorkUtils.RequestCallBackListener mRequestTakePhotoListener = new NetWorkUtils.RequestCallBackListener() {

        @Override
        public void onStart(long l) {
            // The flag is raised when the network layer reports the start, not when
            // requestTakePhoto is called.
            isTakingPhoto = true;
        }

        @Override
        public void onLoading(int total, int current, long fileCount) {
        }

        @Override
        public void onSuccess(String result) {
            LogUtils.v(TAG, "mRequestTakePhotoListener.onSuccess() result = " + result);
            // The flag stays set on success until the task's onPostExecute clears it.
            new TakePhotoResponseTask().execute(result);
        }

        @Override
        public void onCancelled(Exception e) {
            isTakingPhoto = false;
        }

        @Override
        public void onFailure(Exception e, String s) {
            isTakingPhoto = false;
            LogUtils.v(TAG, "mRequestTakePhotoListener.onFailure() e = " + e + " s = " + s);
        }
    };

    private class TakePhotoResponseTask extends AsyncTask<String, Float, HttpJsonObjectParseResult> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * Stores the request time that initTakePhotoTime reads to resume the countdown after the
         * panel is rebuilt.
         */
        public void saveData() {
            UtilSharedPreference.saveLong(mActivity, "take_picture_time", System.currentTimeMillis());
        }

        public void response(HttpJsonObjectParseResult httpJsonObjectParseResult) {

            String resultCode = httpJsonObjectParseResult.getResultCode();
            String errorMsg = httpJsonObjectParseResult.getErrorMsg();

            // Code "00" starts a fresh 60-second countdown; Constants.NoBindCar marks the user
            // unbound and opens the binding screen; any other code shows the server's error
            // message.
            if ("00".equals(resultCode)) {
                /** 启动倒计时 */
                startWatiPhotoTime(TIME_60);
            } else if (Constants.NoBindCar.equals(resultCode)) {
                // With no cached user, the unbound reply is dropped silently, with no toast and no
                // screen change.
                if (BaseApplication.user != null) {
                    BaseApplication.user.setIsBinding("null");
                    UtilSharedPreference.setUser(mActivity, BaseApplication.user);
                    ScreenSwitch.startActivity(mActivity, BindingCourseActivity.class, null);
                }
            } else {
                ToastUtils.showShort(mActivity, errorMsg);
            }
        }

        @Override
        protected HttpJsonObjectParseResult doInBackground(String... strings) {

            String response = strings[0];
            HttpJsonObjectParseResult httpJsonObjectParseResult = null;
            try {
                // A parse exception is printed, leaving the result null, so onPostExecute only
                // clears the flag.
                httpJsonObjectParseResult = JsonParser.baseParseResult(response.trim());

                if (httpJsonObjectParseResult != null) {
                    /** 判断返回code **/
                    String resultCode = httpJsonObjectParseResult.getResultCode();
                    if ("00".equals(resultCode)) {
                        // Saving happens on the worker thread before onPostExecute, so the stored
                        // time comes slightly after the countdown's own start.
                        saveData();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return httpJsonObjectParseResult;
        }

        @Override
        protected void onPostExecute(HttpJsonObjectParseResult httpJsonObjectParseResult) {
            // Cleared before the result check so a null parse still allows a new request.
            isTakingPhoto = false;
            if (httpJsonObjectParseResult != null) {
                response(httpJsonObjectParseResult);
            }
        }
    }

    /**
     * Shows the timer with a fade-in if it is hidden, then starts counting from the given number
     * of seconds.
     */
    private void startWatiPhotoTime(long time) {
        showTimeView();
        tv_time.startTime(time);
    }

    public void stopWaitPhotoTime() {
        // Does nothing unless the timer is showing; resetting the stored time to 0 keeps a later
        // initTakePhotoTime from bringing the countdown back.
        if (tv_time.isShown()) {
            dismissTimeView();
            UtilSharedPreference.saveLong(mActivity, "take_picture_time", 0l);
            tv_time.stopTime();
        }
    }

    private void showTimeView() {
        // Skipped if already shown, so a running countdown is restarted without a second fade-in.
        if (!tv_time.isShown()) {
            tv_time.setVisibility(View.VISIBLE);
            // Animates the value from 0 to 1 over one second; the update listener copies it into
            // alpha and both scales, so the timer fades and grows in together.
            ObjectAnimator anim = ObjectAnimator.ofFloat(tv_time, "Alpha", new float[] { 0.0f, 1.0f }).setDuration(1000);
            anim.start();
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float cVal = (Float) animation.getAnimatedValue();
                    tv_time.setAlpha(cVal);
                    tv_time.setScaleX(cVal);
                    tv_time.setScaleY(cVal);

                }

            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    tv_time.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    private void dismissTimeView() {
        if (tv_time.isShown()) {
            // The reverse fade, 1 to 0 over one second; the view only becomes INVISIBLE at the
            // end, so isShown() stays true while it fades out.
            ObjectAnimator anim = ObjectAnimator.ofFloat(tv_time, "Alpha", new float[] { 1.0f, 0.0f }).setDuration(1000);
            anim.start();
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float cVal = (Float) animation.getAnimatedValue();
                    tv_time.setAlpha(cVal);
                    tv_time.setScaleX(cVal);
                    tv_time.setScaleY(cVal);
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // INVISIBLE rather than GONE, so the layout keeps the timer's space.
                    tv_time.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    /**
     * Fades and scales the take-photo button in over 800 ms; clicks on the preview are cut off
     * during the animation and given back at the end.
     */
    private void takePhotoButtonShow() {
        tv_take_picture.setVisibility(View.VISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(tv_take_picture, "Alpha", new float[] { 0.0f, 1.0f }).setDuration(800);
        anim.start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {


            	// Removing the listener and clearing clickable together keeps the preview from
            	// taking clicks mid-animation; the update listener repeats this on every frame.
            	img_video.setOnClickListener(null);
                tv_take_picture.setVisibility(View.VISIBLE);
                img_video.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Tools.Log("onAnimationEnd"+System.currentTimeMillis());
                tv_take_picture.setVisibility(View.VISIBLE);
                img_video.setOnClickListener(CarVideoFragemntPhotoModel.this);
                img_video.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                tv_take_picture.setAlpha(cVal);
                tv_take_picture.setScaleX(cVal);
                tv_take_picture.setScaleY(cVal);
                img_video.setOnClickListener(null);
                tv_take_picture.setVisibility(View.VISIBLE);
                img_video.setClickable(false);
            }
        });

    }

    private void takePhotoButtonDismiss() {
        // Fades the button out over 800 ms, blocks preview clicks while it runs, hides the button
        // at the end and sets this object as the preview's click listener again.
        ObjectAnimator anim = ObjectAnimator.ofFloat(tv_take_picture, "Alpha", new float[] { 1.0f, 0.0f }).setDuration(800);
        anim.start();
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                tv_take_picture.setAlpha(cVal);
                tv_take_picture.setScaleX(cVal);
                tv_take_picture.setScaleY(cVal);
                img_video.setOnClickListener(null);
                img_video.setClickable(false);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                img_video.setOnClickListener(null);
                img_video.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tv_take_picture.setVisibility(View.INVISIBLE);
                img_video.setOnClickListener(CarVideoFragemntPhotoModel.this);
                img_video.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

    }

    @Override
    public void onClick(View view) {

        // Clicks on img_video are registered but fall through to the default branch and do
        // nothing.
        switch (view.getId()) {
        case R.id.tv_take_picture:
            // While the countdown shows, a toast reports the seconds left and no request is sent.
            if (tv_time.isShown()) {
                ToastUtils.showShort(mActivity, "请在 " + tv_time.getTime() + "s 后再点击拍照");
                return;
            }
            requestTakePhoto();
            break;
        case R.id.layout_image_album:
            // Opening the album counts as having seen the new photos, so the badge count is reset
            // before switching screens.
            UtilSharedPreference.saveInt(mActivity, "new_photo_count", 0);
            ScreenSwitch.startActivity(mActivity, MediaActivity.class, null);
            break;

        default:
            break;
        }
    }

    /**
     * Messages through this channel are ignored; photo push messages arrive via
     * accepteBaiDuMessage.
     */
    @Override
    public void accepteMessage(int uri, long time, String message) {

    }

    @Override
    public void accepteBaiDuMessage(String message) {
        try {
            LogUtils.v(TAG, "push message = " + message);
            // The push code is checked first, and the full take-picture payload is parsed only for
            // "005"; any exception, such as a missing data object, is caught and printed.
            String baiDuCode = JsonParser.getBaiDuPushCode(message.trim());
            if ("005".equals(baiDuCode)) {
                /** 判断code **/
                PushJsonParseResult<PhotoMsg> jsonParserResult = JsonParser.getBaiDuPushTakePicture(message.trim());
                String code = jsonParserResult.getCode();
                String filePath = jsonParserResult.getData().imageUrl;
                String picId = jsonParserResult.getData().id;

                // The payload code must also be "005" and the image URL non-empty; otherwise
                // nothing changes.
                if ("005".equals(code) && !TextUtils.isEmpty(filePath)) {
                    LogUtils.v(TAG, "获取图片成功=" + filePath);
                    /** 拍照成功中断倒计时 */
                    stopWaitPhotoTime();
                    PhotoMsg photoMsg = new PhotoMsg(picId, filePath);
                    /** 获取到照片并保存 */
                    mIlinDbHelper.saveOrUpdate(photoMsg);

                    // Each accepted push adds one to the badge: a stored 2 becomes 3, and
                    // initNewPhotoCount then shows "3".
                    int newphoto = UtilSharedPreference.getIntValue(mActivity, "new_photo_count");
                    newphoto = newphoto + 1;
                    UtilSharedPreference.saveInt(mActivity, "new_photo_count", newphoto);

                    // 更新拍到的照片
                    initNewPhotoCount();

                    // 更新photo的url
                    ImageLoader.getInstance().displayImage(filePath, img_video);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
