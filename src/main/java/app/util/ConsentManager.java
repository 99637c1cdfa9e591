/*
 * Runs the User Messaging Platform consent flow. checkConsentEnv stores the listener and
 * consentInfo, then requests a consent info update. If a form is available, loadConsentForm loads
 * it and shows it while the status is REQUIRED. After each dismissal it loads and shows the form
 * again until the status is OBTAINED. Every success, failure and no-form branch ends in
 * notifyComplete, so the caller goes on whether or not consent was obtained. checkConsentEnv must
 * run before loadConsentForm, because the form callbacks read the consentInfo it sets.
 */
package app.util;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentManager {

    public interface OnCompleteListener {
        void onComplete();
    }

    /**
     * Replaced on each checkConsentEnv call, so only the latest listener is notified.
     */
    private OnCompleteListener listener;
    private final Activity activity;
    private ConsentForm consentForm;
    /**
     * Assigned in checkConsentEnv and read by every callback in loadConsentForm.
     */
    private ConsentInformation consentInfo;

    public ConsentManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null listener is allowed, and completion is then dropped.
     */
    private void notifyComplete() {
        if (listener != null) {
            listener.onComplete();
        }
    }

    public void checkConsentEnv(OnCompleteListener listener) {
        this.listener = listener;
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInfo = UserMessagingPlatform.getConsentInformation(activity);
        consentInfo.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        Log.d("==", "requestConsentInfoUpdate: onConsentInfoUpdateSuccess");
                        if (consentInfo.isConsentFormAvailable()) {
                            loadConsentForm();
                        } else {
                            notifyComplete();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Log.e("==", "loadForm onConsentInfoUpdateFailure: "+formError.getErrorCode()+", msg= " + formError.getMessage());

                        // A failed update still completes, so the app is not held up waiting on
                        // the consent service.
                        notifyComplete();
                    }
                });
    }

    public void loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(activity, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm c) {
                        consentForm = c;

                        Log.d("==", "loadForm onConsentFormLoadSuccess: " + consentInfo.getConsentStatus());
                        // Only a REQUIRED status shows the form; any other status completes at
                        // once.
                        if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(@Nullable FormError formError) {
                                    if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                        Log.d("==", "onConsentFormDismissed: start requesting ads");
                                        notifyComplete();
                                    } else {
                                        // Dismissed without consent, so the form is loaded and
                                        // shown again. This repeats until the status becomes
                                        // OBTAINED, and formError is not examined.
                                        loadConsentForm();
                                    }
                                }
                            });
                        } else {
                            notifyComplete();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        Log.e("==", "loadForm onConsentFormLoadFailure: " + formError.getErrorCode() + ", msg= " + formError.getMessage());

                        // A load failure also completes, so the caller is not left waiting.
                        notifyComplete();
                    }
                }
        );
    }
}
