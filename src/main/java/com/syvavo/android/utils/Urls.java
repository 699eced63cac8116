/*
 * Builds the server endpoints as string constants, each joining a base address, a versioned prefix
 * and a resource path. The base comes from a system property with a fixed fallback, and each
 * version helper adds its own "/api/vN" segment. Every constant is computed once, when the class
 * is first loaded, so the property must be set before any constant is read, and later changes to
 * it are not seen. Entries containing %s are templates whose placeholders are filled in order, and
 * a few end in "/" so an id can be appended.
 */
package com.syvavo.android.utils;

public final class Urls {

    /** The server's address: the "syvavo.api.base" setting, else the production host. */
    private static String getBaseUrl(){
        return System.getProperty("syvavo.api.base", "https://api.dining.example");
    }

    private static String getApiV2Url(){
		return getBaseUrl() + "/api/v2";
	}

	private static String getApiV1Url(){
		return getBaseUrl() + "/api/v1";
	}

	private static String getApiV4Url(){
		return getBaseUrl() + "/api/v4";
	}

	private static String getApiV5Url(){
		return getBaseUrl() + "/api/v5";
	}

	private static String getApiV6Url(){
		return getBaseUrl() + "/api/v6";
	}
	
	public static final String LOGIN_URL = getApiV1Url() + "/user/login";
	public static final String SIGN_UP_URL = getApiV6Url() + "/user";
	public static final String FB_SIGN_UP_URL = getApiV1Url() + "/user/facebook";
	public static final String UPDATE_PHONE_NUMBER = getApiV1Url() + "/user/mobile";
	public static final String GPLUS_SIGN_UP_URL = getApiV1Url() + "/user/gplus";
	public static final String VERIFY_OTP_URL = getApiV6Url() + "/user/mobile/validate";
	public static final String RESEND_OTP_URL = getApiV5Url() + "/user/resend/otp";
	/**
	 * This template already carries a query string, so the inserted device id becomes the value of
	 * device_id; nothing here URL-encodes it.
	 */
	public static final String UPDATE_DEVICE_ID = getApiV4Url() + "/update_device_id?device_id=%s";
	public static final String GET_FAVORITE_RESTAURANTS_URL = getApiV1Url() + "/user/favorite_restaurants";
	public static final String GET_DEALS_URL = getApiV6Url() + "/deals";
	public static final String GET_DEALS_WITHOUT_LOGIN_URL = getApiV1Url() + "/get_deals";
	public static final String GET_RESTAURANT_DETAILS_URL = getApiV2Url() + "/restaurant/%s";
	public static final String GET_RESTAURANT_DEALS_URL = getApiV5Url() + "/resturant/%s/deals";
	/**
	 * Ends in a slash and has no placeholder, so the deal id is appended rather than formatted in;
	 * GET_INVOICE_URL works the same way.
	 */
	public static final String GET_DEAL_BY_ID_URL = getApiV1Url() + "/deal/";
	public static final String BUY_DEAL_URL = getApiV5Url() + "/deal/%s/buy";
	public static final String BOOK_DEAL_URL = getApiV2Url() + "/deal/%s/book";
	public static final String USER_ARRIVED_URL = getApiV2Url() + "/booking/%s/arrive";
	public static final String AVAIL_COUPON_URL = getApiV6Url() + "/coupon/%s/avail";
	public static final String GET_USER_URL = getApiV1Url() + "/user";
	public static final String GET_RESTAURANTS_IN_URL = getApiV1Url() + "/restaurants";
	public static final String MARK_RESTAURANT_FAVORITE_API_URL = getApiV1Url() + "/restaurant/%s/favorite";
	public static final String UPDATE_PARSE_ID_URL = getApiV2Url() + "/user/parse";
	public static final String GET_INVOICE_URL = getApiV6Url() + "/invoice/";
	public static final String SEND_INVOICE_FEEDBACK_URL = getApiV1Url() + "/invoice/%s/feedback";
	public static final String GET_COUPONS_URL = getApiV5Url() + "/coupons";
	public static final String GET_ACTIVE_COUPONS_URL = getApiV6Url() + "/coupons/active";
	public static final String GET_CONSUMED_COUPONS_URL = getApiV6Url() + "/coupons/consumed";
	public static final String CANCEL_COUPON_URL = getApiV2Url() + "/coupon/%s/cancel";
	public static final String FORGOT_PASSWORD_URL = getApiV1Url() + "/user/forgot_password";
	public static final String RESET_PASSWORD_URL = getApiV1Url() + "/user/password";
	public static final String GET_POPULAR_LOCATIONS_URL = getApiV1Url() + "/locations/popular";
	public static final String SEARCH_LOCATIONS_URL = getApiV1Url() + "/locations/search";
	public static final String SEARCH_RESTAURANTS = getApiV6Url() + "/restaurant/search";
	public static final String UPDATE_USER_PROPERTIES_URL = getApiV1Url() + "/user/properties";
	public static final String UPDATE_USER_PROFILE_URL = getApiV6Url() + "/user/update_profile";
	public static final String UPDATE_PAYABLE_AMOUNT = getApiV5Url() + "/invoice/%s";
	public static final String GET_OTP = getApiV6Url() + "/user/send_otp";
	public static final String GET_REVIEW = getApiV6Url() + "/restaurant/%s/review";
	public static final String COUPON_FEEDBACK =  getApiV6Url() + "/coupon/%s/feedback";
	public static final String UPDATE_USER_LOCATION = getApiV6Url() + "/update_user_location";
	/**
	 * This field is not final, so other code can assign it a new value after the class loads.
	 */
	public static String GET_RESTAURANT_DETAILS_WO_LOGIN_URL = getApiV1Url() + "/restaurant/%s/no_login";
	/**
	 * The only absolute address here, so the base-address property has no effect on it.
	 */
	public static final String PLACES_SEARCH_API_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json";
	public static final String POPULAR_CUISINE_URL = getApiV1Url() + "/cusines/popular";
	public static final String GET_PROMOTIONS_URL = getApiV6Url() + "/banners";
	public static final String CHECK_APP_UPDATE_URL = getApiV5Url() + "/app_version/user/android/%s";

	public static final String ZAAKPAY_SDK_CHECKSUM_URL = getApiV1Url() + "/payment/checksum";
	public static final String ZAAKPAY_SDK_PAGE_RESPONSE_URL = getApiV1Url() + "/payment/verify_checksum";
	public static final String GET_DISCOUNT_FOR_VOUCHER = getApiV6Url() + "/invoice/%s/voucher/%s";

	public static final String START_TRANSACTION = getApiV1Url() + "/transaction/%s";
	public static final String VOUCHER_LIST = getApiV5Url() + "/vouchers/%s";
	public static final String COUPON_BY_ID = getApiV2Url() + "/coupon/%s";
	public static final String S3_CREDENTIALS = getApiV6Url() + "/temporary_credentials";

	public static final String REFERRALS = getApiV6Url() + "/referrals";
	public static final String SYVAVO_RUPEES = getApiV6Url() + "/syvavo_rupees";
}
