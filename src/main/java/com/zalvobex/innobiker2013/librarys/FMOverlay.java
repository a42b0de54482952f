/*
 * Draws a list of locations as one stroked line on a map view, turning each point into screen
 * pixels on every draw so the line follows pans and zooms.
 */
package com.zalvobex.innobiker2013.librarys;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

/**
 * One route of an FMMapView, drawn as a line through its locations: a ride in blue, a challenge
 * route in orange.
 */
public class FMOverlay extends Overlay {
	private final List<Location> locations;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FMOverlay(List<Location> locations) {
		this.locations = locations;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(0xFF1565C0);
	}

	/**
	 * Turns this overlay into the orange challenge style with a 10 pixel line; it takes effect at
	 * the next draw.
	 */
	public void setChallengePain() {
		paint.setColor(0xFFEF6C00);
		paint.setStrokeWidth(10);
	}

	public List<Location> getLocations() {
		return locations;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass is skipped so the line is drawn once per frame; with no points nothing
		// is drawn.
		if (shadow || locations.isEmpty()) {
			return;
		}
		Path path = new Path();
		Point p = new Point();
		for (int i = 0; i < locations.size(); i++) {
			Location l = locations.get(i);
			// GeoPoint takes microdegrees, so latitude 25.033 becomes 25033000.
			mapView.getProjection().toPixels(new GeoPoint((int) (l.getLatitude() * 1E6), (int) (l.getLongitude() * 1E6)), p);
			// The first point starts the path, and each later point adds a segment from the one
			// before.
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		canvas.drawPath(path, paint);
	}
}
