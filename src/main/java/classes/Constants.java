/*
 * Holds app-wide constants in one place: five int codes, the base server URL and a set of short
 * string keys. All are public static final, so any class can read them without an instance.
 */
package classes;

public class Constants {
    /**
     * The four codes 1 to 4 differ from each other and from 56, so code that compares an incoming
     * code against them can tell each case apart.
     */
    public static final int CAMERA_PICTURE = 2;
    public static final int FILE_CHOOSER = 1;
    public static final int CANCEL_ORDER = 3;
    public static final int MESSAGE = 4;
    public static final int SERVICE_REQUEST_CODE = 56;

    // The system property "server.url" points the app at another server, such as the stand-in.
    public static final String serverUrl = System.getProperty("server.url", "http://web.courier.example/api/");

    /**
     * Key values are mostly the field name in snake case; regSms2 is the exception and holds
     * "sms2".
     */
    public static final String regSms2 = "sms2";
    public static final String auth = "auth";
    public static final String registration = "registration";
    public static final String registrationComplete = "registration_complete";
    public static final String close_order = "close_order";

    public static final String set_order_status = "set_order_status";
    public static final String coord = "coord";
    public static final String order = "order";
    public static final String take_order = "take_order";
    public static final String cancel_order = "cancel_order";
    public static final String payment_link = "payment_link";
    public static final String profile = "profile";
    public static final String balance = "balance";
    public static final String message = "message";
    public static final String delete_message = "delete_message";
    public static final String read_message = "read_message";

}
