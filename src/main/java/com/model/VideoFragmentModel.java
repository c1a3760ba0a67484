/*
 * Drives a three-column pull-to-refresh grid of shake videos. It first fills the adapter from the
 * local database, then pages through a remote list, and offers a selection mode for deleting
 * videos. Network replies arrive through NetWorkUtils callbacks, which pass the raw text to
 * AsyncTasks; these parse it and write the database in doInBackground, then update the adapter in
 * onPostExecute. The isLoading flag is shared by the list request and the delete request, so only
 * one runs at a time. mPage and mSelectedHashSet are shared by the request paths, the click
 * listeners and the adapter, and init() must run before anything else because it creates the
 * adapter.
 */
package com.model;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.adapter.VideoFragmentAdapter;
import com.base.BaseApplication;
import com.bean.DelVideoReqBean;
import com.bean.IdBean;
import com.bean.VideoMsg;
import com.db.IlinDbHelper;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zenmelia.MediaActivity;
import com.zenmelia.ShakeVideoActivitys;
import com.utils.JsonParse.HttpJsonObjectParseResult;
import com.utils.JsonParse.JsonParser;
import com.utils.LogUtils;
import com.utils.MD5Util;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.ToastUtils;
import com.utils.enums.ListSelectMode;
import com.utils.interfaces.IfragCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class VideoFragmentModel {
    private static final String TAG = "VideoFragmentModel";
    private PullToRefreshGridView mPullToRefreshGridView;
    private GridView mGridView;
    /**
     * Holds adapter positions, not video ids. The same set instance is handed to the adapter, so
     * it is only meaningful against the adapter's current data order.
     */
    private HashSet<Integer> mSelectedHashSet = new HashSet<Integer>();
    private IlinDbHelper mIlinDbHelper;
    private VideoFragmentAdapter mVideoFragmentAdapter;
    private Activity mActivity;
    /**
     * Set in each request's onStart and cleared in its callbacks or in the task's onPostExecute.
     * While it is true, both requestVideoMsgs and deleteShakeVideo return without sending
     * anything.
     */
    private boolean isLoading = false;
    /**
     * 1-based page for the next list request. It is reset to 1 on resume and on pull-down, and
     * advanced only after a non-empty page arrives.
     */
    private int mPage = 1;
    /**
     * Sent as pageLength, so each page holds up to 18 videos.
     */
    private int mNumInPage = 18;

    public VideoFragmentModel(Activity activity, PullToRefreshGridView listview) {
        mActivity = activity;
        mPullToRefreshGridView = listview;
        // The database helper is obtained with the activity's Application rather than the activity
        // itself.
        mIlinDbHelper = IlinDbHelper.getInstance(activity.getApplication());
    }

    /**
     * Builds the grid and shows cached rows right away. No server request starts here; that waits
     * for onResume or a pull.
     */
    public void init() {
        initView();
        initDataFromDB();
    }

    private void initView() {
        // Long clicks are registered on the inner GridView, while item clicks and refresh go
        // through the pull wrapper.
        mGridView = mPullToRefreshGridView.getRefreshableView();
        mGridView.setNumColumns(3);
        mVideoFragmentAdapter = new VideoFragmentAdapter(mActivity);
        mVideoFragmentAdapter.setGridView(mGridView);
        mPullToRefreshGridView.setAdapter(mVideoFragmentAdapter);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads mPage.
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshGridView.setOnRefreshListener(pullFreshListener);
        mGridView.setOnItemLongClickListener(mOnLongClickListener);
        mPullToRefreshGridView.setOnItemClickListener(mOnItemClickListener);
        mPullToRefreshGridView.setOnScrollListener(null);
    }

    private void initDataFromDB() {
        List<VideoMsg> list = mIlinDbHelper.findAll(VideoMsg.class);
        // Uses false, the same flag response() uses for page 1, while later pages use true to
        // append.
        mVideoFragmentAdapter.addData(list, false);
    }

    private void requestData() {
        // Requests whatever page mPage currently holds.
        requestVideoMsgs();
    }

    public void onResume() {
        // Resets paging before the reload. If a request is already running, the isLoading guard
        // drops this one, but mPage stays at 1.
        mPage = 1;
        requestVideoMsgs();
    }

    /**
     * 设置选择模式
     *
     * @param mode
     */
    public void setMode(ListSelectMode mode) {
        if (mode == ListSelectMode.NORMAL) {
            mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        } else if (mode == ListSelectMode.SELECT) {
            // Disabling pulls in select mode means no page load can reorder the positions held in
            // the selection.
            mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        // Every mode change empties the selection and hands the emptied set back to the adapter.
        mSelectedHashSet.clear();
        mVideoFragmentAdapter.setSelectHashSet(mSelectedHashSet);
        mVideoFragmentAdapter.setMode(mode);
    }

    public void setSelectAll() {
        // Selects every position from 0 to count-1; with 18 items the set becomes {0..17}. The
        // mode is left unchanged.
        mSelectedHashSet.clear();
        for (int i = 0; i < mVideoFragmentAdapter.getCount(); i++) {
            mSelectedHashSet.add(i);
        }
        mVideoFragmentAdapter.setSelectHashSet(mSelectedHashSet);

    }

    /**
     * Posts the ids of the selected videos. On success, DeleteShakeVideoTask removes the local
     * files and database rows and rebuilds the list without those videos.
     */
    public void deleteShakeVideo() {
        if (isLoading == true) {
            LogUtils.v(TAG, "deleteShakeVideo isLoading = " + isLoading);
            return;
        }
        try {

            Gson json = new Gson();

            DelVideoReqBean delVideoReqBean = new DelVideoReqBean();
            delVideoReqBean.accountId = BaseApplication.user.getAccountId();
            // delIds is only created when something is selected. With an empty selection the loop
            // never runs, and delIds keeps the default from DelVideoReqBean.
            int size = mSelectedHashSet.size();
            if (size > 0) {
                delVideoReqBean.delIds = new ArrayList<IdBean>();
            }
            Iterator<Integer> iterator = mSelectedHashSet.iterator();
            while (iterator.hasNext()) {
                int position = iterator.next();// 得到其中一个key
                IdBean idBean = new IdBean();
                // Maps each selected position to its item through the adapter, so the adapter data
                // must be the same as when the selection was made.
                idBean.id = mVideoFragmentAdapter.getItem(position).getId();
                delVideoReqBean.delIds.add(idBean);
            }

            String jsonData = json.toJson(delVideoReqBean);

            LogUtils.v(TAG, "delectShakeVideo jsonData = " + jsonData);
            NetWorkUtils.postToService(mActivity,
                    "http://www.carapp.example/client/del-shake-video",
                    jsonData, null, null, new NetWorkUtils.RequestCallBackListener() {

                        @Override
                        public void onStart(long total) {
                            // isLoading is set here rather than before posting. The progress
                            // dialog is created on the first delete and reused afterwards.
                            isLoading = true;
                            if (mDeleteDialog == null) {
                                mDeleteDialog = MyDialog.getInstance()
                                        .setMessageProgressDialog(mActivity, "正在删除...");
                            }
                            mDeleteDialog.show();
                        }

                        @Override
                        public void onCancelled(Exception arg0) {
                            // Cancel and failure clear the flag and close the dialog. Mode and
                            // selection are left as they are, so the user can try again.
                            isLoading = false;
                            if (mDeleteDialog != null) {
                                mDeleteDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Exception arg0, String arg1) {
                            isLoading = false;
                            if (mDeleteDialog != null) {
                                mDeleteDialog.dismiss();
                            }
                            LogUtils.v(TAG, "delectShakeVideo onFailure e =" + arg0.toString() + ",s="
                                    + arg1);
                        }

                        @Override
                        public void onLoading(int total, int current, long arg2) {
                        }

                        @Override
                        public void onSuccess(String arg0) {
                            LogUtils.v(TAG, "delectShakeVideo onSuccess() result = " + arg0);
                            // Parsing and local deletion run in the task. The dialog stays open
                            // until the task's onPostExecute.
                            new DeleteShakeVideoTask().execute(arg0);
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.v(TAG, "delectShakeVideo 错误=" + e.toString());
        }
    }

    /**
     * Turns the delete reply into a parse result, removes local data in the background when the
     * code is "00", and updates the UI afterwards.
     */
    private class DeleteShakeVideoTask extends AsyncTask<String, Void, HttpJsonObjectParseResult> {
        @Override
        protected HttpJsonObjectParseResult doInBackground(String... params) {
            String jsonString = params[0];
            HttpJsonObjectParseResult httpJsonObjectParseResult = null;
            try {
                // The reply is trimmed before parsing. Any exception is caught and leaves the
                // result null, so save() only runs when the parse succeeded with code "00".
                httpJsonObjectParseResult = JsonParser.baseParseResult(jsonString.trim());
                if (httpJsonObjectParseResult != null
                        && "00".equals(httpJsonObjectParseResult.getResultCode())) {
                    save();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return httpJsonObjectParseResult;
        }

        /**
         * For each selected position, deletes the cached file in photoDiscache and then the
         * VideoMsg row with the item's id. The cached file's name is the MD5Util encoding of the
         * video's file URL.
         */
        public void save() {
            for (int i = 0; i < mVideoFragmentAdapter.getCount(); i++) {
                if (mSelectedHashSet.contains(i)) {
                    MD5Util md5 = new MD5Util();
                    String file_name = md5.encode(mVideoFragmentAdapter.getItem(i).getFileUrl());
                    File file = new File(BaseApplication.photoDiscache, file_name);
                    if (file.exists()) {
                        file.delete();
                    }
                    mIlinDbHelper.deleteById(VideoMsg.class, mVideoFragmentAdapter.getItem(i)
                            .getId());
                }
            }
        }

        @Override
        protected void onPostExecute(HttpJsonObjectParseResult result) {
            // The flag is cleared first. A null result only closes the dialog and shows no toast.
            isLoading = false;
            if (result != null) {
                response(result);
            } else if (mDeleteDialog != null) {
                mDeleteDialog.dismiss();
            }
        }

        /**
         * On "00", rebuilds the adapter with only the unselected items, keeping their order; five
         * items with {1,3} selected leave items 0, 2 and 4. setMode must come after this loop
         * because it empties mSelectedHashSet.
         */
        public void response(HttpJsonObjectParseResult result) {
            String resultCode = result.getResultCode();
            String errorMessage = result.getErrorMsg();
            if ("00".equals(resultCode)) {
                List<VideoMsg> list = new ArrayList<VideoMsg>();

                for (int i = 0; i < mVideoFragmentAdapter.getCount(); i++) {
                    if (!mSelectedHashSet.contains(i)) {
                        list.add(mVideoFragmentAdapter.getItem(i));
                    }
                }

                mVideoFragmentAdapter.addData(list, false);
                setMode(ListSelectMode.NORMAL);

                // The host is told to leave its select UI only if it implements IfragCallBack.
                if (mActivity instanceof IfragCallBack) {
                    ((IfragCallBack) mActivity).process(MediaActivity.EXIT_SELECT);
                }
                ToastUtils.showShort(mActivity, "删除成功！");
            } else {
                // Any other code shows the server's error message and keeps select mode and the
                // selection.
                ToastUtils.showShort(mActivity, errorMessage);
            }
            if (mDeleteDialog != null) {
                mDeleteDialog.dismiss();
            }
        }
    }

    // 请求web数据
    private void requestVideoMsgs() {
        // Drops the request while any list or delete request is still running.
        if (isLoading == true) {
            LogUtils.v(TAG, "requestVideoMsgs isLoading = " + isLoading);
            return;
        }
        try {

            // The body carries the account id, the page size and the page number.
            JSONObject json = new JSONObject();
            json.put("accountId", BaseApplication.user.getAccountId());
            json.put("pageLength", mNumInPage);
            json.put("jumpPage", mPage);
            NetWorkUtils.postToService(mActivity,
                    "http://www.carapp.example/client/shake-video-list",
                    json.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {

                        @Override
                        public void onStart(long total) {
                            isLoading = true;
                        }

                        @Override
                        public void onCancelled(Exception arg0) {
                            isLoading = false;
                            // On cancel or failure, the refresh indicator stops and both pull
                            // directions come back. mPage is unchanged, so the next pull-up
                            // retries the same page.
                            mPullToRefreshGridView.onRefreshComplete();
                            mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                        }

                        @Override
                        public void onFailure(Exception arg0, String arg1) {
                            isLoading = false;
                            mPullToRefreshGridView.onRefreshComplete();
                            mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                            arg0.printStackTrace();
                            LogUtils.e(TAG, "requestVideoMsgs e=" + arg0.toString() + ",s=" + arg1);
                        }

                        @Override
                        public void onLoading(int total, int current, long arg2) {
                        }

                        @Override
                        public void onSuccess(String arg0) {
                            LogUtils.v(TAG, "requestVideoMsgs() onSuccess() result = " + arg0);
                            // The raw reply is parsed and cached in RequestVideoTask's background
                            // step.
                            new RequestVideoTask().execute(arg0);
                        }

                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses a page of the video list, caches page 1 in the database, and updates the adapter and
     * paging on the main thread.
     */
    private class RequestVideoTask extends
            AsyncTask<String, Void, HttpJsonObjectParseResult<VideoMsg>> {
        @Override
        protected HttpJsonObjectParseResult<VideoMsg> doInBackground(String... params) {
            String jsonString = params[0];
            HttpJsonObjectParseResult<VideoMsg> httpJsonObjectParseResult = JsonParser
                    .parseCarShakeVideoMessage(jsonString);
            if (httpJsonObjectParseResult != null
                    && "00".equals(httpJsonObjectParseResult.getResultCode())) {
                // Only a "00" result is stored. The result is returned in every case, so
                // response() still runs whenever parsing gave a non-null result.
                save(httpJsonObjectParseResult);
            }
            return httpJsonObjectParseResult;
        }

        public void save(HttpJsonObjectParseResult<VideoMsg> videoMsgsResult) {
            List<VideoMsg> list = videoMsgsResult.getArrayList();
            // Only page 1 replaces the cache: all VideoMsg rows are deleted and then this page is
            // saved. The database therefore holds just the first page that init() shows, and later
            // pages are never stored.
            if (mPage == 1) {
                // 清空所有数据
                mIlinDbHelper.delete(VideoMsg.class);
                mIlinDbHelper.save(list);
            }
        }

        @Override
        protected void onPostExecute(HttpJsonObjectParseResult<VideoMsg> result) {
            // A null parse result skips response().
            isLoading = false;
            if (result != null) {
                response(result);
            }
        }

        public void response(HttpJsonObjectParseResult<VideoMsg> videoMsgsResult) {

            List<VideoMsg> list = videoMsgsResult.getArrayList();
            if (list != null) {
                // Pages after the first are appended, and page 1 replaces the adapter data.
                if (mPage > 1) {
                    mVideoFragmentAdapter.addData(list, true);
                } else {
                    mVideoFragmentAdapter.addData(list, false);
                }

                // Loading page 1 with 18 items moves mPage to 2. An empty page leaves mPage where
                // it is, so further pull-ups ask for that same page again.
                if (list.size() > 0) {
                    mPage++;
                }
            }
            mPullToRefreshGridView.onRefreshComplete();
            // Both pull directions are re-enabled after every handled response.
            mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    PullToRefreshBase.OnRefreshListener2<GridView> pullFreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            // Pull-down restarts at page 1, which replaces the data. Pull-up uses mPage, which
            // already points past the last non-empty page.
            mPage = 1;
            requestVideoMsgs();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            requestVideoMsgs();
        }
    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In select mode a tap toggles the tapped position. Otherwise it opens
            // ShakeVideoActivitys with the item's file URL under "url".
            if (mVideoFragmentAdapter.getMode() == ListSelectMode.SELECT) {
                if (mSelectedHashSet.contains(position)) {
                    // Set has no remove(int), so position is autoboxed and removes that value from
                    // the set.
                    mSelectedHashSet.remove(position);
                } else {
                    mSelectedHashSet.add(position);
                }
                mVideoFragmentAdapter.setSelectHashSet(mSelectedHashSet);
            } else {
                Bundle data = new Bundle();
                data.putString("url", mVideoFragmentAdapter.getItem(position).getFileUrl());
                ScreenSwitch.startActivity(mActivity, ShakeVideoActivitys.class, data);
            }
        }
    };

    /**
     * Progress dialog for deletion, created lazily in the first delete's onStart.
     */
    private Dialog mDeleteDialog;
    // 长按进入编辑模式
    AdapterView.OnItemLongClickListener mOnLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Only normal mode reacts. setMode already clears the selection, and then the pressed
            // position becomes the only one selected.
            if (mVideoFragmentAdapter.getMode() == ListSelectMode.NORMAL) {
                setMode(ListSelectMode.SELECT);
                mSelectedHashSet.clear();
                mSelectedHashSet.add(position);

                ((IfragCallBack) mActivity).process(MediaActivity.SHOW_SELECT);

                mVideoFragmentAdapter.setSelectHashSet(mSelectedHashSet);
            }
            // Returning true consumes the long press, so the item click listener doesn't also
            // toggle the position.
            return true;
        }

    };
}
