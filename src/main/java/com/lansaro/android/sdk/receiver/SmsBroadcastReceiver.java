/*
 * SimplWebViewFragment registers it while the authorization page is open and passes the code it
 * finds to an OtpFillListener.
 */
package com.lansaro.android.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads incoming SMS and hands the first 4 to 8 digit number of a message to the listener.
 */
public final class SmsBroadcastReceiver extends BroadcastReceiver {
    /**
     * Word boundaries keep longer runs out: "OTP 4821 valid" gives 4821, while "123456789" gives
     * nothing, because no boundary falls after any eighth digit.
     */
    private static final Pattern OTP = Pattern.compile("\\b(\\d{4,8})\\b");

    public interface OtpReceivedListener {
        void onReceive(String otp);
    }

    private final OtpReceivedListener mListener;

    public SmsBroadcastReceiver(OtpReceivedListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            Matcher matcher = OTP.matcher(message.getMessageBody());
            // Stops at the first message with a match, so one broadcast reports at most one code.
            if (matcher.find()) {
                mListener.onReceive(matcher.group(1));
                return;
            }
        }
    }
}
