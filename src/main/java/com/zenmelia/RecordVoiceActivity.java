/*
 * Drives a voice search for a destination. Tapping the microphone starts speech recognition. While
 * speech is under way the icon cycles through frames and isVoiceing blocks leaving and
 * re-recording. Recognized fragments are collected by their "sn" field. The last fragment triggers
 * joining them, swapping in a saved favourite's name when a keyword matches, and an asynchronous
 * place search in one city. A non-empty result is turned into PoiBean objects and sent to the
 * driving-route page after 1500 ms. An empty or failed search speaks an apology, shows a toast and
 * restores the start layout. One handler runs both the icon animation and the delayed launch, so
 * onDestroy can cancel both at once.
 */
package com.zenmelia;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.base.BaseActivity;
import com.base.TtsDemo;
import com.bean.FavoriteAddress;
import com.bean.PoiBean;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.utils.JsonParse.JsonParser;
import com.utils.ScreenSwitch;
import com.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordVoiceActivity extends BaseActivity{
	/**
	 * context is set in onCreate and cleared in onDestroy; the search callback reads null as
	 * "screen gone".
	 */
	private RecordVoiceActivity context,recordVoiceAct;
	private TextView speak,tv_go;
	private LinearLayout linear_start,linear_end;
	private ImageView image_voice;
	private ImageView image_search,image_back;
	/**
	 * Frames cycled in order by startTime while the user speaks.
	 */
	private int[] voices={R.mipmap.voice_0,R.mipmap.voice_1,R.mipmap.voice_2};
	private Handler handler=new Handler();
	private Runnable runnable;
	/**
	 * Set true in onBeginOfSpeech and back to false by stopTime, which runs at end of speech, on
	 * error and on destroy.
	 */
	private boolean isVoiceing=false;//是否开始说话
	/**
	 * Frame counter for the icon animation, reset to 0 each time startTime runs.
	 */
	private int index=0;
	private Animation operatingAnim;
	// 语音听写
	private SpeechRecognizer mIat;
	// 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	/**
	 * Saved favourites, loaded once in onCreate and matched against keywords in printResult.
	 */
	private List<FavoriteAddress> listAddress=new ArrayList<FavoriteAddress>();
	/**
	 * Filled by each successful search and passed to the route page.
	 */
	private ArrayList<PoiBean> listPOI=new ArrayList<PoiBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_voice);
		context=this;
		// Ensures favourites are not added twice to the list.
		listAddress.clear();
		initView();
		initSpeech();
		initRotate();
		try {
			//解析到本地缓存保存的收藏地址列表
			getMyAddress();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 从缓存取出收藏的地址
	 * @throws IOException 
	 * @throws ClassNotFoundException 
	 */
	private void getMyAddress() throws IOException, ClassNotFoundException {		
		ArrayList<FavoriteAddress> list=Tools.getSaveAddress(context);
		// Favourites are added only when the saved list holds entries; otherwise listAddress stays
		// empty and keyword matching is skipped.
		if(list.size()>0)
			listAddress.addAll(list);
	}
	/**
	 * 搜索动画
	 */
	private void initRotate() {
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);  //加载这个动画         
        LinearInterpolator lin = new LinearInterpolator();      
        // A linear interpolator gives the search spinner a constant speed.
        operatingAnim.setInterpolator(lin);  	
	}
	/**
	 * 初始化讯飞语音
	 */
	private void initSpeech() {
		// Recognizer set up for Mandarin Chinese dictation.
		mIat=SpeechRecognizer.createRecognizer(context, null);
		mIat.setParameter("domain", "iat");//听写领域
		mIat.setParameter("language", "zh_cn");//设置语言		
		mIat.setParameter("accent", "mandarin ");
	}
	/**
	 * 初始化视图
	 */
	private void initView() {
		image_back=(ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		linear_start=(LinearLayout) findViewById(R.id.linear_start);
		linear_end=(LinearLayout) findViewById(R.id.linear_end);
		tv_go=(TextView) findViewById(R.id.tv_go);
		speak=(TextView) findViewById(R.id.tv_speak);	
		image_voice=(ImageView) findViewById(R.id.image_voice);
		image_voice.setOnClickListener(this);
		image_search=(ImageView) findViewById(R.id.image_search);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.image_back:
			// Back is ignored while the user is speaking.
			if(!isVoiceing)
			ScreenSwitch.finishNormal(context);
			break;
		case R.id.image_voice:
			if(!isVoiceing){//当处于录音状态，不能点击开始录音按钮
				linear_start.setVisibility(View.VISIBLE);
				linear_end.setVisibility(View.GONE);
				startRecord();
				speak.setVisibility(View.VISIBLE);
			}			
			break;
		}
	}
	/**
	 * 开始录音
	 */
	private void startRecord() {
		// Results and state changes arrive through mRecoListener.
		mIat.startListening(mRecoListener);
	}
	
	

	/**
	 * 动态显示录音的效果
	 */
	private void startTime() {
		// Any earlier loop is removed first so two loops never run together.
		if(runnable!=null&&handler!=null)			
			handler.removeCallbacks(runnable);
		index=0;
		runnable=new Runnable() {
			
			@Override
			public void run() {
				// index modulo 3 cycles the frames: index 4 shows voice_1.
				image_voice.setImageResource(voices[index%voices.length]);
				index++;
				// Reposts itself every 350 ms until removeCallbacks stops it.
				handler.postDelayed(this, 350);
			}
		};
		// The first frame appears 200 ms after speech begins.
		handler.postDelayed(runnable, 200);
	}
	/**
	 * 停止动态录音效果
	 */
	private void stopTime() {
		if(runnable!=null&&handler!=null)			
			handler.removeCallbacks(runnable);
		image_voice.setImageResource(R.mipmap.voice_nor);
		isVoiceing=false;
	}
	/**
	 * 录音的回调
	 */
	private RecognizerListener mRecoListener=new RecognizerListener() {
		
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
		}
		/**
		 * 开始说话时调用
		 */
		@Override
		public void onBeginOfSpeech() {
			isVoiceing=true;
			// Clears fragments from any earlier utterance before new ones arrive.
			mIatResults.clear();
			startTime();
		}
		/**
		 * 说话完毕调用
		 */
		@Override
		public void onEndOfSpeech() {		
			stopTime();		
			// Recognition may still be running here, so a wait message is shown until the last
			// result arrives.
			speak.setText("请稍等");
		}
		/**
		 * 转换的文字内容
		 */
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			Tools.Log(results.getResultString());
			printResult(results,isLast);
		}
		/**
		 * 录音出错时调用
		 */
		@Override
		public void onError(SpeechError speechError) {
			//录音出错
			Tools.ShowToastTemporary(context, speechError.getErrorDescription());
			// Stops the icon animation and clears isVoiceing so the user can try again; the layout
			// is left as it was.
			stopTime();
		}
		
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
	/**
	 * 解析语音id及内容
	 * @param results
	 * @param isEnd
	 */
	private void printResult(RecognizerResult results, boolean isEnd) {
		// Text of this fragment only; the full sentence is rebuilt below.
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			// If the JSON cannot be parsed, sn stays null and the fragment is stored under the
			// null key.
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		
		// Only the last fragment starts the search; earlier ones are just collected.
		if(isEnd){			
			Tools.ShowToastTemporary(context, resultBuffer.toString());
			
			//搜索地点
			String address=resultBuffer.toString();
			// Keywords are tested in order: text containing both "公司" and "家" matches only
			// favourites of type 0. With no favourite of the matching type, the spoken text is
			// searched as is.
			if(listAddress.size()>0){//判断是不是收藏的地址
				if(address.contains("公司")){
					for(int i=0;i<listAddress.size();i++){
						if(listAddress.get(i).getType()==0){
							address=listAddress.get(i).getName();
							break;
						}
					}
				}else if(address.contains("家")){
					for(int i=0;i<listAddress.size();i++){
						if(listAddress.get(i).getType()==1){
							address=listAddress.get(i).getName();
							break;
						}
					}
				}else if(address.contains("商场")){
					for(int i=0;i<listAddress.size();i++){
						if(listAddress.get(i).getType()==2){
							address=listAddress.get(i).getName();
							break;
						}
					}
				}
			}
			
			// The search may use the favourite's name, but tv_go still shows what was spoken.
			poiSearch(address);
			tv_go.setText(resultBuffer.toString());
			linear_start.setVisibility(View.GONE);
			linear_end.setVisibility(View.VISIBLE);
			//显示搜索动画
			startSearch();
		}
	}
	/**
	 * 搜索地点
	 * @param keyWord 
	 */
	private void poiSearch(String keyWord) {		
		// Keyword search with an empty category, limited to the city "深圳"; only the first page of
		// 10 results is fetched.
		PoiSearch.Query query=new PoiSearch.Query(keyWord,"","深圳");
		query.setPageSize(10);
		query.setPageNum(0);
		
		PoiSearch poiSearch=new PoiSearch(context,query);
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			
			@Override
			public void onPoiSearched(final PoiResult poiResult, int rCode) {			
				// The user has left the screen: the search result is not used.
				if (context == null) {
					return;
				}
				/*
				 * 接收到poiResule后，应该有两种情况：一种是能找到符合要求的amapLocations，另一种是找不到，根据各种情况提示
				 */
				if (rCode == 0) {
					Tools.Log("poiResult="+poiResult.toString());
					ArrayList<PoiItem> result=poiResult.getPois();

					// A successful search with no places is handled like a failure.
					if(result.size()>0){						
						listPOI.clear();
						for(int i=0;i<result.size();i++){							
							// Each result becomes a PoiBean with the place's name, details, area,
							// city, direction, id, type and coordinates.
							PoiBean poiBean=new PoiBean(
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
					}else{
						new TtsDemo(context).say("抱歉,您说的是啥");
						Tools.ShowToastTemporary(context, "没搜索到结果");
						stopSearch();
						return;
					}
									
					
				} else {
					new TtsDemo(context).say("抱歉,您说的是啥");
					Tools.ShowToastTemporary(context, "没搜索到结果");
					stopSearch();
					return;
				}
				// Reached only when listPOI holds new results; the launch runs 1500 ms later, and
				// onDestroy removes it if the page closes first.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						speak.setVisibility(View.GONE);
						//结束自身
						ScreenSwitch.finishNormal(context);
						//确定停止搜索动画
						stopSearch();
						Bundle bundle=new Bundle();
						// The whole list goes to the route page as one serializable extra.
						bundle.putSerializable("listPOI",listPOI);
						ScreenSwitch.startActivity(context, DriveRouteAvtivity.class, bundle);
						finish();
					}
				}, 1500);
			}
			
			@Override
			public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int position) {
			}
		});
		poiSearch.searchPOIAsyn();
	}
	
	/**
	 * Stops the spinner and returns to the start layout for another try.
	 */
	private void stopSearch(){
		image_search.clearAnimation();
		image_search.setVisibility(View.GONE);
		linear_start.setVisibility(View.VISIBLE);
		linear_end.setVisibility(View.GONE);
	}
	
	private void startSearch(){
		image_search.setVisibility(View.VISIBLE);
		image_search.startAnimation(operatingAnim);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the frame counter.
		index=0;
		// Removes the pending frame callback so the animation does not keep posting after destroy,
		// and the task that would open the route page.
		stopTime();
		handler.removeCallbacksAndMessages(null);
		isVoiceing=false;
		if(context!=null){
			context.finish();
			context=null;
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// The back key is always consumed; while the user is speaking it does nothing.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			//当不处于录音状态时，才可以取消录音识别
			if(!isVoiceing){
				//结束自身
				ScreenSwitch.finishNormal(context);
			}
			flag=true;
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
