/*
 * Obtains one device location fix and passes it to a LocationResult callback. GetLocation checks
 * which of the GPS and network providers are enabled, registers a listener for each on the UI
 * thread, and starts a Timer. Whichever listener fires first cancels the timer, reports its fix
 * and unregisters both listeners. If no fix arrives before the timeout, GetLastLocation
 * unregisters the listeners and reports the newest cached fix from the enabled providers, or null.
 * The callback is therefore invoked either from a listener callback or from the Timer's thread.
 */
package com.talvebex.voidengine.utility;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.LogSystem;

import java.util.Timer;
import java.util.TimerTask;

public class AndroidLocationFinder {
    private Timer timer1;
    private LocationManager lm;
    private LocationResult locationResult;
    private boolean gps_enabled = false, network_enabled = false;
    private long timeout;
    private LogSystem logger;

    /**
     * Timeout task that runs once on the Timer's thread after timeout milliseconds, unless a
     * listener has already cancelled the timer.
     */
    class GetLastLocation extends TimerTask {
        @Override
        public void run() {
            logger.Log(LogSystem.Channel.Warning, "AndroidLocationFinder", "Query duration is up : "+timeout+"ms \n");
            logger.Log(LogSystem.Channel.Info, "AndroidLocationFinder", "Getting last known location... \n");

            // Removing both listeners first means no further live updates are delivered once a
            // cached fix is reported.
            lm.removeUpdates(locationListenerGps);
            lm.removeUpdates(locationListenerNetwork);

            Location net_loc = null, gps_loc = null;

            if(gps_enabled)
                gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if(network_enabled)
                net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            //if there are both values then use the latest
            if(gps_loc != null && net_loc != null) {
                logger.Log(LogSystem.Channel.Info, "AndroidLocationFinder", "Got locations from both a GPS and NETWORK provider. Choosing latest one.");

                // getTime is the fix time in milliseconds; on a tie, the network fix is chosen.
                if(gps_loc.getTime() > net_loc.getTime()) {
                    logger.Log(LogSystem.Channel.Info, "AndroidLocationFinder", "Latest fix: GPS");
                    locationResult.GotLocation(gps_loc);
                }
                else {
                    logger.Log(LogSystem.Channel.Info, "AndroidLocationFinder", "Latest fix: NETWORK");
                    locationResult.GotLocation(net_loc);
                }
                return;
            }

            if(gps_loc != null) {
                logger.Log(LogSystem.Channel.Info, "AndroidLocationFinder", "Getting a cache location fix from a GPS provider.");
                locationResult.GotLocation(gps_loc);
                return;
            }

            if(net_loc != null){
                logger.Log(LogSystem.Channel.Info, "AndroidLocationFinder", "Getting a cache location fix from a NETWORK provider.");
                locationResult.GotLocation(net_loc);
                return;
            }

            logger.Log(LogSystem.Channel.Error, "AndroidLocationFinder", "Failed to receive any location fixs from any providers.");
            // null tells the callback that no enabled provider had any fix.
            locationResult.GotLocation(null);
        }
    }

    /*
	 *	Used to launch a location request.
	 *
	 *  RETURNS true - if location was requested
	 *  RETURNS false - if fatal error occurred done during request
	 */
    public boolean GetLocation(LocationResult result, long timeout) {
        final Activity activity = VoidEngineCore.GetVoidCore().GetActivity();
        // Kept in a field because GetLastLocation logs it; it is also the Timer delay in
        // milliseconds.
        this.timeout = timeout;
        logger = VoidEngineCore.GetVoidCore().GetLogSystem();
        logger.Log(LogSystem.Channel.Info, "AndroidLocationFinder", "Getting location...");

        // The LocationResult callback passes the location value to the caller.
        locationResult = result;
        // The LocationManager is looked up once and reused on later requests.
        if(lm == null)
            lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        //exceptions will be thrown if provider is not permitted.
        try{gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);}catch(Exception ignored){}
        // If a check throws, its flag keeps the value from the previous request (false on the
        // first), and the gate below relies on these flags.
        try{network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);}catch(Exception ignored){}

        // With neither provider enabled, nothing is registered and the callback is never invoked.
        if(!gps_enabled && !network_enabled) {
            logger.Log(LogSystem.Channel.Error, "AndroidLocationFinder", "Fatal Error: Unable to request location updates from a GPS or NETWORK provider. User needs to enable their device for either or both.");
            return false;
        }

        // Registration is posted to the UI thread, so updates are delivered on that thread's
        // looper. A minimum time and distance of 0 ask for every update.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(gps_enabled){
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
                    logger.Log(LogSystem.Channel.Info, "AndroidLocationFinder", "Requesting location updates from a GPS provider.");
                }
                else{logger.Log(LogSystem.Channel.Warning, "AndroidLocationFinder", "Unable to request location updates from a GPS provider.");}
                if(network_enabled){
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
                    logger.Log(LogSystem.Channel.Info, "AndroidLocationFinder", "Requesting location updates from a NETWORK provider.");
                }
                else{logger.Log(LogSystem.Channel.Warning, "AndroidLocationFinder", "Unable to request location updates from a NETWORK provider.");}
            }
        });

        logger.Log(LogSystem.Channel.Info, "AndroidLocationFinder", "Waiting for location fix updates...");
        // A new Timer is created for each request; the field is replaced, so the listeners cancel
        // only the latest timer.
        timer1 = new Timer();
        timer1.schedule(new GetLastLocation(), this.timeout);
        return true;
    }

    /**
     * Callback the caller implements; GotLocation receives the fix, or null if none was found.
     */
    public static abstract class LocationResult {
        public abstract void GotLocation(Location location);
    }

    // If GPS location provider detected a location change, end the timeout timer GetLastLocation and return the result
    LocationListener locationListenerGps = new LocationListener() {
        // The first live GPS fix wins. The timer is cancelled before reporting so the pending
        // timeout task is dropped, and then both listeners are removed.
        public void onLocationChanged(Location location) {
            logger.Log(LogSystem.Channel.Info, "AndroidLocationFinder", "Detected a location change on GPS listener.");

            timer1.cancel();
            locationResult.GotLocation(location);
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerNetwork);
        }

        public void onProviderDisabled(String provider){}
        public void onProviderEnabled(String provider){}
        public void onStatusChanged(String provider, int status, Bundle extras){}
    };

    // If NETWORK location provider detected a location change, end the timeout timer GetLastLocation and return the result
    LocationListener locationListenerNetwork = new LocationListener() {
        // Mirror of the GPS listener for the network provider.
        public void onLocationChanged(Location location) {
            logger.Log(LogSystem.Channel.Info, "AndroidLocationFinder", "Detected a location change on NETWORK listener.");

            timer1.cancel();
            locationResult.GotLocation(location);
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerGps);
        }

        public void onProviderDisabled(String provider){}

        public void onProviderEnabled(String provider){}

        public void onStatusChanged(String provider, int status, Bundle extras){}
    };
}
