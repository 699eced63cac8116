/*
 * Loads one invoice by the id passed through GetInstance and drives its payment. onActivityCreated
 * checks Simpl approval first and only then fetches the invoice, so the approval flag is known
 * when setupFields and setupPaymentModes build the pay-later row and the tabbed method pager.
 * Voucher checks and amount edits replace mInvoice with the server's copy and rebuild the screen
 * through setupFields. payBill gates on the selected method, the Simpl token and a cash receipt,
 * starts the transaction, then hands off to a gateway whose outcome returns in onActivityResult or
 * a callback; success leads to the payment details screen.
 */
package com.syvavo.android.views.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.mobikwik.sdk.lib.MKTransactionResponse;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.rainingclouds.hatchttp.exception.TimeoutError;
import com.syvavo.android.R;
import com.syvavo.android.adapters.PaymentTabsPagerAdapter;
import com.syvavo.android.components.CustomViewPager;
import com.syvavo.android.models.Invoice;
import com.syvavo.android.models.PaymentDiscount;
import com.syvavo.android.models.S3;
import com.syvavo.android.models.Transaction;
import com.syvavo.android.models.ValidVoucherResponse;
import com.syvavo.android.models.Voucher;
import com.syvavo.android.payment.Simpl.SimplUtils;
import com.syvavo.android.payment.ZaakPay;
import com.syvavo.android.payment.paytm.Paytm;
import com.syvavo.android.utils.DecimalDigitsFilter;
import com.syvavo.android.utils.DialogUtil;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.utils.Urls;
import com.syvavo.android.utils.Utility;
import com.syvavo.android.views.views.ApiLoaderDialog;
import com.lansaro.android.sdk.SimplAuthorizeTransactionListener;
import com.lansaro.android.sdk.SimplTransactionAuthorization;
import com.lansaro.android.sdk.SimplUserApprovalListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shows one invoice and runs its payment: voucher entry, optional Syvavo rupees, amount editing, a
 * payment method picked from tabbed pages, then transaction start and the gateway hand-off. Method
 * codes are plain ints (see getPaymentMethodString): 0 cash, 2 and 3 cards, 4 netbanking, 6
 * wallet, 7 Paytm, 8 Syvavo rupees only, 9 Simpl; -1 means nothing selected.
 */
public class PaymentInvoiceFragment extends BaseFragment {

    /**
     * Argument key under which GetInstance stores the invoice id; fetchInvoice and
     * checkPaymentStatus read it back.
     */
    public static final String INVOICE = "invoice";
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to tell a
     * gateway result from a voucher pick or a camera photo.
     */
    public static final int PAYMENT_REQUEST_CODE = 1;
    public static final int VOUCHER_LIST_REQUEST_CODE = 2;
    private static final int CAMERA_REQUEST = 3;
    public static final String TAG = "##PaymentInvoiceFragment##";
    /**
     * Server strings for the payment method, chosen by getPaymentMethodString from the int method
     * code.
     */
    public static final String PAYMENT_MODE_CASH = "CASH";
    public static final String PAYMENT_MODE_CARD = "CARDS";
    public static final String PAYMENT_MODE_NETBANKING = "NETBANKING";
    public static final String PAYMENT_MODE_WALLET = "WALLET";
    public static final String DISCOUNT_MAP_KEY_VOUCHER = "VOUCHER";

    /**
     * MOBIKWIK_WALLET is sent for code 6, PAYTM_WALLET for 7 and SIMPL for 9; SIMPL is also the
     * entry looked for in the invoice's WALLET list.
     */
    private static final String MOBIKWIK_WALLET = "MOBIKWIK";
    private static final String PAYTM_WALLET = "PAYTM";
    private static final String SYVAVO_RUPEES = "ONLINE_PAYMENT";
    private static final String SIMPL = "SIMPL";
    /**
     * True only when the invoice's WALLET modes contain SIMPL; recomputed by every
     * setupPaymentModes call and read together with isSimplUserValid wherever the pay-later row is
     * shown.
     */
    private boolean shouldShowSimpl = false;
    /**
     * Set by checkSimpleUser from Simpl's approval callback before the invoice is fetched; it
     * stays false when that check fails.
     */
    private boolean isSimplUserValid;
    @InjectView(R.id.name)
    TextView mName;
    @InjectView(R.id.payment_container)
    LinearLayout mPaymentContainer;
    @InjectView(R.id.discount)
    TextView mDiscount;
    @InjectView(R.id.total_payable)
    TextView mPayable;
    @InjectView(R.id.total_payable_value)
    TextView mPayableValue;
    @InjectView(R.id.submit)
    TextView mSubmit;
    @InjectView(R.id.ondine)
    TextView mOnDine;
    @InjectView(R.id.invoice_title)
    TextView mInvoiceTitle;
    @InjectView(R.id.voucher_code_text)
    TextView mVoucherCodeText;
    @InjectView(R.id.payment_method_text)
    TextView mPaymentMethodText;
    @InjectView(R.id.payment_tabs)
    TabLayout mSliderTabs;
    @InjectView(R.id.viewpager)
    CustomViewPager mViewPager;
    @InjectView(R.id.voucher_code_value)
    EditText mVoucherCodeValue;
    @InjectView(R.id.voucher_discount_cardview)
    CardView mVoucherDiscountView;
    @InjectView(R.id.voucher_discount_text)
    TextView mVoucherDiscountText;
    @InjectView(R.id.voucher_use_button)
    TextView mUserVoucher;
    @InjectView(R.id.voucher_list)
    TextView mVoucherList;
    @InjectView(R.id.total_amount)
    TextView mTotalAmount;
    @InjectView(R.id.total_amount_value)
    TextView mTotalAmountValue;
    @InjectView(R.id.syvavo_rupees)
    TextView mSyvavoRupees;
    @InjectView(R.id.syvavo_rupees_value)
    TextView mSyvavoRupeesValue;
    @InjectView(R.id.cashback)
    TextView mCashBack;
    @InjectView(R.id.cashback_value)
    TextView mCashBackValue;
    @InjectView(R.id.cashback_container)
    RelativeLayout mCashbackContainer;
    @InjectView(R.id.syvavo_rupees_container)
    RelativeLayout mSyvavoRupeesContainer;
    @InjectView(R.id.pay_later)
    TextView mPayLater;
    @InjectView(R.id.pay_later_container)
    RelativeLayout mPayLaterContainer;
    @InjectView(R.id.pay_later_disabled)
    View mPayLaterDisabled;

    /**
     * Replaced as a whole by each server response (first fetch, amount update, voucher check) and
     * read throughout; it is null until fetchInvoice succeeds.
     */
    private Invoice mInvoice;
    /**
     * Loader for the first load only; opened in checkSimpleUser and closed in either fetchInvoice
     * callback.
     */
    private Dialog mLoader;
    private PaymentTabsPagerAdapter mPagerAdapter;
    /**
     * Set when StartTransaction succeeds; the success dialog, payWithCash, the gateway result
     * handler and checkPaymentStatus read its ids and payable amount.
     */
    private Transaction mTransaction;
    private Map<String, PaymentDiscount> mDiscountsMap;
    /**
     * Cleared for invoices whose deal has a prepayment amount; editAmount does nothing while it is
     * false, and setupFields never sets it back to true.
     */
    private boolean isAmountEditable = true;
    /**
     * Whether Syvavo rupees are ticked. It decides the amount from getFinalDiscountAmount, the
     * rupees and cashback sent to the server, and the cashback passed to the details screen;
     * setupFields unticks it.
     */
    private boolean mSyvavoRupeesCheck = false;
    /**
     * Becomes true after a receipt upload completes, after which payBill stops asking for a photo
     * when cash is chosen. mPhotoUrl, null until then, is passed to StartTransaction.
     */
    private boolean isCashRecieptUploaded = false;
    private String mPhotoUrl;
    /**
     * Method code from the option tabs, or -1 when nothing is picked; payBill may overwrite it
     * with 8, Simpl authorization sets 9, and a tab change or a valid voucher resets it to -1.
     */
    private int mSelectedPaymentMethod = -1;
    /**
     * Uri of the camera output file, shared by the capture intent, the camera result and
     * uploadFile.
     */
    private Uri mImageUri;
    /**
     * Authorization token from Simpl; payBill treats null as not yet authorized for method 9, and
     * it is cleared before each pay-later attempt and after a failed transaction start.
     */
    private String mSimpleTransactionToken;

    //region life cycle
    public static PaymentInvoiceFragment GetInstance(String invoiceId) {
        // The invoice id travels in the arguments bundle, which the system keeps when it recreates
        // the fragment; fetchInvoice reads it back from there.
        PaymentInvoiceFragment fragment = new PaymentInvoiceFragment();
        Bundle args = new Bundle();
        args.putString(INVOICE, invoiceId);
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.pay_later_container)
    void payLater() {
        // modeSelected shows mPayLaterDisabled over the row when another method is selected, which
        // turns this tap into a no-op.
        if (mPayLaterDisabled.getVisibility() != View.VISIBLE) {
            // Clearing the token forces a fresh Simpl authorization; on success payWithSimpl sets
            // method 9 and re-enters payBill with the new token.
            mSimpleTransactionToken = null;
            payWithSimpl(getFinalDiscountAmount());
        }
    }

    @OnClick(R.id.voucher_list)
    void fetchVouchers() {
        // The picked voucher comes back through onActivityResult under VOUCHER_LIST_REQUEST_CODE.
        startActivityForResult(Intents.VoucherList(mInvoice.getId()), VOUCHER_LIST_REQUEST_CODE);
    }

    @OnClick(R.id.total_amount_value)
    public void editAmount() {
        // Does nothing once setupFields has marked the amount as fixed by a deal prepayment.
        if (isAmountEditable) {
            // Not cancelable, so the dialog closes only through ok, cancel or a valid done action.
            final MaterialDialog dialog = new MaterialDialog.Builder(getActivity()).theme(Theme.LIGHT).customView(R.layout.view_edit_payable_amount, false).cancelable(false).show();
            View view = dialog.getCustomView();
            ((TextView) view.findViewById(R.id.dialog_title)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
            ((EditText) view.findViewById(R.id.total_payable_amount)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
            ((EditText) view.findViewById(R.id.total_payable_amount)).setFilters(new InputFilter[]{new DecimalDigitsFilter()});
            ((TextView) view.findViewById(R.id.ok)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
            ((TextView) view.findViewById(R.id.cancel)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
            ((TextView) view.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = dialog.getCustomView();
                    String amount = ((EditText) view.findViewById(R.id.total_payable_amount)).getText().toString();
                    try {
                        // The ok button and the done action apply the same rule: 1 to 50000
                        // inclusive passes, so "0.5" shows the lower-bound error, "50001" the
                        // upper one, and empty or non-numeric text throws and falls to the catch
                        // with the lower-bound message.
                        float null_amount = Float.parseFloat(amount);

                        if (null_amount < 1) {
                            ((EditText) view.findViewById(R.id.total_payable_amount)).setError("Amount should be greater than 1");
                        } else if (null_amount > 50000) {
                            ((EditText) view.findViewById(R.id.total_payable_amount)).setError("Amount should be less than 50000");
                        } else {
                            // The dialog closes before the server call because changePayableAmount
                            // shows its own loader.
                            dialog.dismiss();
                            changePayableAmount(Float.parseFloat(amount));
                        }
                    } catch (Exception e) {
                        ((EditText) view.findViewById(R.id.total_payable_amount)).setError("Amount should be greater than 1");
                    }
                }
            });


            ((EditText) view.findViewById(R.id.total_payable_amount)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // event is null for plain keyboard actions, so it is only logged when present.
                    if (event != null) {
                        Log.d(TAG, event.toString() + "  " + event.getAction());
                    }
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String amount = ((EditText) view.findViewById(R.id.total_payable_amount)).getText().toString();
                        try {
                            float null_amount = Float.parseFloat(amount);

                            if (null_amount < 1) {
                                ((EditText) view.findViewById(R.id.total_payable_amount)).setError("Amount should be greater than 1");
                            } else if (null_amount > 50000) {
                                ((EditText) view.findViewById(R.id.total_payable_amount)).setError("Amount should be less than 50000");
                            } else {
                                if (dialog != null)
                                    dialog.dismiss();
                                changePayableAmount(Float.parseFloat(amount));
                            }
                        } catch (Exception e) {
                            ((EditText) view.findViewById(R.id.total_payable_amount)).setError("Amount should be greater than 1");
                        }
                        // Only the done action is consumed; other actions return false and keep
                        // their default handling.
                        handled = true;
                    }
                    return handled;
                }
            });

            ((TextView) view.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel leaves the invoice and every displayed amount unchanged.
                    dialog.dismiss();
                }
            });
        }

    }

    /**
     * Repeats the dialog's range check so no caller can send an out-of-range amount. On success
     * the returned invoice replaces mInvoice and setupFields resets the Syvavo rupees toggle and
     * the voucher field. On error the shown payable goes back to the invoice's current value.
     */
    private void changePayableAmount(float payableAmount) {
        if (payableAmount < 1 || payableAmount > 50000) {
            return;
        }

        final Dialog dialog = ApiLoaderDialog.ShowDialog(getActivity(), "Updating amount...");
        Invoice.UpdatePayableAmount(mInvoice.getId(), Preferences.GetAuthKey(getActivity()), payableAmount, new ModelListener<Invoice>() {
            @Override
            public void onSuccess(Invoice model) {
                mInvoice = model;
                setupFields();
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable) {
                Log.d(TAG, "Error updating the payabe amount.");
                Toast.makeText(getActivity(), "Error occured updating the amount, kindly retry.", Toast.LENGTH_SHORT).show();
                mPayableValue.setText(String.format(getResources().getString(R.string.amount_display_text_float), mInvoice.getPayable()));
                dialog.dismiss();
            }
        });
    }

    @OnClick(R.id.submit)
    void payBill() {

        // A method is required unless Syvavo rupees are ticked and cover the full amount.
        if ((mInvoice.getAmount() > mInvoice.getSyvavoRupees() || !mSyvavoRupeesCheck) && mSelectedPaymentMethod == -1) {
            // Example: amount 300 with 500 rupees ticked skips this return even with no method
            // chosen; with 200 rupees ticked, or with the rupees unticked, a method is needed.
            Toast.makeText(getActivity(), R.string.select_payment_method, Toast.LENGTH_SHORT).show();
            return;
        }

        // Simpl needs an authorized transaction token before the transaction can be started.
        if (mSelectedPaymentMethod == 9 && mSimpleTransactionToken == null) {
            // payWithSimpl calls payBill again on success with the token set, so this branch runs
            // once per authorization.
            payWithSimpl(getFinalDiscountAmount());
            return;
        }

        if (mInvoice.getAmount() <= mInvoice.getSyvavoRupees() && mSyvavoRupeesCheck) {
            // Full coverage by ticked rupees replaces any tab selection with 8, so the transaction
            // is sent as rupees only and ends in the success dialog.
            mSelectedPaymentMethod = 8;
        }

        // Cash needs a receipt: Upload starts the camera, and the chain through onActivityResult,
        // getS3Credentials and uploadFile sets isCashRecieptUploaded and calls payBill again,
        // which then passes this check.
        if (mSelectedPaymentMethod == 0 && !isCashRecieptUploaded) {
            DialogUtil.getDialogBuilder(getActivity(), "Please Upload photo of the bill.", "Upload", getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            materialDialog.dismiss();
                            checkForCameraPermission();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            // Cancel leaves the selection as it is, and nothing is sent to the
                            // server.
                            materialDialog.dismiss();
                        }
                    })
                    .show();
            return;
        }

        Log.d(TAG, "Selected payment method:" + mSelectedPaymentMethod);
        // This loader is dismissed inside the posted runnable of whichever StartTransaction
        // callback runs.
        final Dialog dialog = ApiLoaderDialog.ShowDialog(getActivity(), "Initiating payment...");
        // Syvavo rupees are sent only when ticked, otherwise 0. The cashback value follows the same
        // toggle. The Simpl token is null for every method except 9.
        Transaction.StartTransaction(mInvoice.getId(), getFinalDiscountAmount(), mVoucherCodeValue.getText().toString().trim(), getPaymentMethodString(mSelectedPaymentMethod), mPhotoUrl, Preferences.GetAuthKey(getActivity()), mSyvavoRupeesCheck ? mInvoice.getSyvavoRupees() : 0, mSyvavoRupeesCheck ? mInvoice.getSyvavoCashback() : mInvoice.getCashback(), mSimpleTransactionToken, new ModelListener<Transaction>() {
            @Override
            public void onSuccess(final Transaction transaction) {
                // UI work is posted through mHandler; the switch reads mSelectedPaymentMethod when
                // the runnable runs, so it sees 8 when the rupees override applied.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        mTransaction = transaction;
                        // Codes 2, 3 and 4 open the ZaakPay screen with the debit, credit or
                        // netbanking builder, and 6 with the wallet builder and config; their
                        // outcome comes back in onActivityResult under PAYMENT_REQUEST_CODE. Cash
                        // goes straight to the details screen, 7 waits for the Paytm callbacks,
                        // and 8 and 9 show the success dialog at once. Any other code only closes
                        // the loader.
                        switch (mSelectedPaymentMethod) {
                            case 0:
                                payWithCash();
                                break;
                            case 2:
                                startActivityForResult(ZaakPay.GetIntent(getActivity(), ZaakPay.getTransactionConfig("Syvavo Technology Private Limited", "MBK2894", Urls.ZAAKPAY_SDK_CHECKSUM_URL, Urls.ZAAKPAY_SDK_PAGE_RESPONSE_URL), ZaakPay.DebitcardTransaction(Preferences.GetEmailAddress(getActivity()), Preferences.GetMobileNumber(getActivity()), transaction.getId(), transaction.getPayableAmount())), PAYMENT_REQUEST_CODE);
                                break;
                            case 3:
                                startActivityForResult(ZaakPay.GetIntent(getActivity(), ZaakPay.getTransactionConfig("Syvavo Technology Private Limited", "MBK2894", Urls.ZAAKPAY_SDK_CHECKSUM_URL, Urls.ZAAKPAY_SDK_PAGE_RESPONSE_URL), ZaakPay.CreditCardTransaction(Preferences.GetEmailAddress(getActivity()), Preferences.GetMobileNumber(getActivity()), transaction.getId(), transaction.getPayableAmount())), PAYMENT_REQUEST_CODE);
                                break;
                            case 4:
                                startActivityForResult(ZaakPay.GetIntent(getActivity(), ZaakPay.getTransactionConfig("Syvavo Technology Private Limited", "MBK2894", Urls.ZAAKPAY_SDK_CHECKSUM_URL, Urls.ZAAKPAY_SDK_PAGE_RESPONSE_URL), ZaakPay.NetbankingTransaction(Preferences.GetEmailAddress(getActivity()), Preferences.GetMobileNumber(getActivity()), transaction.getId(), transaction.getPayableAmount())), PAYMENT_REQUEST_CODE);
                                break;
                            case 6:
                                startActivityForResult(ZaakPay.GetIntent(getActivity(), ZaakPay.getWalletTransactionConfig("Syvavo Technology Private Limited", "MBK2894", Urls.ZAAKPAY_SDK_CHECKSUM_URL, Urls.ZAAKPAY_SDK_PAGE_RESPONSE_URL), ZaakPay.WalletTransaction(Preferences.GetEmailAddress(getActivity()), Preferences.GetMobileNumber(getActivity()), transaction.getId(), transaction.getPayableAmount())), PAYMENT_REQUEST_CODE);
                                break;
                            case 8:
                                showSuccessDialog();
                                break;
                            case 7:
                                Log.d(TAG, "Payment via paytm.");
                                payWithPaytm(transaction);
                                break;
                            case 9:
                                Log.d(TAG, "Payment via Simpl");
                                showSuccessDialog();
                                break;
                        }
                    }
                });
            }

            @Override
            public void onError(final Throwable throwable) {
                // Clearing the token means a retry with method 9 goes back through Simpl
                // authorization before a new transaction start.
                mSimpleTransactionToken = null;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(), throwable), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void payWithSimpl(float amount) {

        // The loader covers the authorization call and is closed in both callbacks.
        final Dialog dialog = ApiLoaderDialog.ShowDialog(getActivity(), "Initiating payment...");
        // The amount in paise, rounded to the nearest paisa, as a float holds 123.45 as
        // 123.449997: 123.45 gives 12345.
        long amountInPaise = Math.round(amount * 100);
        Log.d(TAG, "Paying " + amountInPaise + " paise");
        // On success the selection becomes 9 and payBill is re-entered with the token; on error
        // the method and token stay as they were and only a toast is shown.
        SimplUtils.authorizeTransaction(
                getActivity(), amountInPaise
                , new SimplAuthorizeTransactionListener() {
                    @Override
                    public void onSuccess(final SimplTransactionAuthorization simplTransactionAuthorization) {
                        dialog.dismiss();
                        // Setting 9 here covers the pay-later row, which is tapped while no other
                        // method is selected and so arrives with the code still -1.
                        mSelectedPaymentMethod = 9;
                        mSimpleTransactionToken = simplTransactionAuthorization.getTransactionToken();
                        Log.d(TAG, "Simpl transaction authorized.");
                        payBill();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dialog.dismiss();
                        Log.e(TAG, "" + throwable.getMessage());
                        Toast.makeText(getActivity(), "Error occurred while paying with Simpl.", Toast.LENGTH_SHORT).show();
                    }
                });


    }

    private void checkForCameraPermission() {
        // On denial nothing happens, so payBill keeps asking for the receipt the next time cash is
        // submitted.
        checkAndRequestPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION, new PermissionRequestListener() {
            @Override
            public void permissionGranted(int requestCode) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    // The name starts with the current time in milliseconds; createTempFile makes
                    // the file, and deleting it keeps only the unique path for the camera app to
                    // write to.
                    File file = createTemporaryFile("" + Calendar.getInstance().getTimeInMillis(), ".jpg");
                    file.delete();
                    // The photo is read back from this stored path in onActivityResult and
                    // uploadFile, not from the returned intent.
                    mImageUri = Uri.fromFile(file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                    startActivityForResult(intent, CAMERA_REQUEST);
                } catch (Exception e) {
                    // Any failure here is only logged and no camera opens.
                    Log.e(TAG, e.getMessage());
                }
            }

            @Override
            public void permissionDenied(int requestCode) {

            }
        });
    }

    protected File createTemporaryFile(String part, String ext) throws Exception {
        // Photos go to a hidden .temp folder at the root of external storage; the result of mkdirs
        // is not checked, so a folder that cannot be made surfaces as an exception from
        // createTempFile.
        File tempDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        // createTempFile puts a random number between prefix and suffix, so two calls in the same
        // millisecond still get different names; it needs a prefix of at least three characters,
        // which a current time in milliseconds easily meets.
        return File.createTempFile(part, ext, tempDir);
    }

    private float getFinalDiscountAmount() {
        // With rupees ticked the amount is the full invoice amount minus rupees, rounded to two
        // places through text: 500 minus 120.5 formats as "379.50" and parses to 379.5. Locale.US
        // keeps the decimal point a dot, since a comma from another locale would make
        // Float.valueOf throw. Unticked, the server's payable is used as is.
        return mSyvavoRupeesCheck ? Float.valueOf(String.format(Locale.US, "%.2f", mInvoice.getAmount() - mInvoice.getSyvavoRupees())) : mInvoice.getPayable();
    }

    private void showSuccessDialog() {
        // Not cancelable, so continue is the only way out; it opens the details screen with the
        // cashback matching the rupees toggle and finishes the activity.
        new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setMessage("Transaction was successful.")
                .setCancelable(false)
                .setPositiveButton(R.string.continue_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(Intents.ShowPaymentDetails(mTransaction.getInvoiceId(), mTransaction.getId(), mTransaction.getPayableAmount(), mSelectedPaymentMethod, mSyvavoRupeesCheck ? mInvoice.getSyvavoCashback() : mInvoice.getCashback()));
                        getActivity().finish();
                    }
                })
                .show();
    }

    private void payWithPaytm(Transaction transaction) {
        // Hands over the user id, email, mobile number, transaction id and payable amount; the
        // outcome comes back only through these callbacks.
        Paytm.startTransaction(getActivity(), Preferences.GetUserId(getActivity()), Preferences.GetEmailAddress(getActivity()), Preferences.GetMobileNumber(getActivity()), transaction.getId(), "merchant", transaction.getPayableAmount(), new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionSuccess(Bundle bundle) {
                Log.d(TAG, "Tranaction was successful");
                // Only this callback leads on to the details screen; every failure path below just
                // shows a toast.
                showSuccessDialog();
            }

            @Override
            public void onTransactionFailure(String s, Bundle bundle) {
                Log.e(TAG, "Transaction failed :: " + s);
                Toast.makeText(getActivity(), getResources().getString(R.string.transaction_failure), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void networkNotAvailable() {
                Toast.makeText(getActivity(), getResources().getString(R.string.transaction_failure), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void clientAuthenticationFailed(String s) {
                Log.e(TAG, "Transaction failed :: " + s);
                Toast.makeText(getActivity(), getResources().getString(R.string.transaction_failure), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void someUIErrorOccurred(String s) {
                Log.e(TAG, "Transaction failed :: " + s);
                Toast.makeText(getActivity(), getResources().getString(R.string.transaction_failure), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onErrorLoadingWebPage(int i, String s, String s1) {
                Log.e(TAG, "Transaction failed :: " + s);
                Toast.makeText(getActivity(), getResources().getString(R.string.transaction_failure), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBackPressedCancelTransaction() {
                // A back press only logs; the started transaction is left as it is and no message
                // is shown.
                Log.e(TAG, "Transaction failed :: Back pressed");
            }
        });
    }

    @OnClick(R.id.back)
    void back() {
        // When this is the only activity in its task, the dashboard is opened first so that
        // leaving does not exit the app.
        if (getActivity().isTaskRoot()) {
            startActivity(Intents.Dashboard());
        }
        getActivity().finish();
        // overridePendingTransition must follow finish directly for the slide-out animation to
        // apply.
        getActivity().overridePendingTransition(R.anim.in_left, R.anim.out_right);
    }

    @OnClick(R.id.voucher_use_button)
    void useVoucher() {
        // The keyboard is closed before verification so the loader and the result card are not
        // hidden behind it.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mVoucherCodeValue.getWindowToken(), 0);
        getDiscountForVoucher(mVoucherCodeValue.getText().toString().trim());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_invoice, container, false);
        // Binds the annotated fields and click handlers; every setup step in onActivityCreated
        // relies on them being set.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fonts and listeners are set before any data arrives; checkSimpleUser then opens the
        // loader and leads to fetchInvoice, so the invoice is only loaded after the Simpl approval
        // is known.
        setupFonts();
        otherSetup();
        checkSimpleUser();
    }

    private void checkSimpleUser() {
        // mLoader stays open across the approval check and the invoice fetch; fetchInvoice closes
        // it.
        mLoader = ApiLoaderDialog.ShowDialog(getActivity(), "Getting invoice...");
        SimplUtils.isUserApproved(
                Preferences.GetEmailAddress(getActivity())
                , Preferences.GetMobileNumber(getActivity())
                , new SimplUserApprovalListener() {
                    @Override
                    public void onSuccess(boolean b, boolean b1) {
                        // Only the first flag of the two is used.
                        isSimplUserValid = b;
                        // If the fragment no longer has an activity, no fetch starts.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchInvoice();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failed check hides the pay-later row and leaves isSimplUserValid
                        // false, but the invoice is still loaded.
                        mPayLaterContainer.setVisibility(View.GONE);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fetchInvoice();
                                }
                            });
                        }
                    }
                }
        );

    }

    private void otherSetup() {
        mDiscountsMap = new HashMap<String, PaymentDiscount>();
        // Input is upper-cased as it is entered, so the code sent for verification is in capitals.
        mVoucherCodeValue.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        mVoucherCodeValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Search, done or a hardware enter key starts verification; returning false leaves
                // the keyboard's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    getDiscountForVoucher(mVoucherCodeValue.getText().toString().trim());
                }
                return false;
            }
        });

        // Toggles Syvavo rupees. Unticking restores the full amount and the pay-later row. Ticking
        // is refused while cash (0) is selected; if the rupees cover the amount, the payable shows
        // 0 and the method section and pay-later row are hidden.
        mSyvavoRupees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSyvavoRupeesCheck) {
                    mSyvavoRupeesCheck = false;
                    mSyvavoRupees.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.task_no), null, null, null);
                    mCashBackValue.setText("" + mInvoice.getCashback());
                    mPayableValue.setText("" + mInvoice.getAmount());
                    mTotalAmountValue.setText("" + mInvoice.getAmount());
                    mPaymentContainer.setVisibility(View.VISIBLE);
                    mSubmit.setVisibility(View.VISIBLE);
                    // With no method chosen the pay-later row is restored through
                    // payLaterVisibility; with one chosen it is shown only when Simpl is allowed,
                    // leaving the disabled overlay as modeSelected set it.
                    if (mSelectedPaymentMethod == -1) {
                        payLaterVisibility();
                    } else if (shouldShowSimpl && isSimplUserValid) {
                        mPayLaterContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    mPaymentContainer.setVisibility(View.VISIBLE);
                    if (mSelectedPaymentMethod != 0) {
                        mSyvavoRupees.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.task_yes), null, null, null);
                        mSyvavoRupeesCheck = true;
                        mCashBackValue.setText("" + mInvoice.getSyvavoCashback());
                        // Example: amount 500 and rupees 120.5 show 379.50 as payable; this text
                        // uses the default locale, unlike getFinalDiscountAmount.
                        if (mInvoice.getAmount() > mInvoice.getSyvavoRupees()) {
                            Log.d(TAG, "" + (mInvoice.getAmount() - mInvoice.getSyvavoRupees()));
                            Log.d(TAG, mInvoice.getAmount() + " " + mInvoice.getSyvavoRupees());
                            mPayableValue.setText(String.format("%.2f", mInvoice.getAmount() - mInvoice.getSyvavoRupees()));
                        } else {
                            // Rupees cover the whole amount here; payBill will then switch the
                            // method to 8, so no tab selection is needed.
                            mPayableValue.setText("0");
                            mPaymentContainer.setVisibility(View.GONE);
                            mPayLaterContainer.setVisibility(View.GONE);
                            mSubmit.setVisibility(View.VISIBLE);
                        }
                    } else {
                        DialogUtil.getDialogBuilder(getActivity(), getString(R.string.cannot_use_syvavo_money), getString(R.string.ok), "")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                        materialDialog.dismiss();
                                    }
                                })
                                .show();
                    }

                }
            }
        });
    }


    private void fetchInvoice() {
        // The id comes from the arguments bundle filled by GetInstance.
        Invoice.GetById(getArguments().getString(INVOICE), Preferences.GetAuthKey(getActivity()), new ModelListener<Invoice>() {
            @Override
            public void onSuccess(final Invoice model) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // mInvoice is assigned before setupFields, which reads it throughout.
                        mInvoice = model;
                        setupFields();
                        mLoader.dismiss();
                    }
                });
            }

            @Override
            public void onError(final Throwable throwable) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure only a toast is shown; mInvoice stays null and the fields
                        // keep their layout defaults.
                        mLoader.dismiss();
                        Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(), throwable), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void setupFields() {
        // Resets the screen to the unticked, no-voucher state each time a new invoice arrives, so
        // it must run after mInvoice is replaced.
        mPaymentContainer.setVisibility(View.VISIBLE);
        mSyvavoRupeesCheck = false;
        mSyvavoRupees.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.task_no), null, null, null);
        mVoucherCodeValue.setText("");
        mVoucherDiscountView.setVisibility(View.GONE);
        mVoucherDiscountText.setText("");
        // A deal with a nonzero prepayment amount fixes the total: editing is turned off and the
        // rupees row is hidden here; otherwise the total is underlined to mark it as tappable.
        if (mInvoice.getDeal() != null && mInvoice.getDeal().getPrePaymentAmount() != 0) {
            isAmountEditable = false;
            mSyvavoRupeesContainer.setVisibility(View.GONE);
        } else {
            mTotalAmountValue.setPaintFlags(mTotalAmountValue.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        // Cashback is shown only with a non-empty voucher code and a nonzero cashback.
        if (mInvoice.getVoucherCode() == null || mInvoice.getVoucherCode().isEmpty() || mInvoice.getCashback() == 0) {
            mCashbackContainer.setVisibility(View.GONE);
        } else {
            mCashbackContainer.setVisibility(View.VISIBLE);
        }


        // Names longer than 15 characters are cut to their first 15 plus "...", so a 20-character
        // name shows as 18 characters.
        if (mInvoice.getRestaurant().getName().length() > 15)
            mName.setText(mInvoice.getRestaurant().getName().substring(0, 15) + "...");
        else
            mName.setText(mInvoice.getRestaurant().getName());
        if (mInvoice.getSyvavoRupees() == 0) {
            mSyvavoRupeesContainer.setVisibility(View.GONE);
        } else {
            mSyvavoRupeesContainer.setVisibility(View.VISIBLE);
        }
        // Payable and total both start at the full amount because the rupees toggle has just been
        // unticked.
        mPayableValue.setText("" + mInvoice.getAmount());
        mDiscount.setText(mInvoice.getDeal() != null ? mInvoice.getDeal().getDescription() : "");
        mTotalAmountValue.setText("" + mInvoice.getAmount());
        mSyvavoRupeesValue.setText("" + mInvoice.getSyvavoRupees());
        mCashBackValue.setText("" + mInvoice.getCashback());

        // Subtypes 1, 2 and 3 choose the dine-in, delivery and take-away text. Any other value,
        // or no deal, leaves the previous text in place.
        switch (mInvoice.getDeal() != null ? mInvoice.getDeal().getSubType() : 0) {
            case 1:
                mOnDine.setText(String.format(getResources().getString(R.string.on_dine_in_for), mInvoice.getDeal().getDiscountTypeString()));
                break;
            case 2:
                mOnDine.setText(String.format(getResources().getString(R.string.on_delivery_for), mInvoice.getDeal().getDiscountTypeString()));
                break;
            case 3:
                mOnDine.setText(String.format(getResources().getString(R.string.on_take_away_for), mInvoice.getDeal().getDiscountTypeString()));
                break;
        }
        // The method pager is rebuilt from this invoice's modes every time.
        setupPaymentModes(mInvoice.getPaymentModes());
    }

    private void setupFonts() {
        // Runs once from onActivityCreated and only sets typefaces on the bound views.
        mName.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mPayableValue.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mPayable.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mDiscount.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mSubmit.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mOnDine.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mInvoiceTitle.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mVoucherCodeText.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mPaymentMethodText.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mVoucherCodeValue.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mVoucherDiscountText.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mUserVoucher.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mVoucherList.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mTotalAmount.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mTotalAmountValue.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mSyvavoRupees.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mSyvavoRupeesValue.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mCashBack.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mCashBackValue.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mPayLater.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
    }

    //endregion

    //region paymentMode setup

    private void setupPaymentModes(HashMap<String, String[]> paymentModes) {

        // Starts with submit visible, the overlay hidden and Simpl off, so nothing from an earlier
        // invoice carries over.
        mSubmit.setVisibility(View.VISIBLE);
        mPayLaterDisabled.setVisibility(View.GONE);
        shouldShowSimpl = false;
        if (paymentModes != null) {
            // Simpl is offered only when the WALLET list holds SIMPL exactly; a missing map or
            // list leaves it off.
            String[] ewalletOptions = paymentModes.get(PAYMENT_MODE_WALLET);
            if (ewalletOptions != null) {
                for (int i = 0; i < ewalletOptions.length; i++) {
                    if (ewalletOptions[i].equals(SIMPL)) {
                        shouldShowSimpl = true;
                        break;
                    }
                }
            } else {
                shouldShowSimpl = false;
            }
        } else {
            shouldShowSimpl = false;
        }

        // The pay-later row needs both the user's approval and the invoice's Simpl mode.
        if (isSimplUserValid) {
            if (shouldShowSimpl) {
                mPayLaterContainer.setVisibility(View.VISIBLE);
            } else {
                mPayLaterContainer.setVisibility(View.GONE);
            }
        } else {
            mPayLaterContainer.setVisibility(View.GONE);
        }

        // A new adapter is built on each call; modeSelected is how option pages report a pick,
        // with -1 for a cleared selection.
        mPagerAdapter = new PaymentTabsPagerAdapter(getActivity().getSupportFragmentManager(), paymentModes, isSimplUserValid, new PaymentOptionFragment.PaymentModeListener() {
            @Override
            public void modeSelected(int paymentMethod) {
                mSelectedPaymentMethod = paymentMethod;
                // Code 9 hides both submit and the pay-later row and shows the pay-later label.
                if (mSelectedPaymentMethod == 9) {
                    mPayLater.setVisibility(View.VISIBLE);
                    mPayLaterContainer.setVisibility(View.GONE);
                    mSubmit.setVisibility(View.GONE);
                } else if (mSelectedPaymentMethod == -1) {
                    mSubmit.setVisibility(View.VISIBLE);
                    payLaterVisibility();
                } else {
                    // Any other method shows the pay-later row with its disabled overlay on top,
                    // which makes payLater ignore taps until the selection is cleared.
                    mSubmit.setVisibility(View.VISIBLE);
                    if (isSimplUserValid) {
                        if (shouldShowSimpl) {
                            mPayLaterContainer.setVisibility(View.VISIBLE);
                            mPayLaterDisabled.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Cash cannot be combined with Syvavo rupees, so the tick and its amounts are
                // cleared and a notice shown.
                if (mSelectedPaymentMethod == 0) {
                    mSyvavoRupeesCheck = false;
                    mSyvavoRupees.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.task_no), null, null, null);
                    mCashBackValue.setText("" + mInvoice.getCashback());
                    mPayableValue.setText("" + mInvoice.getAmount());
                    DialogUtil.getDialogBuilder(getActivity(), getString(R.string.cannot_use_syvavo_money), getString(R.string.ok), getString(R.string.cancel))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    materialDialog.dismiss();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    materialDialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(0);
        // The page limit equals the page count, so every option page stays alive while the user
        // switches tabs.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
        mSliderTabs.setupWithViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Switching tabs clears the previous page's radio choice and the selected code, then
            // restores the pay-later row through payLaterVisibility.
            @Override
            public void onPageSelected(int position) {
                ((PaymentOptionFragment) mPagerAdapter.getFragmentAt(position)).clearRadioSelection();
                mSelectedPaymentMethod = -1;
                payLaterVisibility();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void payLaterVisibility() {
        // Hiding the overlay lets payLater act again; when the user is not approved for Simpl the
        // row's visibility is left as it was.
        mPayLaterDisabled.setVisibility(View.GONE);
        if (isSimplUserValid) {
            if (shouldShowSimpl) {
                mPayLaterContainer.setVisibility(View.VISIBLE);
            } else {
                mPayLaterContainer.setVisibility(View.GONE);
            }
        }
    }

    //endregion

    //region payment activity calls

    private void payWithCash() {
        // Cash needs no gateway: the started transaction opens the details screen directly and
        // this activity finishes.
        startActivity(Intents.ShowPaymentDetails(mTransaction.getInvoiceId(), mTransaction.getId(), mTransaction.getPayableAmount(), mSelectedPaymentMethod, mSyvavoRupeesCheck ? mInvoice.getSyvavoCashback() : mInvoice.getCashback()));
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAMERA_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // notifyChange tells content observers the photo at mImageUri was written; the
                    // upload then starts by fetching S3 credentials. A cancelled capture does
                    // nothing, so the receipt stays missing.
                    getActivity().getContentResolver().notifyChange(mImageUri, null);
                    try {
                        Log.d(TAG, mImageUri.getPath());
                        getS3Credentials();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
                break;
            case VOUCHER_LIST_REQUEST_CODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The field is filled before the check because getDiscountForVoucher sends
                        // the field's text and uses its argument only for the empty test.
                        Voucher voucher = data.getParcelableExtra("voucher");
                        if (voucher != null) {
                            mVoucherCodeValue.setText(voucher.getCode().trim());
                            getDiscountForVoucher(voucher.getCode().trim());
                        }
                        break;
                }
                break;
            case PAYMENT_REQUEST_CODE:
                // Only the ZaakPay starts in payBill use this code; a null intent is ignored.
                if (null != data) {
                    MKTransactionResponse response = (MKTransactionResponse) data.getSerializableExtra("MK_EXT_TXN_RESP");
                    Log.d(TAG, "Zaakpay status code: " + response.statusCode);
                    Log.d(TAG, "Zaakpay status message: " + response.statusMessage);
                    // Maps the status text to a case: "0" gives 0, "43" gives 1 and any other text
                    // -1.
                    int caseCode = -1;
                    switch (response.statusCode) {
                        case "0":
                            caseCode = 0;
                            break;
                        case "43":
                            caseCode = 1;
                            break;
                    }
                    // Case 0 shows the gateway's message and continues to the details screen; case
                    // 1 shows nothing; anything else shows the message with a try-again button.
                    // After that tap, "98" or "99" also runs checkPaymentStatus, while another
                    // code such as "12" only closes the dialog.
                    switch (caseCode) {
                        case 0:
                            new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                                    .setMessage(response.statusMessage)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.continue_text, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            startActivity(Intents.ShowPaymentDetails(mTransaction.getInvoiceId(), mTransaction.getId(), mTransaction.getPayableAmount(), mSelectedPaymentMethod, mSyvavoRupeesCheck ? mInvoice.getSyvavoCashback() : mInvoice.getCashback()));
                                            getActivity().finish();
                                        }
                                    })
                                    .show();
                            break;
                        case 1:
                            break;
                        default:
                            new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                                    .setMessage(response.statusMessage)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if (response.statusCode.equals("98") || response.statusCode.equals("99")) {
                                                checkPaymentStatus();
                                            }
                                        }
                                    })
                                    .show();
                            break;
                    }

                }
        }
    }

    private void getS3Credentials() {
        // The loader closes before either the upload or the retry dialog appears.
        final Dialog dialog = ApiLoaderDialog.ShowDialog(getActivity(), "Fetching details...");
        S3.GetS3Credentials(new ModelListener<S3>() {
            @Override
            public void onSuccess(S3 model) {
                dialog.dismiss();
                uploadFile(model);
            }

            @Override
            public void onError(Throwable throwable) {
                dialog.dismiss();
                Log.e(TAG, "" + throwable.getMessage());
                // Only a timeout or unknown host offers a retry, which calls this method again;
                // other errors are logged and the flow stops with the receipt not uploaded.
                if (throwable instanceof TimeoutError || throwable instanceof UnknownHostException) {
                    DialogUtil.getDialogBuilder(getActivity(), "Failed to connect to Internet.", getString(R.string.retry), "")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    materialDialog.dismiss();
                                    getS3Credentials();
                                }
                            }).show();
                }
            }
        });
    }

    private void uploadFile(final S3 model) {
        final Dialog dialog = ApiLoaderDialog.ShowDialog(getActivity(), "Uploading photo...");
        try {
            // The photo is decoded, recompressed as JPEG at quality 30 and written back over the
            // same file, so the upload sends the smaller copy. If decodeFile returns null, the
            // call to compress throws and lands in the catch.
            Bitmap bmp = BitmapFactory.decodeFile(mImageUri.getPath());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 30, stream);

            FileOutputStream fos = new FileOutputStream(mImageUri.getPath());
            fos.write(stream.toByteArray());
        } catch (Exception e) {
            dialog.dismiss();
            Log.e(TAG, e.getMessage());
            Toast.makeText(getActivity(), "Failed to load image", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            S3.UploadFile(model, getActivity().getApplicationContext(), mImageUri.getPath(), new S3.UploadProgressListener() {
                @Override
                public void completed(String url) {
                    // Completion stores the URL, marks the receipt uploaded and re-enters payBill,
                    // which now passes the cash check and sends mPhotoUrl.
                    dialog.dismiss();
                    mPhotoUrl = url;
                    isCashRecieptUploaded = true;
                    payBill();
                }

                @Override
                public void cancelled(Throwable e) {
                    // A failed upload offers a retry with the same credentials; each retry runs
                    // uploadFile from the start, recompressing the file again.
                    Log.e(TAG, "" + e.getMessage());
                    dialog.dismiss();
                    DialogUtil.getDialogBuilder(getActivity(), "Error uploading photo. Please retry.", getString(R.string.retry), "")
                            .cancelable(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    materialDialog.dismiss();
                                    uploadFile(model);
                                }
                            })
                            .show();
                }
            });
        } catch (Exception e) {
            // A failure to start the upload is only logged and the loader closed.
            Log.e(TAG, e.getMessage());
            dialog.dismiss();
        }
    }

    private void checkPaymentStatus() {
        final Dialog progress = ApiLoaderDialog.ShowDialog(getActivity(), "Checking payment status...");
        // Re-reads the invoice from the server; when it is paid the details screen opens with the
        // stored transaction. An unpaid invoice only closes the loader, and the fetched copy does
        // not replace mInvoice.
        Invoice.GetById(getArguments().getString(INVOICE), Preferences.GetAuthKey(getActivity()), new ModelListener<Invoice>() {
            @Override
            public void onSuccess(final Invoice model) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (model.isPaid()) {
                            startActivity(Intents.ShowPaymentDetails(mTransaction.getInvoiceId(), mTransaction.getId(), mTransaction.getPayableAmount(), mSelectedPaymentMethod, mSyvavoRupeesCheck ? mInvoice.getSyvavoCashback() : mInvoice.getCashback()));
                            getActivity().finish();
                        }
                    }
                });
            }

            @Override
            public void onError(final Throwable throwable) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(), throwable), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }

    //endregion

    //region voucher

    private void getDiscountForVoucher(String voucherCode) {
        // An empty code is rejected locally with the invalid card and no request is made.
        if (voucherCode.equals("")) {
            mVoucherDiscountView.setVisibility(View.VISIBLE);
            mVoucherDiscountView.setCardBackgroundColor(getResources().getColor(R.color.invalid_copoun));
            mVoucherDiscountText.setText(getResources().getString(R.string.copoun_code_empty));
            mVoucherCodeValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.invalid, 0);
            mVoucherCodeValue.setText("");
        } else {
            final Dialog progress = ApiLoaderDialog.ShowDialog(getActivity(), "Verifying voucher code...");
            // The request sends the field's trimmed text, not voucherCode.
            Invoice.GetDiscountForVoucher(mInvoice.getId(), Preferences.GetAuthKey(getActivity()), mVoucherCodeValue.getText().toString().trim(), new ModelListener<ValidVoucherResponse>() {
                @Override
                public void onSuccess(ValidVoucherResponse model) {
                    // The response's invoice replaces mInvoice and setupFields resets the screen,
                    // which empties the field and hides the card before the result is shown.
                    mInvoice = model.getInvoice();
                    setupFields();
                    if (model.isValid()) {
                        // A valid voucher clears the method selection and puts the server's code
                        // back into the field that setupFields emptied.
                        mSelectedPaymentMethod = -1;
                        mVoucherDiscountView.setVisibility(View.VISIBLE);
                        mVoucherDiscountView.setCardBackgroundColor(getResources().getColor(R.color.valid_copoun));
                        mVoucherDiscountText.setText(mInvoice.getVoucherMessage());
                        mVoucherCodeValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        mVoucherCodeValue.setText(mInvoice.getVoucherCode());

                    } else {
                        // An invalid voucher shows the server's message on the red card and leaves
                        // the field empty.
                        mVoucherDiscountView.setVisibility(View.VISIBLE);
                        mVoucherDiscountView.setCardBackgroundColor(getResources().getColor(R.color.invalid_copoun));
                        mVoucherDiscountText.setText(model.getMessage());
                        mVoucherCodeValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.invalid, 0);
                        mVoucherCodeValue.setText("");
                    }
                    setupPaymentModes(mInvoice.getPaymentModes());
                    progress.dismiss();
                }

                @Override
                public void onError(Throwable throwable) {
                    // On error mInvoice and the screen stay as they were.
                    Toast.makeText(getActivity(), "Error applying copoun", Toast.LENGTH_SHORT).show();
                    progress.dismiss();
                }
            });
        }
    }

    /**
     * Maps method codes to the server's strings; unlisted codes, including -1, give "". Both card
     * codes send CARDS, and 8 sends the same text as SYVAVO_RUPEES.
     */
    private String getPaymentMethodString(int i) {
        String method = "";
        switch (i) {
            case 0:
                method = PAYMENT_MODE_CASH;
                break;
            case 2:
            case 3:
                method = PAYMENT_MODE_CARD;
                break;
            case 4:
                method = PAYMENT_MODE_NETBANKING;
                break;
            case 6:
                method = MOBIKWIK_WALLET;
                break;
            case 7:
                method = PAYTM_WALLET;
                break;
            case 8:
                method = "ONLINE_PAYMENT";
                break;
            case 9:
                method = SIMPL;
                break;
        }
        return method;
    }

    //endregion

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
