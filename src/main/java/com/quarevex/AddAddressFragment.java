/*
 * Lets the user type a place name, shows up to ten matching places from the AMap POI search for
 * the current city, and posts the chosen one to the server as a company or home address. Text
 * changes in the DeleteEditText call poiSearch. Its async callback refills listPOI and hands it to
 * the adapter. Tapping a row marks it selected in the adapter, and the right-hand text view sends
 * that selected item through requestAddAddress. The isLoading flag and the shared progress dialog
 * span the network callbacks and RequestAddAddressTask, which parses the reply, and the host
 * Activity's IfragCallBack receives the back-press on success.
 */
package com.quarevex;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.adapter.AddAddressSearchAdapter;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.base.BaseApplication;
import com.base.BaseFragment;
import com.bean.PoiBean;
import com.db.bean.FrequentAddress;
import com.zenmelia.CommActivity;
import com.zenmelia.R;
import com.utils.JsonParse.HttpJsonObjectParseResult;
import com.utils.JsonParse.JsonParser;
import com.utils.LogUtils;
import com.utils.MyDialog;
import com.utils.NetWorkUtils;
import com.utils.ToastUtils;
import com.utils.interfaces.IfragCallBack;
import com.view.DeleteEditText;
import com.alvoria.XListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddAddressFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * TYPE_COMPANY and TYPE_HOME are the values expected under the TYPE key of the arguments. They
	 * pick the input hint and the addressType sent to the server: 0 for company, 1 for home.
	 */
	public static final String TYPE_COMPANY = "type_company";//传递参数为公司
	public static final String TYPE_HOME = "type_home";//传递参数为家
	public static final String TYPE = "type";
	private ImageView addaddress_fragment_left_img;
	private TextView addaddress_fragment_right_tv;
	private ImageView img_search;
	private IfragCallBack mIfragCallBack;
	private Activity mActivity;
	private View mView;
	private static final String TAG = "";
	private String mType;
	private DeleteEditText delete_edittext;
	private XListView xListView;

	/**
	 * Raised when the POST reports its start and cleared on cancel, failure or after parsing.
	 * requestAddAddress returns early while it is true.
	 */
	private boolean isLoading = false;
	/**
	 * Created on the first request start and reused for later submissions. Every end path
	 * dismisses it if it exists.
	 */
	private Dialog mAddAdressDialog;
	//POI搜索提示信息
	private ArrayList<PoiBean> listPOI = new ArrayList<PoiBean>();
	//搜索栏下拉列表适配器
	private AddAddressSearchAdapter adapter;
	/**
	 * The bundle carries TYPE and optionally a serialized FrequentAddress under "FrequentAddress",
	 * and initArguments reads both.
	 */
	public static AddAddressFragment newInstance(Bundle bundle) {
		AddAddressFragment mFragment = new AddAddressFragment();
		mFragment.setArguments(bundle);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// mView and mActivity must be set before init, because the view lookups read from mView
		// and the adapter is built with mActivity.
		mView = inflater.inflate(R.layout.fragment_add_address, container, false);
		mActivity = getActivity();
		init();
		return mView;
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		// Views must be found before listeners are attached, and the text watcher must be attached
		// before initArguments sets any text.
		findViewById();
		setLisenter();
		initArguments();
	}


	/**
	 * 获取Fragment传递过来的参数
	 */
	private void initArguments() {
		Bundle mBundle = getArguments();
		mType = mBundle.getString(TYPE);
		FrequentAddress frequentAddress = (FrequentAddress) mBundle
				.getSerializable("FrequentAddress");
		if (TYPE_COMPANY.equals(mType)) {
			delete_edittext.setHint("请输入公司的地址");
		} else if (TYPE_HOME.equals(mType)) {
			delete_edittext.setHint("请输入家的地址");
		}
		if (frequentAddress != null) {
			// The text watcher is already attached here, so prefilling the saved title immediately
			// starts a POI search for it.
			delete_edittext.setText(frequentAddress.getAddressTitle());
		}
	}


	/**
	 * 初始化页面
	 */
	private void findViewById() {
		addaddress_fragment_left_img= (ImageView)mView.findViewById(R.id.addaddress_fragment_left_img);
		addaddress_fragment_right_tv= (TextView)mView.findViewById(R.id.addaddress_fragment_right_tv);
		img_search= (ImageView)mView.findViewById(R.id.img_search);
		delete_edittext = (DeleteEditText)mView.findViewById(R.id.delete_edittext);
		xListView = (XListView)mView.findViewById(R.id.xListView);

	}

	/**
	 * 设置监听器
	 */
	private void setLisenter() {
		addaddress_fragment_left_img.setOnClickListener(this);
		addaddress_fragment_right_tv.setOnClickListener(this);
		img_search.setOnClickListener(this);
		delete_edittext.setOnClickListener(this);

		// A null listener with both pull modes off makes the XListView a plain result list, so no
		// refresh or load-more callbacks fire.
		xListView.setXListViewListener(null);
		// 自动加载
		xListView.setAutoLoadEnable(true);
		// 不支持下拉刷新和上拉加载
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		//设置POI搜索提示的适配器
		adapter = new AddAddressSearchAdapter(mActivity);
		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(mXListViewItemClickListener);
		delete_edittext.addTextChangedListener(mTextWatcher);

	}

	/**
	 * 搜索EditText内容改变的监听器
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text hides the clear icon, shakes the field and empties the suggestion list.
			// Any non-empty text starts a new search on every edit.
			boolean isVisible = delete_edittext.getText().toString().length() < 1 ? false : true;
			delete_edittext.setClearDrawableVisible(isVisible);
			if (!isVisible) {
				delete_edittext.setShakeAnimation();
				//搜索框清空数据刷新数据
				listPOI.clear();
				adapter.addData(listPOI, false);
			} else {
				//进行POI搜索
				poiSearch(delete_edittext.getText().toString());
			}
		}
	};

	/*
	 * 输入提示ListView的Item的Click
	 */
	private AdapterView.OnItemClickListener mXListViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
			// Positions count header rows, so only positions from headerCount up to count minus
			// footerCount map to data. For example, with one header, position 3 selects adapter
			// item 2. Taps on a header or footer are ignored.
			if (xListView.getHeaderViewsCount() <= position && position < xListView.getCount() - xListView.getFooterViewsCount()) {
				int newPosition = position - xListView.getHeaderViewsCount();
				adapter.setSelectItem(newPosition);

			}
		}
	};


	/**
	 * 搜索地点
	 */
	private void poiSearch(String KeyString) {
		//构建POI搜索条件
		PoiSearch.Query query = new PoiSearch.Query(KeyString,"",BaseApplication.CityName);
		// Only the first page of at most 10 results is requested, limited to
		// BaseApplication.CityName.
		query.setPageSize(10);
		query.setPageNum(0);
		PoiSearch poiSearch = new PoiSearch(mActivity, query);
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiSearched(PoiResult poiResult, int i) {
				// Result code 0 is the only one handled. Other codes, and an empty result, leave
				// the current suggestions unchanged.
				if (i == 0) {
					//解析result获取POI信息
					LogUtils.v(TAG, "poiResult=" + poiResult.toString());
					ArrayList<PoiItem> result = poiResult.getPois();
					// Old suggestions are cleared only once a non-empty result arrives.
					if (result.size() > 0) {
						//清空旧数据
						listPOI.clear();
						// Each PoiItem is flattened into a PoiBean holding title, snippet,
						// district, city, direction, id, type description and coordinates.
						for (int j = 0; j < result.size(); j++) {
							//详细信息
							PoiBean poi = new PoiBean(result.get(j).getTitle(), result.get(j).getSnippet(), result.get(j).getAdName(),
									result.get(j).getCityName(), result.get(j).getDirection(), result.get(j).getPoiId(),
									result.get(j).getTypeDes(), result.get(j).getLatLonPoint().getLatitude(), result.get(j).getLatLonPoint().getLongitude());
							listPOI.add(poi);
						}
						//更新数据
						adapter.addData(listPOI, false);
					}
				}
			}

			@Override
			public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

			}
		});
		// Each call starts a separate asynchronous search, and every completed search replaces the
		// list contents.
		poiSearch.searchPOIAsyn();
	}
	/**
	 * 增加常用地址
	 */
	private void requestAddAddress(PoiBean poiBean) {

		// Blocks a second submission while one is running and ignores a missing selection. Both
		// cases only log.
		if (isLoading) {
			LogUtils.v(TAG, "requestAddAddress() isLoading = " + isLoading);
			return;
		}
		if (poiBean == null) {
			LogUtils.v(TAG, "requestAddAddress() poiBean == null ");
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject();
			// If mType matches neither constant, no addressType is put.
			if (mType.equals(TYPE_COMPANY)) {
				jsonObject.put("addressType", 0);
			} else if (mType.equals(TYPE_HOME)) {
				jsonObject.put("addressType", 1);
			}
			jsonObject.put("accountId", BaseApplication.getInstance().getCurrentUserAccountId());
			jsonObject.put("addressTitle", poiBean.getTitle());
			// City, district and snippet are joined with no separator.
			jsonObject.put("addressSnippet", poiBean.getCityName() + poiBean.getAdName() + poiBean.getSnippet());
			jsonObject.put("addressLatitude", poiBean.getLatitude());
			jsonObject.put("addressLongitude", poiBean.getLongitude());
			NetWorkUtils.postToService(mActivity, "https://www.carservice.example/client/ac-a-addr", jsonObject.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {

				@Override
				public void onStart(long totalSize) {
					isLoading = true;
					if (mAddAdressDialog == null) {
						mAddAdressDialog = MyDialog.getInstance().setMessageProgressDialog(mActivity,"正在提交...");
					}
					mAddAdressDialog.show();
				}

				@Override
				public void onLoading(int percent, int rate, long total) {

				}

				@Override
				public void onSuccess(String result) {
					// The dialog stays open here, and RequestAddAddressTask closes it after
					// parsing.
					LogUtils.v(TAG, "requestAddAddress() onSuccess() result = " + result);
					// 解析后台反馈
					new RequestAddAddressTask().execute(result);
				}

				@Override
				public void onCancelled(Exception e) {
					isLoading = false;
					if (mAddAdressDialog != null) {
						mAddAdressDialog.dismiss();
					}
				}

				@Override
				public void onFailure(Exception e, String strMsg) {
					isLoading = false;
					if (mAddAdressDialog != null) {
						mAddAdressDialog.dismiss();
					}
					LogUtils.e(TAG, "requestAddAddress onFailure e =e"+e.toString() +" s = "+ strMsg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host Activity receives back-navigation requests. A host that does not implement
			// IfragCallBack leaves the field null.
			mIfragCallBack = (IfragCallBack) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onDetach() {
		super.onDetach();
	}


	/**
	 * Parses the reply with JsonParser.baseParseResult in doInBackground, then reports the outcome
	 * in onPostExecute.
	 */
	private class RequestAddAddressTask extends AsyncTask<String, Void, HttpJsonObjectParseResult> {

		@Override
		protected HttpJsonObjectParseResult doInBackground(String... params) {
			// 获取后台反馈
			return JsonParser.baseParseResult(params[0]);
		}
		@Override
		protected void onPostExecute(HttpJsonObjectParseResult result) {
			isLoading = false;
			// A null parse result only closes the dialog and shows nothing to the user.
			if (result != null) {
				response(result);
			} else if (mAddAdressDialog != null) {
				mAddAdressDialog.dismiss();
			}
		}

		public void save() {
		}

		public void response(HttpJsonObjectParseResult objectParseResult) {

			String resultCode = objectParseResult.getResultCode();
			String errorMsg = objectParseResult.getErrorMsg();
			// Result code "00" shows a toast and asks the host to go back. Any other code shows
			// the server's error message and the screen stays.
			if ("00".equals(resultCode)) {
				ToastUtils.showShort(mActivity, "添加成功！");
				mIfragCallBack.process(CommActivity.BACK_PRESS);
			} else {
				ToastUtils.showShort(mActivity, errorMsg);
			}
			if (mAddAdressDialog != null) {
				mAddAdressDialog.dismiss();
			}
		}
	}


	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.addaddress_fragment_left_img:
				//返回
				mIfragCallBack.process(CommActivity.BACK_PRESS);
				break;
			case R.id.addaddress_fragment_right_tv:
				// Submits the item the adapter marks as selected from the last row tap.
				// requestAddAddress returns early when that item is null.
				requestAddAddress(adapter.getItem(adapter.getSelectItem()));
				break;
			case R.id.img_search:
				poiSearch(delete_edittext.getText().toString());
				break;
		}
	}
}
