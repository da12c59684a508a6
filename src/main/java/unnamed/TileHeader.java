/*
 * Parses a binary tile header: a record count at offset 4, a 16-byte id at offset 8 kept both as
 * bytes and as hex text, a revision at offset 24, then count 8-byte records starting at offset 30.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.utils.Utils;

public final class TileHeader {
	
	public int count;
	public List entries;
	public byte[] id;
	public String md5;
	public int revision;
	public int endOffset;
	
	public TileHeader(byte[] data) {
		count = Utils.b(data, 4);
		id = new byte[16];
		System.arraycopy(data, 8, id, 0, 16);
		md5 = HexUtils.toHex(id);
		revision = Utils.b(data, 24);
		// 8-byte records start at offset 30
		int p = 30;
		entries = new ArrayList(count);
		for (int i = 0; i < count; ++i) {
			TileRecord record = new TileRecord();
			record.tileIndex = Utils.b(data, p);
			// Only the field at the start of each record is kept; p still advances the full 8
			// bytes.
			p += 2;
			p += 2;
			p += 4;
			entries.add(record);
		}
		// Offset just past the records; for example, 3 records end at 54.
		endOffset = 30 + (count << 3);
	}

}
