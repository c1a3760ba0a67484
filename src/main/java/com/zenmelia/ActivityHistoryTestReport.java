/*
 * Shows one past vehicle check report. onCreate reads the exam id and the score from the launching
 * intent, puts an adapter over an empty list, and posts a request built from the logged-in account
 * id, a millisecond timestamp and the exam id. The success callback parses the reply, splits the
 * returned time into date text and clock text, and moves the first returned item into list while
 * the rest stay in listData. Both lists are then handed to the adapter.
 */
package com.zenmelia;

import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.HealthCheckAdapter;
import com.base.BaseActivity;
import com.base.BaseApplication;
import com.bean.CarHealthBean;
import com.bean.HealthHistory;
import com.bean.PhysicalExaminationDetailsBean;
import com.utils.JsonParse.JsonParser;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.yolanda.nohttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
*历史体检报告
*/
public class ActivityHistoryTestReport extends BaseActivity {

	private ActivityHistoryTestReport context;
	private ListView listView;
	private ImageView image_back;
	private HealthCheckAdapter adapter;
	private List<CarHealthBean> listData = new ArrayList<CarHealthBean>();
	/**
	 * Holds at most the first returned item; the remaining items stay in listData.
	 */
	private List<CarHealthBean> list = new ArrayList<CarHealthBean>();//装第一条数据（体验时间）
	private String checkedId;
	private TextView tv_data;
	private TextView tv_time;
	private TextView tv_score;
	private int score;
	private PhysicalExaminationDetailsBean detailBean;
	private Request<String> post;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_testreport);
		context = this;
		listView = (ListView) findViewById(R.id.listView);
		tv_data = (TextView) findViewById(R.id.tv_data);
		tv_time = (TextView) findViewById(R.id.car_ico);
		tv_score = (TextView) findViewById(R.id.tv_score);//分数
		image_back = (ImageView) findViewById(R.id.image_back);
		
		checkedId = (String) getIntent().getSerializableExtra("checkId");
		// Defaults to -1 when the intent carries no score.
		score = getIntent().getIntExtra("score",-1);
		adapter = new HealthCheckAdapter(context, list);
		listView.setAdapter(adapter);
		
		// Any exception while building the JSON request body is caught here, so the screen still
		// opens with an empty list.
		try {
			getTestReport();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		image_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ScreenSwitch.finishNormal(ActivityHistoryTestReport.this);
			}
		});
	}
	
	private void getTestReport() throws Exception {
		JSONObject json = new JSONObject();
		json.put("accountId", BaseApplication.user.getAccountId());
		// The current time in milliseconds, as a string, serves as the request id, so each call
		// sends a different value.
		json.put("requestId", System.currentTimeMillis()+"");
		json.put("examId", checkedId);
		NetWorkUtils.postToService(this, "http://www.carservice.example/client/car-exam-s", json.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
			@Override
			public void onFailure(Exception arg0, String arg1) {
			}

			@Override
			public void onLoading(int arg0, int arg1, long arg2) {
			}

			@Override
			public void onStart(long arg0) {
			}

			@Override
			public void onSuccess(String arg0) {
				Log.e("", ""+arg0);
				try {
					SimpleArrayMap<String, Object> map =JsonParser.getCarHealthTestMessage(arg0.trim());
					String resultCode = (String) map.get("resultCode");
					String errorMsg = (String) map.get("errorMsg");
					// Only result code "00" updates the screen. Any other code, or a parse
					// exception, leaves the views as they were, and errorMsg is not used.
					if("00".equals(resultCode)){
						HealthHistory health = (HealthHistory) map.get("history");
						String time = health.getTime();
						Log.e("", ""+time);
						// Expects a time shaped like "yyyy-MM-dd HH:mm:ss": characters 0 to 9 give
						// "yyyy-MM-dd" and characters 11 to 18 give "HH:mm:ss".
						tv_data.setText(time.substring(0, 10));
						tv_time.setText(time.substring(11, 19));
						List<CarHealthBean> list = (List<CarHealthBean>) map.get("list");
						if (list.size() > 0) {
							listData.clear();
							listData.addAll(list);
							
							if (listData.size() > 0) {
								// The first item is moved out of listData into list, so it does
								// not appear again in the remainder.
								CarHealthBean bean = listData.get(0);
								ActivityHistoryTestReport.this.list.add(bean);
								listData.remove(0);
								adapter.refrushData(ActivityHistoryTestReport.this.list);
								// The score from the intent is shown only when the first item's
								// type is non-zero.
								if (bean.getType()!=0) {
									tv_score.setText(""+score);
								}
							}
							adapter.refrushData(listData);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onCancelled(Exception arg0) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (context != null) {
			finish();
			context = null;
		}
	}
}
