/*
 * Shows six driving-preference choices as images, highlights the one matching the incoming "type"
 * extra and lets the user pick another by tapping, with the tapped image alone highlighted. It
 * needs "startPoint" and "endPoint" extras; without both it closes at once. On leaving, through
 * the on-screen back image or the back key, an unchanged choice just closes the page. A changed
 * choice closes the open route page, reopens it with the new type and the same two points, and
 * then closes this page.
 */
package com.zenmelia;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.navi.AMapNavi;
import com.base.BaseActivity;
import com.bean.PoiBean;
import com.utils.ScreenSwitch;

/**
 * 偏好设置页面
 * 
 *@ClassName: PreferenceWayActivity
 *@PackcageName:com.zenmelia
 *
 */
public class PreferenceWayActivity extends BaseActivity {
	/**
	 * Holds this activity; onDestroy finishes it and clears it.
	 */
	private PreferenceWayActivity context;
	private ImageView image_back;
	/**
	 * Slot i shows the option types[i], so this array and types must keep the same length and
	 * order.
	 */
	private ImageView[] imageViews = new ImageView[6];
	private int type;
	/**
	 * Compared with type on exit to decide whether the route page must be rebuilt.
	 */
	private int typeNormal;//默认的偏好类型，当偏好出现改变时，需传递
	private PoiBean startPoint,endPoint;
	/**
	 * Order matches image_0 to image_5: tapping image_2, for example, selects DrivingSaveMoney.
	 */
	private int[] types={
			AMapNavi.DrivingNoExpressways,
			AMapNavi.DrivingDefault,
			AMapNavi.DrivingSaveMoney,
			AMapNavi.DrivingShortDistance,
			AMapNavi.DrivingAvoidCongestion,
			AMapNavi.DrivingFastestTime
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference_way);
		context=this;
		// A missing extra falls back to DrivingDefault.
		type=getIntent().getIntExtra("type", AMapNavi.DrivingDefault);
		typeNormal=type;
		startPoint=(PoiBean) getIntent().getExtras().getSerializable("startPoint");
		endPoint=(PoiBean) getIntent().getExtras().getSerializable("endPoint");
		// When either point is missing the views are never looked up or wired.
		if(startPoint!=null&&endPoint!=null){
			initView();
			initData();
		}else{
			ScreenSwitch.finishNormal(context);
		}		
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		// A type that matches none of the six options leaves every image unselected.
		for(int i=0;i<types.length;i++){
			if(types[i]==type){
				imageViews[i].setImageResource(R.mipmap.way_seletcted_per);
			}else{
				imageViews[i].setImageResource(R.mipmap.way_selected_nor);
			}
		}
	}
	/**
	 * 初始化视图
	 */
	private void initView() {
		image_back=(ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		ImageView image_0=(ImageView) findViewById(R.id.image_0);
		imageViews[0]=image_0;
		ImageView image_1=(ImageView) findViewById(R.id.image_1);
		imageViews[1]=image_1;
		ImageView image_2=(ImageView) findViewById(R.id.image_2);
		imageViews[2]=image_2;
		ImageView image_3=(ImageView) findViewById(R.id.image_3);
		imageViews[3]=image_3;
		ImageView image_4=(ImageView) findViewById(R.id.image_4);
		imageViews[4]=image_4;
		ImageView image_5=(ImageView) findViewById(R.id.image_5);
		imageViews[5]=image_5;
		for (int i = 0; i < imageViews.length; i++) {
			// Copied into a final local so each listener remembers its own slot.
			final int index=i;
			imageViews[index].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Type changes only to the tapped slot's option; every other image is reset.
					for(int j=0;j<imageViews.length;j++){
						if(j==index){
							imageViews[j].setImageResource(R.mipmap.way_seletcted_per);
							type=types[j];
						}else{
							imageViews[j].setImageResource(R.mipmap.way_selected_nor);
						}
					}					
				}
			});
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.image_back:
			//当偏好类型未改变时，直接返回上一页						
			if(type==typeNormal){
				ScreenSwitch.finishNormal(context);
			}else{	
				//关闭原有的路线页面，按新的偏好类型重新打开
				if(SimpleNaviRouteActivity.context!=null){
					ScreenSwitch.finishNormal(SimpleNaviRouteActivity.context);
				}			
				// Keys match the ones onCreate reads, so the reopened page receives the same
				// points and the new type.
				Bundle bundle=new Bundle();
				bundle.putInt("type", type);
				bundle.putSerializable("startPoint",startPoint);
				bundle.putSerializable("endPoint",endPoint);
				// The new route page is started before this page closes.
				ScreenSwitch.startActivity(context, SimpleNaviRouteActivity.class, bundle);
				ScreenSwitch.finishNormal(context);
			}
			break;
		}
	}
	
	/**
	 * The back key repeats the back-image logic and is always consumed; other keys go to the base
	 * class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			//当偏好类型未改变时，直接返回上一页						
			if(type==typeNormal){
				ScreenSwitch.finishNormal(context);
			}else{	
				//关闭原有的路线页面，按新的偏好类型重新打开
				if(SimpleNaviRouteActivity.context!=null){
					ScreenSwitch.finishNormal(SimpleNaviRouteActivity.context);
				}			
				
				Bundle bundle=new Bundle();
				bundle.putInt("type", type);
				bundle.putSerializable("startPoint",startPoint);
				bundle.putSerializable("endPoint",endPoint);
				ScreenSwitch.startActivity(context, SimpleNaviRouteActivity.class, bundle);
				ScreenSwitch.finishNormal(context);
			}
			flag=true;
		}else{
			flag= super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(context!=null){
			context.finish();
			context=null;
		}
	}
}
