/*
 * Builds a language-country tag from the ymk_lang string and the country of the current
 * configuration's locale, using "ru" and "RU" when either is null or empty.
 */
package unnamed;

import android.content.Context;

import ru.yandex.yandexmapkit.R;

public class LocaleUtils {

	/**
	 * @return e.g. "ru-RU"
	 */

	public static String getLocaleTag(Context context) {
		StringBuilder stringBuilder = new StringBuilder();
		
		String mapLangResource = context.getString(R.string.ymk_lang);
		String language = (mapLangResource == null || mapLangResource.length() == 0) ? "ru" : mapLangResource;
		
		stringBuilder.append(language);
		stringBuilder.append("-");
		String country = context.getResources().getConfiguration().locale.getCountry();
		// E.g. language "en" with country "US" gives "en-US".
		stringBuilder.append(country == null || country.length() == 0 ? "RU" : country);
		return stringBuilder.toString();
	}
}
