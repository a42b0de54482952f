/*
 * Draws recorded routes on a Google map. addLocation buffers points, and render turns the buffer
 * into an FMOverlay line and moves one shared FMItemOverlay marker to the last point. Consecutive
 * renders share their end point so the segments join, while makeNewRoute starts a line that does
 * not connect. addLocationByJourneyId rebuilds a stored journey, one line per gps.group. fit then
 * zooms to cover the marker and all route points and notifies handler when the camera move ends.
 * Challenge points go through the same steps in their own buffer.
 */
package com.zalvobex.innobiker2013.librarys;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.AttributeSet;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.database.Criteria;
import com.galrevan.android.framework.database.CriteriaCompo;
import com.galrevan.android.framework.database.DatabaseHandler;
import com.galrevan.android.framework.dataobject.DataObject;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.zalvobex.innobiker2013.R;

import java.util.ArrayList;
import java.util.List;

public class FMMapView extends MapView {
    /**
     * Points not yet drawn; after each render it holds only the last drawn point, so the next line
     * starts there.
     */
    private List<Location> locations = new ArrayList<Location>();
    private List<Location> challengeLocation = new ArrayList<Location>();
    /**
     * First point of the current route, and after a render the last drawn point; render compares
     * against it to avoid redrawing a lone point.
     */
    private Location previousLocation = null;
    /**
     * The single marker overlay, created on first use and kept at index 0 of the overlay list.
     */
    private FMItemOverlay currentOverlay = null;
    /**
     * Set by the owner to receive an empty message when the camera animation in fit completes.
     */
    public Handler handler = null;

    public FMMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FMMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FMMapView(Context context, String apiKey) {
        super(context, apiKey);
    }

    public void pinByPhotoObject(DataObject photo) {
        double latitude = Double.parseDouble(photo.getVariable("photo.latitude").toString());
        double longitude = Double.parseDouble(photo.getVariable("photo.longitude").toString());
        // A coordinate of 0 on either axis is treated as no position, and nothing is pinned.
        if (latitude == 0.0 || longitude == 0.0) {
            return;
        }
        if (currentOverlay == null) {
            currentOverlay = new FMItemOverlay(getResources().getDrawable(R.drawable.map_mark), getContext());
            List<Overlay> overlays = getOverlays();
            overlays.add(0, currentOverlay);
        }

        // GeoPoint takes microdegrees, so latitude 52.5 becomes 52500000; the cast truncates any
        // remaining fraction.
        GeoPoint lastGeoPoint = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
        currentOverlay.renewOverlay(new OverlayItem(lastGeoPoint, null, null));
        invalidate();
    }

    public void addLocationByJourneyId(Object journeyId) {
        DatabaseHandler journeyGPSHandler = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey.gps");

        CriteriaCompo criteria = new CriteriaCompo();
        criteria.add(new Criteria("journey.id", journeyId));
        // Rows come in time order, and each change of gps.group starts a separate, unconnected
        // line.
        criteria.orderBy = "`gps.date` ASC, `gps.group` ASC";
        List<DataObject> objects = journeyGPSHandler.getDataByCriteria(criteria);

        // Starts at -1 so the first row always opens a route; render on the still empty buffer
        // returns at once.
        int group = -1;
        for (DataObject object : objects) {
            System.out.println("group" + object.getVariable("gps.group"));
            if (Integer.valueOf(object.getVariable("gps.group").toString()) != group) {
                render();
                System.out.println("make new");
                makeNewRoute();
                group = Integer.valueOf(object.getVariable("gps.group").toString());
            }
            Location location = new Location("gps");
            location.setLatitude(Double.parseDouble(object.getVariable("gps.latitude").toString()));
            location.setLongitude(Double.parseDouble(object.getVariable("gps.longitude").toString()));
            location.setAltitude(0);
            addLocation(location);
        }
        render();
        fit();
    }

    public void addLocation(Location location) {
        // Only the first point after makeNewRoute is remembered.
        if (previousLocation == null) {
            previousLocation = location;
        }
        locations.add(location);
    }

    public void render() {
        if (locations.size() == 0) return;
        // Each call resets the zoom to level 18 and centers on the newest point.
        setBuiltInZoomControls(true);
        getController().setZoom(18);

        Location lastLocation = locations.get(locations.size() - 1);
        GeoPoint lastGeoPoint = new GeoPoint((int) (lastLocation.getLatitude() * 1E6), (int) (lastLocation.getLongitude() * 1E6));
        getController().animateTo(lastGeoPoint);

        if (currentOverlay == null) {
            currentOverlay = new FMItemOverlay(getResources().getDrawable(R.drawable.map_mark), getContext());
            List<Overlay> overlays = getOverlays();
            overlays.add(0, currentOverlay);
        }

        currentOverlay.renewOverlay(new OverlayItem(lastGeoPoint, null, null));
        // Draws nothing when the buffer is just the already drawn point. Example: buffer A,B,C
        // draws A-B-C and leaves C; rendering again with only C adds nothing, and adding D then
        // draws C-D.
        if (locations.get(0).equals(previousLocation) == false || locations.size() != 1) {
            // The overlay gets a copy, so clearing the buffer does not change the drawn line.
            getOverlays().add(new FMOverlay(new ArrayList<Location>(locations)));
            locations.clear();
            locations.add(lastLocation);
            previousLocation = lastLocation;
        }
    }

    public void addChallengeLocation(Location location) {
        challengeLocation.add(location);
    }

    public void renderChallengeLocation() {
        if (challengeLocation.size() == 0) return;
        setBuiltInZoomControls(true);
        getController().setZoom(18);

        Location lastLocation = challengeLocation.get(challengeLocation.size() - 1);
        GeoPoint lastGeoPoint = new GeoPoint((int) (lastLocation.getLatitude() * 1E6), (int) (lastLocation.getLongitude() * 1E6));
        getController().animateTo(lastGeoPoint);

        if (currentOverlay == null) {
            currentOverlay = new FMItemOverlay(getResources().getDrawable(R.drawable.map_mark), getContext());
            List<Overlay> overlays = getOverlays();
            overlays.add(0, currentOverlay);
        }

        currentOverlay.renewOverlay(new OverlayItem(lastGeoPoint, null, null));
        // Compares against previousLocation from the main route, which this method does not
        // update, so a lone challenge point is drawn again on each call unless it equals that
        // point.
        if (challengeLocation.get(0).equals(previousLocation) == false || challengeLocation.size() != 1) {
            FMOverlay fmOverlay = new FMOverlay(new ArrayList<Location>(challengeLocation));
            fmOverlay.setChallengePain();
            getOverlays().add(fmOverlay);
            challengeLocation.clear();
            challengeLocation.add(lastLocation);
        }
    }

    /**
     * The next addLocation begins a line that does not connect to the last drawn point.
     */
    public void makeNewRoute() {
        locations.clear();
        previousLocation = null;
    }

    public void fit() {
        // Bounds in microdegrees over the first item of the marker overlay and every FMOverlay
        // point; other overlay types are ignored.
        int minLatitude = Integer.MAX_VALUE;
        int maxLatitude = Integer.MIN_VALUE;
        int minLongitude = Integer.MAX_VALUE;
        int maxLongitude = Integer.MIN_VALUE;

        for (Overlay overlay : getOverlays()) {
            if ((overlay instanceof FMOverlay) == false) {
                if (overlay instanceof FMItemOverlay) {
                    FMItemOverlay o = (FMItemOverlay) overlay;
                    GeoPoint item = o.getItem(0).getPoint();
                    int latitude = item.getLatitudeE6();
                    int longitude = item.getLongitudeE6();
                    maxLatitude = Math.max(latitude, maxLatitude);
                    minLatitude = Math.min(latitude, minLatitude);
                    maxLongitude = Math.max(longitude, maxLongitude);
                    minLongitude = Math.min(longitude, minLongitude);
                }
                continue;
            }

            FMOverlay o = (FMOverlay) overlay;
            for (Location location : o.getLocations()) {
                GeoPoint item = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
                int latitude = item.getLatitudeE6();
                int longitude = item.getLongitudeE6();
                maxLatitude = Math.max(latitude, maxLatitude);
                minLatitude = Math.min(latitude, minLatitude);
                maxLongitude = Math.max(longitude, maxLongitude);
                minLongitude = Math.min(longitude, minLongitude);
            }
        }
        // Span and center come from the bounds: latitudes 52000000 and 52010000 give a span of
        // 10000 and a center of 52005000.
        getController().zoomToSpan(Math.abs(maxLatitude - minLatitude), Math.abs(maxLongitude - minLongitude));
        getController().animateTo(new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2), new Runnable() {
            @Override
            public void run() {
                // Runs after the animation ends; handler is checked only at that moment, so the
                // owner can set or clear it while the camera is moving.
                try {
                    Thread.sleep(3);
                    if (handler != null)
                        handler.sendMessage(handler.obtainMessage());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
