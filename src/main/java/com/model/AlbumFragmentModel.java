/*
 * Runs a three-column pull-to-refresh photo grid: it first fills the adapter from stored photo
 * records, then loads pages of records from the server and lets the user select items for a
 * server-side delete. init() must run before anything else, because it binds the views and adapter
 * that every other method uses. Server replies arrive through the two RequestCallBackListener
 * fields, are parsed on a background AsyncTask, and are applied to the adapter in onPostExecute.
 * The shared isLoading flag keeps a list request and a delete request from overlapping. mPage
 * holds the next page to fetch, and mSelectedHashSet holds the adapter positions chosen in SELECT
 * mode.
 */
package com.model;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.adapter.AlbumAdapter;
import com.base.BaseApplication;
import com.db.IlinDbHelper;
import com.db.bean.PhotoMsg;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zenmelia.ImagePreviewActivity;
import com.zenmelia.MediaActivity;
import com.zenmelia.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.JsonParse.HttpJsonListParseResult;
import com.utils.JsonParse.HttpJsonObjectParseResult;
import com.utils.JsonParse.JsonParser;
import com.utils.LogUtils;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.UtilSharedPreference;
import com.utils.enums.ListSelectMode;
import com.utils.interfaces.IfragCallBack;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * @Project Zenmelia
 * @Package com.model
 * @文件名: AlbumFragmentModel.java
 */
public class AlbumFragmentModel {

    /**
     * Page size sent to the server, and also the cap on how many stored records are shown before
     * the first reply arrives.
     */
    private static final int DEFAULT_PHOTO_COUNT = 18;
    private static final String TAG          = "AlbumFragmentModel";
    /**
     * Set in onStart of either listener and cleared on every end path; while it is true,
     * requestPhotoMsgs and deletePhotoMsgs only log and return.
     */
    private              boolean                                 isLoading             = false;
    private              GridView                                mGridView;
    private              AlbumAdapter                            mAlbumAdapter;
    private              PullToRefreshGridView                   mPullToRefreshGridView;
    /**
     * Holds adapter positions, not record ids; they are turned into PhotoMsg objects through
     * mAlbumAdapter.getItem when deleting, so they must match the adapter's current data.
     */
    private HashSet<Integer> mSelectedHashSet = new HashSet<Integer>();
    private IfragCallBack mIfragCallBack;
    private View          mView;
    private Activity      mContext;
    /**
     * Next page to request; reset to 1 for a full refresh and advanced only after a page returns a
     * non-empty list.
     */
    private int           mPage             = 1;
    /**
     * Created on the first delete and reused for later ones.
     */
    private Dialog        mDeleteDialog     = null;
    private IlinDbHelper mIlinDbHelper;
    /**
     * Handles the delete request: it shows a progress dialog on start and passes the reply to
     * DeletePhotoMsgsResponseTask on success; on failure or cancel it clears isLoading and
     * dismisses the dialog.
     */
    private NetWorkUtils.RequestCallBackListener mRequestDeletePhotoMsgListener
            = new NetWorkUtils.RequestCallBackListener() {
        @Override
        public void onStart(long count) {
            isLoading = true;
            if (mDeleteDialog == null) {
                mDeleteDialog = MyDialog.getInstance().setMessageProgressDialog(mContext, "正在删除...");
            }
            mDeleteDialog.show();
        }

        @Override
        public void onLoading(int length, int position, long interval) {

        }

        @Override
        public void onSuccess(String result) {
            LogUtils.v(TAG, "mRequestDeletePhotoMsgListener.onSuccess() result = "
                    + result);
            // isLoading stays true here and is cleared in the task's onPostExecute, after the
            // reply has been parsed and applied.
            new DeletePhotoMsgsResponseTask().execute(result);
        }

        @Override
        public void onFailure(Exception e, String errorMsg) {
            LogUtils.v(TAG, "mRequestDeletePhotoMsgListener.onFailure() "
                            + "error = " + e.toString() + " errorMsg = " + errorMsg);
            isLoading = false;
            if (mDeleteDialog != null) {
                mDeleteDialog.dismiss();
            }
        }

        @Override
        public void onCancelled(Exception ex) {
            isLoading = false;
            if (mDeleteDialog != null) {
                mDeleteDialog.dismiss();
            }

        }
    };
    /**
     * Handles the photo list request; every end path must call onRefreshComplete, or the
     * pull-to-refresh indicator keeps showing.
     */
    private NetWorkUtils.RequestCallBackListener mRequestPhotoMsgListener
            = new NetWorkUtils.RequestCallBackListener() {
        @Override
        public void onStart(long count) {
            isLoading = true;
        }

        @Override
        public void onLoading(int length, int position, long interval) {

        }

        @Override
        public void onSuccess(String result) {
            LogUtils.v(TAG, "mRequestPhotoMsgListener.onSuccess() result = "
                    + result);
            new RequestPhotoMsgsResponseTask().execute(result);
        }

        @Override
        public void onFailure(Exception e, String errorMsg) {
            isLoading = false;
            mPullToRefreshGridView.onRefreshComplete();
        }

        @Override
        public void onCancelled(Exception ex) {
            isLoading = false;
            mPullToRefreshGridView.onRefreshComplete();
        }
    };
    PullToRefreshBase.OnRefreshListener2<GridView> pullFreshListener = new
            PullToRefreshBase.OnRefreshListener2<GridView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                    // Pull-down restarts at page 1 so the reply replaces the grid; pull-up keeps
                    // mPage, which already points at the next page.
                    mPage = 1;
                    requestPhotoMsgs();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                    requestPhotoMsgs();
                }
            };
    AdapterView.OnItemLongClickListener mOnLongClickListener = new AdapterView
            .OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, final View view,
                                       final int position, long id) {
            // A long press enters SELECT mode only from NORMAL, and the pressed item starts the
            // selection; in SELECT mode the press does nothing.
            if (mAlbumAdapter.getMode() == ListSelectMode.NORMAL) {

                setMode(ListSelectMode.SELECT);
                mSelectedHashSet.clear();
                mSelectedHashSet.add(position);
                ((IfragCallBack) mContext).process(MediaActivity.SHOW_SELECT);
                mAlbumAdapter.setmSelectedHashSet(mSelectedHashSet);
            }
            // Returning true consumes the long press, so the item click listener does not also
            // fire for it.
            return true;
        }
    };
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mAlbumAdapter.getMode() == ListSelectMode.NORMAL) {
                showImageInPreview(position);
            }
            else {
                // Toggles the tapped position, then hands the set to the adapter again so it can
                // redraw the selection marks.
                if (mSelectedHashSet.contains(position)) {
                    mSelectedHashSet.remove(position);
                } else {
                    mSelectedHashSet.add(position);
                }
                mAlbumAdapter.setmSelectedHashSet(mSelectedHashSet);
            }
        }
    };
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

        }
    };

    public AlbumFragmentModel(Activity context, IfragCallBack ifragCallBack, View view) {

        mContext = context;
        mIfragCallBack = ifragCallBack;
        mView = view;
        // The database helper is obtained with the application object rather than the activity.
        mIlinDbHelper = IlinDbHelper.getInstance(mContext.getApplication());

    }

    /**
     * Order matters: the views and adapter must exist before listeners are attached and before
     * stored records are loaded into the adapter.
     */
    public void init() {

        findViewById();
        setListener();

        initDataFromDB();
    }

    private void findViewById() {

        mPullToRefreshGridView = (PullToRefreshGridView) mView.findViewById(R.id.refresh_gridview);
        mGridView = mPullToRefreshGridView.getRefreshableView();
        mGridView.setNumColumns(3);
        mAlbumAdapter = new AlbumAdapter(mContext);
        mAlbumAdapter.setGridView(mGridView);
        mPullToRefreshGridView.setAdapter(mAlbumAdapter);

    }

    private void setListener() {

        // BOTH allows pull-down for a refresh and pull-up for the next page; setMode switches this
        // to DISABLED in SELECT mode.
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshGridView.setOnRefreshListener(pullFreshListener);
        // The long click listener goes on the inner grid, while item clicks and scrolls are set
        // through the pull-to-refresh wrapper.
        mGridView.setOnItemLongClickListener(mOnLongClickListener);
        mPullToRefreshGridView.setOnItemClickListener(mOnItemClickListener);
        mPullToRefreshGridView.setOnScrollListener(onScrollListener);
    }

    private void initDataFromDB() {

        // Passes false, the same value used when page 1 arrives from the server; later pages pass
        // true.
        mAlbumAdapter.addData(getPhotoMsgsFromDB(), false);
    }

    public void onResume() {

        // Every resume fetches page 1 again, so coming back to the screen refreshes the first page
        // of the grid.
        mPage = 1;
        requestPhotoMsgs();
    }

    public void requestPhotoMsgs() {

        if (isLoading) {
            LogUtils.v(TAG, "requestPhotoMsgs() isLoading = " + isLoading);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accountId", BaseApplication.getInstance().getCurrentUserAccountId());
                // accessTime is the value saved from the last successful list reply, stored under
                // the same request address used for the post below.
                jsonObject.put("accessTime", UtilSharedPreference.getStringValue(mContext, "http://www.app-server.example/app-client/t-pic-list"));
                jsonObject.put("pageLength", DEFAULT_PHOTO_COUNT);
                jsonObject.put("jumpPage", mPage);
                // The reply goes to mRequestPhotoMsgListener, whose onStart sets isLoading.
                NetWorkUtils.postToService(mContext, "http://www.app-server.example/app-client/t-pic-list", jsonObject.toString(), null, null,
                        mRequestPhotoMsgListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns stored records that are not flagged deleted and whose image file is still in the
     * image loader's disc cache, cut to the first 18; an empty or missing table gives an empty
     * list, never null.
     */
    private List<PhotoMsg> getPhotoMsgsFromDB() {

        List<PhotoMsg> photoMsgs = mIlinDbHelper.findAll(PhotoMsg.class);
        if (photoMsgs == null || photoMsgs.size() == 0) {
            photoMsgs = new ArrayList<PhotoMsg>();
        } else {
            photoMsgs = checkPhotoExist(photoMsgs);

            // Example: 25 stored records, 3 of them without a cached file, leave 22, and only the
            // first 18 are returned.
            if (photoMsgs.size() > DEFAULT_PHOTO_COUNT) {
                photoMsgs = photoMsgs.subList(0, DEFAULT_PHOTO_COUNT);
            }
        }
        return photoMsgs;
    }

    /**
     * @brief 验证图片是否存在
     */
    private List<PhotoMsg> checkPhotoExist(List<PhotoMsg> list) {

        // Builds a new list instead of changing the input, keeping a record only if it is not
        // flagged deleted and an existing cache file is found for its imageUrl.
        List<PhotoMsg> photoMsgs = new ArrayList<PhotoMsg>();
        for (PhotoMsg photoMsg : list) {

            if (!photoMsg.isDeleted) {
                String url = photoMsg.imageUrl;
                File file = ImageLoader.getInstance().getDiscCache().get(url);

                if (file.exists()) {
                    photoMsgs.add(photoMsg);
                }
            }
        }
        return photoMsgs;
    }

    /**
     * SELECT disables pulling, so no refresh can replace the items while positions are selected;
     * NORMAL turns both pull directions back on and clears the selection. In both cases the
     * adapter's mode is set last.
     */
    public void setMode(ListSelectMode selectMode) {

        switch (selectMode) {
            case NORMAL:
                mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                mSelectedHashSet.clear();
                mAlbumAdapter.setmSelectedHashSet(mSelectedHashSet);
                break;
            case SELECT:
                mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
                break;
        }
        mAlbumAdapter.setMode(selectMode);
    }

    /**
     * Selects every loaded position, 0 through count-1; with 18 items loaded that is positions 0
     * to 17.
     */
    public void setSelectAll() {

        setMode(ListSelectMode.SELECT);
        int count = mAlbumAdapter.getCount();
        mSelectedHashSet.clear();
        for (int i = 0; i < count; i++) {
            mSelectedHashSet.add(i);
        }
        mAlbumAdapter.setmSelectedHashSet(mSelectedHashSet);
    }

    /**
     * Joins the ids of the selected records with a comma after each one, so ids 5 and 9 give
     * "5,9,", in HashSet iteration order rather than grid order. Nothing is sent when the
     * selection is empty.
     */
    public void deletePhotoMsgs() {

        if (isLoading) {
            LogUtils.v(TAG, "deletePhotoMsgs() isLoading = " + isLoading);
        } else {
            Iterator<Integer> iterator = mSelectedHashSet.iterator();
            if (mSelectedHashSet.size() != 0) {
                StringBuilder sb = new StringBuilder();
                while (iterator.hasNext()) {
                    int pos = iterator.next();

                    PhotoMsg photoMsg = mAlbumAdapter.getItem(pos);
                    sb.append(photoMsg.id + ",");
                }
                String picIds = sb.toString();

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("picId", picIds);
                    // mRequestDeletePhotoMsgListener gets the reply, and its onStart shows the
                    // progress dialog.
                    NetWorkUtils.postToService(mContext, "http://www.app-server.example/app-client/t-pic-del", jsonObject.toString(), null, null,
                            mRequestDeletePhotoMsgListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the tapped position and the adapter's whole current list to the preview screen; the
     * list is cast to Serializable, so the adapter must hold a serializable List.
     */
    private void showImageInPreview(int currentPosition) {

        Bundle bundle = new Bundle();
        bundle.putInt("imgPos", currentPosition);
        bundle.putSerializable("list", (Serializable) mAlbumAdapter.getData());

        ScreenSwitch.startActivity(mContext, ImagePreviewActivity.class, bundle);

    }

    /**
     * Parses a list reply off the main thread and stores page 1 in the database, then applies the
     * result on the main thread.
     */
    private class RequestPhotoMsgsResponseTask
            extends AsyncTask<String, Float, HttpJsonListParseResult<PhotoMsg>> {

        @Override
        protected HttpJsonListParseResult<PhotoMsg> doInBackground(String... data) {
            HttpJsonListParseResult<PhotoMsg> jsonResult;

            String result = data[0];
            jsonResult = JsonParser.parsePhotoMsgs(result);
            if (jsonResult == null) {
                jsonResult = null;
            } else {
                String resultCode = jsonResult.getResultCode();
                // Only result code "00" saves the page and stores the reply's access time for the
                // next request; replies with other codes are still returned and passed to
                // response().
                if ("00".equals(resultCode)) {
                    ArrayList<PhotoMsg> list = jsonResult
                            .getArrayList();
                    LogUtils.v(TAG, list.toString());
                    saveData(list);
                    UtilSharedPreference.saveString(mContext, "http://www.app-server.example/app-client/t-pic-list", jsonResult.getAccessTime());
                }
            }
            return jsonResult;
        }

        @Override
        protected void onPostExecute(HttpJsonListParseResult<PhotoMsg> jsonParseResult) {
            // Cleared before the result is applied, so a new request can start as soon as this one
            // ends.
            isLoading = false;
            if (jsonParseResult != null) {
                response(jsonParseResult);
            } else {
                mPullToRefreshGridView.onRefreshComplete();
            }
        }

        /**
         * Only page 1 is stored, and it replaces the whole table; later pages stay in memory only.
         * An empty page leaves the stored records as they are.
         */
        public void saveData(ArrayList<PhotoMsg> list) {
            if (list == null || list.size() == 0){
                return;
            }

            if (mPage == 1) {
                mIlinDbHelper.delete(PhotoMsg.class);
                mIlinDbHelper.save(list);
            }
        }

        /**
         * Page 1 sets the grid's contents and later pages are added to them. mPage moves on only
         * when items arrive: page 2 returning 18 items moves it to 3, while an empty reply leaves
         * it at 2, so the next pull-up asks for page 2 again.
         */
        public void response(HttpJsonListParseResult<PhotoMsg> jsonParseResult) {
            ArrayList<PhotoMsg> list = jsonParseResult
                    .getArrayList();
            LogUtils.v(TAG, "RequestPhotoMsgsResponseTask.response"
                    + "page = " + mPage + " list size = " + (list == null ? 0 : list.size()));
            if (list != null && list.size() > 0) {
                if (mPage > 1) {
                    mAlbumAdapter.addData(list, true);
                } else {
                    mAlbumAdapter.addData(list, false);
                }
                mPage++;
            }
            mPullToRefreshGridView.onRefreshComplete();
        }
    }

    /**
     * Parses the delete reply; on code "00" it marks the selected records deleted, removes them
     * from the database and the image cache, and rebuilds the grid from what is left.
     */
    private class DeletePhotoMsgsResponseTask
            extends AsyncTask<String, Float, HttpJsonObjectParseResult> {

        @Override
        protected HttpJsonObjectParseResult doInBackground(String... data) {
            HttpJsonObjectParseResult jsonResult;

            String result = data[0].trim();
            jsonResult = JsonParser.getDeletePhotoMsg(result);
            if (jsonResult == null) {
                jsonResult = null;
            } else {
                String resultCode = jsonResult.getResultCode();
                // This cleanup runs on the background thread, before onPostExecute reads the
                // isDeleted flags it sets.
                if (resultCode.equals("00")) {
                    saveData();
                }
            }
            return jsonResult;
        }

        @Override
        protected void onPostExecute(HttpJsonObjectParseResult jsonParseResult) {
            isLoading = false;
            if (jsonParseResult != null) {
                response(jsonParseResult);
            } else if (mDeleteDialog != null) {
                mDeleteDialog.dismiss();
            }
        }

        /**
         * Looks up each selected position through the adapter and sets isDeleted on that in-memory
         * object, so response() can filter it out. It then deletes the row by id and removes the
         * cached image file.
         */
        public void saveData() {

            Iterator<Integer> iterator = mSelectedHashSet.iterator();

            while (iterator.hasNext()) {
                int position = iterator.next();
                PhotoMsg photoMsg = mAlbumAdapter.getItem(position);

                photoMsg.isDeleted = true;
                mIlinDbHelper.deleteById(PhotoMsg.class,photoMsg.getId());

                //删除成功后，删除本地图片缓存
                File file = ImageLoader.getInstance().getDiskCache().get(photoMsg.imageUrl);

                if (file.exists()) {
                    file.delete();
                }
            }
        }

        /**
         * Rebuilds the adapter from records not flagged by saveData, clears the selection, tells
         * the host to leave select mode and returns the grid to NORMAL. The dialog is dismissed
         * whatever the result code.
         */
        public void response(HttpJsonObjectParseResult jsonParseResult) {
            if (jsonParseResult.getResultCode().equals("00")) {
                ArrayList<PhotoMsg> list = new ArrayList<PhotoMsg>();
                for (PhotoMsg photoMsg : mAlbumAdapter.getData()) {
                    if (!photoMsg.isDeleted) {
                        list.add(photoMsg);
                    }
                }
                mAlbumAdapter.addData(list, false);
                mSelectedHashSet.clear();
                mAlbumAdapter.setmSelectedHashSet(mSelectedHashSet);

                if (mIfragCallBack != null) {
                    mIfragCallBack.process(MediaActivity.EXIT_SELECT);
                }
                setMode(ListSelectMode.NORMAL);
            }
            if (mDeleteDialog != null) {
                mDeleteDialog.dismiss();
            }
        }
    }

}
