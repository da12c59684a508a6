/*
 * Builds a chat message from a JSON object and formats its age for display. The constructor reads
 * the fields in order and hands the date and type strings to setCreateDate and setType. getDateStr
 * later compares createAt with the current clock, and compareTo orders messages newest first.
 */
package classes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class Message implements Comparable<Message> {
    public enum Type{
        OTHER,
        REPLY,
        RESPONSE
    }
    public long id;
    public String text;
    public Date createAt;
    public Type type;
    public boolean isRead;

    /**
     * The first missing or malformed key throws, the exception is printed, and every later field
     * keeps its default (null, 0 or false).
     */
    public Message (JSONObject obj){
        try {
            id = obj.getLong("id");
            text = obj.getString("message");
            setCreateDate(obj.getString("create_at"));
            setType(obj.getString("type"));
            isRead = obj.getString("status").equalsIgnoreCase("1");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Picks a label by age: under 60 s, under 2 min, under 30 min with the minute count, then
     * today's time or the full date. For example, 150 s gives difMin 2, so the third branch prints
     * 2. A null createAt throws inside the try and yields "".
     */
    public String getDateStr(){
        String dateStr = "";
        try{
            Date curDate = new Date();
            long difSec = (curDate.getTime() - createAt.getTime())/1000;
            if(difSec < 60){
                dateStr = "только что";
            } else {
                int difMin = (int) difSec/60;
                if(difMin < 2){
                    dateStr = "1 мин назад";
                } else if(difMin < 30){
                    dateStr = difMin + " мин назад";
                } else {
                    // The same-day test compares day strings in the device's default time zone,
                    // not UTC.
                    SimpleDateFormat sdf0 = new SimpleDateFormat("dd.MM.yyyy");
                    if(sdf0.format(createAt).equalsIgnoreCase(sdf0.format(new Date()))){
                        SimpleDateFormat sdf1 = new SimpleDateFormat("сегодня в HH:mm");
                        dateStr = sdf1.format(createAt);
                    } else {
                        SimpleDateFormat sdf2 = new SimpleDateFormat("d MMM yyyy H:mm");
                        dateStr = sdf2.format(createAt);
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            dateStr = "";
        }
        return dateStr;
    }

    /**
     * Any code other than "1", "2" or "3" leaves type unchanged, which is null on a new message.
     */
    void setType(String typeStr){
        if(typeStr.equalsIgnoreCase("1")){
            type = Type.OTHER;
        } else  if(typeStr.equalsIgnoreCase("2")){
            type = Type.REPLY;
        } else  if(typeStr.equalsIgnoreCase("3")){
            type = Type.RESPONSE;
        }
    }

    void setCreateDate(String dateStr){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            // The server string is read as UTC, so createAt holds the correct instant. A parse
            // failure leaves createAt unchanged.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            createAt = sdf.parse(dateStr);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int compareTo(Message another) {
        // The arguments are swapped, so a newer message compares as smaller and a sort puts it
        // first.
        return Long.compare(another.createAt.getTime(), createAt.getTime());
    }
}
