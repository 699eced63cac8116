package com.lansaro.android.sdk;

import com.lansaro.android.sdk.model.UserApproval;

import java.util.HashMap;
import java.util.Map;

/**
 * By implementing to SimplUserApprovalListener we do not directly pass onSuccess and onError to
 * the listener, we instead perform some actions and then call the listener.
 */
final class UserApprovalForwarder implements SimplUserApprovalListener {

    /**
     * Callbacks are wrapped so results can be recorded or reported before the caller's listener
     * sees them.
     */
    final Simpl simpl;
    final SimplUserApprovalListener userApprovalListener;
    final SimplUser simplUser;

    UserApprovalForwarder(Simpl simpl, SimplUserApprovalListener userApprovalListener,
            SimplUser simplUser) {
        this.simpl = simpl;
        this.userApprovalListener = userApprovalListener;
        this.simplUser = simplUser;
    }

    @Override
    public final void onError(Throwable throwable) {
        // The caller's listener hears the error before it is reported, so a throw from its onError
        // skips the report.
        userApprovalListener.onError(throwable);
        Map<String, String> extraInfo = new HashMap<>();
        extraInfo.put("user", simplUser.toString());
        SimplAirbrakeNotifier.notify(throwable, extraInfo);

    }

    /**
     * The approval is stored in the session before the listener runs, so the listener can already
     * read it from the session.
     */
    @Override
    public final void onSuccess(boolean isUserApproved, boolean isFirstTransaction) {
        //Save the user approval in the session
        simpl.mSimplSession.setUserApproval(new UserApproval(isUserApproved, isFirstTransaction));
        // Notify the listener
        userApprovalListener.onSuccess(isUserApproved, isFirstTransaction);
    }
}
