package ru.cytatec.myrunner;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Shows an order's pickup point and, when given, its destination on the map, each marked with its
 * address; the map is centred on the pickup.
 */
public class MapsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        MapController mapController = ((MapView) findViewById(R.id.map)).getMapController();
        Overlay overlay = new Overlay(mapController);

        GeoPoint from = new GeoPoint(getIntent().getDoubleExtra("fromLat", 0), getIntent().getDoubleExtra("fromLong", 0));
        overlay.addOverlayItem(markedItem(from, R.drawable.box, getIntent().getStringExtra("fromAddress")));
        if (getIntent().hasExtra("toLat")) {
            GeoPoint to = new GeoPoint(getIntent().getDoubleExtra("toLat", 0), getIntent().getDoubleExtra("toLong", 0));
            overlay.addOverlayItem(markedItem(to, R.drawable.check_green, getIntent().getStringExtra("toAddress")));
        }
        mapController.getOverlayManager().addOverlay(overlay);
        mapController.setPositionNoAnimationTo(from);
    }

    OverlayItem markedItem(GeoPoint point, int drawable, String address) {
        OverlayItem item = new OverlayItem(point, getResources().getDrawable(drawable));
        BalloonItem balloon = new BalloonItem(this, point);
        balloon.setText(address);
        item.setBalloonItem(balloon);
        return item;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
