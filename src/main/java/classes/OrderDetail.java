/*
 * Turns one order JSON object into display-ready fields for an order's detail view. The
 * constructor fills each field and uses the private helpers getTime and getPoint for dates and
 * "lat,lng" coordinates. It substitutes "" or 0 for absent or null keys. The public getters then
 * build localized text from those fields through a Context's string resources. canFinish compares
 * the time the order was selected with the current clock.
 */
package classes;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

import ru.cytatec.myrunner.R;

public class OrderDetail {
    public long id;
    public String type;
    public String fromTitle;
    public String addressFrom;
    public LatLng fromPoint;
    public LatLng point;
    public String addressTitle;
    public String addressToPorch;
    public String addressToFoor;
    public String addressToFlat;
    public String address;
    public Date deliveryTime;
    public Date selectAt;
    public Date callTime;
    public double deliverySum;
    public String cargoDescription;
    public String distance;
    public double orderSum;
    public String name;
    public String phone;

    public static final String TAG = "OrderDetail";

    /**
     * id and type are read without a null check. If either is missing, the exception is caught and
     * every later field stays at its Java default, so the string fields are null rather than "".
     */
    public OrderDetail(JSONObject obj){
        try {
            id = obj.getLong("id");
            type = obj.getString("type");

            // JSONObject.isNull is true both for an absent key and for JSON null, so either case
            // becomes "".
            fromTitle = obj.isNull("from_title") ? "" : obj.getString("from_title");
            addressFrom = obj.isNull("address_from") ? "" : obj.getString("address_from");
            fromPoint = obj.isNull("from_coordinates") ? null : getPoint(obj.getString("from_coordinates"));

            // An empty coordinates string is also mapped to null here, before getPoint is tried.
            point = obj.isNull("coordinates") ? null :
                    (obj.getString("coordinates").isEmpty() ? null :
                            getPoint(obj.getString("coordinates")));

            addressTitle = obj.isNull("address_title") ? "" : obj.getString("address_title");
            addressToPorch = obj.isNull("address_p") ? "" : obj.getString("address_p");
            addressToFoor = obj.isNull("address_e") ? "" : obj.getString("address_e");
            addressToFlat = obj.isNull("address_k") ? "" : obj.getString("address_k");
            address = obj.isNull("address") ? "" : obj.getString("address");
            // Empty time strings become null instead of going through getTime, which would return
            // the current time for them.
            deliveryTime = obj.isNull("delivery_time") ? null : (obj.getString("delivery_time").isEmpty() ? null : getTime(obj.getString("delivery_time")));
            selectAt = obj.isNull("select_at") ? null : (obj.getString("select_at").isEmpty() ? null : getTime(obj.getString("select_at")));
            callTime = obj.isNull("call_time") ? null : (obj.getString("call_time").isEmpty() ? null : getTime(obj.getString("call_time")));
            // getDouble also accepts a numeric string, so "150.5" and 150.5 both give 150.5.
            deliverySum = obj.isNull("delivery_sum") ? 0 : obj.getDouble("delivery_sum");
            // Unlike the other text fields, a missing cargo description stays null rather than "".
            cargoDescription = obj.isNull("cargo_description") ? null : obj.getString("cargo_description");
            distance = obj.isNull("distance") ? "" : obj.getString("distance");
            orderSum = obj.isNull("order_sum") ? 0 : obj.getDouble("order_sum");
            name = obj.isNull("name") ? "" : obj.getString("name");
            phone = obj.isNull("phone") ? "" : obj.getString("phone");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Joins the non-empty porch, floor and flat parts, each through its own format string, with ",
     * " only between parts that are present. For example, porch "2" and flat "15" with no floor
     * give the porch text, ", ", then the flat text. If every part is empty, the result is "".
     */
    public String getAddressDetails(Context c){
        String dt = "";
        if(!addressToPorch.isEmpty()){
            dt = String.format(c.getResources().getString(R.string.activity_order_detail_address_info1), addressToPorch);
        }
        if(!addressToFoor.isEmpty()){
            if(!dt.isEmpty()){
                dt += ", ";
            }
            dt += String.format(c.getResources().getString(R.string.activity_order_detail_address_info2), addressToFoor);
        }
        if(!addressToFlat.isEmpty()){
            if(!dt.isEmpty()){
                dt += ", ";
            }
            dt += String.format(c.getResources().getString(R.string.activity_order_detail_address_info3), addressToFlat);
        }
        return dt;
    }

    /**
     * Maps the order type, ignoring case, to one of four status strings; any other type gives "".
     */
    public String getStatusStr(Context c){
        String statusStr = "";
        if(type.equalsIgnoreCase("picked")){
            statusStr = c.getString(R.string.status_picked);
        } else if(type.equalsIgnoreCase("transit")) {
            statusStr = c.getString(R.string.status_transit);
        } else if(type.equalsIgnoreCase("approaching")) {
            statusStr = c.getString(R.string.status_approaching);
        } else if(type.equalsIgnoreCase("completed")) {
            statusStr = c.getString(R.string.status_completed);
        }
        return statusStr;
    }

    /**
     * Parses "dd.MM.yyyy HH:mm" as UTC. On a parse failure the initial new Date() is returned, so
     * a bad string reads as the current moment rather than null.
     */
    private Date getTime(String dateStr){
        Date date = new Date();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = sdf.parse(dateStr);
        } catch (Exception e){
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Formats in the device's default time zone, while getTime parses as UTC. The result is logged
     * before it is returned.
     */
    private String getTimeStr(Date date){
        String dateStr = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            dateStr = sdf.format(date);
            Log.i(TAG, "getTimeStr date: " + dateStr);
        } catch (Exception e){
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Splits on the comma, so "55.75,37.61" becomes LatLng(55.75, 37.61). Fewer than two parts or
     * a non-number returns null.
     */
    private LatLng getPoint(String pointStr){
        LatLng latLng = null;
        try {
            String[] arr = pointStr.split(",");
            latLng = new LatLng(Double.parseDouble(arr[0]), Double.parseDouble(arr[1]));
        } catch (Exception e){
            e.printStackTrace();
        }
        return latLng;
    }

    /**
     * Formats hour and minute in the device's default time zone. A null callTime throws inside the
     * try and yields "".
     */
    public String getCallTimeStr() {
        String dateStr = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            dateStr = sdf.format(callTime);
            Log.i(TAG, "date: " + dateStr);
        } catch (Exception e){
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Works the same way as getCallTimeStr, but on deliveryTime.
     */
    public String getDeliveryTimeStr() {
        String dateStr = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            dateStr = sdf.format(deliveryTime);
            Log.i(TAG, "date: " + dateStr);
        } catch (Exception e){
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * True only once more than 20 minutes (1,200,000 ms) have passed since selectAt; exactly 20
     * minutes still gives false.
     */
    public boolean canFinish(){
        boolean canFinish = false;
        Date curDate = new Date();
        if(curDate.getTime() - selectAt.getTime() > 20 * 60 * 1000){
            canFinish = true;
        }
        return canFinish;
    }
}
