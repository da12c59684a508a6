package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.yandex.core.CoreApplication;

public class DataTest extends MapTest {

    @Test
    public void tileHeaderFields() {
        byte[] data = new byte[46];
        data[4] = 2;
        for (int i = 0; i < 16; i++) {
            data[8 + i] = (byte) (i * 17);
        }
        data[24] = 7;
        data[25] = 1;
        data[30] = 5;
        data[38] = 9;
        data[39] = 1;
        TileHeader header = new TileHeader(data);
        assertEquals(2, header.count);
        assertEquals("00112233445566778899aabbccddeeff", header.md5);
        assertEquals(263, header.revision);
        assertEquals(5, ((TileRecord) header.entries.get(0)).tileIndex);
        assertEquals(265, ((TileRecord) header.entries.get(1)).tileIndex);
        assertEquals(46, header.endOffset);
    }

    @Test
    public void sunriseAndSunsetInUtcMinutes() {
        // Greenwich, 20 March 2024
        double day = 2460389.5;
        double sunrise = SunTimeCalculator.computeSunEventTime(true, day, 51.48, 0, 90.833);
        double sunset = SunTimeCalculator.computeSunEventTime(false, day, 51.48, 0, 90.833);
        assertEquals(6 * 60 + 3, sunrise, 3);
        assertEquals(18 * 60 + 15, sunset, 3);
        // Moscow is 2.5 hours of sun time east
        assertEquals(sunrise - 150, SunTimeCalculator.computeSunEventTime(true, day, 51.48, 37.5, 90.833), 1);
        // polar night: no sunrise
        assertTrue(Double.isInfinite(SunTimeCalculator.computeSunEventTime(true, 2460300.5, 80, 0, 90.833)));
        assertEquals(10.0, SunTimeCalculator.wrapAngle(370, 0, 360), 0);
    }

    @Test
    public void cp1251TextAsWindowsDecodesIt() throws Exception {
        String text = "Привет, мир! Ёё Її Єє ґ № 100";
        byte[] bytes = text.getBytes(Charset.forName("windows-1251"));
        Cp1251Reader reader = new Cp1251Reader(new ByteArrayInputStream(bytes));
        char[] chars = new char[64];
        int read = reader.read(chars, 0, chars.length);
        assertEquals(text, new String(chars, 0, read));
        assertEquals(-1, reader.read(chars, 0, chars.length));
    }

    @Test
    public void byteWriterGrowsInNativeOrder() {
        ByteWriter writer = new ByteWriter();
        writer.putInt(7);
        writer.putFloat(1.5f);
        writer.putString("é");
        writer.putString(null);
        ByteBuffer buffer = writer.buffer;
        assertEquals(18, buffer.position());
        assertEquals(32, buffer.capacity());
        buffer.flip();
        assertEquals(ByteOrder.nativeOrder(), buffer.order());
        assertEquals(7, buffer.getInt());
        assertEquals(1.5f, buffer.getFloat(), 0);
        assertEquals(2, buffer.getInt());
        assertEquals((byte) 0xC3, buffer.get());
        assertEquals((byte) 0xA9, buffer.get());
        assertEquals(0, buffer.getInt());
        try {
            new ByteWriter(ByteBuffer.allocate(4));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void apiHostVersionAndLocale() {
        assertEquals("201", ApiConfig.getApiVersion());
        ApiConfig.testMode = true;
        assertEquals("http://api.mobile.maps.yandex.net/mapkit", ApiConfig.getHost());
        assertEquals("$test_host", ApiConfig.currentHost);
        ApiConfig.testMode = false;
        assertTrue(ApiConfig.isMobileApi());
        // the map language from the library's resources, the country from the device
        assertEquals("ru-US", LocaleUtils.getLocaleTag(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void eventDelivererRunsPendingEvents() {
        int[] ran = {0};
        CoreApplication.pendingEvents.add(() -> ran[0]++);
        new EventDeliverer().run();
        new EventDeliverer().run();
        assertEquals(1, ran[0]);
    }

    @Test
    public void pointsComeBackFromAParcel() {
        Parcel parcel = Parcel.obtain();
        new ru.yandex.yandexmapkit.utils.GeoPoint(55.75, 37.62).writeToParcel(parcel, 0);
        new LongPair(1L << 40, -3).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ru.yandex.yandexmapkit.utils.GeoPoint point =
                (ru.yandex.yandexmapkit.utils.GeoPoint) ru.yandex.yandexmapkit.utils.GeoPoint.CREATOR.createFromParcel(parcel);
        LongPair pair = (LongPair) LongPair.CREATOR.createFromParcel(parcel);
        assertEquals(55.75, point.getLat(), 0);
        assertEquals(37.62, point.getLon(), 0);
        assertEquals(1L << 40, pair.x);
        assertEquals(-3, pair.y);
        assertEquals(3, LongPair.CREATOR.newArray(3).length);
        parcel.recycle();
    }

    @Test
    public void idsFollowOnAndSuffixesMatchCase() {
        int first = IdGenerator.nextId();
        assertEquals(first + 1, IdGenerator.nextId());
        SuffixFilter filter = new SuffixFilter(".txt");
        assertTrue(filter.accept(new File("."), "notes.txt"));
        assertFalse(filter.accept(new File("."), "NOTES.TXT"));
    }
}
