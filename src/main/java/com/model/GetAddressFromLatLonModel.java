/*
 * Fills in readable start and end addresses for a list of trips shown by an adapter. Each trip
 * first takes any non-empty address already stored in the database under its travel id. For each
 * side still missing, a background task turns the bracketed latitude/longitude point into an
 * address: it calls a reverse-geocoding web service, parses the XML reply and joins the address
 * components. The task writes the result onto the same trip object the adapter holds, saves the
 * trip once both addresses are non-null, and refreshes the adapter on the main thread.
 */
package com.model;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.adapter.MyTripsAdapters;
import com.bean.MyTrips;
import com.db.IlinDbHelper;
import com.utils.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class GetAddressFromLatLonModel {
    private Activity mActivity;
    /**
     * Adapter whose rows show the trips; it is refreshed whenever a trip is complete in memory and
     * after every lookup that had a point to resolve.
     */
    private MyTripsAdapters mTripsAdapters;
    /**
     * Gives the cached-address lookup by travel id and the saveOrUpdate call made once a trip
     * holds both addresses.
     */
    private IlinDbHelper mIlinDbHelper;
    /**
     * Runs the lookups one at a time from an unbounded queue, so any number of trips can wait and
     * the start and end tasks of a trip never write to it at the same time.
     */
    private static final Executor ADDRESS_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * The activity is used only to reach its application, which is handed to the shared database
     * helper.
     */
    public GetAddressFromLatLonModel(Activity mActivity, MyTripsAdapters mTripsAdapters) {
        this.mTripsAdapters = mTripsAdapters;
        mIlinDbHelper = IlinDbHelper.getInstance(mActivity.getApplication());
    }

    /**
     * A stored address counts only if it is non-empty. Lookups run one after another on
     * ADDRESS_EXECUTOR, off the main thread.
     */
    public void getAddress(List<MyTrips> myTripss) {
        for (MyTrips mTrips : myTripss) {
            // The stored copy is read once per trip and serves both the start and the end check
            // below, so a trip with both addresses cached makes no network call.
            MyTrips myTrips_db = mIlinDbHelper.findById(MyTrips.class, mTrips.getTravelId());
            if (myTrips_db != null && !TextUtils.isEmpty(myTrips_db.getStartAddress())) {
                mTrips.setStartAddress(myTrips_db.getStartAddress());
            } else {
                // Each task holds the caller's trip object, so the address it resolves appears
                // directly in the adapter's data.
                GetStartAddressTask getStartAddressTask = new GetStartAddressTask(mTrips);
                // The single-element array is only a placeholder argument; doInBackground reads
                // everything it needs from the trip.
                getStartAddressTask.executeOnExecutor(ADDRESS_EXECUTOR, new String[]{""});
            }
            if (myTrips_db != null && !TextUtils.isEmpty(myTrips_db.getEndAddress())) {
                mTrips.setEndAddress(myTrips_db.getEndAddress());
            } else {
                GetEndAddressTask getEndAddressTask = new GetEndAddressTask(mTrips);
                getEndAddressTask.executeOnExecutor(ADDRESS_EXECUTOR, new String[]{""});
            }
            // This refresh fires when both addresses are already on the trip, as when both came
            // from the database; otherwise the tasks refresh the adapter when they finish.
            if (!TextUtils.isEmpty(mTrips.getStartAddress()) && !TextUtils.isEmpty(mTrips.getEndAddress()))
                mTripsAdapters.notifyDataSetChanged();
        }
    }

    /**
     * Resolves one trip's start point in the background, then refreshes the adapter on the main
     * thread.
     */
    private class GetStartAddressTask extends AsyncTask<String, Void, MyTrips> {

        private MyTrips myTrips;

        public GetStartAddressTask(MyTrips myTrips) {
            this.myTrips = myTrips;
        }


        public void save(MyTrips myTrips) {
            mIlinDbHelper.saveOrUpdate(myTrips);
        }

        /**
         * The argument is not read; the trip was already changed in place, so a data-set refresh
         * is enough.
         */
        public void response(MyTrips myTrips) {
            mTripsAdapters.notifyDataSetChanged();
        }

        @Override
        protected MyTrips doInBackground(String... strings) {
            String start_lat_log = myTrips.getStartPoint();
            // A null point or the literal "[]" means there is nothing to look up; returning null
            // then skips the refresh in onPostExecute.
            if (start_lat_log != null && !start_lat_log.equals("[]")) {
                String str = null;

                try {
                    str = getAddressInfo(start_lat_log);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                myTrips.setStartAddress(str);
                // The end task runs later on the same queue, so for a trip with nothing cached it
                // is usually the end task that sees both addresses non-null and saves.
                if (myTrips.getStartAddress() != null && myTrips.getEndAddress() != null) {
                    save(myTrips);
                }

                return myTrips;
            }
            return null;
        }

        @Override
        protected void onPostExecute(MyTrips myTrips) {
            if (myTrips != null) {
                response(myTrips);
            }
        }

    }

    /**
     * Mirror of the start task for the end point; it writes only the end address and saves under
     * the same both-non-null rule.
     */
    private class GetEndAddressTask extends AsyncTask<String, Void, MyTrips> {

        private MyTrips myTrips;

        public GetEndAddressTask(MyTrips myTrips) {
            this.myTrips = myTrips;
        }

        public void save(MyTrips myTrips) {
            mIlinDbHelper.saveOrUpdate(myTrips);
        }

        public void response(MyTrips myTrips) {
            mTripsAdapters.notifyDataSetChanged();
        }

        @Override
        protected MyTrips doInBackground(String... strings) {
            String end_lat_log = myTrips.getEndPoint();
            if (end_lat_log != null && !end_lat_log.equals("[]")) {
                String str = null;
                try {
                    str = getAddressInfo(end_lat_log);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                myTrips.setEndAddress(str);
                if (myTrips.getStartAddress() != null && myTrips.getEndAddress() != null) {
                    save(myTrips);
                }
                return myTrips;
            }
            return null;
        }

        @Override
        protected void onPostExecute(MyTrips myTrips) {
            if (myTrips != null) {
                response(myTrips);
            }
        }

    }

    /**
     * Expects a point such as "[31.2304,121.4737]": latitude first, then longitude, in square
     * brackets. Returns "" for an empty string, and throws on a malformed point or a failed
     * request.
     */
    private String getAddressInfo(String Locations) throws Exception {
        String address_Des = "";
        if (!"".equals(Locations)) {
            String LocationStr = Locations;
            // Drops the first and last character, the brackets, so "[31.2304,121.4737]" becomes
            // "31.2304,121.4737" and the split gives d[0]="31.2304" and d[1]="121.4737".
            LocationStr = LocationStr.substring(1, LocationStr.length() - 1);
            Log.e("", LocationStr + "");
            String[] d = LocationStr.split(",");
            for (int i = 0; i < d.length; i++) {
                System.out.print(d[i]);
            }
            String Locs = d[0];//纬度
            String Longs = d[1];//经度
            // The service wants longitude first, so the example becomes "121.4737,31.2304"; a
            // value that is not a number throws NumberFormatException out of this method.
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
            // Lines are joined without separators, which does not change the XML content read from
            // the reply.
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

            // dom4j's element() returns null for a missing child, so a reply without any element
            // walked below, for example an error reply with no regeocode, makes the chained call
            // throw and the task keeps a null address.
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

            // With a street number, the address is district, township, street and number, with no
            // city. With an empty street number, the city is put in front instead.
            address_Des = cityName + district + townshipName
                    + streetName + streetnumName;
            if (!TextUtils.isEmpty(streetnumName)) {
                address_Des = district + townshipName
                        + streetName + streetnumName;
            }


        }
        return address_Des;
    }


    /**
     * Rounds half-up to six decimal places from the exact binary value of the double, so
     * 121.12345678 becomes 121.123457; NaN or an infinity makes BigDecimal throw, and 0 is
     * returned.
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
