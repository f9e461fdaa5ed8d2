// Stand-in for Google Play services availability (com.google.android.gms.common), which is not
// served here. The Google sign-in stand-in is always available, so the check reports SUCCESS (0).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailabilityLight {
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;

    /** ConnectionResult.SUCCESS. */
    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return 0;
    }
}
