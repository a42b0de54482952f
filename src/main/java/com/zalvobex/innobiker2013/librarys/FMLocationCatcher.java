/*
 * Records GPS journeys through one shared catcher. start inserts an open journey row and
 * subscribes to GPS fixes. Each new fix is stored as a point row with its segment distance, speed
 * and group, and stop writes elapsed seconds, total distance and average speed back and closes the
 * row. Elapsed time comes from a one-second Timer whose ticks pass through a Handler; the first
 * fix or resume starts it, and pause or stop cancels it. After pause and resume the same journey
 * continues, but the next fix opens a new group. Each state change is reported to the registered
 * callbacks with a CatcherCode.
 */
package com.zalvobex.innobiker2013.librarys;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.database.DatabaseHandler;
import com.galrevan.android.framework.dataobject.DataObject;
import com.galrevan.android.framework.utility.FMLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FMLocationCatcher implements LocationListener, GpsStatus.Listener {
    /**
     * Values stored under the "ask" preference; when nothing is stored getGPSPermission returns
     * -1, which matches neither constant.
     */
    public class GPSPermission {
        public static final int deny = 0;
        public static final int allow = 1;
    }

    /**
     * Values written to journey.status: start inserts rows as Open, and stop rewrites them as
     * Closed.
     */
    public class Journey {
        public static final int Open = 1;
        public static final int Closed = 2;
    }

    public enum GPSStrength {
        NoSignal,
        Poor,
        Average,
        Best
    }

    public enum CatcherStatus {
        Init,
        Running,
        Resume,
        Pause,
        Stop
    }

    /**
     * Accuracy bands in meters that onLocationChanged uses to pick a GPSStrength; a fix less
     * accurate than MAX_METERS_BAD counts as NoSignal.
     */
    private static final int MAX_METERS_GOOD = 20;
    private static final int MAX_METERS_OK = 40;
    private static final int MAX_METERS_WEAK = 60;
    private static final int MAX_METERS_BAD = 100;
    /**
     * Null until the first start; after that start, resume, pause and stop set it.
     */
    private CatcherStatus status = null;

    public static enum CatcherCode {
        IOError,
        GPSError,
        GPSAuthorizeError,
        GPSReady,
        GPSNoOpen,
        GPSChangedDefault,
        GPSChangedBackground,
        UpdateElasedTime,
        NewRoute,
        OtherError,
        Opened,
        Closed
    }

    public static interface CatcherCallback {
        public void onStatusChange(FMLocationCatcher gpsCatcher, CatcherCode code);
    }

    public CatcherCallback callback = null;

    /**
     * Id of the open journey row; 0 means no journey is open, and start and stop test it to refuse
     * a second start or a stop without a start.
     */
    private int identifier = 0;
    /**
     * Seconds counted by timer ticks since start; prevElapsed holds the count at the last stored
     * segment so onLocationChanged can time each segment.
     */
    private long elapsed = 0;
    private long prevElapsed = 0;
    /**
     * Route number written with each point; it goes up whenever a fix arrives with no previous
     * fix, which is the first fix after start or after pause.
     */
    private int group = 0;
    /**
     * Listeners notified in insertion order; addCallback returns a position in this list.
     */
    private List<CatcherCallback> callbacks = new ArrayList<CatcherCallback>();
    private LocationManager locationManager = null;
    private Timer timer = null;
    private String provider = null;
    /**
     * location is the latest stored fix; prevLocation is the fix the next segment is measured
     * from, and null means the next fix begins a new group.
     */
    private Location location = null;
    private Location prevLocation = null;
    private Context context = null;
    private GPSStrength strength = GPSStrength.NoSignal;

    /**
     * Running total in kilometers and journey average speed in km/h, written to the journey row by
     * stop.
     */
    private double distance = 0;
    private double speed = 0;

    private static FMLocationCatcher _instance = null;

    /**
     * Built without a Looper argument, so it binds to the thread that first calls instance; ticks
     * fire on the Timer thread and are handed over here, so elapsed changes and UpdateElasedTime
     * callbacks run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateElapsedTime();
        }
    };

    /**
     * Returns the shared catcher and replaces its context on every call; preferences, system
     * services and the foreground check all use the context passed last.
     */
    public static FMLocationCatcher instance(Context _context) {
        if (_instance == null) {
            _instance = new FMLocationCatcher();
        }
        _instance.context = _context;
        return _instance;
    }

    public void start() {
        // An unset permission (-1) does not equal deny, so only a stored deny blocks the start.
        if (getGPSPermission() == GPSPermission.deny) {
            FMLog.write("gps not allow , please allow this permission.", Log.ERROR);
            runCallback(callbacks, CatcherCode.GPSAuthorizeError);
            return;
        } else if (identifier != 0) {
            FMLog.write("aleardy initialized, before start you need call stop first.", Log.ERROR);
            runCallback(callbacks, CatcherCode.OtherError);
            return;
        }

        // Subscribes to GPS fixes at most every 1000 ms and 1 m of movement, plus satellite status
        // events.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        provider = LocationManager.GPS_PROVIDER;
        if (!TextUtils.isEmpty(provider)) {
            locationManager.requestLocationUpdates(provider, 1000, 1, this);
        }
        locationManager.addGpsStatusListener(this);
        // Each start inserts a new journey row named from the current date in MMM-dd-yyyy form
        // followed by Inno-Biker.
        DatabaseHandler journeyHandler = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey");
        DataObject journey = new DataObject();
        Date date = new Date();
        Locale loc = new Locale("en", "US");
        SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy", loc);

        String journeyName = sdf.format(date);
        journey.setVariable("journey.name", journeyName + " Inno-Biker");
        journey.setVariable("journey.date", String.valueOf(date.getTime()));
        journey.setVariable("journey.status", Journey.Open);
        // On a failed insert, identifier stays 0, so isRunning remains false even though the GPS
        // subscriptions above are registered.
        if (journeyHandler.insertByDataObject(journey) == false) {
            runCallback(callbacks, CatcherCode.IOError);
            return;
        }
        // The journey id is read from the object after the insert, and a nonzero value marks the
        // journey as open; no timer starts here, so elapsed begins counting on the first fix.
        identifier = Integer.valueOf(journey.getVariable("journey.id").toString());
        elapsed = 0;
        prevElapsed = 0;
        speed = 0;
        distance = 0;
        group = 0;
        status = CatcherStatus.Running;
        runCallback(callbacks, CatcherCode.Opened);
    }

    public void stop() {
        if (identifier == 0) {
            FMLog.write("not initialized, before stop you need call start first.", Log.ERROR);
            runCallback(callbacks, CatcherCode.OtherError);
            return;
        }
        DatabaseHandler journeyHandler = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey");
        // Only a running journey can be stopped; its row is reloaded by id before the final totals
        // are written.
        DataObject journey = journeyHandler.getDataByPrivateKey(identifier);
        if (journey == null) {
            FMLog.write("not initialized, before stop you need call start first.", Log.ERROR);
            runCallback(callbacks, CatcherCode.OtherError);
            return;
        }
        // The reloaded row is marked DataObject.OLD and written back through insertByDataObject
        // with the closing status and totals.
        journey.setStatus(DataObject.OLD);
        journey.setVariable("journey.status", Journey.Closed);
        journey.setVariable("journey.elapsed", elapsed);
        journey.setVariable("journey.distance", distance);
        journey.setVariable("journey.speed", speed);
        // A failed write returns before any reset, so the journey stays open and stop can be
        // called again.
        if (journeyHandler.insertByDataObject(journey) == false) {
            runCallback(callbacks, CatcherCode.IOError);
            return;
        }
        identifier = 0;
        elapsed = 0;
        prevElapsed = 0;
        speed = 0;
        distance = 0;
        group = 0;
        // The timer and both GPS subscriptions are released only after the row is saved.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.removeGpsStatusListener(this);
        }
        status = CatcherStatus.Stop;
        runCallback(callbacks, CatcherCode.Closed);
    }

    private boolean isAsked() {
        SharedPreferences settings = context.getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
        int ask = settings.getInt("ask", -1);
        return ask != -1;
    }

    private int getGPSPermission() {
        SharedPreferences settings = context.getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
        // Stored values: 0 for deny, 1 for allow, and -1 when never set.
        return settings.getInt("ask", -1);
    }

    private void setGPSPermission(int ask) {
        SharedPreferences settings = context.getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("ask", ask);
        // commit writes synchronously and returns only after the value is stored.
        editor.commit();
    }

    public boolean isPermissionAuthorized() {
        return getGPSPermission() == GPSPermission.allow;
    }

    public void ask() {
        // Stores allow under the "ask" key; no path in this class stores deny.
        setGPSPermission(GPSPermission.allow);
    }

    public void pause() {
        // Clearing prevLocation makes the next fix start a new group instead of adding the
        // distance covered while paused.
        prevLocation = null;

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Only location updates are removed; the GPS status listener and the open journey stay in
        // place.
        if (locationManager != null)
            locationManager.removeUpdates(this);
        status = CatcherStatus.Pause;
    }

    /**
     * Restarts updates and the one-second elapsed tick, in place of any tick already running.
     */
    public void resume() {
        status = CatcherStatus.Resume;
        // locationManager and provider are set by start; before any start no updates are
        // requested.
        if (locationManager != null) {
            locationManager.requestLocationUpdates(provider, 1000, 1, this);
        }
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                handler.sendMessage(message);
            }
        }, 1000, 1000);

        // Sends Opened, the same code start sends.
        runCallback(callbacks, CatcherCode.Opened);
    }

    private void updateElapsedTime() {
        elapsed++;
        runCallback(callbacks, CatcherCode.UpdateElasedTime);
    }

    public boolean isPaused() {
        // True whenever no tick is scheduled, including after start and before the first fix
        // arrives.
        return timer == null;
    }

    public boolean isRunning() {
        return identifier != 0;
    }

    public int getJourneyId() {
        return identifier;
    }

    public Location getCurrentLocation() {
        return location;
    }

    public CatcherStatus getStatus() {
        return status;
    }

    public double getSpeed() {
        return speed;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * The returned index stays valid only while no earlier callback is removed, since
     * removeCallback(int) shifts later entries down by one.
     */
    public int addCallback(CatcherCallback callback) {
        callbacks.add(callback);
        return callbacks.size() - 1;
    }

    public void removeCallback(int callbackId) {
        callbacks.remove(callbackId);
    }

    /**
     * Callbacks run synchronously on the caller's thread; adding or removing one from inside
     * onStatusChange makes the for-each iterator throw ConcurrentModificationException.
     */
    private void runCallback(List<CatcherCallback> callbacks, CatcherCode code) {
        for (CatcherCallback callback : callbacks) {
            callback.onStatusChange(this, code);
        }
    }

    public long getElapsedTime() {
        return elapsed;
    }

    @Override
    public void onLocationChanged(Location location) {
        // While paused, a late fix cannot carry distance across the gap; otherwise the first fix
        // after start starts the one-second tick if none is running.
        if (status == CatcherStatus.Pause) {
            prevLocation = null;
        } else if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = handler.obtainMessage();
                    handler.sendMessage(message);
                }
            }, 1000, 1000);
        }

        // A fix with exactly the same coordinates as the previous one is neither stored nor
        // reported.
        if (prevLocation != null && prevLocation.getLatitude() == location.getLatitude() && prevLocation.getLongitude() == location.getLongitude()) {
            FMLog.write("location not change");
            return;
        }

        DatabaseHandler journeyGPSHandler = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey.gps");
        DataObject gps = new DataObject();
        gps.setVariable("journey.id", identifier);

        gps.setVariable("gps.latitude", location.getLatitude());
        gps.setVariable("gps.longitude", location.getLongitude());
        gps.setVariable("gps.date", new Date().getTime());

        // location and strength change even if the insert below fails.
        this.location = location;
        if (location.hasAccuracy() == false) strength = GPSStrength.NoSignal;

        // distanceTo gives meters, divided by 1000 for kilometers; speed is the journey average,
        // so 0.5 km after 120 s gives 0.5 / 120 * 3600 = 15 km/h.
        if (prevLocation != null) {
            double d = prevLocation.distanceTo(location) / 1000.0;
            distance += d;

            float t = (elapsed - prevElapsed);
            speed = elapsed > 0 ? (distance / elapsed * 60.0 * 60.0) : 0;
            FMLog.write("d = " + distance, Log.ERROR);
            FMLog.write("d = " + speed, Log.ERROR);
            FMLog.write("d = " + elapsed, Log.ERROR);
            gps.setVariable("gps.distance", d);
            // Speed of this segment in km/h; 0 when no tick has passed since the previous fix.
            gps.setVariable("gps.speed", t > 0 ? d / t * 60.0 * 60.0 : 0);
            // Marks the end of this segment so the next one is timed from here.
            prevElapsed = elapsed;
        } else {
            // Without a previous fix the point opens a new group and is stored without distance or
            // segment speed.
            runCallback(callbacks, CatcherCode.NewRoute);
            group++;
        }
        gps.setVariable("gps.group", group);
        gps.setVariable("gps.gspeed", location.getSpeed());
        // Bands by reported accuracy in meters: 15 gives Best, 50 Average, 80 Poor and 150
        // NoSignal.
        if (location.getAccuracy() <= MAX_METERS_GOOD) {
            strength = GPSStrength.Best;
        } else if (location.getAccuracy() <= MAX_METERS_OK) {
            strength = GPSStrength.Average;
        } else if (location.getAccuracy() <= MAX_METERS_WEAK) {
            strength = GPSStrength.Average;
        } else if (location.getAccuracy() <= MAX_METERS_BAD) {
            strength = GPSStrength.Poor;
        } else {
            strength = GPSStrength.NoSignal;
        }


        // On a failed write prevLocation is left unchanged, so the next segment is measured from
        // the last stored fix.
        if (journeyGPSHandler.insertByDataObject(gps) == false) {
            runCallback(callbacks, CatcherCode.IOError);
            return;
        }

        // Listeners learn whether this app's package was the top task when the fix was stored.
        runCallback(callbacks, isApplicationBroughtToBackground() ? CatcherCode.GPSChangedBackground : CatcherCode.GPSChangedDefault);
        prevLocation = location;
    }

    /**
     * Compares the package of the top activity in the most recent task with this app's package; an
     * empty task list counts as foreground.
     */
    private boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public GPSStrength getStrength() {
        return strength;
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Losing the provider pauses recording; onProviderEnabled only reports GPSReady, so resume
        // must be called to restart updates and the tick.
        pause();
        runCallback(callbacks, CatcherCode.GPSNoOpen);
    }

    @Override
    public void onProviderEnabled(String provider) {
        runCallback(callbacks, CatcherCode.GPSReady);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onGpsStatusChanged(int event) {
        // locationManager is set by start before this listener is registered.
        GpsStatus gpsStatus = locationManager.getGpsStatus(null);
        if (gpsStatus != null) {
            Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
            Iterator<GpsSatellite> sat = satellites.iterator();
            int i = 0;
            String strGpsStats = null;
            while (sat.hasNext()) {
                GpsSatellite satellite = sat.next();
                strGpsStats += i++ + ": " + satellite.getPrn() + "," + satellite.usedInFix() + "," + satellite.getSnr() + "," + satellite.getAzimuth() + "," + satellite.getElevation() + "\n\n";
            }
        } else {
            System.out.println("strGpsStats null");
        }
    }
}
