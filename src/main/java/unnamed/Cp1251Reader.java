/*
 * Reads bytes from the stream and turns each one into one char by a fixed mapping, so read reports
 * as many chars as bytes were obtained. The byte array grows to len + 1 when a request exceeds it,
 * so one call can ask for the whole request.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import ru.yandex.yandexmapkit.utils.Utils;

public final class Cp1251Reader extends Reader {

	private final InputStream input;
	private byte[] buffer;

	public Cp1251Reader(InputStream input) {
		this.input = input;
		this.buffer = new byte[8192];
	}

	public void close() throws IOException {
		input.close();
	}

	public int read(char[] cbuf, int off, int len) throws IOException {
		if (len > buffer.length) {
			buffer = new byte[len + 1];
		}
		// The count returned here becomes len; conversion runs only when it is positive, and it is
		// returned unchanged.
		len = Utils.b(input, buffer, 0, Math.min(len, buffer.length));
		if (len > 0) {
			final byte[] buf = buffer;
			for (int i = 0; i < len; i++) {
				int ch = buf[i] & 0xFF;
				// Bytes up to 128, and unlisted ones from 129 to 191, keep their value; above 191,
				// 0x350 is added, so 0xC0 becomes 0x410.
				if (ch > 128) {
					if (ch > 191) {
						ch += 0x350;
					} else {
						switch (ch) {
							case 0xA8: ch = 0x401; break;
							case 0xAA: ch = 0x404; break;
							case 0xAF: ch = 0x407; break;
							case 0xB2: ch = 0x406; break;
							case 0xB3: ch = 0x456; break;
							case 0xB4: ch = 0x491; break;
							case 0xB8: ch = 0x451; break;
							case 0xB9: ch = 0x2116; break;
							case 0xBA: ch = 0x454; break;
							case 0xBF: ch = 0x457; break;
						}
					}
				}
				cbuf[off++] = (char) ch;
			}
		}
		return len;
	}
}
