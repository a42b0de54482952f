/*
 * Stand-in for Google Maps v1's Projection (map renderer, not rebuilt): a flat projection around
 * the map's centre, at 256 pixels for the whole world at zoom 0, doubled at each zoom level.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	static double pixelsPerDegree(int zoom) {
		return 256.0 * Math.pow(2, zoom) / 360.0;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		MapController c = mapView.getController();
		double scale = pixelsPerDegree(c.zoom) / 1E6;
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + (in.getLongitudeE6() - c.center.getLongitudeE6()) * scale);
		out.y = (int) Math.round(mapView.getHeight() / 2.0 - (in.getLatitudeE6() - c.center.getLatitudeE6()) * scale);
		return out;
	}
}
