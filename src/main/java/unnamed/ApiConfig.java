/*
 * Holds mutable static settings for the API host, plus a version string and a cached flag for
 * whether the host is the mobile one. getHost rewrites currentHost from testMode and
 * useDefaultHost on every call, and isMobileApi checks getHost only once.
 */
package unnamed;

public final class ApiConfig {
	public static boolean testMode = false;
	public static boolean useDefaultHost = true;
	
	public static String defaultHost = "http://api.mobile.maps.yandex.net/mapkit";
	public static String currentHost = defaultHost;

	public static String getApiVersion() {
		String buildNo = "201";
		// buildNo is fixed as "201", which does not start with "$", so this always returns "201".
		if (buildNo.startsWith("$")) {
			return "300";
		} else {
			return "201";
		}
	}

	public static String getHost() {
		// currentHost is set from the flags below, but the return tests a literal that does not
		// start with "$", so the method returns that literal host whatever the flags are.
		if (testMode) {
			currentHost = "$test_host";
		} else {
			if (useDefaultHost) {
				currentHost = defaultHost;
			} else {
				//noinspection ConstantConditions
				currentHost = "http://api.mobile.maps.yandex.net/mapkit";
			}
		}
		//noinspection ConstantConditions
		return "http://api.mobile.maps.yandex.net/mapkit".startsWith("$")
				? currentHost
				//noinspection ConstantConditions
				: "http://api.mobile.maps.yandex.net/mapkit";
	}

	private static int s_mobileApi = -1;
	
	public static boolean isMobileApi() {
		// -1 means not yet computed; a later change to testMode or useDefaultHost leaves the
		// cached answer unchanged.
		if (s_mobileApi == -1) {
			s_mobileApi = getHost().contains("api.mobile") ? 1 : 0;
		}
		return s_mobileApi == 1;
	}
}
