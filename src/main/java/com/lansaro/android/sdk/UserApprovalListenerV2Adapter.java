package com.lansaro.android.sdk;

import com.lansaro.android.sdk.model.UserApproval;

import java.util.HashMap;
import java.util.Map;

final class UserApprovalListenerV2Adapter implements SimplUserApprovalListenerV2 {
  final SimplUserApprovalRequest request;

  UserApprovalListenerV2Adapter(SimplUserApprovalRequest request) {
    this.request = request;
  }

  /**
   * The caller's V2 listener hears first; then the session records a (false, false) approval and
   * the error is reported with the user.
   */
  @Override
  public final void onError(Throwable error) {
    request.mSimplUserApprovalListenerV2.onError(error);
    Simpl.getInstance().getSession().setUserApproval(new UserApproval(false, false));
    Map<String, String> param = new HashMap<>();
    param.put("user", request.mUser.toString());
    SimplAirbrakeNotifier.notify(error, param);
  }

  @Override
  public final void onSuccess(boolean isValid, String redirectUrl, boolean isValidA) {
    // Only the two flags go to the session; redirectUrl is passed to the listener as given.
    Simpl.getInstance().getSession().setUserApproval(new UserApproval(isValid, isValidA));
    request.mSimplUserApprovalListenerV2.onSuccess(isValid, redirectUrl, isValidA);
  }
}
