/*
 * Performs one approval check over HTTPS and reports the result to a listener. run builds a TLS
 * context and installs a wrapped socket factory as the default. It then collects the user's email,
 * phone number, merchant id and extra parameters into a query string through
 * ApprovalApi.buildQueryString and issues a GET. A 200 reply is parsed for two flags passed to
 * onSuccess, and other replies are parsed for an error list passed to onError. Failures while
 * building the TLS context go to the SDK's global listener instead.
 */
package com.lansaro.android.sdk;

import android.util.Log;

import com.lansaro.android.sdk.utils.NoSSLv3SocketFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

final class ApprovalRequestTask implements Runnable {

    final ApprovalApi approvalApi;
    final SimplUser user;
    final String merchantId;
    final ArrayList<SimplParam> params;
    final SimplUserApprovalListener listener;

    ApprovalRequestTask(ApprovalApi approvalApi, SimplUser user,
            String merchantId, ArrayList<SimplParam> params, SimplUserApprovalListener listener) {
        this.approvalApi = approvalApi;
        this.user = user;
        this.merchantId = merchantId;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public final void run() {
        URL url;
        HttpURLConnection conn = null;
        SSLContext sslcontext;
        try {
            sslcontext = SSLContext.getInstance("TLS");
            // Null arguments make the context use the platform's default key managers, trust
            // managers and random source.
            sslcontext.init(null,
                    null,
                    null);
        } catch (NoSuchAlgorithmException | KeyManagementException securityException) {
            SimplAirbrakeNotifier.notify(securityException);
            Simpl.getInstance().getGlobalListener().onError(securityException);
            return;
        }
        // This static setter changes the default factory for every HttpsURLConnection opened
        // afterwards in the process, not just this request's.
        HttpsURLConnection.setDefaultSSLSocketFactory(new NoSSLv3SocketFactory(sslcontext.getSocketFactory()));
        try {
            HashMap<String, String> queryParams = new HashMap<>();
            if (user.getEmailAddress() != null) {
                queryParams.put("email", user.getEmailAddress());
            }

            // A null phone number is still put here, but buildQueryString drops it because it
            // skips null and empty values.
            if (Simpl.getInstance().isUsingHashedPhoneNumber()) {
                queryParams.put("hashed_phone_number", user.getPhoneNumber());
            } else {
                queryParams.put("phone_number", user.getPhoneNumber());
            }
            queryParams.put("merchant_id", merchantId);
            if (params != null) {
                Iterator<SimplParam> i = this.params.iterator();
                while (i.hasNext()) {
                    SimplParam param = i.next();
                    // These are put after the fixed keys, so a parameter named "email" or
                    // "merchant_id" replaces the value set above.
                    queryParams.put(param.getKey(), param.getValue());
                }
            }
            // The base URL is joined to the path with no separator, so it needs a trailing slash
            // for "simpl_buy/approved" to become its own path segment.
            url = new URL(Simpl.getInstance().getApprovalsApiBaseUrl() + "simpl_buy/approved?" + ApprovalApi.buildQueryString(queryParams));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Sdk-Version", "1.1.9");
            // Both timeouts are 30000 ms, i.e. 30 seconds; a timeout throws and ends in the catch
            // below.
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            // This call sends the request; network errors thrown here reach the catch block and go
            // to listener.onError.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(
                                conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                JSONObject jsonResponse = new JSONObject(response.toString());
                // A missing "data", "approved" or "first_transaction" key makes getJSONObject or
                // getBoolean throw, and the catch turns that into an onError call.
                listener.onSuccess(jsonResponse.getJSONObject("data").getBoolean("approved"),
                        jsonResponse.getJSONObject("data").getBoolean("first_transaction"));

            } else if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                // For 4xx and 5xx codes the body is on the error stream, and getInputStream would
                // throw.
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(
                                conn.getErrorStream()));
                StringBuilder response = new StringBuilder();
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                JSONObject jsonResponse = new JSONObject(response.toString());
                StringBuilder errorBuilder = new StringBuilder();
                JSONArray errorArray = jsonResponse.getJSONArray("errors");
                for (int i = 0; i < errorArray.length(); i++) {
                    errorBuilder.append(errorArray.getString(i)).append("\n");
                }
                Log.e("##SimplApi##", "Error while approving user => " + errorBuilder.toString());
                // The message is each entry of "errors" followed by a newline, then one more
                // newline and "error_message", so errors ["a","b"] with message "x" give
                // "a\nb\n\nx".
                listener.onError(new Throwable(errorBuilder.toString() + "\n" + jsonResponse.getString("error_message")));

            } else {
                // Any other code below 400 except 200, such as 201 or 3xx, is read from the normal
                // stream and treated as an error with the same body layout, but it is not logged.
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(
                                conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                JSONObject jsonResponse = new JSONObject(response.toString());
                StringBuilder errorBuilder = new StringBuilder();
                JSONArray errorArray = jsonResponse.getJSONArray("errors");
                for (int i = 0; i < errorArray.length(); i++) {
                    errorBuilder.append(errorArray.getString(i)).append("\n");
                }
                listener.onError(new Throwable(errorBuilder.toString() + "\n" + jsonResponse.getString("error_message")));
            }

        } catch (Exception exception) {
            // Any I/O, URL or JSON failure in the block above lands here; if the listener's own
            // onSuccess throws, onError is called as well.
            Log.e("##SimplApi##", "Failed while making request", exception);
            SimplAirbrakeNotifier.notify(exception);
            listener.onError(exception);
        } finally {
            // conn stays null when the failure comes before openConnection, for example while
            // building the URL.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
