package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads markup and drives a ResponseHandler: onAttributes at each element start, onCharacters with
 * each text, onElementEnd at each element end.
 */
public final class ResponseParser {

	public static void parse(Reader reader, ResponseHandler handler) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(reader);
		StringMap attributes = new StringMap();
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				attributes.clear();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				handler.onAttributes(parser.getName(), attributes);
			} else if (event == XmlPullParser.TEXT) {
				char[] text = parser.getText().toCharArray();
				handler.onCharacters(text, text.length);
			} else if (event == XmlPullParser.END_TAG) {
				handler.onElementEnd(parser.getName());
			}
		}
	}
}
