package com.syvavo.android.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.syvavo.android.models.User;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;

/**
 * Fired by the alarm SplashScreenActivity sets: reports the last known location of a logged-in
 * user, then sets the next alarm after the reply's "next_request_internal" minutes. Without a user,
 * a location or an interval, the alarm flag is cleared so the next start sets it again.
 */
public class LocationUpdateReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        Location location = Preferences.IsLoggedIn(appContext) ? getLastKnownLocation(appContext) : null;
        if (location == null) {
            Preferences.SaveAlarmSet(appContext, false);
            return;
        }
        final PendingResult result = goAsync();
        User.UpdateLocation(Preferences.GetAuthKey(appContext), location.getLatitude(), location.getLongitude(),
                new ModelListener<Long>() {
                    @Override
                    public void onSuccess(Long nextRequestInterval) {
                        if (nextRequestInterval != null && nextRequestInterval > 0) {
                            setAlarm(appContext, System.currentTimeMillis() + nextRequestInterval * 60 * 1000);
                        } else {
                            Preferences.SaveAlarmSet(appContext, false);
                        }
                        result.finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Preferences.SaveAlarmSet(appContext, false);
                        result.finish();
                    }
                });
    }

    /**
     * The newest fix among the enabled providers, or null (also without location permission).
     */
    private static Location getLastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    /**
     * Same request code and intent as SplashScreenActivity's alarm, so either can replace or
     * cancel the other.
     */
    private static void setAlarm(Context context, long at) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, LocationUpdateReciever.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, at, pendingIntent);
        Preferences.SaveAlarmSet(context, true);
    }
}
