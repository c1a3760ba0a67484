/*
 * Converts the typed results of com.utils.JsonParse.JsonParser into SimpleArrayMap objects keyed
 * by plain strings, for callers that read results by key. Five methods pass straight through to
 * the same-named typed method. The others unwrap a result object. HTTP replies copy resultCode and
 * errorMsg, and the push reply copies code. The payload is then added under data or, for a
 * location, spread into latitude, longitude and positionName by putLocation. Any JSONException
 * from the typed parser is passed on unchanged.
 */
package com.utils;

import android.support.v4.util.SimpleArrayMap;

import com.bean.CarLocationInfo;
import com.bean.MyTrips;
import com.bean.TravelDetails;
import com.utils.JsonParse.HttpJsonObjectParseResult;
import com.utils.JsonParse.PushJsonParseResult;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版解析（结果放在 SimpleArrayMap 里）。回复和推送的格式、各接口的 key 与
 * com.utils.JsonParse.JsonParser 相同，这里借它解析后再放进 map:
 * getCarLocation        p-dp -> "resultCode","errorMsg", 成功时 "latitude","longitude"(Double), "positionName"
 * getBaiDuCarLocationMessage 推送 001 -> "code","positionName","latitude","longitude"(Double)
 * getMyTripsListMessage car-travel-list-s -> "data"(List<MyTrips>)
 * getTravelDetails      car-travel-s -> "data"(List<TravelDetails>，即 data 对象那一条)
 * getAddressMessage, getDeleteAddressMessage, getModifyNickName, getBaiDuPushCode, getUnwrapMessage 同新版
 */
public class JsonParser {

    public static SimpleArrayMap<String, Object> getAddressMessage(String json) throws JSONException {
        return com.utils.JsonParse.JsonParser.getAddressMessage(json);
    }

    public static SimpleArrayMap<String, String> getDeleteAddressMessage(String json) throws JSONException {
        return com.utils.JsonParse.JsonParser.getDeleteAddressMessage(json);
    }

    public static SimpleArrayMap<String, Object> getModifyNickName(String json) throws JSONException {
        return com.utils.JsonParse.JsonParser.getModifyNickName(json);
    }

    public static String getBaiDuPushCode(String json) throws JSONException {
        return com.utils.JsonParse.JsonParser.getBaiDuPushCode(json);
    }

    public static String getUnwrapMessage(String json) throws JSONException {
        return com.utils.JsonParse.JsonParser.getUnwrapMessage(json);
    }

    /**
     * Location keys are added only when the reply carried data, so on a failed reply the map holds
     * just resultCode and errorMsg, and a get of latitude returns null.
     */
    public static SimpleArrayMap<String, Object> getCarLocation(String json) throws JSONException {
        HttpJsonObjectParseResult<CarLocationInfo> result = com.utils.JsonParse.JsonParser.getCarLocation(json);
        SimpleArrayMap<String, Object> map = new SimpleArrayMap<String, Object>();
        map.put("resultCode", result.getResultCode());
        map.put("errorMsg", result.getErrorMsg());
        return putLocation(map, result.getData());
    }

    public static SimpleArrayMap<String, Object> getBaiDuCarLocationMessage(String json) throws JSONException {
        // Uses getCarLocationMessage, the push form of the location parser, so the map has code
        // instead of resultCode and errorMsg.
        PushJsonParseResult<CarLocationInfo> result = com.utils.JsonParse.JsonParser.getCarLocationMessage(json);
        SimpleArrayMap<String, Object> map = new SimpleArrayMap<String, Object>();
        map.put("code", result.getCode());
        return putLocation(map, result.getData());
    }

    public static SimpleArrayMap<String, Object> getMyTripsListMessage(String json) throws JSONException {
        HttpJsonObjectParseResult<MyTrips> result = com.utils.JsonParse.JsonParser.getMyTripsListMessage(json);
        SimpleArrayMap<String, Object> map = new SimpleArrayMap<String, Object>();
        map.put("resultCode", result.getResultCode());
        map.put("errorMsg", result.getErrorMsg());
        // Puts the list from getArrayList into the map as it is; this method makes no copy.
        map.put("data", result.getArrayList());
        return map;
    }

    public static SimpleArrayMap<String, Object> getTravelDetails(String json) throws JSONException {
        HttpJsonObjectParseResult<TravelDetails> result = com.utils.JsonParse.JsonParser.getTravelDetails(json);
        SimpleArrayMap<String, Object> map = new SimpleArrayMap<String, Object>();
        map.put("resultCode", result.getResultCode());
        map.put("errorMsg", result.getErrorMsg());
        // Wraps the single data object in a list so callers see the same data shape as the trips
        // list. When data is null the list is empty rather than absent, so data is always a List.
        List<TravelDetails> list = new ArrayList<TravelDetails>();
        if (result.getData() != null) {
            list.add(result.getData());
        }
        map.put("data", list);
        return map;
    }

    /**
     * Writes the three location fields into the given map and returns that same map, so callers
     * can end with return putLocation(...). A null data leaves the map unchanged.
     */
    private static SimpleArrayMap<String, Object> putLocation(SimpleArrayMap<String, Object> map, CarLocationInfo data) {
        if (data != null) {
            map.put("latitude", data.getLatitude());
            map.put("longitude", data.getLongitude());
            map.put("positionName", data.getPositionName());
        }
        return map;
    }
}
