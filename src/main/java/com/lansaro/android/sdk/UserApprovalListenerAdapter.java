/*
 * Forwards approval results to the request's first-version listener and keeps the shared session's
 * user approval in step with each outcome.
 */
package com.lansaro.android.sdk;

import com.lansaro.android.sdk.model.UserApproval;

import java.util.HashMap;
import java.util.Map;

final class UserApprovalListenerAdapter implements SimplUserApprovalListener {
  final SimplUserApprovalRequest request;

  UserApprovalListenerAdapter(SimplUserApprovalRequest request) {
    this.request = request;
  }

  @Override
  public final void onError(Throwable error) {
    request.mSimplUserApprovalListener.onError(error);
    // After the caller hears of the error, the session records not approved and not a first
    // transaction, and the error is reported with the user's string form.
    Simpl.getInstance().getSession().setUserApproval(new UserApproval(false, false));
    Map<String, String> extraInfo = new HashMap<>();
    extraInfo.put("user", request.mUser.toString());
    SimplAirbrakeNotifier.notify(error, extraInfo);
  }

  @Override
  public final void onSuccess(boolean isUserApproved, boolean isFirstTransaction) {
    // The session is updated before the caller's listener runs, so it already holds this result.
    Simpl.getInstance().getSession().setUserApproval(new UserApproval(isUserApproved, isFirstTransaction));
    request.mSimplUserApprovalListener.onSuccess(isUserApproved, isFirstTransaction);
  }
}
