/*
 * Shows the start and end addresses of a single trip in two text views. Each address comes from a
 * background task that takes the bracketed latitude/longitude point of the trip details, asks a
 * reverse-geocoding web service for an XML reply and joins the address components into one string.
 * The task stores the string on the shared details object and, back on the main thread, puts it
 * into its text view. No database lookup happens before the request, so every call to getAddress
 * makes up to two network requests.
 */
package com.model;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.bean.TravelDetails;
import com.db.IlinDbHelper;
import com.utils.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class GetTravelDetailAddressModel {
    /**
     * Set from the constructor argument, which also supplies the application for the database
     * helper.
     */
    private Activity mActivity;
    private IlinDbHelper mIlinDbHelper;

    public GetTravelDetailAddressModel(Activity mActivity) {
        this.mActivity = mActivity;
        mIlinDbHelper = IlinDbHelper.getInstance(mActivity.getApplication());
    }

    /**
     * Starts both lookups independently; either one can finish or fail without affecting the other
     * or its text view.
     */
    public void getAddress(TravelDetails travelDetails,TextView startTextView,TextView endTextView) {
            GetStartAddressTask getStartAddressTask = new GetStartAddressTask(travelDetails,startTextView);
            getStartAddressTask.execute(new String[]{""});
            GetEndAddressTask getEndAddressTask = new GetEndAddressTask(travelDetails,endTextView);
            getEndAddressTask.execute(new String[]{""});
    }

    /**
     * Resolves the start point in the background and writes the result into the start text view on
     * the main thread.
     */
    private class GetStartAddressTask extends AsyncTask<String, Void, TravelDetails> {

        private TravelDetails travelDetails;
        private TextView startTextView;

        public GetStartAddressTask(TravelDetails travelDetails,TextView startTextView) {
            this.travelDetails = travelDetails;
            this.startTextView = startTextView;
        }


        public void save(TravelDetails travelDetails) {
        }

        /**
         * Runs on the main thread from onPostExecute; it shows whatever start address the details
         * object holds at that moment.
         */
        public void response(TravelDetails travelDetails) {
            startTextView.setText(travelDetails.getStartAddress());
        }

        @Override
        protected TravelDetails doInBackground(String... strings) {
            String start_lat_log = travelDetails.getStartPoint();
            // A null point or "[]" returns null, so the text view is left untouched.
            if (start_lat_log != null && !start_lat_log.equals("[]")) {
                String str = null;

                try {
                    str = getAddressInfo(start_lat_log);
                    // Set only after a successful lookup, so on failure the previous start address
                    // stays on the object and is still shown, because the object is returned
                    // anyway.
                    travelDetails.setStartAddress(str);
                    save(travelDetails);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return travelDetails;
            }
            return null;
        }

        @Override
        protected void onPostExecute(TravelDetails travelDetails) {
            if (travelDetails != null) {
                response(travelDetails);
            }
        }

    }

    /**
     * Mirror of the start task for the end point and the end text view, with the same failure
     * handling.
     */
    private class GetEndAddressTask extends AsyncTask<String, Void, TravelDetails> {

        private TravelDetails travelDetails;
        private TextView endTextView;

        public GetEndAddressTask(TravelDetails travelDetails,TextView endTextView) {
            this.travelDetails = travelDetails;
            this.endTextView = endTextView;
        }

        public void save(TravelDetails travelDetails) {
        }

        public void response(TravelDetails travelDetails) {
            endTextView.setText(travelDetails.getEndAddress());
        }

        @Override
        protected TravelDetails doInBackground(String... strings) {
            String end_lat_log = travelDetails.getEndPoint();
            if (end_lat_log != null && !end_lat_log.equals("[]")) {
                try {
                    String str = getAddressInfo(end_lat_log);
                    // As with the start task, a thrown exception skips this assignment and keeps
                    // the earlier end address.
                    travelDetails.setEndAddress(str);
                    save(travelDetails);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return travelDetails;
            }
            return null;
        }

        @Override
        protected void onPostExecute(TravelDetails travelDetails) {
            if (travelDetails != null) {
                response(travelDetails);
            }
        }

    }

    /**
     * Expects "[lat,lon]" in square brackets, such as "[31.2304,121.4737]"; returns "" for an
     * empty string and throws on a malformed point, a failed request or an XML reply without the
     * elements walked below.
     */
    private String getAddressInfo(String Locations) throws Exception {
        String address_Des = "";
        if (!"".equals(Locations)) {
            String LocationStr = Locations;
            // Removing the bracket characters and splitting gives d[0]="31.2304" (latitude) and
            // d[1]="121.4737" (longitude).
            LocationStr = LocationStr.substring(1, LocationStr.length() - 1);
            Log.e("", LocationStr + "");
            String[] d = LocationStr.split(",");
            for (int i = 0; i < d.length; i++) {
                System.out.print(d[i]);
            }
            String Locs = d[0];//纬度
            String Longs = d[1];//经度
            // The request lists longitude first, so the example is sent as "121.4737,31.2304"
            // after each value is rounded to six decimals.
            String location = get6double(Double.parseDouble(Longs)) + "," + get6double(Double.parseDouble(Locs));
            String url = "http://restapi.amap.com/v3/geocode/regeo"
                    + "?location=" + location + "&key=YOUR_AMAP_KEY&output=xml";
            LogUtils.v("TAG", "getAddressInfo() location = " + location);
            String content = "";
            URL url2 = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) url2.openConnection();
            connection.connect();
            InputStream is = null;
            is = connection.getInputStream();
            String curLine = "";
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,
                    "utf-8"));
            try {
                while ((curLine = reader.readLine()) != null) {
                    content += curLine + "";
                }
            } finally {
                is.close();
                connection.disconnect();
            }
            SAXReader saxReader = new SAXReader();
            // external entities resolve to nothing
            saxReader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document document = null;
            document = saxReader.read(new StringReader(content));

            // A missing child makes dom4j's element() return null, so the next chained call throws
            // and the caller's catch keeps the previous address.
            Element ele = document.getRootElement();
            String fomattedaddr = ele.element("regeocode")
                    .element("formatted_address").getText();
            String provinceName = ele.element("regeocode")
                    .element("addressComponent").element("province").getText();
            String cityName = ele.element("regeocode")
                    .element("addressComponent").element("city").getText();
            String district = ele.element("regeocode")
                    .element("addressComponent").element("district").getText();
            String townshipName = ele.element("regeocode")
                    .element("addressComponent").element("township").getText();
            String towncodeName = ele.element("regeocode")
                    .element("addressComponent").element("towncode").getText();

            String streetName = ele.element("regeocode")
                    .element("addressComponent").element("streetNumber")
                    .element("street").getText();
            String streetnumName = ele.element("regeocode")
                    .element("addressComponent").element("streetNumber")
                    .element("number").getText();
            String location1 = ele.element("regeocode")
                    .element("addressComponent").element("streetNumber")
                    .element("location").getText();
            String direction = ele.element("regeocode")
                    .element("addressComponent").element("streetNumber")
                    .element("direction").getText();
            String distance = ele.element("regeocode")
                    .element("addressComponent").element("streetNumber")
                    .element("distance").getText();

            // District, township, street and number follow the city here; the branch below drops
            // the city whenever the street number text is non-null.
            address_Des = cityName + district + townshipName
                    + streetName + streetnumName;
            if (streetnumName != null) {
                address_Des = district + townshipName
                        + streetName + streetnumName;
            }


        }
        return address_Des;
    }


    /**
     * Half-up rounding to six decimals of the exact binary value, so 31.23041234 gives 31.230412;
     * on a BigDecimal failure such as NaN it returns 0.
     */
    public double get6double(double p) {
        double result = 0;
        try {
            BigDecimal b = new BigDecimal(p);
            result = b.setScale(6, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
