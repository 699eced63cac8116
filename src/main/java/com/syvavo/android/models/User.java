/*
 * Holds a user's profile, which Gson fills from server JSON by the @SerializedName keys and
 * Android passes between components as a Parcelable. Each static method sends one HTTP request and
 * reports through a ModelListener. It builds a JSON body or query parameters, adds JSON headers
 * and, for calls made as a known user, the Auth-Key header. In onComplete it parses the reply and
 * treats anything but status 200 with a true "success" as an error carrying the server's
 * "message". The sign-up and login calls also point AppBoy.Get() at the returned user id and set
 * contact details on it. The Parcel constructor and writeToParcel share one fixed field order.
 */
package com.syvavo.android.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.rainingclouds.hatchttp.HatcHttpJSONListener;
import com.rainingclouds.hatchttp.HatcHttpRequest;
import com.rainingclouds.hatchttp.HatcHttpRequestListener;
import com.syvavo.android.utils.AppBoy;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Urls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class User implements Parcelable {
	/**
	 * Log tag for the debug lines that record request steps and raw server replies.
	 */
	private static final String TAG = "##User##";

	@SerializedName("id")
	private String mId;

	@SerializedName("name")
	private String mName;

	@SerializedName("email")
	private String mEmailAddress;

	@SerializedName("auth_key")
	private String mAuthKey;

	@SerializedName("mobile")
	private String mMobileNumber;

	@SerializedName("profile_pic")
	private String mProfilePicUrl;

	@SerializedName("is_fb")
	private boolean mIsFacebook;

	@SerializedName("fb_token")
	private String mFacebookToken;

	@SerializedName("m_valid2")
	private boolean mIsMobileNumberValid;

	/**
	 * Gson leaves these arrays null when the key is missing from the JSON. After a parcel round
	 * trip they come back as zero-length arrays instead, because writeToParcel writes null as
	 * empty.
	 */
	@SerializedName("fav_restaurants_ids")
	private String[] mFavRestaurantsIDs;

	@SerializedName("delivery_addresses")
	private DeliveryAddress[] mDeliveryAddress;
	
	@SerializedName("syvavo_rupees")
	private float mSyvavoRupees;
	
	@SerializedName("referral_code")
	private String mReferralCode;
	
	public String getReferralCode()
	{
		return mReferralCode;
	}
	
	/**
	 * Example: a stored 3.14159 formats as "3.14" and is parsed back to 3.14f, so callers never
	 * see more than two decimals.
	 */
	public float getSyvavoRupees()
	{
		// Rounds to two decimals; a fixed locale keeps the text parseable
		return Float.valueOf(String.format(Locale.US, "%.2f", mSyvavoRupees));
	}
	
	public boolean isMobileNumberValid() {
		return mIsMobileNumberValid;
	}

	public String getMobileNumber() {
		return mMobileNumber;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getEmailAddress() {
		return mEmailAddress;
	}

	public String getAuthKey() {
		return mAuthKey;
	}

	public String getProfilePicUrl() {
		return mProfilePicUrl;
	}

	public boolean isFacebook() {
		return mIsFacebook;
	}

	public String getFacebookToken() {
		return mFacebookToken;
	}

	public String[] getFavRestaurantsIDs() {
		return mFavRestaurantsIDs;
	}

	public DeliveryAddress[] getDeliveryAddress() {
		return mDeliveryAddress;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. A new field has to be added at
	 * the same position in both, or every later read is shifted. Booleans travel as one byte,
	 * where any nonzero value means true.
	 */
	protected User(Parcel in) {
		mId = in.readString();
		mName = in.readString();
		mEmailAddress = in.readString();
		mAuthKey = in.readString();
		mMobileNumber = in.readString();
		mProfilePicUrl = in.readString();
		mIsFacebook = in.readByte() != 0x00;
		mFacebookToken = in.readString();
		mIsMobileNumberValid = in.readByte() != 0x00;
		// The writer puts an explicit length before each array. It is read here to size the array
		// that readStringArray and readTypedArray then fill in place, so the two counts must
		// agree.
		int len = in.readInt();
		mFavRestaurantsIDs = new String[len];
		in.readStringArray(mFavRestaurantsIDs);
		len = in.readInt();
		mDeliveryAddress = new DeliveryAddress[len];
		// The elements are rebuilt through DeliveryAddress.CREATOR, so DeliveryAddress has to be
		// Parcelable with a matching writer.
		in.readTypedArray(mDeliveryAddress, DeliveryAddress.CREATOR);
		mSyvavoRupees = in.readFloat();
		mReferralCode = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeString(mEmailAddress);
		dest.writeString(mAuthKey);
		dest.writeString(mMobileNumber);
		dest.writeString(mProfilePicUrl);
		dest.writeByte((byte) (mIsFacebook ? 0x01 : 0x00));
		dest.writeString(mFacebookToken);
		dest.writeByte((byte) (mIsMobileNumberValid ? 0x01 : 0x00));
		// A null array is written as length 0 followed by an empty array. This keeps the stream in
		// the shape the constructor expects.
		dest.writeInt(mFavRestaurantsIDs == null ? 0 : mFavRestaurantsIDs.length);
		dest.writeStringArray(mFavRestaurantsIDs == null ? new String[0] : mFavRestaurantsIDs);
		dest.writeInt(mDeliveryAddress == null ? 0 : mDeliveryAddress.length);
		dest.writeTypedArray(mDeliveryAddress == null ? new DeliveryAddress[0] : mDeliveryAddress, 0);
		dest.writeFloat(mSyvavoRupees);
		dest.writeString(mReferralCode);
	}

	/**
	 * Android finds this static field by name when it rebuilds a User from a Parcel, for example
	 * from an Intent extra.
	 */
	@SuppressWarnings("unused")
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	@Override
	public String toString() {
		return "User{" +
				"mId='" + mId + '\'' +
				", mName='" + mName + '\'' +
				", mEmailAddress='" + mEmailAddress + '\'' +
				", mAuthKey='" + mAuthKey + '\'' +
				", mMobileNumber='" + mMobileNumber + '\'' +
				", mProfilePicUrl='" + mProfilePicUrl + '\'' +
				", mIsFacebook=" + mIsFacebook +
				", mFacebookToken='" + mFacebookToken + '\'' +
				", mIsMobileNumberValid=" + mIsMobileNumberValid +
				", mFavRestaurantsIDs=" + Arrays.toString(mFavRestaurantsIDs) +
				", mDeliveryAddress=" + Arrays.toString(mDeliveryAddress) +
				'}';
	}

	/**
	 * Unlike most calls here, the status is checked before parsing, so a non-200 reply passes its
	 * raw body as the error text. On success the "user" object becomes a User, and AppBoy.Get()
	 * gets its id, phone and email before onSuccess.
	 */
	public static void SignUp(String name, String emailId, String mobileNumber,
			String password, boolean sendOTP, final String referralCode,
			final ModelListener<User> listener) {
		JsonObject content = new JsonObject();
		content.addProperty("name", name);
		content.addProperty("email", emailId);
		content.addProperty("mobile", mobileNumber);
		content.addProperty("password", password);
		content.addProperty("send_otp", sendOTP);
		content.addProperty("signup_referral_code", referralCode);

		Log.d(TAG, "Sending sign up request");
		HatcHttpRequest.POST(Urls.SIGN_UP_URL)
				.addHeader("Content-Type", "application/json")
				.addHeader("Accept", "application/json")
				.setContent(content.toString())
				.execute(new HatcHttpRequestListener() {
					@Override
					public void onComplete(int statusCode, String response) {
						// A malformed reply, a missing key or a failure inside the success path
						// throws into the catch. The catch forwards it through onException to
						// listener.onError.
						try {
							if (statusCode != 200) {
								listener.onError(new Throwable(response));
								return;
							}
							Log.d(TAG, response);
							JsonObject jsonResponse = new JsonParser().parse(
									response).getAsJsonObject();
							if (!(jsonResponse.get("success").getAsBoolean())) {
								listener.onError(new Throwable(jsonResponse.get(
										"message").getAsString()));
								return;
							}
							Gson gson = new Gson();
							User signedInUser = gson.fromJson(
									jsonResponse.get("user").toString(), User.class);
							// changeUser runs before getCurrentUser, so the phone and email below
							// are set on the profile for the new id.
							AppBoy.Get().changeUser(signedInUser.getId());
							AppBoy.Get().getCurrentUser().setPhoneNumber(signedInUser.getMobileNumber());
							AppBoy.Get().getCurrentUser().setEmail(signedInUser.getEmailAddress());
							listener.onSuccess(signedInUser);
						} catch (Exception ex) {
							onException(ex);
						}
					}

					@Override
					public void onException(Throwable throwable) {
						listener.onError(throwable);
					}
				});

	}

	/**
	 * Success yields the server's "message" string rather than a model, for the caller to show. A
	 * non-200 status passes the raw body through as the error.
	 */
	public static void ForgotPassword(String emailId,
			final ModelListener<String> listener) {
		JsonObject content = new JsonObject();
		content.addProperty("email", emailId);

		Log.d(TAG, "Sending " + content.toString());
		HatcHttpRequest.POST(Urls.FORGOT_PASSWORD_URL)
				.addHeader("Content-Type", "application/json")
				.addHeader("Accept", "application/json")
				.setContent(content.toString())
				.execute(new HatcHttpRequestListener() {
					@Override
					public void onException(Throwable t) {
						listener.onError(t);
					}

					@Override
					public void onComplete(int statusCode, String response) {
						try {
							Log.d(TAG, response);
							if (statusCode != 200) {
								listener.onError(new Throwable(response));
								return;
							}
							JsonObject jsonResponse = new JsonParser().parse(
									response).getAsJsonObject();
							if (!(jsonResponse.get("success").getAsBoolean())) {
								listener.onError(new Throwable(jsonResponse.get(
										"message").getAsString()));
								return;
							}
							listener.onSuccess(jsonResponse.get("message").getAsString());
						} catch (Exception ex) {
							onException(ex);
						}
					}
				});
	}
	
	/**
	 * Identifies the user by the Auth-Key header instead of an email. The body is parsed before
	 * the status is checked, so an error reply that is not JSON ends in the catch and reaches
	 * onError as a parse exception.
	 */
	public static void ResetPassword(String authKey, String newPassword,
			final ModelListener<String> listener) {
		JsonObject content = new JsonObject();
		content.addProperty("password", newPassword);

		Log.d(TAG, "Sending reset password request");
		
		HatcHttpRequest.PUT(Urls.RESET_PASSWORD_URL)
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
				try {
					Log.d(TAG, response);
					JsonObject jsonResponse = new JsonParser().parse(
							response).getAsJsonObject();
					if ((statusCode != 200 )|| 
							(jsonResponse.get("success").getAsBoolean()) == false) {
						listener.onError(new Throwable(jsonResponse.get(
								"message").getAsString()));
						return;
					}
					listener.onSuccess(jsonResponse.get("message").getAsString());
				} catch (Exception ex) {
					onException(ex);
				}
			}
		});
	}

	/**
	 * Sends the Facebook profile with is_fb set to true. Success follows the same path as Login:
	 * only the phone number is pushed to AppBoy.Get(), not the email.
	 */
	public static void SignUpWithFacebook(String name, String emailId,
			String profileUrl, String facebookToken, int age, String gender,
			String dateOfBirth, final ModelListener<User> listener) {
		JsonObject content = new JsonObject();
		content.addProperty("name", name);
		content.addProperty("email", emailId);
		content.addProperty("profile_pic", profileUrl);
		content.addProperty("is_fb", true);
		content.addProperty("fb_token", facebookToken);
		content.addProperty("age", age);
		content.addProperty("gender", gender);
		content.addProperty("birthday", dateOfBirth);

		Log.d(TAG, "Sending facebook sign up request");
		HatcHttpRequest.POST(Urls.FB_SIGN_UP_URL)
				.addHeader("Content-Type", "application/json")
				.addHeader("Accept", "application/json")
				.setContent(content.toString())
				.execute(new HatcHttpRequestListener() {
					@Override
					public void onComplete(int statusCode, String response) {
						try {
							Log.d(TAG, response);
							JsonObject jsonResponse = new JsonParser().parse(
									response).getAsJsonObject();
							if (!((statusCode == 200) && jsonResponse.get("success")
									.getAsBoolean())) {
								listener.onError(new Throwable(jsonResponse.get(
										"message").getAsString()));
								return;
							}
							Gson gson = new Gson();
							User signedInUser = gson.fromJson(
									jsonResponse.get("user").toString(), User.class);
							AppBoy.Get().changeUser(signedInUser.getId());
							AppBoy.Get().getCurrentUser().setPhoneNumber(signedInUser.getMobileNumber());
							listener.onSuccess(signedInUser);
						} catch (Exception ex) {
							onException(ex);
						}
					}

					@Override
					public void onException(Throwable throwable) {
						listener.onError(throwable);
					}
				});
	}

	/**
	 * Same flow as SignUpWithFacebook, with the flag is_gplus and no token or birthday. The whole
	 * request body, including the email, is written to the debug log.
	 */
	public static void SignUpWithGplus(String name, String emailId,
			String profileUrl, String gender, int age,
			final ModelListener<User> listener) {
		JsonObject content = new JsonObject();
		content.addProperty("name", name);
		content.addProperty("email", emailId);
		content.addProperty("profile_pic", profileUrl);
		content.addProperty("is_gplus", true);
		content.addProperty("age", age);
		content.addProperty("gender", gender);

		Log.d(TAG, "Sending " + content.toString());
		HatcHttpRequest.POST(Urls.GPLUS_SIGN_UP_URL)
				.addHeader("Content-Type", "application/json")
				.addHeader("Accept", "application/json")
				.setContent(content.toString())
				.execute(new HatcHttpRequestListener() {
					@Override
					public void onComplete(int statusCode, String response) {
						try {
							Log.d(TAG, response);
							JsonObject jsonResponse = new JsonParser().parse(
									response).getAsJsonObject();
							if (!(statusCode == 200 && jsonResponse.get("success")
									.getAsBoolean())) {
								listener.onError(new Throwable(jsonResponse.get(
										"message").getAsString()));
								return;
							}
							Gson gson = new Gson();
							User signedInUser = gson.fromJson(
									jsonResponse.get("user").toString(), User.class);
							AppBoy.Get().changeUser(signedInUser.getId());
							AppBoy.Get().getCurrentUser().setPhoneNumber(signedInUser.getMobileNumber());
							listener.onSuccess(signedInUser);
						} catch (Exception ex) {
							onException(ex);
						}
					}

					@Override
					public void onException(Throwable throwable) {
						listener.onError(throwable);
					}
				});
	}

	/**
	 * Uses PUT on the profile-update URL with the new number and an optional referral code. On
	 * success it sets the number passed in here, not one read from the reply, on the current
	 * AppBoy user. It then reports null, because the reply carries no payload.
	 */
	public static void AddMobileNumber(String authKey, final String mobileNumber,
			final String referralCode, final ModelListener<Void> listener) {
		JsonObject content = new JsonObject();
		content.addProperty("mobile_no", mobileNumber);
		content.addProperty("signup_referral_code", referralCode);

		HatcHttpRequest
		.PUT(Urls.UPDATE_USER_PROFILE_URL)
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
				try {
					Log.d(TAG, response);
					JsonObject jsonResponse = new JsonParser()
																	.parse(response)
																	.getAsJsonObject();
					if (!((statusCode == 200) && jsonResponse.get("success").getAsBoolean())) {
						listener.onError(new Throwable(jsonResponse.get("message")
																.getAsString()));
						return;
					}
				
					AppBoy.Get().getCurrentUser().setPhoneNumber(mobileNumber);
					listener.onSuccess(null);
				} catch (Exception ex) {
					onException(ex);
				}
			}
		});
	}

	/**
	 * The single "email" key carries whatever the user typed, mobile number or email address, so
	 * the server decides which it matches.
	 */
	public static void Login(String mobileOrEmailId, String password,
			final ModelListener<User> listener) {
		JsonObject content = new JsonObject();
		content.addProperty("email", mobileOrEmailId);
		content.addProperty("password", password);

		Log.d(TAG, "Sending login request");
		HatcHttpRequest.POST(Urls.LOGIN_URL)
				.addHeader("Content-Type", "application/json")
				.addHeader("Accept", "application/json")
				.setContent(content.toString())
				.execute(new HatcHttpRequestListener() {
					@Override
					public void onComplete(int statusCode, String response) {
						try {
							JsonObject jsonResponse = new JsonParser().parse(
									response).getAsJsonObject();
							if (!((statusCode == 200) && jsonResponse.get("success")
									.getAsBoolean())) {
								listener.onError(new Throwable(jsonResponse.get(
										"message").getAsString()));
								return;
							}
							Gson gson = new Gson();
							User signedInUser = gson.fromJson(
									jsonResponse.get("user").toString(), User.class);
							// The server's user id becomes the current AppBoy user before the
							// phone number is copied onto it.
							AppBoy.Get().changeUser(signedInUser.getId());
							AppBoy.Get().getCurrentUser().setPhoneNumber(signedInUser.getMobileNumber());
							listener.onSuccess(signedInUser);
						} catch (Exception ex) {
							onException(ex);
						}
					}

					@Override
					public void onException(Throwable throwable) {
						listener.onError(throwable);
					}
				});
	}

	/**
	 * The otp and number go in the query string by plain concatenation, with no body. A wrong code
	 * comes back through onError, not as false, so onSuccess only ever receives true.
	 */
	public static void VerifyOtp(String authKey, String otp,
			String mobileNumberToVerify, final ModelListener<Boolean> listener) {

		HatcHttpRequest
		.POST(Urls.VERIFY_OTP_URL + "?otp=" + otp + "&mobile_no=" + mobileNumberToVerify)
		.addHeader("Content-type", "application/json")
		.addHeader("Accept", "application/json")
		.addHeader("Auth-Key", authKey)
		.execute(new HatcHttpRequestListener() {

			@Override
			public void onComplete(int statusCode, String response) {
				try {
					JsonObject jsonResponse = new JsonParser().parse(response).getAsJsonObject();
					if(!((statusCode == 200) && jsonResponse.get("success").getAsBoolean())) {
						listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
						return;
					}
					listener.onSuccess(true);
				} catch (Exception ex) {
					onException(ex);
				}
			}

			@Override
			public void onException(Throwable throwable) {
				listener.onError(throwable);
			}
		});
	}

	/**
	 * Asks for one page of favourites, with page sent as a decimal string such as "2".
	 */
	public static void GetFavoriteRestaurant(String authKey, int page,
			final ModelListener<List<Restaurant>> listener) {

		HatcHttpRequest
				.GET(Urls.GET_FAVORITE_RESTAURANTS_URL)
				.addParam("page", page + "")
				.addHeader("Content-Type", "application/json")
				.addHeader("Accept", "application/json")
				.addHeader("Auth-Key", authKey)
				.execute(new HatcHttpRequestListener() {

					@Override
					public void onComplete(int statusCode, String response) {
						try {

							JsonObject jsonResponse = new JsonParser().parse(
									response).getAsJsonObject();
							if (!((statusCode == 200)
									&& jsonResponse.get("success")
											.getAsBoolean())) {
								listener.onError(new Throwable(jsonResponse.get(
										"message").getAsString()));
								return;
							}
							// A JSON null list yields an empty list. If the key is absent, get
							// returns null and isJsonNull throws, which ends in the generic error
							// below.
							if (jsonResponse.get("fav_restaurants").isJsonNull()) {
								listener.onSuccess(new ArrayList<Restaurant>());
							} else {
								Gson gson = new Gson();
								List<Restaurant> restaurants = new ArrayList<Restaurant>();
								// Each array element is mapped to a Restaurant separately and
								// appended in server order.
								for (JsonElement restaurant : jsonResponse
										.get("fav_restaurants").getAsJsonArray()) {
									restaurants.add(gson.fromJson(restaurant,
											Restaurant.class));
								}
								listener.onSuccess(restaurants);
							}
						} catch (Exception ex) {
							// Every exception here, whether from parsing or from the listener, is
							// replaced by one fixed message, and the original cause is not passed
							// on.
							listener.onError(new Throwable(
									"Error getting restaurants"));
						}
					}

					@Override
					public void onException(Throwable throwable) {
						listener.onError(throwable);
					}
				});
	}

	/**
	 * Reloads the full profile for the auth key. Unlike the login paths, it leaves AppBoy.Get()
	 * unchanged.
	 */
	public static void Get(String authKey, final ModelListener<User> listener) {
		HatcHttpRequest.GET(Urls.GET_USER_URL)
				.addHeader("Content-Type", "application/json")
				.addHeader("Accept", "application/json")
				.addHeader("Auth-Key", authKey)
				.execute(new HatcHttpRequestListener() {
					@Override
					public void onComplete(int statusCode, String response) {
						try {
							JsonObject jsonResponse = new JsonParser().parse(
									response).getAsJsonObject();
							if (!((statusCode == 200) && jsonResponse.get("success")
									.getAsBoolean())) {
								listener.onError(new Throwable(jsonResponse.get(
										"message").getAsString()));
								return;
							}
							Gson gson = new Gson();
							listener.onSuccess(gson.fromJson(jsonResponse.get("user").toString(), User.class));
						} catch (Exception ex) {
							onException(ex);
						}
					}

					@Override
					public void onException(Throwable throwable) {
						listener.onError(throwable);
					}
				});
	}

	/**
	 * The caller supplies the JSON body as a ready-made string, so its keys must already match the
	 * server's names. send_otp travels as the query text "true" or "false".
	 */
	public static void UpdateUserProperties(String authKey, String content,
			boolean sendOtp, final ModelListener<Void> listener) {
		HatcHttpRequest
				.PUT(Urls.UPDATE_USER_PROFILE_URL)
				.addHeader("Content-Type", "application/json")
				.addHeader("Accept", "application/json")
				.addHeader("Auth-Key", authKey)
				.addParam("send_otp", sendOtp + "")
				.setContent(content)
				.execute(new HatcHttpRequestListener() {

					@Override
					public void onComplete(int statusCode, String response) {
						try {
							JsonObject jsonResponse = new JsonParser().parse(
									response).getAsJsonObject();
							if (!(statusCode == 200 && jsonResponse.get("success")
									.getAsBoolean())) {
								listener.onError(new Throwable(jsonResponse.get(
										"message").getAsString()));
								return;
							}
							listener.onSuccess(null);
						} catch (Exception ex) {
							onException(ex);
						}
					}

					@Override
					public void onException(Throwable throwable) {
						listener.onError(throwable);
					}
				});
	}

	/**
	 * Formats the device token into the URL and sends it with GET. Both callbacks are empty, so
	 * the caller learns nothing of success or failure.
	 */
	public static void UpdateDeviceId(String deviceToken, String authKey) {
		HatcHttpRequest
				.GET(String.format(Urls.UPDATE_DEVICE_ID, deviceToken))
				.addHeader("Content-Type", "application/json")
				.addHeader("Accept", "application/json")
				.addHeader("Auth-Key", authKey)
				.execute(new HatcHttpJSONListener() {
					@Override
					public void onException(Throwable throwable) {
					}

					@Override
					public void onComplete(int statusCode, JSONObject json) {
					}
				});
	}

	/**
	 * versionCode is formatted into the URL. On success Gson maps the whole reply object, not a
	 * nested member, into AppUpdate, so its fields sit at the top level beside "success".
	 */
	public static void CheckForUpdate(int versionCode, String authKey,
			final ModelListener<AppUpdate> listener) {

		HatcHttpRequest
				.GET(String.format(Urls.CHECK_APP_UPDATE_URL, versionCode))
				.addHeader("Content-Type", "application/json")
				.addHeader("Accept", "application/json")
				.addHeader("Auth-Key", authKey)
				.execute(new HatcHttpRequestListener() {

					@Override
					public void onComplete(int statusCode, String response) {
						try {
							JsonObject jsonResponse = new JsonParser()
									.parse(response).getAsJsonObject();
							if (!((statusCode == 200) && jsonResponse.get("success")
									.getAsBoolean())) {
								listener.onError(new Throwable(jsonResponse.get(
										"message").getAsString()));
								return;
							}
							Gson gson = new Gson();
							listener.onSuccess(gson.fromJson(jsonResponse,
									AppUpdate.class));
						} catch (Exception ex) {
							onException(ex);
						}
					}

					@Override
					public void onException(Throwable throwable) {
						listener.onError(throwable);
					}
				});
	}

	/**
	 * Asks the server to issue a new OTP for the authenticated user. Success carries null, because
	 * only the outcome matters.
	 */
	public static void GetOTP(String authKey, final ModelListener<Void> listener) {
		HatcHttpRequest
				.GET(Urls.GET_OTP)
				.addHeader("Content-Type", "application/json")
				.addHeader("Accept", "application/json")
				.addHeader("Auth-Key", authKey)
				.execute(new HatcHttpRequestListener() {
					@Override
					public void onComplete(int statusCode, String response) {
						try {
							JsonObject jsonResponse = new JsonParser().parse(
									response).getAsJsonObject();
							if (!((statusCode == 200) && jsonResponse.get("success")
									.getAsBoolean())) {
								listener.onError(new Throwable(jsonResponse.get(
										"message").getAsString()));
								return;
							}
						
							listener.onSuccess(null);
						} catch (Exception ex) {
							onException(ex);
						}
					}

					@Override
					public void onException(Throwable throwable) {
						listener.onError(throwable);
					}
				});
	}

	/**
	 * Latitude and longitude go as query parameters built by string concatenation of the doubles,
	 * for example 12.97 becomes "12.97". The result is the interval the server sends back.
	 */
	public static void UpdateLocation(String authKey, double latitude,
			double longitude, final ModelListener<Long> listener) {

		HatcHttpRequest
				.PUT(Urls.UPDATE_USER_LOCATION)
				.addHeader("Content-Type", "application/json")
				.addHeader("Accept", "application/json")
				.addHeader("Auth-Key", authKey)
				.addParam("lat", latitude + "")
				.addParam("lng", longitude + "")
				.execute(new HatcHttpRequestListener() {

					@Override
					public void onComplete(int statusCode, String response) {
						try {
							JsonObject jsonResponse = new JsonParser()
									.parse(response).getAsJsonObject();
							if (!((statusCode == 200) && jsonResponse.get("success")
									.getAsBoolean())) {
								listener.onError(new Throwable(jsonResponse.get(
										"message").getAsString()));
								return;
							}

							// Defaults to 0 when the reply omits the interval key, so the caller
							// receives 0 instead of an error.
							long nextRequestInterval = 0;
							if (jsonResponse.has("next_request_internal"))
								nextRequestInterval = jsonResponse.get(
										"next_request_internal").getAsLong();
							listener.onSuccess(nextRequestInterval);
						} catch (Exception ex) {
							onException(ex);
						}
					}

					@Override
					public void onException(Throwable throwable) {
						listener.onError(throwable);
					}
				});
	}
}
