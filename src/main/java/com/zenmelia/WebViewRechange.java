/*
 * Shows a recharge web page in a WebView and turns taps on its payment links into a native payment
 * flow. onCreate loads the page with the account id and a new request id passed as JSON in the
 * query string, and installs a WebViewClient that watches navigations. When a link's address
 * contains a-pay-wx, its mealCode is read and a background task posts it to the payment address.
 * The charge object in the reply goes through mhadler back to the main thread, where getPal starts
 * the Ping++ PaymentActivity; its outcome returns in onActivityResult.
 */
package com.zenmelia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.base.BaseApplication;
import com.pingplusplus.android.PaymentActivity;
import com.utils.LogUtils;
import com.utils.NetWorkUtils;
import com.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewRechange extends FragmentActivity {
	/**
	 * Address that getWeiXinPal posts the payment request to.
	 */
	private String payUrl = "http://www.app-server.example/app-client/a-pay";
	private String url = "http://203.0.113.10:80/app-client/a-pay";
	private WebViewRechange context;
	private static final String TAG = "WebViewRechange";
	private String accountid = null;
	/**
	 * Set in onCreate to the value of Tools.getImei followed by the current time in milliseconds,
	 * so each page load gets a new id.
	 */
	private String requestId = null;
	/**
	 * Read from the tapped payment link and sent by getWeiXinPal; it stays empty until such a link
	 * is tapped.
	 */
	private String mealCode = "";
	public static final int REQUEST_CODE_PAYMENT = 1;
	private String paldata;
	/**
	 * Charge JSON taken from the payment reply and passed to PaymentActivity.
	 */
	private String requestPal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_rechange);
		context = this;
		// 记录accountId
		accountid = BaseApplication.getInstance().getCurrentUserAccountId();  

		WebView wView = (WebView) this.findViewById(R.id.wb_rechange);
		wView.getSettings().setJavaScriptEnabled(true);
		//accountId
		accountid = BaseApplication.user.getAccountId();
		//requestId
		requestId = Tools.getImei(context)+System.currentTimeMillis();
		//拼接 Url
		String url = "http://www.app-server.example/app-client/a-delta-v";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("accountId", accountid);
			jsonObject.put("requestId", requestId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request JSON goes in the jsondata query parameter, as in
		// ?jsondata={"accountId":...,"requestId":...}.
		String url_str = url + "?jsondata=" + jsonObject.toString();
		LogUtils.v(TAG, "webview url_str = " + url_str);
		wView.getSettings().setDefaultTextEncodingName("utf-8");
		wView.loadUrl(url_str);
		wView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView the app has handled the link, so the payment
				// link is not loaded in the page; all other addresses load as usual.
				Boolean isMalCode = false;
				try {
				if (url.contains("a-pay-wx")) {
					// mealCode must be stored before the task starts, because the background post
					// reads this field.
					mealCode = Tools.getValueByName(url, "mealCode");
					new MyAsyncTask().execute();
					Log.e("", "" + mealCode);
					isMalCode = true;
				}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
				return isMalCode;
			}
		});
	}
	/**
	 * 唤醒支付
	 */
	private void getPal() {
	    // The charge goes in under the CHARGE extra, and the result comes back to onActivityResult
	    // with REQUEST_CODE_PAYMENT.
	    Intent intent = new Intent(WebViewRechange.this, com.pingplusplus.android.PaymentActivity.class);
	    intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", requestPal);
	    startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}
	
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  

        // 支付页面返回处理  
        if (requestCode == REQUEST_CODE_PAYMENT) {  
            // Only RESULT_OK is handled; its pay_result, error_msg and extra_msg extras are logged
            // and nothing more is done.
            if (resultCode == Activity.RESULT_OK) {  
                String result = data.getExtras().getString("pay_result");  
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息  
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息  
                Log.e("result=", "" + result);
                Log.e("errorMsg=", "" + errorMsg);
                Log.e("extraMsg=", "" + extraMsg);
            }  
        }  
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (context != null) {
			finish();
			context = null;
		}
	}
    /**
     * 微信支付
     * @throws Exception
     */
    private void getWeiXinPal() throws Exception{
   		// Called from MyAsyncTask's background thread; the channel is fixed to "wx" and the meal
   		// comes from the tapped link.
   		JSONObject jsondata = new JSONObject();
   		jsondata.put("accountId", BaseApplication.user.getAccountId());
   		jsondata.put("channel", "wx");
   		jsondata.put("mealCode", mealCode);
   		NetWorkUtils.postToService(WebViewRechange.this, payUrl, jsondata.toString(), null, null, new NetWorkUtils.RequestCallBackListener() {
			
			@Override
			public void onSuccess(String result) {
				Log.e("", ""+result);
				JSONObject resultData;
				try {
					// The charge is the data object inside the reply; a reply without it throws
					// JSONException and shows a toast instead of starting payment.
					resultData = new JSONObject(result.trim()).getJSONObject("data");
					Log.e("", ""+resultData);
					requestPal = resultData.toString();
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = requestPal;
					// Sent through mhadler so getPal runs on the thread that created the handler,
					// which is the activity's main thread.
					mhadler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					Tools.ShowToastTemporary(context, "服务器数据错误");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onLoading(int length, int position, long interval) {
				Log.e("", ""+length);
			}
			
			@Override
			public void onStart(long length) {
				Log.e("", ""+length);
			}
			
			@Override
			public void onFailure(Exception e, String arg1) {
				
			}

			@Override
			public void onCancelled(Exception e) {
				Log.e("", ""+e);
			}
		});
    	
    }
    
	/**
	 * Message code 1 carries the charge string and starts payment; other codes are ignored.
	 */
	Handler mhadler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				requestPal = (String) msg.obj;
				getPal();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Only doInBackground does any work; an exception from the request is printed and dropped.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute()
		{

		}
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				getWeiXinPal();
			} catch (Exception e) {
				e.printStackTrace();
			}


			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{


		}

		protected void onPostExecute(String result)
		{

		}

	}
}
