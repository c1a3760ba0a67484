/*
 * Lists the car generations for one brand. They are read from the local database by the brand name
 * passed as the "carName" extra, which also becomes the screen title. onCreate reads the extras
 * and calls initData before initView, because the adapter is built on the list that the query
 * fills.
 */
package com.zenmelia;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.CarVehicleStyleAdapter;
import com.base.BaseActivity;
import com.bean.CarGeneration;
import com.db.DBhelper;
import com.utils.ScreenSwitch;

import java.util.ArrayList;

public class CarVehicleStyleActivity extends BaseActivity {

	private ArrayList<CarGeneration> list;
	private ListView lv_carmode;
	private DBhelper dBhelper;
	private CarVehicleStyleAdapter adapter;
	private CarVehicleStyleActivity context;
	private ImageView image_back;
	private TextView carName;
	private int pos;
	private String title ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cargeneration);
		context = this;
		// Falls back to -1 when the intent has no "pos" extra.
		pos = getIntent().getIntExtra("pos", -1);
		// Null when the extra is absent; the null is then passed to both the database query and
		// the adapter.
		title = getIntent().getStringExtra("carName");
		initData();
		initView();
	}

	private void initView() {
		lv_carmode = (ListView) findViewById(R.id.lv_carmode);
		carName = (TextView) findViewById(R.id.tv_name_car);
		
		adapter = new CarVehicleStyleAdapter(context, list, title);
		lv_carmode.setAdapter(adapter);
		carName.setText(title);
		
		findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenSwitch.finish(context);	
			}
		});
		
	}
	
	//初始化数据
	private void initData() {
		// The helper is created once, on first use, and then kept.
		if (dBhelper == null)
			dBhelper = new DBhelper(context);
		list = dBhelper.getCarGenerationName(title);//根据品牌获取车款名称列表
		Log.e("",""+list);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (context != null) {
			context.finish();
		}
	}

}
