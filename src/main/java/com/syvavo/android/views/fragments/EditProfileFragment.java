/*
 * Lets a signed-in user review and change their email, phone, password and first delivery address.
 * On view creation it binds views, sets fonts, records whether SMS receiving is permitted and
 * fetches the current user, which fills the form and stores mUser. The check button validates the
 * form, builds a JSON payload of changed or newly filled values and sends it. Afterwards a changed
 * phone number leads to the OTP confirmation screen; otherwise the host activity closes. Network
 * callbacks are posted through mHandler before touching views, and each call shows a loader dialog
 * that both outcomes dismiss.
 */
package com.syvavo.android.views.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.syvavo.android.R;
import com.syvavo.android.models.User;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.utils.Utility;
import com.syvavo.android.views.views.ApiLoaderDialog;

import de.hdodenhof.circleimageview.CircleImageView;

public class EditProfileFragment extends BaseFragment {

    public static final String TAG = "##" + EditProfileFragment.class.getSimpleName() + "##";

    @InjectView(R.id.profile)
    TextView profile;
    @InjectView(R.id.contact_details)
    TextView mContactDetails;
    @InjectView(R.id.edit_email)
    EditText mEditEmail;
    @InjectView(R.id.edit_phone)
    EditText mEditPhone;
    @InjectView(R.id.delivery_address)
    TextView mDeliveryAddress;
    @InjectView(R.id.address_appartment)
    EditText mAddressAppartment;
    @InjectView(R.id.address_flatno)
    EditText mAddressFlat;
    @InjectView(R.id.address_city)
    EditText mAddressCity;
    @InjectView(R.id.address_location)
    EditText mAddressLocation;
    @InjectView(R.id.security)
    TextView mSecurity;
    @InjectView(R.id.edit_password)
    EditText mEditPassword;
    @InjectView(R.id.edit_confirm_password)
    EditText mEditConfirmPassword;
    @InjectView(R.id.image)
    CircleImageView mImage;
    @InjectView(R.id.country_code)
    TextView mCountryCode;
    @InjectView(R.id.name)
    TextView mName;

    private String SHOULD_FINISH = "should_finish";

    /**
     * Stays null until the profile fetch succeeds. Saving compares the form against it, and the
     * OTP decision reads its mobile number.
     */
    private User mUser;
    /**
     * Set to true only when RECEIVE_SMS was granted as the view was created. It is sent both as a
     * payload field and as an argument to the update call.
     */
    private boolean sendOtp = false;


    public static EditProfileFragment GetInstance() {
        return new EditProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        // Injection must run before the typeface calls below, since the fields are null until
        // then.
        ButterKnife.inject(this, view);

        profile.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mContactDetails.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mEditEmail.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mEditPhone.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mDeliveryAddress.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mAddressAppartment.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mAddressCity.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mAddressFlat.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mAddressLocation.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mSecurity.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mEditPassword.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mEditConfirmPassword.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mName.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mCountryCode.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));

        // Checked once per view creation, so a permission granted while this screen is open does
        // not change sendOtp.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
            sendOtp = true;
        }
        // Started only after views are bound, because its callback writes into the text fields.
        getUserProperties();

        return view;
    }

    @OnClick(R.id.back)
    void back() {
        getActivity().finish();
    }

    @OnClick(R.id.check)
    void saveUserProfile() {
        // Without the loaded profile there is nothing to compare the form against, so the tap
        // does nothing.
        if (mUser == null)
            return;
        // Checks stop at the first failure, so each tap shows at most one error, and the email is
        // only checked for being non-blank. The phone must be exactly 10 characters, match
        // Patterns.PHONE, contain only digits and not be zero in value. For example, "98765 4321"
        // fails the digit test, and "0000000000" passes the rest but parses to 0.0. Unlike the
        // emptiness check, these checks use the untrimmed text.
        if (mEditEmail.getText().toString().trim().isEmpty()) {
            mEditEmail.setError("Required");
        } else if (mEditPhone.getText().toString().trim().isEmpty()) {
            mEditPhone.setError("Required");
        } else if (!(mEditPhone.getText().toString().length() == 10) || !Patterns.PHONE.matcher(mEditPhone.getText().toString()).matches() || !TextUtils.isDigitsOnly(mEditPhone.getText().toString()) || Double.valueOf(mEditPhone.getText().toString()) == 0.0)
            mEditPhone.setError("Phone number should be of 10 digits");
        else {
            // A blank password field leaves the password unchanged, and the confirmation field is
            // then not compared at all.
            if (!mEditPassword.getText().toString().trim().isEmpty()) {
                // Length and match are judged on trimmed text, so "  abcdefg " trims to 7
                // characters and is rejected.
                if (!(mEditPassword.getText().toString().trim().length() >= 8)) {
                    mEditPassword.setError("Minimum length is 8");
                    return;
                }
                if (!(mEditPassword.getText().toString().trim().equals(mEditConfirmPassword.getText().toString().trim()))) {
                    mEditConfirmPassword.setError("Password do not match");
                    return;
                }
            }
            // The payload is compared as serialized text. An empty object closes the screen
            // without a request; anything else is sent.
            String jsonObject = populateUserData();
            if (jsonObject.equals("{}"))
                getActivity().finish();
            else
                updateProfile(jsonObject);
        }
    }

    private void updateProfile(String jsonObject) {
        // Both callbacks capture this dialog, so it is dismissed whichever way the request ends.
        final Dialog dialog = ApiLoaderDialog.ShowDialog(getActivity(), "Updating profile...");
        User.UpdateUserProperties(Preferences.GetAuthKey(getActivity()), jsonObject, sendOtp, new ModelListener<Void>() {
            @Override
            public void onSuccess(Void object) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // mUser still holds the number fetched on load, so a difference means the
                        // user typed a new number, which then goes to OTP confirmation.
                        if (!(mUser.getMobileNumber().equals(mEditPhone.getText().toString()))) {
                            openOTPScreen();
                        } else {
                            getActivity().finish();
                        }
                    }
                });
            }

            @Override
            public void onError(final Throwable error) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // On failure the dialog closes but the form stays open with its input, so
                        // the user can tap check again.
                        Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(), error), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

    public void openOTPScreen() {
        // The new number travels under the "mobile_no" extra. Finishing right after keeps back
        // navigation from returning to this form.
        startActivity(Intents.OtpConfirmation().putExtra("mobile_no", mEditPhone.getText().toString()));
        getActivity().finish();
    }


    private void getUserProperties() {
        final Dialog dialog = ApiLoaderDialog.ShowDialog(getActivity(), "Loading...");
        User.Get(Preferences.GetAuthKey(getActivity()), new ModelListener<User>() {
            @Override
            public void onSuccess(final User user) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        mUser = user;
                        mEditEmail.setText(user.getEmailAddress());
                        // Glide loads the picture into mImage only for a non-empty URL; otherwise
                        // the view keeps what the layout gave it.
                        if (!(user.getProfilePicUrl()).isEmpty())
                            Glide.with(getActivity())
                                    .load(user.getProfilePicUrl())
                                    .into(mImage);

                        mName.setText(user.getName());
                        mEditPhone.setText(user.getMobileNumber());
                        // Only the first saved address fills the form, and later entries in the
                        // array are neither shown nor compared.
                        if (!(user.getDeliveryAddress() == null) && user.getDeliveryAddress().length > 0) {
                            mAddressFlat.setText(user.getDeliveryAddress()[0].getmAddressLine1());
                            mAddressAppartment.setText(user.getDeliveryAddress()[0].getmAddressLine2());
                            mAddressLocation.setText(user.getDeliveryAddress()[0].getmLocation());
                            mAddressCity.setText(user.getDeliveryAddress()[0].getmCity());
                        }
                    }
                });
            }

            @Override
            public void onError(final Throwable error) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // When loading fails, mUser stays null, so the check button does nothing
                        // on this screen.
                        Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(), error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    /**
     * Builds the update body from the form. Suppose the saved address has city "Pune", the phone
     * is left as loaded and only the flat changes to "12B". The result is then
     * {"send_otp":<sendOtp>,"delivery_address":{"address_line_1":"12B"}}, with no mobile_no or
     * city key.
     */
    private String populateUserData() {
        JsonObject jsonObject = new JsonObject();
        JsonObject delivery_address = new JsonObject();
        jsonObject.addProperty("send_otp", sendOtp);
        if (!(mEditPhone.getText().toString().equals(mUser.getMobileNumber()))) {
            jsonObject.addProperty("mobile_no", mEditPhone.getText().toString());
        }
        // The password goes in as typed, untrimmed, although validation compared trimmed text.
        if (!(mEditPassword.getText().toString().isEmpty())) {
            jsonObject.addProperty("password", mEditPassword.getText().toString());
        }
        // With no saved address, every non-empty address field is sent. With one, a field is sent
        // only when it is non-empty and differs from the first saved address. An emptied field is
        // never sent in either case.
        if ((mUser.getDeliveryAddress() == null) || (mUser.getDeliveryAddress().length == 0)) {
            if (!(mAddressFlat.getText().toString().isEmpty()))
                delivery_address.addProperty("address_line_1", mAddressFlat.getText().toString());
            if (!(mAddressAppartment.getText().toString().isEmpty())) {
                delivery_address.addProperty("address_line_2", mAddressAppartment.getText().toString());
            }
            if (!(mAddressLocation.getText().toString().isEmpty())) {
                delivery_address.addProperty("locality", mAddressLocation.getText().toString());
            }
            if (!(mAddressCity.getText().toString().isEmpty())) {
                delivery_address.addProperty("city", mAddressCity.getText().toString());
            }
        } else {
            if (!(mAddressFlat.getText().toString().isEmpty()) && !(mAddressFlat.getText().toString().equals(mUser.getDeliveryAddress()[0].getmAddressLine1())))
                delivery_address.addProperty("address_line_1", mAddressFlat.getText().toString());
            if (!(mAddressAppartment.getText().toString().isEmpty()) && !(mAddressAppartment.getText().toString().equals(mUser.getDeliveryAddress()[0].getmAddressLine2()))) {
                delivery_address.addProperty("address_line_2", mAddressAppartment.getText().toString());
            }
            if (!(mAddressLocation.getText().toString().isEmpty()) && !(mAddressLocation.getText().toString().equals(mUser.getDeliveryAddress()[0].getmLocation()))) {
                delivery_address.addProperty("locality", mAddressLocation.getText().toString());
            }
            if (!(mAddressCity.getText().toString().isEmpty()) && !(mAddressCity.getText().toString().equals(mUser.getDeliveryAddress()[0].getmCity()))) {
                delivery_address.addProperty("city", mAddressCity.getText().toString());
            }

        }
        // The address object is attached only when it holds at least one key, so an unchanged
        // address adds nothing to the payload.
        if (!(delivery_address.toString().equals("{}")))
            jsonObject.add("delivery_address", delivery_address);
        return jsonObject.toString();
    }
}
