package unnamed;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;

/**
 * The map package on the library stand-in, in the app's process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MapTest {

    @After
    public void endParse() {
        ParseReset.reset();
    }

    static MapController controller() {
        return new MapView(RuntimeEnvironment.getApplication(), null).getMapController();
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }
}
