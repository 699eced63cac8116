/*
 * Base dialog fragment that holds shared permission handling and a callback handler.
 * checkAndRequestPermission stores the listener, then either reports a grant at once or asks the
 * system. The system's answer comes back through onRequestPermissionsResult to the same listener
 * with the original code. mHandler is created in onCreate and stopped in onDetach, so subclasses
 * may post to it only between those two calls. openSettings sends the user to this app's details
 * page in system settings.
 */
package com.syvavo.android.views.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;

import com.syvavo.android.utils.CallbackHandler;

public class BaseFragment extends DialogFragment {
    /**
     * Request codes for permission prompts. They are echoed back to the listener, which can use
     * them to tell the requests apart.
     */
    protected final int CALL_PERMISSION = 1;
    protected final int READ_SMS_PERMISSION = 2;
    protected final int LOCATION_PERMISSION = 3;
    protected static final int GET_ACCOUNTS_PERMISSION = 4;
    protected static final int CAMERA_PERMISSION = 5;

    protected CallbackHandler mHandler;
    /**
     * Used as an activity result code, a different channel from the permission codes, so sharing
     * the value 1 with CALL_PERMISSION causes no clash.
     */
    protected static final int REQUEST_PERMISSION_SETTING = 1;
    /**
     * Holds only the most recent listener; a second request made before the first answer arrives
     * replaces it.
     */
    protected PermissionRequestListener mPermissionRequestListener;

    public void checkAndRequestPermission(String permission, int permissionCode, BaseFragment.PermissionRequestListener listener) {
        mPermissionRequestListener = listener;
        // When the permission is already held, the listener is called synchronously and no system
        // prompt appears.
        if (ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED)
            mPermissionRequestListener.permissionGranted(permissionCode);
        else requestPermissions(new String[]{permission}, permissionCode);
    }

    public boolean checkPermission(String permission) {
        return ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new CallbackHandler();
    }

    protected void hideActionbar() {
        // Hides the platform action bar only when the activity has one.
        if (getActivity().getActionBar() != null) getActivity().getActionBar().hide();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mHandler.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the prompt is interrupted, counts as denied. Only
        // the first result is checked, matching the single-permission requests made above.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            mPermissionRequestListener.permissionGranted(requestCode);
        else mPermissionRequestListener.permissionDenied(requestCode);
    }

    protected void openSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        // The request code lets a subclass recognise the return from settings in onActivityResult.
        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
    }

    public interface PermissionRequestListener{
        void permissionGranted(int permissionCode);
        void permissionDenied(int permissionCode);
    }
}
