/*
 * Manages a user's saved addresses in either a GridView or a ListView, choosing the adapter from
 * the view's runtime type. initDataFromDB fills the shared mArrayList from the local table and
 * attaches the adapter; onResume then fetches the first page from the server, and a "00" reply
 * replaces both the table and the list. Deleting reads the adapter's selected set and posts the
 * joined ids. On success it removes those rows from the database on the background thread and from
 * the list on the UI thread, then returns the fragment to normal mode. A progress dialog built
 * once is shown while a delete is in flight.
 */
package com.model;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.adapter.FrequentAddressGridViewAdapter;
import com.adapter.FrequentAddressListViewAdapter;
import com.base.BaseApplication;
import com.db.IlinDbHelper;
import com.db.bean.FrequentAddress;
import com.zenmelia.CommActivity;
import com.utils.JsonParse.HttpJsonObjectParseResult;
import com.utils.JsonParse.JsonParser;
import com.utils.LogUtils;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.ToastUtils;
import com.utils.enums.ListSelectMode;
import com.utils.interfaces.IAdapter;
import com.utils.interfaces.ISelectMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用地址
 * <p/>
 *
 * @param <T> 地址列表控件, 可以是GridView 可以是ListView
 */
public class FrequentAddressModel<T extends AbsListView> extends BaseModel<HttpJsonObjectParseResult<FrequentAddress>> {

    private static final String TAG = "FrequentAddressModel";
    /**
     * Its concrete type decides the adapter: a GridView gets the grid adapter with home and
     * company click callbacks, and a ListView gets the plain list adapter.
     */
    private T listview;// 地址列表 可以是GridView 可以是ListView

    private Activity mActivity;
    private Fragment mFragment;
    private Dialog dialog;
    private IlinDbHelper mIlinDbHelper;

    /**
     * Assigned only in initDataFromDB. setMode and deleteAddress do nothing unless it implements
     * ISelectMode.
     */
    private IAdapter mAdapter;

    public FrequentAddressModel(Activity activity, Fragment fragment, T view) {
        super();
        this.mActivity = activity;
        this.mFragment = fragment;
        this.listview = view;

        // Built once here and reused for every delete request.
        dialog = MyDialog.getInstance().setMessageProgressDialog(mActivity, "正在提交...");
        mIlinDbHelper = IlinDbHelper.getInstance(activity.getApplication());
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refetches from the server; requestData ignores its params.
        requestData();
    }

    public void setMode(ListSelectMode mode) {
        if (mAdapter instanceof ISelectMode) {
            ((ISelectMode) mAdapter).setMode(mode);
        }
    }

    /**
     * 拼接所有删除的地址Id
     */
    public void deleteAddress() {
        if (mAdapter instanceof ISelectMode) {
            HashSet<FrequentAddress> selectHashSet = ((ISelectMode) mAdapter).getSelectHashSet();
            if (selectHashSet == null || selectHashSet.size()==0) {
                return;
            }
            // Null entries are skipped and every id gets a trailing comma, so ids 3 and 7 produce
            // "3,7," in HashSet order, not list order.
            Iterator<FrequentAddress> iterator = selectHashSet.iterator();
            StringBuilder builder = new StringBuilder();
            while (iterator.hasNext()) {
                FrequentAddress address = iterator.next();
                if(address == null){
                    continue;
                }
                builder.append(address.getId() + ",");
            }

            String ids = builder.toString();
            // A set holding only nulls yields an empty string, which requestDeleteAddress drops
            // without sending.
            requestDeleteAddress(ids);
        }
    }

    /****************************************
     ****************** override ************
     ****************************************/


    @Override
    protected void findViewById() {

    }

    @Override
    protected void setListenr() {

    }

    @Override
    public void initDataFromDB() {
        // The list is cleared before refilling so repeated calls do not duplicate rows.
        List<FrequentAddress> all = mIlinDbHelper.findAll(FrequentAddress.class);
        mArrayList.clear();
        mArrayList.addAll(all);
        // A new adapter is created on each call, so any selection held by the previous adapter is
        // lost.
        if (listview instanceof GridView) {
            mAdapter = new FrequentAddressGridViewAdapter(mActivity,onComponentClick);
        } else if (listview instanceof ListView) {
            mAdapter = new FrequentAddressListViewAdapter(mActivity);
        }
        listview.setAdapter((BaseAdapter) mAdapter);
        mAdapter.addData(mArrayList, false);
    }

    @Override
    public void requestData(String... params) {
        requestAddress();
    }

    @Override
    public void saveData(HttpJsonObjectParseResult<FrequentAddress> frequentAddressHttpJsonObjectParseResult) {

    }

    @Override
    public void response(HttpJsonObjectParseResult<FrequentAddress> frequentAddressHttpJsonObjectParseResult) {

    }

    /**
     * Shared row list. It is filled from the database, replaced by server replies and trimmed
     * after deletes, and it is handed to the adapter after each change.
     */
    private List<FrequentAddress> mArrayList = new ArrayList<FrequentAddress>();

    private class RequestAddressTask extends AsyncTask<String, Void, HttpJsonObjectParseResult<FrequentAddress>> {
        @Override
        protected HttpJsonObjectParseResult<FrequentAddress> doInBackground(String... params) {
            String result = params[0];
            HttpJsonObjectParseResult<FrequentAddress> parseBaseResult = null;
            try {
                 // On "00" the data is written to the database on the worker thread, before
                 // onPostExecute updates the list.
                 parseBaseResult = JsonParser.parseAddressMessage(result);
                if (parseBaseResult != null && "00".equals(parseBaseResult.getResultCode())) {
                    save(parseBaseResult);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return parseBaseResult;
        }

        public void save(HttpJsonObjectParseResult<FrequentAddress> httpJsonObjectParseResult) {
            List<FrequentAddress> arrayList = httpJsonObjectParseResult.getArrayList();
            // Deleting every stored address before saving makes the table match the server's reply
            // exactly, so rows removed elsewhere also disappear locally.
            mIlinDbHelper.delete(FrequentAddress.class);// 删除原来的数据
            mIlinDbHelper.save(arrayList);// 保存当前新的数据
        }

        @Override
        protected void onPostExecute(HttpJsonObjectParseResult<FrequentAddress> result) {
            if (result != null) {
                response(result);
            }
        }

        public void response(HttpJsonObjectParseResult<FrequentAddress> parseResult) {
            String resultCode = parseResult.getResultCode();
            if ("00".equals(resultCode)) {
                List<FrequentAddress> arrayList = parseResult.getArrayList();


                // The same list object is refilled in place. A non-"00" reply changes nothing and
                // shows no message.
                mArrayList.clear();
                mArrayList.addAll(arrayList);
                mAdapter.addData(mArrayList, false);
            }
        }
    }

    /**
     * 请求地址本
     */
    private void requestAddress() {
        try {
            JSONObject json = new JSONObject();
            json.put("accountId", BaseApplication.getInstance().getCurrentUserAccountId());
            // Always asks for page 1 with a page length of 10.
            json.put("pageLength", 10);
            json.put("jumpPage", 1);
            // Start, progress, cancel and failure callbacks are empty, so a failed fetch leaves
            // the database list on screen.
            NetWorkUtils.postToService(mActivity, "https://www.vendor.example/app-client/ac-l-addr", json.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
                @Override
                public void onStart(long fileCount) {

                }

                @Override
                public void onLoading(int count, int current, long fileCount) {

                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.v(TAG, "request data onSuccess() result = " + result);
                    new RequestAddressTask().execute(result);
                }

                @Override
                public void onCancelled(Exception e) {

                }

                @Override
                public void onFailure(Exception e, String strMsg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class RequestDeleteAddressTask extends AsyncTask<String, Void, HttpJsonObjectParseResult> {
        @Override
        protected HttpJsonObjectParseResult doInBackground(String... params) {
            String result = params[0];
            // On "00", the adapter's current selection is deleted from the database here. response
            // reads the same set again, removes it from the list, and only then clears it.
            HttpJsonObjectParseResult parseAddressDeleteMessage = JsonParser.baseParseResult(result.trim());
            if (parseAddressDeleteMessage!=null&&"00".equals(parseAddressDeleteMessage.getResultCode())) {
                if (mAdapter instanceof ISelectMode) {
                    HashSet<FrequentAddress> selectHashSet = ((ISelectMode) mAdapter).getSelectHashSet();
                    save(selectHashSet);
                }
            }
            return parseAddressDeleteMessage;
        }

        /**
         * A null or empty set returns early; otherwise each entry is deleted by its id.
         */
        public void save(HashSet<FrequentAddress> selectHashSet) {
            if (selectHashSet == null || selectHashSet.size() == 0) {
                return;
            }
            Iterator<FrequentAddress> iterator = selectHashSet.iterator();
            while (iterator.hasNext()) {
                FrequentAddress next = iterator.next();
                mIlinDbHelper.deleteById(FrequentAddress.class, next.getId());
            }
        }

        @Override
        protected void onPostExecute(HttpJsonObjectParseResult parseAddressDeleteMessage) {
            // The dialog is closed before the result is handled, including when parsing returned
            // null.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (parseAddressDeleteMessage != null) {
                response(parseAddressDeleteMessage);
            }
        }

        public void response(HttpJsonObjectParseResult parseAddressDeleteMessage) {
            String resultCode = parseAddressDeleteMessage.getResultCode();
            String errorMsg = parseAddressDeleteMessage.getErrorMsg();
            if ("00".equals(resultCode)) { // 删除成功
                ToastUtils.showShort(mActivity, "删除成功");
                if (mAdapter instanceof ISelectMode) {
                    HashSet<FrequentAddress> selectHashSet = ((ISelectMode) mAdapter).getSelectHashSet();

                    // List.remove matches selected entries to list rows through FrequentAddress
                    // equality.
                    Iterator<FrequentAddress> iterator = selectHashSet.iterator();
                    while (iterator.hasNext()) {
                        FrequentAddress next = iterator.next();
                        mArrayList.remove(next);
                    }
                    // Clearing the set means the next deleteAddress starts from an empty
                    // selection.
                    selectHashSet.clear();
                    mAdapter.addData(mArrayList, false);

                    // The host fragment is put back to NORMAL mode only when it implements
                    // ISelectMode.
                    if (mFragment instanceof ISelectMode) {
                        ((ISelectMode) mFragment).setMode(ListSelectMode.NORMAL);
                    }
                }
            } else {
                // Any other code shows the server's error message and leaves the list, the
                // database and the selection unchanged.
                ToastUtils.showShort(mActivity, errorMsg);
            }
        }
    }

    /**
     * 请求删除地址
     */
    public void requestDeleteAddress(String ids) {
        // Null or empty ids are logged and dropped, so no request is sent and the dialog never
        // shows.
        if (TextUtils.isEmpty(ids)) {
            LogUtils.v(TAG, "requestDeleteAddress() ids = " + ids);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // Here accountId comes from the static user, while requestAddress uses
            // getCurrentUserAccountId().
            json.put("accountId", BaseApplication.user.getAccountId());
            json.put("addressId", ids);
            NetWorkUtils.postToService(mActivity, "https://www.vendor.example/app-client/address-del", json.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
                @Override
                public void onStart(long fileCount) {
                    // The dialog appears when the call starts. It is closed on cancel or failure,
                    // or in RequestDeleteAddressTask after success.
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                }

                @Override
                public void onLoading(int count, int current, long fileCount) {

                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.v(TAG, "requestDeleteAddress() onSuccess() result = " + result);
                    new RequestDeleteAddressTask().execute(result);
                }

                @Override
                public void onCancelled(Exception e) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Exception e, String strMsg) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    LogUtils.e(TAG, "postToServiceDeleteAddress onFailure e = " + e.toString() + " s = " + strMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 家和公司地址的点击响应事件
    FrequentAddressGridViewAdapter.OnComponentClick onComponentClick = new FrequentAddressGridViewAdapter.OnComponentClick() {
        @Override
        public void editor(int position) {
            Bundle bundle = new Bundle();
            bundle.putString("fragment", "AddAddressFragment");
            FrequentAddress address = null;
            // Position 0 edits the home address and 1 the company address; any other position
            // passes a null address and no type.
            if (position == 0) {
                address = ((FrequentAddressGridViewAdapter) mAdapter).getHomeAddress();
                bundle.putString("type", "type_home");
            } else if (position == 1) {
                address = ((FrequentAddressGridViewAdapter) mAdapter).getmCompanyAddress();
                bundle.putString("type", "type_company");
            }
            // The bundle names AddAddressFragment under "fragment" for CommActivity and carries
            // the chosen address, which may be null.
            bundle.putSerializable("FrequentAddress", address);
            ScreenSwitch.startActivity(mActivity, CommActivity.class, bundle);
        }

        @Override
        public void delete(int position) {
            // Ignores position and deletes the whole current selection through deleteAddress.
            deleteAddress();
        }
    };
}
