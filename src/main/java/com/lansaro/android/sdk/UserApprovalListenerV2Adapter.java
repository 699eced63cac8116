/*
 * Forwards approval results to the request's V2 listener and keeps the shared session's user
 * approval in step with each outcome.
 */
package com.lansaro.android.sdk;

import com.lansaro.android.sdk.model.UserApproval;

import java.util.HashMap;
import java.util.Map;

final class UserApprovalListenerV2Adapter implements SimplUserApprovalListenerV2 {
  final SimplUserApprovalRequest request;

  UserApprovalListenerV2Adapter(SimplUserApprovalRequest request) {
    this.request = request;
  }

  @Override
  public final void onError(Throwable error) {
    request.mSimplUserApprovalListenerV2.onError(error);
    // After the caller hears of the error, the session records not approved and not a first
    // transaction, and the error is reported with the user's string form.
    Simpl.getInstance().getSession().setUserApproval(new UserApproval(false, false));
    Map<String, String> extraInfo = new HashMap<>();
    extraInfo.put("user", request.mUser.toString());
    SimplAirbrakeNotifier.notify(error, extraInfo);
  }

  @Override
  public final void onSuccess(boolean isUserApproved, String redirectUrl, boolean isFirstTransaction) {
    // Only the two flags are stored in the session; redirectUrl is passed through to the listener
    // and not kept.
    Simpl.getInstance().getSession().setUserApproval(new UserApproval(isUserApproved, isFirstTransaction));
    request.mSimplUserApprovalListenerV2.onSuccess(isUserApproved, redirectUrl, isFirstTransaction);
  }
}
