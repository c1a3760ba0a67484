/*
 * Lets the user pick a destination by text search. Typing runs an asynchronous keyword POI search
 * in the current city and lists up to 10 results; clearing the field brings back the stored search
 * history; tapping the saved home or company row copies its title into the field. Choosing a row
 * or submitting the search opens the route screen with the chosen points, but only when the car
 * location is known. The fields listPOI and listHistory are shared by the text watcher, the search
 * callback, the row click handler and search(), and the adapter is refreshed with whichever list
 * is current.
 */
package com.zenmelia;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.SearchAddressAdapter;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.base.BaseActivity;
import com.base.BaseApplication;
import com.bean.PoiBean;
import com.db.IlinDbHelper;
import com.db.bean.FrequentAddress;
import com.utils.LogUtils;
import com.utils.ScreenSwitch;
import com.utils.ToastUtils;
import com.utils.Tools;
import com.view.DeleteEditText;
import com.alvoria.XListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地址
 */

public class SearchActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private static final String TAG = "SearchActivity";
	private SearchActivity context;
	private LinearLayout linear_top;
	private Button btn_search;
	private DeleteEditText editText;
	private ImageView image_back;
	/**
	 * Latest POI search results, refilled by the search callback and cleared when the field
	 * becomes empty; search() sends this whole list to the route screen.
	 */
	private ArrayList<PoiBean> listPOI = new ArrayList<PoiBean>();
	/**
	 * Search history read from storage through Tools.getHistorySearch, and shown whenever the
	 * field is empty.
	 */
	private ArrayList<PoiBean> listHistory = new ArrayList<PoiBean>();
	private XListView listView;
	private SearchAddressAdapter adapter;
	private IlinDbHelper mIlinDbHelper;
	/**
	 * Filled by initFrequentAddress from the database; a null value hides the matching row in
	 * refreshAddressView.
	 */
	private FrequentAddress mHomeAddress = null;
	private FrequentAddress mCompanyAddress = null;
	// 家和公司的常用地址
	private RelativeLayout home_address_layout, company_address_layout;
	private TextView home_address_title, home_address_detail;
	private TextView company_address_title, company_address_detail;
	// 动画显示
	private Animation animTopIn;
	private Animation  animDrownIn;
	private Animation animTopOut;
	private Animation animDrownOut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		context = this;
		// The steps below run in a fixed order: initView creates the views and the adapter, and
		// both initFrequentAddress and the history refresh use them, so neither can run before it.
		this.mIlinDbHelper = IlinDbHelper
				.getInstance(context.getApplication());
		listPOI.clear();
		initView();
		initFrequentAddress();
		initAnimation();
		// A failure to read history is only logged, so the screen still opens with an empty list.
		try {
			listHistory.addAll(Tools.getHistorySearch(context));
			if(listHistory.size()>0) {
				adapter.refrushData(listHistory, true);
			}else{
				adapter.refrushData(listHistory, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The entry animations start 200 ms after creation, on the shared main-thread handler.
		BaseApplication.mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showView();
			}
		}, 200);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Of all stored frequent addresses, type "1" becomes home and type "0" becomes company. Any
	 * other type is ignored. If two rows share a type, the later one in the list wins.
	 */
	private void initFrequentAddress() {
		List<FrequentAddress> mfrequentAddressList = this.mIlinDbHelper
				.findAll(FrequentAddress.class);
		mHomeAddress = null;
		mCompanyAddress = null;
		for (FrequentAddress frequentAddress : mfrequentAddressList) {
			if ("0".equals(frequentAddress.getAddressType())) {
				mCompanyAddress = frequentAddress;
			} else if ("1".equals(frequentAddress.getAddressType())) {
				mHomeAddress = frequentAddress;
			}
		}
		refreshAddressView();
	}

	/**
	 * Shows each row only when its address exists, which also keeps a hidden row from receiving
	 * clicks in onClick.
	 */
	private void refreshAddressView() {
		if (mHomeAddress == null) {
			home_address_layout.setVisibility(View.GONE);
		} else {
			home_address_layout.setVisibility(View.VISIBLE);
			home_address_title.setText(mHomeAddress.getAddressTitle());
			home_address_detail.setText(mHomeAddress.getAddressSnippet());
		}
		if (mCompanyAddress == null) {
			company_address_layout.setVisibility(View.GONE);
		} else {
			company_address_layout.setVisibility(View.VISIBLE);
			company_address_title.setText(mCompanyAddress.getAddressTitle());
			company_address_detail.setText(mCompanyAddress.getAddressSnippet());
		}
	}
	/** 初始化动画 */
	private void initAnimation() {
		// The four animations are loaded once here and started by showView and dismissView, which
		// set their durations to 500 ms.
		animDrownOut= AnimationUtils.loadAnimation(context, R.anim.push_drown_out);
		animDrownIn= AnimationUtils.loadAnimation(context, R.anim.push_drown_in);
		animTopIn= AnimationUtils.loadAnimation(context, R.anim.push_top_in);
		animTopOut= AnimationUtils.loadAnimation(context, R.anim.push_top_out);
		// The list stays invisible while it slides in. It becomes visible, and the keyboard opens,
		// in a runnable posted after the animation ends.
		animDrownIn.setAnimationListener(new Animation.AnimationListener() {
			// 动画开始
			@Override
			public void onAnimationStart(Animation animation) {
				listView.setVisibility(View.INVISIBLE);
			}

			// 动画结束
			@Override
			public void onAnimationEnd(Animation animation) {
				// A 0 ms post does not run inline: it queues the change to run after the current
				// animation callback has returned.
				BaseApplication.mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setVisibility(View.VISIBLE);
						// 弹出软键盘
						Tools.ShowKeyboard(editText);
					}
				}, 0);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// When the list slide-out ends, the list is hidden and the activity is finished.
		animDrownOut.setAnimationListener(new Animation.AnimationListener() {
			// 动画开始
			@Override
			public void onAnimationStart(Animation animation) {
				listView.setVisibility(View.VISIBLE);
			}

			// 动画结束
			@Override
			public void onAnimationEnd(Animation animation) {
				BaseApplication.mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setVisibility(View.GONE);
						ScreenSwitch.finishNormal(context);
					}
				}, 0);

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		animTopIn.setAnimationListener(new Animation.AnimationListener() {
			// 动画开始
			@Override
			public void onAnimationStart(Animation animation) {
				linear_top.setVisibility(View.INVISIBLE);
			}

			// 动画结束
			@Override
			public void onAnimationEnd(Animation animation) {
				BaseApplication.mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						linear_top.setVisibility(View.VISIBLE);
					}
				}, 0);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		animTopOut.setAnimationListener(new Animation.AnimationListener() {
			// 动画开始
			@Override
			public void onAnimationStart(Animation animation) {
				linear_top.setVisibility(View.VISIBLE);
			}

			// 动画结束
			@Override
			public void onAnimationEnd(Animation animation) {
				BaseApplication.mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						linear_top.setVisibility(View.GONE);
					}
				}, 0);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

	}

	// 显示所有视图
	private void showView(){
		// 搜索历史
		animDrownIn.setDuration(500);
		// Each view is made invisible before its animation starts, matching what the start
		// listeners set.
		listView.setVisibility(View.INVISIBLE);
		listView.startAnimation(animDrownIn);
		// 标题栏
		animTopIn.setDuration(500);
		linear_top.setVisibility(View.INVISIBLE);
		linear_top.startAnimation(animTopIn);

	}

	// 隐藏所有视图
	private void dismissView() {
		// 搜索历史
		animDrownOut.setDuration(500);
		listView.setVisibility(View.INVISIBLE);
		listView.startAnimation(animDrownOut);
		// 标题栏
		animTopOut.setDuration(500);
		linear_top.setVisibility(View.INVISIBLE);
		linear_top.startAnimation(animTopOut);
	}


	private void initView() {
		linear_top= (LinearLayout) findViewById(R.id.linear_top);
		image_back = (ImageView) findViewById(R.id.image_back);
		editText = (DeleteEditText) findViewById(R.id.editText);
		btn_search = (Button) findViewById(R.id.btn_search);

		listView = (XListView) findViewById(R.id.xListView);

		home_address_layout = (RelativeLayout) findViewById(R.id.home_address_layout);
		home_address_title = (TextView) findViewById(R.id.home_address_title);
		home_address_detail = (TextView) findViewById(R.id.home_address_detail);
		company_address_layout = (RelativeLayout) findViewById(R.id.company_address_layout);
		company_address_title = (TextView) findViewById(R.id.company_address_title);
		company_address_detail = (TextView) findViewById(R.id.company_address_detail);

		home_address_layout.setOnClickListener(this);
		company_address_layout.setOnClickListener(this);

		image_back.setOnClickListener(this);
		// The IME "done" action runs the same search() as the search button.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				switch (actionId) {
				// 输入法点击完成时搜索
				case EditorInfo.IME_ACTION_DONE:
					search();
					break;

				}

				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				try{
					// The clear icon shows only while the field holds at least one character.
					boolean isVisible=editText.getText().toString().length()<1 ? false : true;
					editText.setClearDrawableVisible(isVisible);
					if(isVisible){
						// Each text change starts a new search on the trimmed text. Replies for
						// older text are dropped in the callback.
						poiSearch(s.toString().trim());
					}else{
						// On an empty field, stored history is reloaded so the list shows the same
						// items as it did at startup.
						editText.setShakeAnimation();
						listPOI.clear();
						listHistory.clear();
						listHistory.addAll(Tools.getHistorySearch(context));
						if(listHistory.size()>0) {
							adapter.refrushData(listHistory, true);
						}else{
							adapter.refrushData(listHistory, false);
						}
					}
				}catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		btn_search.setOnClickListener(this);

		adapter = new SearchAddressAdapter(context, listHistory);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		// Pull-to-refresh and pull-to-load are off, but automatic loading stays on, so onLoadMore
		// can still be called; LoadMsg then only stops the indicators.
		listView.setAutoLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count header rows, so only rows between the headers and footers map to
				// adapter items, after subtracting the header count.
				if (position >= listView.getHeaderViewsCount()
						&& position < (listView.getCount() - listView.getFooterViewsCount())) {
					try {
						// Route planning needs the car's position. Without it the tap shows a
						// toast and saves nothing.
						if(BaseApplication.carLocationInfo==null) {
							Tools.ShowToast(context, "获取车子的位置失败，无法进行路径规划");
							return;
						}
						ArrayList<PoiBean> saveList = new ArrayList<PoiBean>();
						// This local reads the stored history and hides the listPOI field inside
						// this handler.
						ArrayList<PoiBean> listPOI = Tools.getHistorySearch(context);
						PoiBean poi = adapter.getItem(position - listView
								.getHeaderViewsCount());
						if (poi != null) {
							// The tapped item goes first, so the saved history runs from newest to
							// oldest.
							saveList.add(poi);
							// 判断重复数据
							for (int i = 0; i < listPOI.size(); i++) {
								if (poi.getTitle().equals(
										listPOI.get(i).getTitle())) {
									saveList.remove(listPOI.get(i));
								} else {
									saveList.add(listPOI.get(i));
								}
								if (saveList.size() >= 10)
									// 只存储10个搜索记录
									break;
							}
							Tools.saveHistorySearch(context, saveList);
							Tools.hideSoftInput(context, editText);
							Bundle bundle = new Bundle();
							ArrayList<PoiBean> list = new ArrayList<PoiBean>();
							list.add(poi);
							// Only the tapped point goes to the route screen, under the same
							// "listPOI" key that search() uses.
							bundle.putSerializable("listPOI", list);
							ScreenSwitch.startActivity(context,
									DriveRouteAvtivity.class, bundle);

						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}

				}

			}
		});

		// Any touch on the list closes the keyboard. Returning false still lets the list scroll
		// and take clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Tools.hideSoftInput(context, editText);
				return false;
			}
		});
	}

	private void poiSearch(final String keyWord) {
		// Searches the keyword in BaseApplication.CityName with an empty category, asking for the
		// first page of 10 results.
		PoiSearch.Query query = new PoiSearch.Query(keyWord, "",
				BaseApplication.CityName);
		query.setPageSize(10);
		query.setPageNum(0);
		PoiSearch poiSearch = new PoiSearch(context, query);
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

			@Override
			public void onPoiSearched(PoiResult poiResult, int rCode) {
				// Only rCode 0 is handled, and only for the text still in the field: a late reply
				// for older text is dropped. Results replace listPOI only when non-empty, so an
				// empty answer leaves the previous results on screen.
				if (rCode == 0 && keyWord.equals(editText.getText().toString().trim())) {
					Tools.Log("poiResult=" + poiResult.toString());
					PoiBean poiBean;
					ArrayList<PoiItem> result=poiResult.getPois();
					if(result.size()>0) {
						listPOI.clear();
						for(int i=0; i<result.size(); i++){
							poiBean = new PoiBean(
									result.get(i).getTitle(),
									result.get(i).getSnippet(),
									result.get(i).getAdName(),
									result.get(i).getCityName(),
									result.get(i).getDirection(),
									result.get(i).getPoiId(),
									result.get(i).getTypeDes(),
									result.get(i).getLatLonPoint().getLatitude(),
									result.get(i).getLatLonPoint().getLongitude());
							listPOI.add(poiBean);
						}
						adapter.refrushData(listPOI, false);
					}

				}
			}

			@Override
			public void onPoiItemDetailSearched(
					PoiItemDetail poiItemDetail, int rCode) {
				LogUtils.v(TAG, "点击 = " + poiItemDetail.toString());
			}
		});
		// The result arrives later in onPoiSearched, so fast typing can leave several searches
		// running at once.
		poiSearch.searchPOIAsyn();
	}

	private void inputSearch(String keyWord) {
		Inputtips inputTips = new Inputtips(context,
				new Inputtips.InputtipsListener() {

					@Override
					public void onGetInputtips(List<Tip> tipList1, int rCode) {
						if (rCode == 0) {// 正确返回
							ArrayList<String> listString = new ArrayList<String>();
							for (int i = 0; i < tipList1.size(); i++) {
								listString.add(tipList1.get(i).getName());
								Tools.Log("地址=" + tipList1.get(i).toString());
							}
						}
					}
				});
		try {
			inputTips.requestInputtips(keyWord, BaseApplication.CityCode);// 第一个参数表示提示关键字，第二个参数为城市区号
		} catch (AMapException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Waits 2 seconds, then LoadMsg(0) stops the list's refresh indicator.
	 */
	@Override
	public void onRefresh() {
		BaseApplication.mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LoadMsg(0);
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		BaseApplication.mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LoadMsg(1);
			}
		}, 2000);

	}

	/**
	 * Both modes only stop the refresh and load-more indicators; neither loads any data.
	 */
	protected void LoadMsg(int mode) {
		listView.stopRefresh();
		listView.stopLoadMore();
		switch (mode) {
		case 0:
			break;
		case 1:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick runs first, then the handlers for the back, search and address views
		// registered in initView.
		switch (v.getId()) {
		case R.id.image_back:
			ScreenSwitch.finishNormal(context);
			break;
		case R.id.btn_search:
			Tools.hideSoftInput(context, editText);
			search();
			break;

		// Setting the text fires afterTextChanged, which starts a POI search for the saved address
		// title.
		case R.id.home_address_layout:
			editText.setText(mHomeAddress.getAddressTitle());
			break;
		case R.id.company_address_layout:
			editText.setText(mCompanyAddress.getAddressTitle());
			break;
		}
	}

	// 查询点击函数
	private void search() {
		// The checks run in order: empty text, then no search results yet, then unknown car
		// location. Each shows its own toast and stops there.
		if (TextUtils.isEmpty(editText.getText().toString())) {
			ToastUtils.showShort(context, "请选择地址");
		} else if (listPOI.size() == 0) {
			ToastUtils.showShort(context, "网络异常！");
		} else if (BaseApplication.carLocationInfo == null) {
			ToastUtils.showShort(context, "获取车子的位置失败，无法进行路径规划");
		} else {
			Tools.hideSoftInput(context, editText);
			Bundle bundle = new Bundle();
			// All current results are passed on, not just one, unlike a row tap.
			bundle.putSerializable("listPOI", listPOI);
			ScreenSwitch.startActivity(context, DriveRouteAvtivity.class,
					bundle);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed (true is returned) and the screen closes through
		// ScreenSwitch.finishNormal, like the back image; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ScreenSwitch.finishNormal(context);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != context) {
			finish();
			context = null;
		}
	}

}
