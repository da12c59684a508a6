package unnamed;

/**
 * GSM cell and Wi-Fi fingerprint for a location request.
 */
public class LocationInfo {
	public int cellId;
	public int lac;
	public String mcc;
	public String mnc;
	/** dBm. */
	public int signalStrength;
	public boolean hasSignal;
	/** "BSSID:level" entries joined by commas, or null. */
	public String wifiNetworks;
}
