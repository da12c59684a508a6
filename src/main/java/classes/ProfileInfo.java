/*
 * Builds a user profile from a JSON object and writes its base64 photo to a cache file whose path
 * is kept in photo. The constructor hands status and coordinates to setStatus and setCoordinates.
 * saveBase64 chooses between two avatar paths under the FileCache directory, so each save writes
 * to a file that starts out absent or empty.
 */
package classes;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

import utils.FileCache;

public class ProfileInfo {
    public String name;
    public String lastName;
    public String phone;
    public String word;
    public String photo;
    public LatLng coordinates;
    public int rating;
    public int balance;
    public int completeDeliveries;
    public Status status;
    public enum Status{
        BUSY,
        FREE
    }

    /**
     * Keys are read in order with no null checks. The first missing key ends parsing and leaves
     * later fields at their defaults, so a missing photo also skips the coordinates and the
     * counters.
     */
    public ProfileInfo(JSONObject obj, Context context){
        try {
            name = obj.getString("name");
            lastName = obj.getString("last_name");
            phone = obj.getString("phone");
            word = obj.getString("word");
            setStatus(obj.getString("status"));

            photo = saveBase64(obj.getString("photo"), context);

            setCoordinates(obj.getString("coordinates"));
            rating = obj.getInt("rating");
            balance = obj.getInt("balance");
            completeDeliveries = obj.getInt("completed_deliveries");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getAvatarPath(Context context){
        return new FileCache(context).cacheDir + "/profileAvatar.jpeg";
    }

    public String getAvatarPath2(Context context){
        return new FileCache(context).cacheDir + "/profileAvatar1.jpeg";
    }

    /**
     * Alternates between the two avatar files. If profileAvatar.jpeg is absent, it is written; if
     * it is present, it is deleted and profileAvatar1.jpeg is used, emptied first if it exists.
     * Successive calls therefore go first, second, first. The returned path may point to no file
     * or to an empty file when the data is empty or the write fails.
     */
    public String saveBase64(String base64ImgData, Context context){
        FileOutputStream fos = null;
        String path = getAvatarPath(context);
        try {
            File file = new File(path);
            if(file.exists()){
                file.delete();
                path = getAvatarPath2(context);
                file = new File(path);
                if(file.exists()){
                    file.delete();
                    file.createNewFile();
                }
            }
            if(base64ImgData != null && !base64ImgData.isEmpty()) {
                // Append mode starts from nothing, because each branch above leaves the target
                // file absent or empty.
                fos = new FileOutputStream(file, true);
                byte[] decodedString = Base64.decode(base64ImgData, Base64.DEFAULT);
                fos.write(decodedString);
                fos.flush();
                fos.close();
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    public String getFullNameStr(){
        return name + " " + lastName;
    }

    /**
     * Any value other than "busy" or "free", ignoring case, leaves status unchanged.
     */
    public void setStatus(String st){
        if(st.equalsIgnoreCase("busy")){
            status = Status.BUSY;
        } else if(st.equalsIgnoreCase("free")){
            status = Status.FREE;
        }
    }

    /**
     * Parses "lat,lng", for example "55.7,37.6". Null, empty or malformed input falls back to (0,
     * 0), so coordinates is never null after this call.
     */
    public void setCoordinates(String latlng) {
        LatLng user_coord = new LatLng(0, 0);
        try {
            if (latlng != null && !latlng.isEmpty()) {
                String[] coordStr = latlng.split(",");
                user_coord = new LatLng(Double.parseDouble(coordStr[0]), Double.parseDouble(coordStr[1]));
            }
        } catch (Exception e) {
            // malformed coordinates keep the default point
        }
        coordinates =  user_coord;
    }
}
