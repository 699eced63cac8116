/*
 * Models a payment transaction returned by the server and starts one through a single static
 * request. StartTransaction packs the payment inputs into a JSON body, formats rid into the start
 * URL and sends it with PUT under the caller's Auth-Key. On reply it parses the body as a JSON
 * object. Gson then maps its "transaction" member into the annotated fields and passes the result
 * to the listener. Network failures and rejected replies both end in listener.onError.
 */
package com.syvavo.android.models;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.rainingclouds.hatchttp.HatcHttpRequest;
import com.rainingclouds.hatchttp.HatcHttpRequestListener;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Urls;

public final class Transaction {
	@SerializedName("id")
	private String mId;
	
	@SerializedName("amount")
	private float mAmount;
	
	@SerializedName("payable")
	private float mPayableAmount;
	
	@SerializedName("discount_code")
	private String mDiscountCode;
	
	@SerializedName("invoice_id")
	private String mInvoiceId;

	public String getId()
	{
		return mId;
	}
	
	public float getPayableAmount()
	{
		return mPayableAmount;
	}

	public String getInvoiceId()
	{
		return mInvoiceId;
	}

	/**
	 * Every amount goes out as a JSON number. Null strings such as simplToken are added as JSON
	 * null, so the key is still present in the body.
	 */
	public static void StartTransaction(String rid,
			float payable, String voucherCode, String mode, String receiptPhoto, String authKey, float syvavoRupees, float cashback,
			String simplToken, final ModelListener<Transaction> listener) {
		JsonObject content = new JsonObject();
		content.addProperty("payable", payable);
		content.addProperty("voucher_code", voucherCode);
		content.addProperty("mode", mode);
		content.addProperty("receipt_photo", receiptPhoto);
		content.addProperty("syvavo_rupees", syvavoRupees);
		content.addProperty("cashback", cashback);
		content.addProperty("simpl_token", simplToken);

		HatcHttpRequest
		.PUT(String.format(Urls.START_TRANSACTION, rid))
		.addHeader("Content-Type", "application/json")
		.addHeader("Accept", "application/json")
		.addHeader("Auth-Key", authKey)
		.setContent(content.toString())
		.execute(new HatcHttpRequestListener() {
			
			@Override
			public void onException(Throwable t) {
				listener.onError(t);
			}
			
			@Override
			public void onComplete(int statusCode, String response) {
				JsonObject result = new JsonParser().parse(response).getAsJsonObject();
				// Success needs both a 200 status and a true "success" flag. Otherwise the
				// server's "message" text becomes the error, so even a rejected reply must be a
				// JSON object carrying that key.
				if(!((statusCode == 200) && result.get("success").getAsBoolean())) {
					listener.onError(new Throwable(result.get("message").getAsString()));
					return;
				}
				
				Gson gson = new Gson();
				listener.onSuccess(gson.fromJson(result.get("transaction"), Transaction.class));
			}
		});
	}
}
