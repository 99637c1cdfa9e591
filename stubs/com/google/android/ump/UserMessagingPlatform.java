// Stand-in for Google UMP (com.google.android.ump.UserMessagingPlatform), which is not served. An update
// answers at once (on the main looper): with a network it finds no form required (NOT_REQUIRED, no form
// available); without one it fails with INTERNET_ERROR (2), as UMP reports it.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    static final int INTERNET_ERROR = 2;
    static final int INVALID_OPERATION = 3;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Held in a static field, the status starts at UNKNOWN in every new process and is shared by
     * every instance returned below, whereas UMP keeps the last status on the device across
     * launches.
     */
    private static int consentStatus = ConsentInformation.ConsentStatus.UNKNOWN;

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation() {
            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                 OnConsentInfoUpdateSuccessListener onSuccess,
                                                 OnConsentInfoUpdateFailureListener onFailure) {
                // The params argument is ignored here, while UMP applies it to the request (its
                // under-age tag and debug settings such as a forced geography); the only check
                // made is for a connected network.
                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                final boolean online = info != null && info.isConnected();
                handler.post(() -> {
                    if (online) {
                        consentStatus = ConsentInformation.ConsentStatus.NOT_REQUIRED;
                        onSuccess.onConsentInfoUpdateSuccess();
                    } else {
                        onFailure.onConsentInfoUpdateFailure(new FormError(INTERNET_ERROR, "No internet connection"));
                    }
                });
            }

            @Override
            public boolean isConsentFormAvailable() {
                return consentStatus == ConsentInformation.ConsentStatus.REQUIRED;
            }

            @Override
            public int getConsentStatus() {
                return consentStatus;
            }
        };
    }

    /** There is never a form to load here: the update found none required. */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        handler.post(() -> onFailure.onConsentFormLoadFailure(new FormError(INVALID_OPERATION, "No available form")));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
