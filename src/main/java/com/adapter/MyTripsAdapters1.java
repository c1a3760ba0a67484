/*
 * Lists trips with date, distance and readable start and end places, and opens an image preview
 * for the tapped trip's travel id. Place names are not stored: each bind reverse-geocodes both
 * points on new threads and parses the XML reply with dom4j. The formatted address is posted to a
 * handler, which writes it into the row's view only if that view's tag still equals the point
 * looked up. The holder, current trip and position live in fields overwritten on every bind. Only
 * values captured per row, such as clickedTrip and the target views, stay tied to one row.
 */
package com.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bean.MyTrips;
import com.bean.PoiBean;
import com.zenmelia.ImagePreviewActivitys;
import com.zenmelia.R;
import com.utils.ScreenSwitch;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class MyTripsAdapters1 extends BaseAdapter {
    private int selected = 0;
    private LayoutInflater mLayoutInflater;
    private List<MyTrips> list;
    private Context context;
    private MyTrips trip;
    private int mpos;
    private MyViewHolder viewHolder;
    /**
     * Set from msg.obj each time the handler runs, so they hold the view of the latest result, not
     * of any particular row.
     */
    private TextView tv_startLoc;
    private TextView tv_endLoc;
    private String addressLoc;
    private String addressName;
    private PoiBean poiBean;
    private String Lin1;
    private String Long1;

    public MyTripsAdapters1(Context context, List<MyTrips> _list,int pos) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = _list;
        mpos = pos;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MyTrips getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mpos=position;
        if (convertView == null) {
            viewHolder = new MyViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.my_trips_item_overds, parent, false);
            viewHolder.tv_startTime = (TextView) convertView.findViewById(R.id.tv_startTime);
            viewHolder.tv_startLoc = (TextView) convertView.findViewById(R.id.tv_startLoc);
            viewHolder.tv_endLoc = (TextView) convertView.findViewById(R.id.tv_endLoc);
            viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            viewHolder.rl_trip = (RelativeLayout) convertView.findViewById(R.id.rl_trip);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }
        // The trip field is overwritten on every bind and read by nothing that runs later; per-row
        // work uses locals captured below.
        trip = list.get(position);
        trip.getStartPoint();
        trip.getStartPoint();
        // Each bind starts two background lookups. Their results arrive on the handler in any
        // order, tagged 2 for the end point and 1 for the start point, each with the row's own
        // view. A view keeps the point it now shows as its tag, so a late result for a trip the
        // recycled row no longer shows is dropped.
        viewHolder.tv_endLoc.setText("");
        viewHolder.tv_endLoc.setTag(trip.getEndPoint());
        viewHolder.tv_startLoc.setText("");
        viewHolder.tv_startLoc.setTag(trip.getStartPoint());
        getLocation(trip.getEndPoint(),2,viewHolder.tv_endLoc);
        getLocation(trip.getStartPoint(),1,viewHolder.tv_startLoc);
        // startTime must be a decimal string of epoch milliseconds, or Long.parseLong throws
        // NumberFormatException; the date shows as month-day only.
        String data = getFormatedDateTime("MM-dd", Long.parseLong(trip.getStartTime()));
        viewHolder.tv_startTime.setText(data);
        viewHolder.tv_distance.setText("距离" + trip.getAway() + "km");
        // Local copy so the click handler keeps this row's trip after the trip field moves on to
        // other rows.
        final MyTrips clickedTrip = trip;
        viewHolder.rl_trip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("travelId",clickedTrip.getTravelId());
                ScreenSwitch.startActivity(context, ImagePreviewActivitys.class, bundle);
            }
        });
        return convertView;
    }

    public void refrushData(List<MyTrips> _list) {
        this.list = _list;
        notifyDataSetChanged();
    }

    private class MyViewHolder {
        public TextView tv_startTime;
        public TextView tv_startLoc;
        public TextView tv_endLoc;
        public TextView tv_distance;
        public TextView tv_allTime;
        public RelativeLayout rl_trip;
    }

    /**
     * Created without a looper argument, so it handles messages on the thread that built the
     * adapter; setText happens there instead of on the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    addressLoc = msg.getData().getString("address");
                    // Keeps everything after the first six characters when there is more, else
                    // after the first three; a shorter address is shown whole.
                    if(addressLoc.length()>6){
                        addressLoc = addressLoc.substring(6, addressLoc.length());
                    }else if(addressLoc.length()>3){
                        addressLoc=addressLoc.substring(3,addressLoc.length());
                    }
                    // msg.obj is the TextView chosen when the row was bound.
                    tv_startLoc = (TextView) msg.obj;
                    // "point" is always put by getAddressInfo, so the equals call has a non-null
                    // receiver; a mismatch means the view now shows another trip and the result is
                    // dropped.
                    if (msg.getData().getString("point").equals(tv_startLoc.getTag()))
                        tv_startLoc.setText(addressLoc);
                    Log.e("", "" + addressLoc);
                    break;
                case 2:
                    // Same trimming as the start point; for example, a nine-character address
                    // shows its last three characters.
                    addressLoc = msg.getData().getString("address");
                    if(addressLoc.length()>6){
                        addressLoc = addressLoc.substring(6, addressLoc.length());
                    }else if(addressLoc.length()>3){
                        addressLoc=addressLoc.substring(3,addressLoc.length());
                    }
                    tv_endLoc = (TextView) msg.obj;
                    if (msg.getData().getString("point").equals(tv_endLoc.getTag()))
                        tv_endLoc.setText(addressLoc);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Formats with the default locale and time zone; adding 0 leaves the value unchanged.
     */
    public static String getFormatedDateTime(String pattern, long dateTime) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern);
        return sDateFormat.format(new Date(dateTime + 0));
    }

    /**
     * Each call starts its own thread; any exception, network or parse, is only printed, so the
     * view stays blank.
     */
    private void getLocation(final String Loc, final int type, final TextView target) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getAddressInfo(Loc, type, target);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // Reverse-geocodes a "(lat,lng)" point and posts the address, with the point and the view it
    // is for, to the handler
    public void getAddressInfo(String Locations, int type, TextView target) throws Exception {
        // An empty point posts nothing and leaves the view blank; a null point fails at substring,
        // and getLocation catches that.
        if (!"".equals(Locations)) {
            // Strips the first and last characters, so "(31.2,121.5)" becomes "31.2,121.5"; the
            // first part is then read as latitude and the second as longitude.
            String loc=Locations.substring(1,Locations.length()-1);
            Log.e("", "" + loc);
            String[] loca = loc.split(",");
            for (int i = 0; i < loca.length; i++) {
                System.out.print(loca[i]);
            }
            String Lin1 = loca[0];
            // A point with no comma throws ArrayIndexOutOfBoundsException here, which getLocation
            // catches.
            String Long1 = loca[1];
            Log.e("", "" + Lin1);
            Log.e("", "" + Long1);
            // The request lists longitude first, each rounded to six places: the example above
            // gives "121.5,31.2".
            String location = get6double(Double.parseDouble(Long1)) + "," + get6double(Double.parseDouble(Lin1));
            String url = "http://restapi.amap.com/v3/geocode/regeo?location=" + location + "&key=YOUR_AMAP_KEY&output=xml";
            System.out.println(" ***********  "+location);
            String content = "";
            URL server = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) server.openConnection();
            connection.connect();
            InputStream is = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            String curLine = "";
            // The finally closes the stream and the connection even when reading fails partway;
            // the reader wraps that same stream.
            try {
                while ((curLine = reader.readLine()) != null) {
                    // Lines are joined without separators, which the XML parse below tolerates.
                    content += curLine;
                }
            } finally {
                is.close();
                connection.disconnect();
            }
            SAXReader saxReader = new SAXReader();
            // Never resolve external entities from the response
            saxReader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // The reply is parsed from the buffered string; if regeocode or formatted_address is
            // missing, element returns null, the chained call throws, and nothing is posted.
            Document doc = saxReader.read(new StringReader(content));
            Element root = doc.getRootElement();
            String address_Des = root.element("regeocode").element("formatted_address").getText();
            Message msg = Message.obtain();
            // A type other than 1 or 2 leaves what at 0, which the handler's default case ignores.
            if(type==1){
                msg.what = 1;
            }
            if(type==2){
                msg.what = 2;
            }
            // The target view travels with the message, so the handler needs no lookup to find
            // which row to update.
            msg.obj = target;
            msg.getData().putString("address", address_Des);
            msg.getData().putString("point", Locations);
            handler.sendMessage(msg);
        }
    }

    // Rounds to 6 decimal places (half up); 0 on failure
    public double get6double(double x){
        double y=0;
        try{
            // new BigDecimal(x) takes the exact binary value of x before rounding; NaN or infinite
            // input throws here and the method returns 0.
            BigDecimal b = new BigDecimal(x);
            double f1 = b.setScale(6,BigDecimal.ROUND_HALF_UP).doubleValue();
            y=f1;
        }catch(Exception e){
            e.printStackTrace();
        }
        return y;
    }


    public interface onTripsitemClick {
        void onItemClick(int pos,List<MyTrips> lis);
    }
}
