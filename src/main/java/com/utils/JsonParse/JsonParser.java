/*
 * Turns reply and push JSON text into result objects in three ways. parseObject and parseList
 * build an HttpJsonObjectParseResult from the common envelope, with Gson mapping data onto a bean
 * or list. The SimpleArrayMap methods start from parseResultMap or parseResultStringMap and add
 * named entries. The push methods read code, msg_id and data directly. Each public method builds
 * its own JSONObject, and the class keeps no state beyond one shared Gson. Some methods declare
 * JSONException and others catch it and return null, so callers must handle both.
 */
package com.utils.JsonParse;

import android.support.v4.util.SimpleArrayMap;

import com.bean.CarHealthBean;
import com.bean.CarLocationInfo;
import com.bean.CarMessages;
import com.bean.DriveHabitsBean;
import com.bean.FavoriteAddress;
import com.bean.HealthHistory;
import com.bean.MyTrips;
import com.bean.Page;
import com.bean.SIMCardInfoBean;
import com.bean.TravelDetails;
import com.bean.UpdateMsgBean;
import com.bean.User;
import com.bean.VideoMsg;
import com.db.bean.FrequentAddress;
import com.db.bean.PhotoMsg;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器回复和推送的解析。参数是已解码（Tools.getEncodeAndGzip）的 JSON 文本。
 *
 * 回复格式: {"resultCode":"00","errorMsg":"...","accessTime":"...","resultType":"...",
 *            "page":{"jumpPage":1,"pageLength":10,"hasNext":false},"data":对象或数组}
 *   "00" 成功；"02" 未绑定车辆（Constants.NoBindCar）。没有数据的回复可以不带 data/page。
 *   data 里的 bean 用 bean 的 Java 字段名作 key。
 * 推送格式: {"code":"001","msg_id":"...","data":{...}}
 *
 * 方法 - 接口 - 读取的 key（都读 resultCode、errorMsg，下面只列 data 里的）:
 * baseParseResult       address-del, car-exam-r, ac-a-addr(AddAddressFragment), del-shake-video,
 *                       car-travel-del, ac-t-pic: 只读 resultCode/errorMsg/accessTime/resultType/page
 * getLoginMessage       ac-login: data{accountId, account, nickName, imageUrl, isBinding("1"=已绑定)}
 * getCarLocation        p-dp: data{latitude, longitude, positionName}
 * getCarMessages        car-condition-s: data{cellVol, engineFaultCode, travelDistance, residualFuel}
 * getMyTripsListMessage car-travel-list-s: data[{travelId, away, createTime, startTime, endTime,
 *                       startPoint, endPoint}]
 * getTravelDetails      car-travel-s: data{startTime, endTime ("yyyy-MM-dd HH:mm:ss"), useTime (秒,
 *                       字符串), away (公里), avgSpeed, maxSpeed, startPoint, endPoint ("[纬度,经度]")}
 * getCarHealthDetail    car-exam: data{id, time (毫秒字符串), score, problems, list[{system, event,
 *                       type (0 正常/1 故障/2 提醒), score (扣分, 如 -5)}]}; list 按系统分组，
 *                       每组第一行是表头 {system, event:"", type, score:0}
 * getCarHealthHistoryMessages car-exam-list: data[{id, time, score, problems}], page
 * getCarHealthDetailMessage   car-exam-s: data{...同 car-exam..., list[...]} -> map "list"
 * getCarHealthTestMessage     car-exam-s（历史报告）: time 为 "yyyy-MM-dd HH:mm:ss"，list 第一条是
 *                       这次体检本身 {type, score}，后面是各系统的行 -> map "history"(HealthHistory), "list"
 * getDriveHabitsMessage car-exam-list（MyDrivingHabitsFragment 只发 accountId、pageLength）:
 *                       data[{id, scroe, civilization, control, escortcar, prediction, safety,
 *                       listCivilization, listControl, listEscortcar, listPrediction, listSafety
 *                       (字符串数组), startName, endName, totaleDistance, totaleTime, dangerous,
 *                       meanOil, meanSpeed, hightSpeed}], page.hasNext -> map "hasNext"
 * parseAddressMessage   ac-l-addr: data[{id, addressType ("0" 公司/"1" 家), addressTitle,
 *                       addressSnippet, addressLatitude, addressLongitude}]
 * getAddressMessage     ac-l-addr: 同上 -> FavoriteAddress (addressTitle->name,
 *                       addressSnippet->address, addressType->type(int), addressLatitude/Longitude,
 *                       id) -> map "list"
 * parseSimCardInfo      a-sim-c: data{accountId, simIccid, simType ("1" 支持流量充值)}
 * parseUpdateMsg        c-update: data{packageUrl}；resultCode "01" = 没有新版本
 * getUpDataMessage      c-update: data{packageUrl} -> map "packageUrl"
 * parseCarShakeVideoMessage shake-video-list: data[{id, fileUrl, recTime ("yyyy-MM-dd HH:mm:ss")}]
 * parsePhotoMsgs        t-pic-list: data[{id, imageUrl, uploadTime}], accessTime
 * getDeletePhotoMsg     t-pic-del: 只读 resultCode/errorMsg
 * getUpLoadPhoto        ac-img: data{path} -> map "path"
 * getModifyNickName     ac-m; getRegistMessage ac-reg; getSetPWDMessage ac-m-p, trav-a;
 * getVersionCode        ac-reg-sms, ac-f-sms（短信验证码）; getBindingCarMessage ac-c-d;
 * getSetAddressMessage  ac-a-addr; getDeleteAddressMessage address-del: 只读 resultCode/errorMsg
 * 推送（都读 code；getMsgId 读 msg_id）:
 * getBaiDuPushCode      code: 001 车辆位置, 003 解绑, 004 体检完成, 005 拍照, 006 车况, 020 抖动视频,
 *                       021 抖动视频地址
 * getCarLocationMessage 001: data{latitude, longitude, positionName}
 * getUnwrapMessage      003: data{resultCode ("00" = 已解绑)}
 * getBaiDuPushCarHealthMessage 004: data{requestId (体检 id), resultCode ("002" = 车辆未点火), errorMsg}
 * getBaiDuPushTakePicture 005: data{id, imageUrl}
 * getBaiDuPushCarMEssage  006: data{cellVol, engineFaultCode, travelDistance, residualFuel} -> map "car"
 * getShakeVideoName     020: data{videoName}
 * getShakeVideoUrl      021: data{videoUrl}（文件名去掉前 7 个字符后等于 020 的 videoName）
 * parseIatResult        讯飞听写结果 {"sn":1,"ls":true,"ws":[{"cw":[{"w":"..."}]}]} -> 拼接的文字
 */
public class JsonParser {
    /**
     * One Gson instance is reused by every conversion instead of being created per call.
     */
    private static final Gson gson = new Gson();

    /**
     * A missing key and a JSON null both read as null. Any other value comes back as text, so
     * {"a":5} gives "5" for "a".
     */
    private static String getString(JSONObject object, String key) {
        if (object == null || object.isNull(key)) {
            return null;
        }
        return object.optString(key);
    }

    /**
     * Passes the org.json object through its string form so that Gson can map keys onto cls field
     * names. A null object gives null, and keys with no matching field are skipped.
     */
    private static <T> T toBean(JSONObject object, Class<T> cls) {
        if (object == null) {
            return null;
        }
        return gson.fromJson(object.toString(), cls);
    }

    /**
     * Always returns a list, which is empty when the array is absent. Every element must be an
     * object; otherwise getJSONObject throws JSONException and the whole parse is abandoned.
     */
    private static <T> ArrayList<T> toList(JSONArray array, Class<T> cls) throws JSONException {
        ArrayList<T> list = new ArrayList<T>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(gson.fromJson(array.getJSONObject(i).toString(), cls));
            }
        }
        return list;
    }

    /**
     * page is optional, so replies without it give null here.
     */
    private static Page getPage(JSONObject root) {
        return toBean(root.optJSONObject("page"), Page.class);
    }

    /**
     * A missing data key, or a data value that is not an object, gives null data rather than an
     * error; only malformed text throws JSONException. A type mismatch inside data comes out of
     * Gson as the unchecked JsonSyntaxException, which the catch blocks below do not handle.
     */
    private static <T> HttpJsonObjectParseResult<T> parseObject(String json, Class<T> cls) throws JSONException {
        JSONObject root = new JSONObject(json);
        T data = toBean(root.optJSONObject("data"), cls);
        return new HttpJsonObjectParseResult<T>(getString(root, "resultCode"), getString(root, "errorMsg"),
                getString(root, "accessTime"), getPage(root), getString(root, "resultType"), data);
    }

    /**
     * Uses the same envelope as parseObject but reads data as an array. A missing array passes an
     * empty list on.
     */
    private static <T> HttpJsonObjectParseResult<T> parseList(String json, Class<T> cls) throws JSONException {
        JSONObject root = new JSONObject(json);
        ArrayList<T> list = toList(root.optJSONArray("data"), cls);
        return new HttpJsonObjectParseResult<T>(getString(root, "resultCode"), getString(root, "errorMsg"),
                getString(root, "accessTime"), getPage(root), getString(root, "resultType"), list);
    }

    /** resultCode、errorMsg 两项 */
    private static SimpleArrayMap<String, Object> parseResultMap(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // Both keys are always put, with null values when the reply lacks them. Callers then add
        // their own entries to the same map.
        SimpleArrayMap<String, Object> map = new SimpleArrayMap<String, Object>();
        map.put("resultCode", getString(root, "resultCode"));
        map.put("errorMsg", getString(root, "errorMsg"));
        return map;
    }

    /**
     * Holds the same two entries as parseResultMap but typed String, for callers whose extra
     * values are also strings.
     */
    private static SimpleArrayMap<String, String> parseResultStringMap(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        SimpleArrayMap<String, String> map = new SimpleArrayMap<String, String>();
        map.put("resultCode", getString(root, "resultCode"));
        map.put("errorMsg", getString(root, "errorMsg"));
        return map;
    }

    /**
     * Returns null when the push has no data object. The getters downstream hand that null to
     * getString, which turns it into a null value.
     */
    private static JSONObject getPushData(String json) throws JSONException {
        return new JSONObject(json).optJSONObject("data");
    }

    // ---------------- 服务器回复 ----------------

    /**
     * 只解析状态，解析失败返回 null。
     */
    public static HttpJsonObjectParseResult baseParseResult(String json) {
        try {
            JSONObject root = new JSONObject(json);
            // This constructor takes no data, so only the envelope fields are set.
            return new HttpJsonObjectParseResult(getString(root, "resultCode"), getString(root, "errorMsg"),
                    getString(root, "accessTime"), getPage(root), getString(root, "resultType"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static HttpJsonObjectParseResult<User> getLoginMessage(String json) throws JSONException {
        return parseObject(json, User.class);
    }

    public static HttpJsonObjectParseResult<CarLocationInfo> getCarLocation(String json) throws JSONException {
        return parseObject(json, CarLocationInfo.class);
    }

    public static HttpJsonObjectParseResult<CarMessages> getCarMessages(String json) throws JSONException {
        return parseObject(json, CarMessages.class);
    }

    public static HttpJsonObjectParseResult<MyTrips> getMyTripsListMessage(String json) throws JSONException {
        return parseList(json, MyTrips.class);
    }

    public static HttpJsonObjectParseResult<TravelDetails> getTravelDetails(String json) throws JSONException {
        return parseObject(json, TravelDetails.class);
    }

    /**
     * 体检详情，data 为带 list 的 HealthHistory。解析失败返回 null。
     */
    public static HttpJsonObjectParseResult<HealthHistory> getCarHealthDetail(String json) {
        try {
            return parseObject(json, HealthHistory.class);
        } catch (JSONException e) {
            // The exception is only printed, so callers can tell a failure only by the null
            // return.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 体检记录列表（getArrayList）。解析失败返回 null。
     */
    public static HttpJsonObjectParseResult<HealthHistory> getCarHealthHistoryMessages(String json) {
        try {
            return parseList(json, HealthHistory.class);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static HttpJsonObjectParseResult<FrequentAddress> parseAddressMessage(String json) throws JSONException {
        return parseList(json, FrequentAddress.class);
    }

    public static HttpJsonObjectParseResult<SIMCardInfoBean> parseSimCardInfo(String json) throws JSONException {
        return parseObject(json, SIMCardInfoBean.class);
    }

    /**
     * 解析失败返回 null。
     */
    public static HttpJsonObjectParseResult<UpdateMsgBean> parseUpdateMsg(String json) {
        try {
            return parseObject(json, UpdateMsgBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 抖动视频列表。用三个参数的构造方法建 VideoMsg，以便算出 numTime。解析失败返回 null。
     */
    public static HttpJsonObjectParseResult<VideoMsg> parseCarShakeVideoMessage(String json) {
        try {
            JSONObject root = new JSONObject(json);
            ArrayList<VideoMsg> list = new ArrayList<VideoMsg>();
            JSONArray array = root.optJSONArray("data");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // Each element must be an object; otherwise getJSONObject throws and the
                    // method returns null rather than a partial list. Absent fields reach the
                    // constructor as null.
                    list.add(new VideoMsg(getString(item, "fileUrl"), getString(item, "id"), getString(item, "recTime")));
                }
            }
            return new HttpJsonObjectParseResult<VideoMsg>(getString(root, "resultCode"), getString(root, "errorMsg"),
                    getString(root, "accessTime"), getPage(root), getString(root, "resultType"), list);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Delegates to baseParseResult, so a malformed reply yields null rather than an exception.
     */
    public static HttpJsonObjectParseResult getDeletePhotoMsg(String json) {
        return baseParseResult(json);
    }

    /**
     * 照片列表。解析失败返回 null。
     */
    public static HttpJsonListParseResult<PhotoMsg> parsePhotoMsgs(String json) {
        try {
            JSONObject root = new JSONObject(json);
            ArrayList<PhotoMsg> list = new ArrayList<PhotoMsg>();
            JSONArray array = root.optJSONArray("data");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // uploadTime is set separately because this constructor takes only id and
                    // imageUrl.
                    PhotoMsg photoMsg = new PhotoMsg(getString(item, "id"), getString(item, "imageUrl"));
                    photoMsg.setUploadTime(getString(item, "uploadTime"));
                    list.add(photoMsg);
                }
            }
            // HttpJsonListParseResult takes its arguments in a different order from
            // HttpJsonObjectParseResult: accessTime, list, errorMsg, page, resultCode, resultType.
            return new HttpJsonListParseResult<PhotoMsg>(getString(root, "accessTime"), list, getString(root, "errorMsg"),
                    getPage(root), getString(root, "resultCode"), getString(root, "resultType"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 旧地址簿：服务器地址字段映射到 FavoriteAddress，放在 "list"。
     */
    public static SimpleArrayMap<String, Object> getAddressMessage(String json) throws JSONException {
        SimpleArrayMap<String, Object> map = parseResultMap(json);
        List<FavoriteAddress> list = new ArrayList<FavoriteAddress>();
        // The text is parsed a second time here, because parseResultMap keeps only the two status
        // values.
        JSONArray array = new JSONObject(json).optJSONArray("data");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                FavoriteAddress address = new FavoriteAddress();
                address.setId(getString(item, "id"));
                address.setName(getString(item, "addressTitle"));
                address.setAddress(getString(item, "addressSnippet"));
                // optInt turns the string "1" into 1 and falls back to 0 when the key is missing
                // or not numeric. A missing type therefore reads the same as "0".
                address.setType(item.optInt("addressType"));
                // optDouble gives NaN when the key is missing or not a number, so coordinates can
                // come out as NaN.
                address.setLatitude(item.optDouble("addressLatitude"));
                address.setLongitude(item.optDouble("addressLongitude"));
                list.add(address);
            }
        }
        // "list" is always present; it is empty when data is absent.
        map.put("list", list);
        return map;
    }

    public static SimpleArrayMap<String, String> getDeleteAddressMessage(String json) throws JSONException {
        return parseResultStringMap(json);
    }

    /**
     * Holds only the two status entries; any data in the reply is not read.
     */
    public static SimpleArrayMap<String, Object> getSetAddressMessage(String json) throws JSONException {
        return parseResultMap(json);
    }

    public static SimpleArrayMap<String, Object> getBindingCarMessage(String json) throws JSONException {
        return parseResultMap(json);
    }

    /**
     * car-exam-s：data 里的 list 放在 "list"。
     */
    public static SimpleArrayMap<String, Object> getCarHealthDetailMessage(String json) throws JSONException {
        SimpleArrayMap<String, Object> map = parseResultMap(json);
        HealthHistory history = toBean(new JSONObject(json).optJSONObject("data"), HealthHistory.class);
        List<CarHealthBean> list = history != null ? history.getList() : null;
        // Falls back to an empty list when data or its list is missing, so "list" is never null.
        map.put("list", list != null ? list : new ArrayList<CarHealthBean>());
        return map;
    }

    /**
     * car-exam-s：data 放在 "history"，它的 list 放在 "list"。
     */
    public static SimpleArrayMap<String, Object> getCarHealthTestMessage(String json) throws JSONException {
        SimpleArrayMap<String, Object> map = parseResultMap(json);
        HealthHistory history = toBean(new JSONObject(json).optJSONObject("data"), HealthHistory.class);
        List<CarHealthBean> list = history != null ? history.getList() : null;
        // "history" is null when data is missing, while "list" still holds an empty list.
        map.put("history", history);
        map.put("list", list != null ? list : new ArrayList<CarHealthBean>());
        return map;
    }

    /**
     * 驾驶习惯列表放在 "list"，page.hasNext 放在 "hasNext"（没有 page 时为 false）。
     */
    public static SimpleArrayMap<String, Object> getDriveHabitsMessage(String json) throws JSONException {
        SimpleArrayMap<String, Object> map = parseResultMap(json);
        JSONObject root = new JSONObject(json);
        Page page = getPage(root);
        // Stored as a Boolean object, so readers cast the map value to Boolean.
        map.put("hasNext", page != null && page.isHasNext());
        // Gson fills DriveHabitsBean only where a data key matches a field name exactly, with
        // spellings such as scroe and totaleDistance as they stand; unmatched fields keep their
        // defaults.
        map.put("list", toList(root.optJSONArray("data"), DriveHabitsBean.class));
        return map;
    }

    public static SimpleArrayMap<String, Object> getModifyNickName(String json) throws JSONException {
        return parseResultMap(json);
    }

    /**
     * 上传头像：data.path 放在 "path"。
     */
    public static SimpleArrayMap<String, Object> getUpLoadPhoto(String json) throws JSONException {
        SimpleArrayMap<String, Object> map = parseResultMap(json);
        // getString accepts the null data object, so a reply without data stores null under
        // "path".
        map.put("path", getString(new JSONObject(json).optJSONObject("data"), "path"));
        return map;
    }

    public static SimpleArrayMap<String, Object> getRegistMessage(String json) throws JSONException {
        return parseResultMap(json);
    }

    public static SimpleArrayMap<String, Object> getSetPWDMessage(String json) throws JSONException {
        return parseResultMap(json);
    }

    /**
     * 短信验证码的回复（不是应用版本号）。
     */
    public static SimpleArrayMap<String, String> getVersionCode(String json) throws JSONException {
        return parseResultStringMap(json);
    }

    /**
     * 检查更新：data.packageUrl 放在 "packageUrl"。
     */
    public static SimpleArrayMap<String, String> getUpDataMessage(String json) throws JSONException {
        SimpleArrayMap<String, String> map = parseResultStringMap(json);
        // As with "path", a reply without data stores null under "packageUrl".
        map.put("packageUrl", getString(new JSONObject(json).optJSONObject("data"), "packageUrl"));
        return map;
    }

    // ---------------- 推送 ----------------

    public static String getBaiDuPushCode(String json) throws JSONException {
        // Returns null for a push without code. A switch on the result must check for null first,
        // because switching on a null String throws NullPointerException.
        return getString(new JSONObject(json), "code");
    }

    /**
     * Reads the top-level msg_id, not a field inside data.
     */
    public static String getMsgId(String json) throws JSONException {
        return getString(new JSONObject(json), "msg_id");
    }

    public static PushJsonParseResult<CarLocationInfo> getCarLocationMessage(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        CarLocationInfo data = toBean(root.optJSONObject("data"), CarLocationInfo.class);
        return new PushJsonParseResult<CarLocationInfo>(getString(root, "code"), getString(root, "msg_id"), data);
    }

    /**
     * 解绑推送里的 resultCode，"00" 为已解绑。
     */
    public static String getUnwrapMessage(String json) throws JSONException {
        return getString(getPushData(json), "resultCode");
    }

    /**
     * 体检完成推送：code、requestId、resultCode、errorMsg。
     */
    public static SimpleArrayMap<String, String> getBaiDuPushCarHealthMessage(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        JSONObject data = root.optJSONObject("data");
        SimpleArrayMap<String, String> map = new SimpleArrayMap<String, String>();
        map.put("code", getString(root, "code"));
        // code comes from the root and the other three from data, so without data those three are
        // null.
        map.put("requestId", getString(data, "requestId"));
        map.put("resultCode", getString(data, "resultCode"));
        map.put("errorMsg", getString(data, "errorMsg"));
        return map;
    }

    public static PushJsonParseResult<PhotoMsg> getBaiDuPushTakePicture(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        JSONObject data = root.optJSONObject("data");
        // Without data, the result carries a null PhotoMsg instead of failing.
        PhotoMsg photoMsg = data != null ? new PhotoMsg(getString(data, "id"), getString(data, "imageUrl")) : null;
        return new PushJsonParseResult<PhotoMsg>(getString(root, "code"), getString(root, "msg_id"), photoMsg);
    }

    /**
     * 车况推送：data 转成 CarMessages 放在 "car"。
     */
    public static SimpleArrayMap<String, Object> getBaiDuPushCarMEssage(String json) throws JSONException {
        SimpleArrayMap<String, Object> map = new SimpleArrayMap<String, Object>();
        // A push without data stores null under "car".
        map.put("car", toBean(getPushData(json), CarMessages.class));
        return map;
    }

    public static String getShakeVideoName(String json) throws JSONException {
        // Reads one key from data and returns null when data or the key is missing;
        // getShakeVideoUrl works the same way for videoUrl.
        return getString(getPushData(json), "videoName");
    }

    public static String getShakeVideoUrl(String json) throws JSONException {
        return getString(getPushData(json), "videoUrl");
    }

    // ---------------- 讯飞听写 ----------------

    /**
     * 把一段听写结果里每个词的第一个候选拼起来。解析失败时返回已拼好的部分。
     */
    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // Only the first candidate of each word is kept. For example, ws
                // [{cw:[{w:"今"}]},{cw:[{w:"天"},{w:"田"}]}] yields "今天".
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
