/*
 * Gathers the phone's cell identity, signal strength and nearby Wi-Fi access points into a
 * LocationInfo. The constructor registers for cell-location and signal callbacks, which update the
 * cell fields in the background. getLocationInfo later takes a snapshot of those fields together
 * with the latest Wi-Fi scan results, and asks for a new scan at most every 30 seconds. The ready
 * flag lets a caller on another thread wait briefly for the constructor to finish.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;

public final class NetworkInfoListener extends PhoneStateListener {
	
	/**
	 * Код мобильной страны.
	 */
	private String mcc;
	/**
	 * Код мобильной сети страны.
	 */
	private String mnc;
	private int lac;
	private int cid;
	private int signalStrength;
	private boolean hasSignal = false;
	private TelephonyManager telephony;
	
	private WifiManager wifiManager;
	
	private volatile boolean ready = false;
	
	private final boolean wifiEnabled;
	
	/**
	 * Shared by all instances and reset by each constructor, so the first getLocationInfo after
	 * construction can trigger a scan.
	 */
	public static volatile long lastScanTime = 0;
	
	public NetworkInfoListener(final Context context, final boolean wifi) {
		super();
		lastScanTime = 0;
		wifiEnabled = wifi;
		try {
			telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			telephony.listen(this, PhoneStateListener.LISTEN_CELL_LOCATION
				| PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
			String op = telephony.getNetworkOperator();
			// The first three characters become the MCC and the rest the MNC; for example, "12345"
			// gives "123" and "45". Shorter strings leave both codes null and stop the callbacks.
			if (op != null && op.length() > 3) {
				mcc = op.substring(0, 3);
				mnc = op.substring(3);
			} else {
				mnc = null;
				mcc = null;
				telephony.listen(this, PhoneStateListener.LISTEN_NONE);
			}
			if (wifiEnabled) {
				wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			}
			ready = true;
		} catch (Exception e) {
			// Without the phone listener, Wi-Fi data is still given.
			if (wifiEnabled) {
				wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			}
			ready = true;
		}
	}

	public int getSignalDbm(boolean useAsu) {
		// Converts the stored ASU reading with dBm = 2 × ASU − 113, so 20 gives −73; passing true
		// returns the raw value instead.
		return useAsu ? signalStrength : (2*signalStrength - 113);
	}
	
	public void stopListening() {
		telephony.listen(this, PhoneStateListener.LISTEN_NONE);
		telephony = null;
	}
	
	/**
	 * @return {@link LocationInfo} instance, or null if the listener is not ready
	 * or there is no registered mobile network and Wi-Fi is unavailable.
	 */
	public LocationInfo getLocationInfo() {
		if (!ready) {
			try {
				// Gives a constructor still running on another thread a single 300 ms grace
				// period.
				Thread.sleep(300);
			} catch (Exception e) {
			}
			if (!ready) {
				return null;
			}
		}
		LocationInfo result = null;
		try {
			// Cell data is reported only when both codes are known; Wi-Fi data alone can still
			// produce a result.
			if (mcc != null && mnc != null) {
				result = new LocationInfo();
				result.cellId = cid;
				result.lac = lac;
				result.mcc = mcc;
				result.mnc = mnc;
				result.signalStrength = getSignalDbm(false);
				result.hasSignal = hasSignal;
			}
			if (wifiManager != null && wifiManager.isWifiEnabled()) {
				List<ScanResult> scanResults = wifiManager.getScanResults();
				if (result == null) {
					result = new LocationInfo();
				}
				if (scanResults != null && scanResults.size() > 0) {
					StringBuilder sb = new StringBuilder(200);
					int n = scanResults.size()-1;
					for (int i = 0; i <= n; ++i) {
						ScanResult r = scanResults.get(i);
						// Each access point becomes its uppercase BSSID without colons, then a
						// colon and its level, with entries joined by commas, e.g.
						// "AABBCCDDEEFF:-60,0011223344FF:-72".
						for (char c: r.BSSID.toUpperCase().toCharArray()) {
							if (c != ':') {
								sb.append(c);
							}
						}
						sb.append(':');
						sb.append(r.level);
						if (i < n) {
							sb.append(',');
						}
					}
					result.wifiNetworks = sb.toString();
				} else {
					result.wifiNetworks = null;
				}
				long now = System.currentTimeMillis();
				// If the clock has moved backwards, the timestamp is only reset, so the 30-second
				// wait starts over.
				if (lastScanTime > now) {
					lastScanTime = now;
				} else if (now - lastScanTime > 30*1000) {
					try {
						lastScanTime = now;
						wifiManager.startScan();
					} catch (Throwable e) {
						try {
							Thread.sleep(300);
						} catch (Exception e1) {
						}
					}
				}
			}
		} catch (Throwable e) {
		}
		// Any failure while reading the managers returns whatever was built so far, which may be
		// null.
		return result;
	}

	@Override
	public void onCellLocationChanged(CellLocation location) {
		// Only GSM locations carry a LAC and cell ID; other location types keep the previous
		// values.
		if (location != null && location instanceof GsmCellLocation) {
			GsmCellLocation gsmLocation = (GsmCellLocation) location;
			lac = gsmLocation.getLac();
			cid = gsmLocation.getCid();
		}
	}

	@Override
	public void onSignalStrengthChanged(int strength) {
		// Stores the raw reading that getSignalDbm converts; hasSignal tells a real zero apart
		// from no callback yet.
		hasSignal = true;
		signalStrength = strength;
	}
	
}
