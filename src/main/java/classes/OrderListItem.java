/*
 * Turns one order JSON object into the lighter set of fields shown for an order in a list. It
 * reads the same keys as the detail parsing, minus the selection time, name and phone. Its getters
 * format the call time, the delivery time and the porch, floor and flat line in the same way.
 * Dates go through getTime as UTC.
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

/**
 * fromPoint and point are declared, but the constructor assigns neither, so they hold null after
 * construction.
 */
public class OrderListItem {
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
    public Date callTime;
    public double deliverySum;
    public String cargoDescription;
    public String distance;
    public double orderSum;

    public static final String TAG = "OrderListItem";

    /**
     * id and type have no null check. A failure there or at any later key stops parsing and leaves
     * the remaining fields at their defaults.
     */
    public OrderListItem(JSONObject obj){
        try {
            id = obj.getLong("id");
            type = obj.getString("type");
            fromTitle = obj.isNull("from_title") ? "" : obj.getString("from_title");
            addressFrom = obj.isNull("address_from") ? "" : obj.getString("address_from");
            addressTitle = obj.isNull("address_title") ? "" : obj.getString("address_title");
            address = obj.isNull("address") ? "" : obj.getString("address");
            deliveryTime = obj.isNull("delivery_time") ? null : (obj.getString("delivery_time").isEmpty() ? null : getTime(obj.getString("delivery_time")));
            addressToPorch = obj.isNull("address_p") ? "" : obj.getString("address_p");
            addressToFoor = obj.isNull("address_e") ? "" : obj.getString("address_e");
            addressToFlat = obj.isNull("address_k") ? "" : obj.getString("address_k");
            callTime = obj.isNull("call_time") ? null : (obj.getString("call_time").isEmpty() ? null : getTime(obj.getString("call_time")));
            // The sum is read as a string and parsed with Double.parseDouble. An empty string
            // gives 0, while a non-numeric one throws and stops the parse of the fields after it.
            deliverySum = obj.isNull("delivery_sum") ? 0 : (obj.getString("delivery_sum").isEmpty() ? 0 : Double.parseDouble(obj.getString("delivery_sum")));
            cargoDescription = obj.isNull("cargo_description") ? null : obj.getString("cargo_description");
            distance = obj.isNull("distance") ? "" : obj.getString("distance");
            orderSum = obj.isNull("order_sum") ? 0 : (obj.getString("order_sum").isEmpty() ? 0 : Double.parseDouble(obj.getString("order_sum")));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the current time when the string does not match "dd.MM.yyyy HH:mm". Empty strings
     * never reach it, because the constructor maps them to null.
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
     * Output uses the default time zone while parsing used UTC, so a UTC 09:00 shows as 12:00 on a
     * device at UTC+3. A null callTime yields "".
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
     * Builds the same joined porch, floor and flat text as the detail class, skipping empty parts
     * and adding ", " only between parts that are present.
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
     * Formats deliveryTime as HH:mm in the default time zone. A null deliveryTime throws inside
     * the try and returns "".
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
}
