/*
 * Receives a scheduled broadcast holding a parcelled Coupon and turns it into a notification. The
 * title names the coupon's restaurant when known, and tapping opens the coupon details screen. A
 * broadcast without the coupon extra does nothing.
 */
package com.syvavo.android.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.syvavo.android.R;
import com.syvavo.android.models.Coupon;
import com.syvavo.android.utils.Intents;

/**
 * Fired 15 minutes after a deal is bought (DealsViewFragment): shows a notification for the coupon
 * in the "copoun" extra that opens its details.
 */
public class PayNowReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The Coupon class is loaded by the app's class loader, which the extras need to unparcel
        // it. Without this, getParcelableExtra can fail with a class-not-found error.
        intent.setExtrasClassLoader(Coupon.class.getClassLoader());
        Coupon coupon = intent.getParcelableExtra("copoun");
        if (coupon == null) return;

        // Deal and restaurant can each be null; either one missing gives the generic title.
        String restaurant = coupon.getDeal() != null && coupon.getDeal().getRestaurant() != null
                ? coupon.getDeal().getRestaurant().getName() : null;
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from outside any
        // activity task.
        PendingIntent open = PendingIntent.getActivity(context, 0,
                Intents.CouponDetails(coupon).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(restaurant == null ? "Your coupon is waiting" : "Your coupon at " + restaurant)
                .setContentText("Tap to pay now and avail coupon " + coupon.getCoupon())
                .setContentIntent(open)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id comes from the coupon id's hash. A second broadcast for the same
        // coupon replaces its notification instead of adding one, and a coupon with no id uses 0.
        manager.notify(coupon.getId() == null ? 0 : coupon.getId().hashCode(), builder.build());
    }
}
