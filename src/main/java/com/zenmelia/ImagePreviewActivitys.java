/*
 * Shows the details of one recorded trip. onCreate reads the trip id, the start and end address
 * text and a MyTrips object from the intent, posts a details request, and then fills the views and
 * loads the trip's map page into a WebView. The success callback stores the first TravelDetails,
 * writes the driving time and parses the end coordinate into endPoint. It also starts threads that
 * reverse-geocode the start and end coordinates through the AMap regeo service. Results come back
 * through the handler as message 1 (details), 2 (start address) and 3 (end address). The restart
 * button builds start and end PoiBean values from the MyTrips strings and opens the navigation
 * screen.
 */
package com.zenmelia;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.base.BaseActivity;
import com.base.BaseApplication;
import com.bean.MyTrips;
import com.bean.PoiBean;
import com.bean.TravelDetails;
import com.utils.JsonParser;
import com.utils.NetWorkUtils;
import com.utils.ScreenSwitch;
import com.utils.Tools;
import com.yolanda.nohttp.Request;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ImagePreviewActivitys extends BaseActivity implements View.OnClickListener {

	private ImagePreviewActivitys context;
	/**
	 * Trip id from the intent, sent in the details request and placed in the map page query.
	 */
	private String travelId;
	private String startPoint;
	/**
	 * Start and end address text from the intent extras "startPoint" and "endPoint", shown in
	 * tv_allTime and tv_distance.
	 */
	private String starPointAdr;
	private String endPointAdr;
	private WebView webLoc;

	private String path;
	private TextView tv_distanceLoc;
	// 驾驶时间
	private TextView tv_useTime;
	private TextView tv_average_velocity;
	private TextView tv_top_speed;
	private TextView tv_allTime;
	private TextView tv_distance;
	private TextView tv_dataTime;
	/**
	 * First record of the details response, set in onSuccess and again in handler case 1, and read
	 * by the lookup threads.
	 */
	private TravelDetails travelDetails;
	private Button btn_start_again;
	private Request<String> post;
	/**
	 * Created in onSuccess, which sets its coordinates; handler case 3 later adds its title,
	 * snippet and area name.
	 */
	private PoiBean endPoint;
	/**
	 * Trip passed in the intent; it supplies the distance, the start time, and the raw address and
	 * coordinate strings the restart button splits.
	 */
	private MyTrips trip;

	/**
	 * Created on the activity's thread, so the lookup threads post results here instead of
	 * touching views; msg.what picks the case.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				travelDetails = (TravelDetails) msg.obj;
				// getUseTime must hold digits only; otherwise parseInt throws
				// NumberFormatException.
				int useTime = Integer.parseInt(travelDetails.getUseTime());
				tv_top_speed.setText(travelDetails.getMaxSpeed() + "");
				tv_average_velocity.setText(travelDetails.getAvgSpeed() + "");
				int loc=travelDetails.getMaxSpeed();
				Log.e("", loc+"");
				tv_top_speed.setText(travelDetails.getMaxSpeed()+"");
				break;
			case 2:
				// The start address is only logged; no view or field takes it.
				String startAdds = (String) msg.obj;
				if (startAdds != null) {
					Log.e("", startAdds + "");
				}
				break;
			case 3:
				String endAdds = (String) msg.obj;
				// endPoint is assigned in onSuccess before the lookup thread starts. The fixed
				// offsets below need an address of at least 13 characters; a shorter one leaves
				// endPoint as it is.
				if (endAdds != null && endAdds.length() >= 13) {
					Log.e("", endAdds + "");
					// For a 20-character address: title is characters 3 to 5, snippet is the last
					// six (14 to 19), and adName is characters 7 to 13.
					endPoint.setTitle(endAdds.substring(3, 6));
					endPoint.setSnippet(endAdds.substring(endAdds.length() - 6,
							endAdds.length()));
					endPoint.setAdName(endAdds.substring(7,
							endAdds.length() - 6));

				}
				break;
			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_previews);
		context = this;
		// The intent must carry extras or getExtras() returns null here; a missing travelId
		// becomes null.
		travelId = getIntent().getExtras().getString("travelId");
		// The casts require these extras to be strings, else ClassCastException.
		starPointAdr = (String) getIntent().getSerializableExtra("startPoint");
		endPointAdr = (String) getIntent().getSerializableExtra("endPoint");
		trip = (MyTrips) getIntent().getSerializableExtra("trip");
		// Errors while building or posting the request are only printed, so the screen still
		// opens.
		try {
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();

	}

	private void initView() {
		WebView wView = (WebView) findViewById(R.id.web_stroke_track);
		tv_distanceLoc = (TextView) findViewById(R.id.tv_distanceLoc);
		tv_useTime = (TextView) findViewById(R.id.tv_useTime);
		tv_average_velocity = (TextView) findViewById(R.id.tv_average_velocity);
		tv_top_speed = (TextView) findViewById(R.id.tv_top_speed);
		tv_allTime = (TextView) findViewById(R.id.tv_allTime);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_dataTime = (TextView) findViewById(R.id.tv_dataTime);
		tv_allTime.setText(starPointAdr);
		tv_distance.setText(endPointAdr);
		// trip must be present in the intent; its distance is shown as plain text.
		tv_distanceLoc.setText(trip.getAway() + "");
		// 行程的时间
		String tripTime = Tools.getTimeByLong(Long.parseLong(trip
				.getStartTime()));
		tv_dataTime.setText(tripTime);

		// 每行程的轨迹链接
		wView.getSettings().setJavaScriptEnabled(true);
		// The query carries the trip id as jsondata={id:'<travelId>'}, so id 42 gives
		// jsondata={id:'42'}.
		StringBuffer bf = new StringBuffer();
		bf.append("http://www.tripclient.example:8081/trip-client/a-trap-map").append(
				"?jsondata={id:'" + travelId + "'").append("}");
		Log.e("", bf.toString() + "");
		wView.getSettings().setDefaultTextEncodingName("utf-8");
		wView.loadUrl(bf.toString());
		btn_start_again = (Button) findViewById(R.id.btn_start_again);
		// 点击再次路线
		btn_start_again.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PoiBean endPoint = new PoiBean();
				PoiBean startPoint = new PoiBean();
				// Splits the stored end address at fixed offsets: characters 0 to 2 become the
				// title, 3 to 5 the city, and the rest the snippet. An address shorter than 6
				// characters throws StringIndexOutOfBoundsException.
				endPoint.setTitle(trip.getEndAddress().substring(0, 3));
				endPoint.setCityName(trip.getEndAddress().substring(3, 6));
				endPoint.setAdName("");
				endPoint.setSnippet(trip.getEndAddress().substring(6,
						trip.getEndAddress().length()));
				
				

				// The point string has one enclosing character on each side of "lat,lng". Dropping
				// those and splitting on the comma turns "[31.2,121.4]" into latitude 31.2 and
				// longitude 121.4.
				String s1 = trip.getEndPoint().substring(1,trip.getEndPoint().length()-1);
				Log.e("", s1+"");
				String[] d = s1.split(",");
				for (int i = 0; i < d.length; i++) {
					System.out.print(d[i]);
				}
				String Locs = d[0];
				String Longs = d[1];
				endPoint.setLatitude(Double.parseDouble(Locs));
				endPoint.setLongitude(Double.parseDouble(Longs));

				// The start point gets coordinates only, parsed the same way from getStartPoint.
				String s2 = trip.getStartPoint().substring(1,trip.getStartPoint().length()-1);
				Log.e("", s2+"");
				String[] d2 = s2.split(",");
				for (int i = 0; i < d.length; i++) {
					System.out.print(d[i]);
				}
				String Locs2 = d2[0];
				String Longs2 = d2[1];
				startPoint.setLatitude(Double.parseDouble(Locs2));
				startPoint.setLongitude(Double.parseDouble(Longs2));

				// Both points go to SimpleNaviRouteActivity under the keys startPoint and
				// endPoint.
				Bundle bundle = new Bundle();
				bundle.putSerializable("startPoint", startPoint);
				bundle.putSerializable("endPoint", endPoint);
				ScreenSwitch.startActivity(context,
						SimpleNaviRouteActivity.class, bundle);
			}
		});
		findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ScreenSwitch.finishNormal(context);
			}
		});
	}

	// 发起网络请求的数据
	private void initData() throws Exception {
		// The body holds the account id, a requestId taken from the current millisecond time, and
		// the trip id.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("accountId", BaseApplication.getInstance()
				.getCurrentUser());
		jsonObject.put("requestId", System.currentTimeMillis());
		jsonObject.put("travelId", travelId);
		// The callback runs when the request completes. onStart, onLoading, onCancelled and
		// onFailure do nothing, so a failed request leaves only the intent data on screen.
		post = NetWorkUtils.postToService(context,
				"http://www.tripclient.example/trip-client/car-travel-s", jsonObject.toString(),
				null, null, new NetWorkUtils.RequestCallBackListener() {

					@Override
					public void onSuccess(String result) {
						Log.e("initData", result + "");
						try {
							SimpleArrayMap<String, Object> map = JsonParser
									.getTravelDetails(result.trim());
							String resultCode = (String) map.get("resultCode");
							String errorMsg = (String) map.get("errorMsg");
							// Only result code "00" counts as success; any other code shows
							// errorMsg as a toast.
							if ("00".equals(resultCode)) {// 请求成功
								List<TravelDetails> listData = (List<TravelDetails>) map
										.get("data");
								// An empty or missing list leaves the details views unfilled,
								// endPoint null and no lookup thread started.
								if (listData == null || listData.isEmpty()) {
									return;
								}
								travelDetails = listData.get(0);
								// endPoint must exist before the end-address thread starts,
								// because handler case 3 writes into it.
								endPoint = new PoiBean();
								// Splits useTime with / and %: 125 shows as 2´5´´ (125/60 = 2,
								// 125%60 = 5).
								tv_useTime.setText(Integer.parseInt(travelDetails.getUseTime())
										/ 60 + "´"
										+ Integer.parseInt(travelDetails.getUseTime()) % 60
										+ "´´");

								// 获取起点终点地址
								if (!travelDetails.getStartPoint()
										.substring(
												1,
												travelDetails.getStartPoint()
														.length() - 1)
										.equals("")) {
									// Network calls may not run on the main thread, so each lookup
									// gets its own thread; the two can finish in either order.
									new Thread(new Runnable() {
										public void run() {
											try {
												getAddressInfo(
														travelDetails
																.getStartPoint(),
														2);
											} catch (Exception e) {
												e.printStackTrace();
											}

										}
									}).start();
								}

								if (!travelDetails.getEndPoint()
										.substring(
												1,
												travelDetails.getEndPoint()
														.length() - 1)
										.equals("")) {
									new Thread(new Runnable() {
										public void run() {
											try {
												getAddressInfo(
														travelDetails
																.getEndPoint(),
														3);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).start();
								}

								Log.e("", listData + "");
								if (listData.size() > 0) {
									String endLocation = travelDetails.getEndPoint();
									Log.e("", endLocation + "");
									String s = travelDetails.getEndPoint();

									// Here the string is split before trimming: d[0] loses its
									// first character and d[1] its last, so "[31.2,121.4]" again
									// yields 31.2 and 121.4.
									String[] d = s.split(",");
									for (int i = 0; i < d.length; i++) {
										System.out.print(d[i]);
									}

									String Lin = d[0];
									String Long = d[1];
									Log.e("", Lin + "");
									Log.e("", Long + "");
									String Lins = Lin.substring(1, Lin.length());
									String Longs = Long.substring(0,
											Long.length() - 1);
									endPoint.setLatitude(Double
											.parseDouble(Lins));
									endPoint.setLongitude(Double
											.parseDouble(Longs));

									// Message 1 passes the record to the handler, which fills the
									// speed views.
									Message msg = Message.obtain();
									msg.what = 1;
									msg.obj = travelDetails;
									handler.sendMessage(msg);
								}

							} else {
								Tools.ShowToast(context, errorMsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Tools.ShowToastTemporary(context, "服务器数据错误");
						}

					}

					@Override
					public void onStart(long totalSize) {
					}

					@Override
					public void onLoading(int progress, int speed,
							long countLength) {
					}

					@Override
					public void onCancelled(Exception e) {
					}

					@Override
					public void onFailure(Exception e, String strMsg) {
					}
				});
	}

	/**
	 * Formats epoch milliseconds with a SimpleDateFormat pattern in the default locale and time
	 * zone; an invalid pattern throws IllegalArgumentException.
	 */
	public static String getFormatedDateTime(String pattern, long dateTime) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern);
		return sDateFormat.format(new Date(dateTime + 0));
	}

	/**
	 * 逆地理编码：由坐标获取地址，并发送给handler
	 */
	public void getAddressInfo(final String Locations, final int type)
			throws Exception {
		String s = "";
		// An empty string sends no message, so the handler never hears back.
		if ("".equals(Locations)) {

		} else {
			// AMap expects longitude first, so the parts are swapped and each is rounded to six
			// places. For example, "[31.2345678,121.4]" becomes "121.4,31.234568".
			String s1 = Locations.substring(1, Locations.length() - 1);
			Log.e("", s1 + "");
			String[] d = s1.split(",");
			for (int i = 0; i < d.length; i++) {
				System.out.print(d[i]);
			}
			String Locs = d[0];
			String Longs = d[1];
			Log.e("", Locs + "");
			Log.e("", Longs + "");
			s = get6double(Double.parseDouble(Longs)) + ","
					+ get6double(Double.parseDouble(Locs));
			String url = "http://restapi.amap.com/v3/geocode/regeo?location="
					+ s + "&key=YOUR_AMAP_KEY&output=xml";
			System.out.println(" ***********  " + s);
			String content = "";
			URL server = new URL(url);
			URLConnection connection = null;
			connection = server.openConnection();
			connection.connect();
			HttpURLConnection con = (HttpURLConnection) connection;
			InputStream is = con.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "utf-8"));

			String curLine = "";
			// The finally closes the stream and disconnects even when reading fails.
			try {
				while ((curLine = reader.readLine()) != null) {
					content += curLine + "";
				}
			} finally {
				is.close();
				con.disconnect();
			}

			Document document;
			SAXReader saxReader = new SAXReader();
			// 不解析外部实体
			saxReader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// dom4j's element() returns null for a missing child, so a reply without regeocode or
			// formatted_address throws NullPointerException into the thread's catch.
			document = saxReader.read(new StringReader(content));
			Element root = document.getRootElement();
			Element regiones = root.element("regeocode");
			Element address_Des = regiones.element("formatted_address");
			String add = address_Des.getText();
			// Type 2 or 3 becomes the message code; any other type leaves what at 0, which the
			// handler ignores.
			Message msg = Message.obtain();
			if (type == 2) {
				msg.what = 2;
			}
			if (type == 3) {
				msg.what = 3;
			}
			msg.obj = add;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Rounds half up to six decimals using the exact BigDecimal value of the double, so 31.2345678
	 * gives 31.234568. NaN or infinity makes BigDecimal throw, and 0.0 is returned instead.
	 */
	public double get6double(double f) {
		BigDecimal b = null;
		double f1 = f;
		try {
			b = new BigDecimal(f1);
			f1 = b.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
		} catch (Exception e) {
			e.printStackTrace();
			f1 = 0.0;
		}

		return f1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			super.onClick(v);
			break;
		}

	}
}
