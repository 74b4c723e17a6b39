/*
 * Switches GPS listening on and off for the main screen and keeps the latest NMEA position and
 * satellite sentences in static fields that other code reads. toggle is the only entry point. The
 * first call, once location permission is granted, registers one GpsTracker instance for both
 * location updates and NMEA messages. The next call unregisters it. The static listener doubles as
 * the on/off flag, which is why the tests reset these statics after each run. Location fixes are
 * ignored; only the split GGA and GSV sentences are kept.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.Arrays;

/**
 * Turns GPS on and off for the main screen. While it is on, fixFields holds the comma fields of the
 * last GGA sentence and satelliteFields those of the last GSV sentence.
 */
public class GpsTracker implements LocationListener, OnNmeaMessageListener {

    static GpsTracker listener;               // null, пока GPS выключен
    static LocationManager locationManager;   // null, пока GPS выключен
    static String[] fixFields = emptyFields();
    static String[] satelliteFields = emptyFields();

    /**
     * Fifteen empty strings, so code that indexes into the fields before the first sentence
     * arrives gets empty text instead of null.
     */
    static String[] emptyFields() {
        String[] fields = new String[15];
        Arrays.fill(fields, "");
        return fields;
    }

    public static void toggle(Context context) {
        if (listener == null) {
            // The result comes back to Main_Activity.onRequestPermissionsResult, which toggles
            // again.
            if (ContextCompat.checkSelfPermission(context, permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // The cast needs context to be an Activity whenever permission is missing. Nothing
                // is registered here, so listener stays null and the toggle that follows the
                // permission answer starts over.
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{permission.ACCESS_FINE_LOCATION},
                        Main_Activity.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                return;
            }
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            listener = new GpsTracker();
            // Updates every 1000 ms with no minimum distance keep the GPS provider producing
            // fixes, so NMEA sentences keep arriving; onLocationChanged drops the fixes
            // themselves.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener);
            locationManager.addNmeaListener(listener);
        } else {
            // Both registrations are removed before the statics are cleared, because removal needs
            // the same manager and the same listener instance.
            locationManager.removeUpdates(listener);
            locationManager.removeNmeaListener(listener);
            listener = null;
            locationManager = null;
        }
    }

    @Override
    public void onNmeaMessage(String message, long timestamp) {
        // "$GPGGA,...", "$GNGSV,...": the talker id is skipped, the sentence type follows it.
        if (message.length() > 6) {
            String type = message.substring(3, 6);
            if (type.equals("GGA")) {
                // Splitting with limit -1 keeps empty fields, so positions stay fixed:
                // "$GPGGA,1,,,," gives six entries, the last four empty. Each new sentence
                // replaces the whole array.
                fixFields = message.split(",", -1);
            } else if (type.equals("GSV")) {
                satelliteFields = message.split(",", -1);
            }
        }
    }

    /**
     * Fixes are not used; the fields above come only from onNmeaMessage.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
