/*
 * Holds shared constants: file and preference names, request codes that keep activity results and
 * pending intents apart, and -999 sentinels for missing numeric values.
 */
package com.valbemex.common;

public class Constant {
    public static final String ACCESS_TOKEN="?access_token=YOUR_ACCESS_TOKEN";
    public static final String VIDEO_NAME="Video.mp4";
    public static final String COUNTRY_NAME="Germany";
    /**
     * Content starts ProgressBarActivity with these and tells the results apart by them in
     * onActivityResult.
     */
    public static final int VIDEO_DOWNLOAD_REQUEST_CODE=1001;
    public static final int FILE_DOWNLOAD_REQUEST_CODE=1002;
    /**
     * DeviceBootReciever reads its geofence keys (GeofenceSet, coordinates, radius, alert texts)
     * from the preferences file with this name.
     */
    public final static String VALBEMEX_SHARED_PREFEERENCE_NAME="ValbeMexSharedPreference";
    public static final String GEOFENCE_REGION_ID="ValbemexGeofenceRegionId";
    /**
     * Each reminder pair uses a digit and that digit repeated, 1 and 11 up to 7 and 77, so the
     * fourteen codes plus 98 for snooze are all distinct.
     */
    public static final int PENDING_INTENT_REQUEST_CODE_DOSTING_DAY=1;
    public static final int PENDING_INTENT_REQUEST_CODE_DOSTING_DAY_NEXT=11;
    public static final int PENDING_INTENT_REQUEST_CODE_OVERDUE_DAY_ONE=2;
    public static final int PENDING_INTENT_REQUEST_CODE_OVERDUE_DAY_ONE_NEXT=22;
    public static final int PENDING_INTENT_REQUEST_CODE_OVERDUE_DAY_TWO=3;
    public static final int PENDING_INTENT_REQUEST_CODE_OVERDUE_DAY_TWO_NEXT=33;
    public static final int PENDING_INTENT_REQUEST_CODE_OVERDUE_DAY_THREE=4;
    public static final int PENDING_INTENT_REQUEST_CODE_OVERDUE_DAY_THREE_NEXT=44;
    public static final int PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_ONE=5;
    public static final int PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_ONE_NEXT=55;
    public static final int PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_TWO=6;
    public static final int PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_TWO_NEXT=66;
    public static final int PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_THREE=7;
    public static final int PENDING_INTENT_REQUEST_CODE_SINGLE_OVERDUE_DAY_THREE_NEXT=77;
    public static final int PENDING_INTENT_REQUEST_CODE_SNOOZE=98;
    /**
     * These mean "no value": DeviceBootReciever uses the float one as the default for a missing
     * geofence latitude, longitude or radius.
     */
    public static final int INVALID_INT_VALUE=-999;
    public static final float INVALID_FLOAT_VALUE=-999;
    public static final long INVALID_LONG_VALUE=-999;
    public static final int REQUEST_CODE_RECOVER_GOOGLE_PLAY_SERVICES = 1003;
    public static final int GEOFENCE_NOTIFICATION_ID=1004;


}
