package com.valbemex.location;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.valbemex.common.Constant;

public class LocationUtils {
	
	/**
	 * Returns true only when Play services reports SUCCESS. For user-recoverable errors it also
	 * shows the Play services dialog, with its request code for onActivityResult.
	 */
	public static boolean checkGooglePlayServices(Activity activity) {
		boolean res;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode == ConnectionResult.SUCCESS) {
        	res = true;
        } else {
        	res = false;
        	// Get the error dialog from Google Play services
        	if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
        		showErrorDialog(activity,resultCode);
        	}
        }
        return res;
    }

    public static void showErrorDialog(Activity activity, int errorCode) {

        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
                errorCode,
                activity,
                Constant.REQUEST_CODE_RECOVER_GOOGLE_PLAY_SERVICES);

        errorDialog.show();
	}
}
