// Stand-in for Google UMP (com.google.android.ump.ConsentForm), which is not served. The stand-in never
// requires a form, so none is ever loaded.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
