/*
 * Drives a trip detail screen. It binds the views inside a given layout, loads a map page for the
 * trip into a WebView, and fetches the trip's statistics from the server. init must run first,
 * because it stores the trip and fills the view fields that every later step reads. Each network
 * reply arrives in a callback and is parsed on a background thread by an AsyncTask; the parsed
 * result is applied to the views back on the UI thread. The delete flow shares isDeleteLoading and
 * one lazily built progress dialog between its callbacks and DeleteTravelTask, while the restart
 * button turns the stored trip into start and end points for a navigation screen.
 */
package com.model;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseApplication;
import com.bean.MyTrips;
import com.bean.PoiBean;
import com.bean.TravelDetails;
import com.db.IlinDbHelper;
import com.zenmelia.R;
import com.zenmelia.SimpleNaviRouteActivity;
import com.utils.JsonParse.HttpJsonObjectParseResult;
import com.utils.JsonParse.JsonParser;
import com.utils.LogUtils;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.ToastUtils;
import com.utils.Tools;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: 行程详情View
 */
public class TravelDetailModel implements View.OnClickListener {
    private static final String TAG = "TravelDetailsModel";
    private Activity mActivity;
    private View mView;

    private WebView web_stroke_track;
    private TextView start_address, end_address, tv_distanceLoc, tv_dateTime, tv_useTime; //行程start_address, 行程end_address, 总里程, 行程时间, 使用时间 ,
    private TextView tv_average_velocity, tv_delete;  //平均速度,
    private Button btn_start_again;
    private ImageView image_back;

    /**
     * Built on the first delete attempt and reused afterwards; it is shown from onStart and
     * dismissed by every way the delete request can end.
     */
    private Dialog mDeleteStrokeDialog;
    /**
     * True from the delete request's start callback until it is cancelled, fails or
     * DeleteTravelTask finishes; while it is true, deleteStroke returns at once and sends nothing.
     */
    private boolean isDeleteLoading = false;
    /**
     * Set by init only for a non-null trip; the click handlers and DeleteTravelTask.save read it.
     */
    private MyTrips mMyTrips;
    private IlinDbHelper mIlinDbHelper;
    private GetTravelDetailAddressModel mGetTravelDetailAddressModel;

    /**
     * Only stores references and creates helpers; no view is looked up here, so the view fields
     * stay null until init runs.
     */
    public TravelDetailModel(Activity activity, View view) {
        this.mActivity = activity;
        this.mView = view;
        this.mIlinDbHelper = IlinDbHelper.getInstance(activity.getApplication());
        this.mGetTravelDetailAddressModel = new GetTravelDetailAddressModel(mActivity);
    }

    /**
     * A null trip leaves the model untouched: no views are bound and no listeners are set, so taps
     * do nothing. The order matters because initData writes to the views that findViewById fills.
     */
    public void init(MyTrips myTrips) {
        if (myTrips != null) {
            mMyTrips = myTrips;
            findViewById();
            initListener();
            initData(myTrips);
        }
    }

    /**
     * 获取各种View
     */
    private void findViewById() {
        web_stroke_track = (WebView) mView.findViewById(R.id.web_stroke_track);
        start_address = (TextView) mView.findViewById(R.id.start_address);
        end_address = (TextView) mView.findViewById(R.id.end_address);
        tv_distanceLoc = (TextView) mView.findViewById(R.id.tv_distanceLoc);
        tv_dateTime = (TextView) mView.findViewById(R.id.tv_dateTime);
        tv_useTime = (TextView) mView.findViewById(R.id.tv_useTime);

        tv_average_velocity = (TextView) mView.findViewById(R.id.tv_average_velocity);
        btn_start_again = (Button) mView.findViewById(R.id.btn_start_again);
        tv_delete = (TextView) mView.findViewById(R.id.tv_delete);
        image_back = (ImageView) mView.findViewById(R.id.image_back);
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        // All three views route to the same onClick, which tells them apart by id.
        btn_start_again.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        image_back.setOnClickListener(this);
    }

    /**
     * 初始化数据
     *
     * @param myTrips
     */
    public void initData(MyTrips myTrips) {
        // Must run after findViewById, or the view fields are still null. The stored addresses are
        // shown at once and may be replaced later, when the detail reply triggers the address
        // lookup.
        if (myTrips != null) {
            start_address.setText(myTrips.getStartAddress());
            end_address.setText(myTrips.getEndAddress());
            // JavaScript is switched on before loadUrl so the map page can run its scripts from
            // the first load.
            web_stroke_track.getSettings().setJavaScriptEnabled(true);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", myTrips.getTravelId());
                jsonObject.put("skin", "normal");
            } catch (JSONException e) {
                // A failed put is only printed, and the URL is then built from whatever keys were
                // added.
                e.printStackTrace();
            }
            // The JSON text holding id and skin is appended directly as the jsondata query value.
            String url_str = "http://www.cartrip.example/app-client/a-trap-map?jsondata=" + jsonObject.toString();
            LogUtils.v(TAG, "initData() web_stroke_track.url = " + url_str);
            web_stroke_track.getSettings().setDefaultTextEncodingName("utf-8"); //设置编码格式
            web_stroke_track.loadUrl(url_str);
            // The map page and the statistics load independently; this request's reply fills the
            // remaining text views through RequestTravelDetailTask.
            requsetTripsDetail(myTrips.getTravelId());
        }
    }

    /**
     * 刷新数据
     */
    private void refreshData(TravelDetails travelDetails) {
        // Runs on the UI thread from RequestTravelDetailTask.response; a null detail changes
        // nothing.
        if (travelDetails != null) {
            tv_dateTime.setText(getDateTime(travelDetails));
            // useTime is read as whole seconds and split into hours and minutes. For example, 3725
            // gives 3725 / 3600 = 1 and 3725 % 3600 / 60 = 2, shown as 1:2´; minutes are not
            // zero-padded.
            tv_useTime.setText(Integer.parseInt(travelDetails.getUseTime()) / 3600 + ":" + Integer.parseInt(travelDetails.getUseTime()) % 3600 / 60 + "´");
            if (!TextUtils.isEmpty(travelDetails.getAway())) {
                // Shows at most two decimals with no trailing zeros, so 7.456 becomes 7.46 and 5.0
                // becomes 5.
                double trip_double = Double.parseDouble(travelDetails.getAway());
                DecimalFormat df = new DecimalFormat("#.##");
                String format_away = df.format(trip_double);
                tv_distanceLoc.setText(format_away);
            } else {
                // An empty or null distance is passed through unchanged, because parseDouble is
                // only reached for non-empty text.
                tv_distanceLoc.setText(travelDetails.getAway());
            }
            tv_average_velocity.setText(travelDetails.getAvgSpeed());
        }
    }

    /**
     * get行程时间
     *
     * @return
     */
    private String getDateTime(TravelDetails travelDetails) {
        // Each time is expected as a date part and a clock part separated by a space, with the
        // date written as year-month-day joined by hyphens. The date is rebuilt with the year,
        // month and day characters placed after each number.
        String startTime = travelDetails.getStartTime();
        String endTime = travelDetails.getEndTime();

        String[] start_strs = startTime.split(" ");
        String[] start_strs_1 = start_strs[0].split("-");
        String start_str_1 = start_strs_1[0] + "年" + start_strs_1[1] + "月" + start_strs_1[2] + "日";

        String[] end_strs = endTime.split(" ");
        String[] end_strs_1 = end_strs[0].split("-");
        String end_str_1 = end_strs_1[0] + "年" + end_strs_1[1] + "月" + end_strs_1[2] + "日";

        String dateTime;
        // When both ends fall on the same day, the date is shown once, as D h1 - h2. Otherwise
        // each side carries its own date, as D1 h1 - D2 h2. The clock parts are copied as
        // received.
        if (start_str_1.equals(end_str_1)) {
            dateTime = start_str_1 + " " + start_strs[1] + " - " + end_strs[1];
        } else {
            dateTime = start_str_1 + " " + start_strs[1] + " - " + end_str_1 + " " + end_strs[1];
        }
        return dateTime;
    }

    /**
     * 请求TripsDetail数据
     *
     * @param travelId
     */
    private void requsetTripsDetail(String travelId) {
        // Only onSuccess acts. A failed or cancelled request leaves the statistics views as they
        // were and shows no message.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accountId", BaseApplication.getInstance().getCurrentUserAccountId());
            // requestId here is just the current time in milliseconds.
            jsonObject.put("requestId", System.currentTimeMillis());
            jsonObject.put("travelId", travelId);
            NetWorkUtils.postToService(mActivity, "http://www.cartrip.example/app-client/car-travel-s", jsonObject.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
                @Override
                public void onStart(long l) {

                }

                @Override
                public void onLoading(int total, int current, long fileCount) {

                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.v(TAG, "requsetTripsDetail() onSuccess() result = " + result);
                    // Parsing moves off the UI thread, and the views are updated in the task's
                    // onPostExecute.
                    new RequestTravelDetailTask().execute(result);
                }

                @Override
                public void onCancelled(Exception e) {

                }

                @Override
                public void onFailure(Exception e, String s) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新开始行程
     *
     * @param myTrips
     */
    private void startTripAgain(MyTrips myTrips) {
        // Navigation starts only when the end address has at least six characters and both stored
        // points are non-empty; otherwise the tap does nothing.
        if (myTrips != null) {
            PoiBean endPoint = new PoiBean();
            PoiBean startPoint = new PoiBean();
            String value = myTrips.getEndAddress();
            if (!TextUtils.isEmpty(value) && value.length() >= 6) {
                // The end address is cut at fixed positions: characters 0 to 2 become the title, 3
                // to 5 the city name and the rest the snippet, so ABCDEFGH gives ABC, DEF and GH.
                endPoint.setTitle(value.substring(0, 3));
                endPoint.setCityName(value.substring(3, 6));
                endPoint.setAdName("");
                endPoint.setSnippet(value.substring(6, value.length()));
                value = myTrips.getEndPoint();
                if (!TextUtils.isEmpty(value) && value.length() >= 1) {
                    // The point text loses its first and last character, and the rest is split on
                    // commas into latitude and then longitude. For example, (30.5,114.3) gives
                    // 30.5 and 114.3.
                    String s1 = value.substring(1, value.length() - 1);
                    LogUtils.v(TAG, "s1 = " + s1);
                    String[] endParts = s1.split(",");
                    String Locs = endParts[0];
                    String Longs = endParts[1];
                    endPoint.setLatitude(Double.parseDouble(Locs));
                    endPoint.setLongitude(Double.parseDouble(Longs));

                    value = myTrips.getStartPoint();
                    if (!TextUtils.isEmpty(value) && value.length() >= 1) {
                        // The start point is parsed the same way but gets coordinates only, with
                        // no title or address text.
                        String s2 = value.substring(1, value.length() - 1);
                        LogUtils.v(TAG, "s2 = " + s2);
                        String[] startParts = s2.split(",");
                        String Locs2 = startParts[0];
                        String Longs2 = startParts[1];
                        startPoint.setLatitude(Double.parseDouble(Locs2));
                        startPoint.setLongitude(Double.parseDouble(Longs2));

                        Bundle bundle = new Bundle();
                        // Both points are passed as Serializable extras under the keys startPoint
                        // and endPoint.
                        bundle.putSerializable("startPoint", startPoint);
                        bundle.putSerializable("endPoint", endPoint);
                        ScreenSwitch.startActivity(mActivity, SimpleNaviRouteActivity.class, bundle);
                    }
                }
            }
        }
    }

    /**
     * 删除行程
     *
     * @param myTrips
     */
    private void deleteStroke(final MyTrips myTrips) {
        if (isDeleteLoading) {
            LogUtils.v(TAG, "deleteStroke() isDeleteLoading = " + isDeleteLoading);
            return;
        }
        try {
            //用Json发送参数
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accountId", BaseApplication.user.getAccountId());
            // requestId joins the device IMEI and the current milliseconds into one string.
            jsonObject.put("requestId", Tools.getImei(mActivity) + System.currentTimeMillis());
            jsonObject.put("travelId", myTrips.getTravelId());
            NetWorkUtils.postToService(mActivity, "http://www.cartrip.example/app-client/car-travel-del", jsonObject.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
                @Override
                public void onStart(long l) {
                    // The busy flag and the progress dialog both begin with the request's start
                    // callback.
                    isDeleteLoading = true;
                    if(mDeleteStrokeDialog == null) {
                        mDeleteStrokeDialog = MyDialog.getInstance().setMessageProgressDialog(mActivity, "正在删除...");
                    }
                    mDeleteStrokeDialog.show();
                }

                @Override
                public void onLoading(int total, int current, long fileCount) {

                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.v(TAG, "deleteStroke() onSuccess() result = " + result);
                    // The trimmed reply is parsed in DeleteTravelTask, which also clears the busy
                    // flag and the dialog.
                    new DeleteTravelTask().execute(result.trim());
                }

                @Override
                public void onCancelled(Exception e) {
                    // Cancel and failure only undo the busy state; the trip stays and no message
                    // is shown.
                    isDeleteLoading = false;
                    if (mDeleteStrokeDialog != null) {
                        mDeleteStrokeDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Exception e, String s) {
                    isDeleteLoading = false;
                    if (mDeleteStrokeDialog != null) {
                        mDeleteStrokeDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses the delete reply off the UI thread and removes the local trip row there when the
     * server answers 00. Back on the UI thread it then closes the screen or shows the error.
     */
    private class DeleteTravelTask extends AsyncTask<String, Void, HttpJsonObjectParseResult> {

        @Override
        protected HttpJsonObjectParseResult doInBackground(String... strings) {
            String result = strings[0];
            HttpJsonObjectParseResult httpJsonObjectParseResult = null;
            try {
                httpJsonObjectParseResult = JsonParser.baseParseResult(result.trim());
                if (httpJsonObjectParseResult != null) {
                    String resultCode = httpJsonObjectParseResult.getResultCode();
                    // The local row is deleted only for result code 00, so a rejected delete
                    // leaves the database unchanged.
                    if("00".equals(resultCode)) {
                        save();
                    }
                }
            } catch (Exception e) {
                // A parse exception is swallowed, and the result, possibly still null, is returned
                // as it stands.
                e.printStackTrace();
            }
            return httpJsonObjectParseResult;
        }

        @Override
        protected void onPostExecute(HttpJsonObjectParseResult httpJsonObjectParseResult) {
            if (httpJsonObjectParseResult != null) {
                response(httpJsonObjectParseResult);
            } else {
                // With no parsed result, only the busy state is undone, so another tap can try
                // again.
                if (mDeleteStrokeDialog != null) {
                    mDeleteStrokeDialog.dismiss();
                }
                isDeleteLoading = false;
            }
        }

        public void save() {
            // Deletes by the travel id of mMyTrips, the same trip that onClick passed to
            // deleteStroke.
            mIlinDbHelper.deleteById(MyTrips.class, mMyTrips.getTravelId());
        }

        public void response(HttpJsonObjectParseResult httpJsonObjectParseResult) {
            String resultCode = httpJsonObjectParseResult.getResultCode();
            String errorMsg = httpJsonObjectParseResult.getErrorMsg();
            if ("00".equals(resultCode)) {
                // After either branch, the dialog is dismissed and the flag is cleared.
                ScreenSwitch.finish(mActivity);
            } else {
                ToastUtils.showShort(mActivity, errorMsg);
            }
            if (mDeleteStrokeDialog != null) {
                mDeleteStrokeDialog.dismiss();
            }
            isDeleteLoading = false;
        }
    }

    /**
     * 解析TripDetails数据
     */
    private class RequestTravelDetailTask extends AsyncTask<String, Void, HttpJsonObjectParseResult<TravelDetails>> {

        /**
         * Parses the detail reply off the UI thread. If a JSONException is thrown, the result
         * stays null and onPostExecute does nothing.
         */
        @Override
        protected HttpJsonObjectParseResult<TravelDetails> doInBackground(String... strings) {
            String result = strings[0];
            HttpJsonObjectParseResult<TravelDetails> httpJsonObjectParseResult = null;
            try {
                httpJsonObjectParseResult = JsonParser.getTravelDetails(result);
                if(httpJsonObjectParseResult != null) {
                    String resultCode = httpJsonObjectParseResult.getResultCode();
                    if("00".equals(resultCode)) {
                        TravelDetails travelDetails = httpJsonObjectParseResult.getData();
                        save(travelDetails);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return httpJsonObjectParseResult;
        }

        @Override
        protected void onPostExecute(HttpJsonObjectParseResult<TravelDetails> httpJsonObjectParseResult) {
            if (httpJsonObjectParseResult != null) {
                response(httpJsonObjectParseResult);
            }
        }

        public void save(TravelDetails travelDetails) {

        }

        public void response(HttpJsonObjectParseResult<TravelDetails> httpJsonObjectParseResult) {
            String resultCode = httpJsonObjectParseResult.getResultCode();
            String errorMsg = httpJsonObjectParseResult.getErrorMsg();
            // On 00 with data, the statistics are filled first, then the address helper gets the
            // two address views to update. Any other code shows the server's error text.
            if ("00".equals(resultCode)) {
                TravelDetails travelDetails = httpJsonObjectParseResult.getData();
                if(travelDetails != null) {
                    refreshData(travelDetails);
                    mGetTravelDetailAddressModel.getAddress(travelDetails, start_address, end_address);
                }
            } else {
                ToastUtils.showShort(mActivity, errorMsg);
            }
        }
    }

    /**
     * 格式化时间
     *
     * @param pattern
     * @param dateTime
     * @return
     */
    public static String getFormatedDateTime(String pattern, long dateTime) {
        // A new SimpleDateFormat is made on each call, using the default locale and time zone, so
        // no formatter is shared between threads. For example, pattern HH:mm gives the local clock
        // time of the timestamp.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern);
        return sDateFormat.format(new Date(dateTime + 0));
    }

    @Override
    public void onClick(View v) {
        // mMyTrips is only set once init has run with a non-null trip.
        switch (v.getId()) {
            case R.id.image_back:
                ScreenSwitch.finishNormal(mActivity);
                break;
            case R.id.tv_delete:
                deleteStroke(mMyTrips);
                break;
            case R.id.btn_start_again:
                startTripAgain(mMyTrips);
                break;
            default:
                break;
        }
    }
}
