/*
 * Builds an AlertDialog from the enabled options instead of the SDK's web form, so nothing is
 * fetched and onConsentFormError is never called.
 */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

/**
 * Stand-in for the Consent SDK's ConsentForm (not the real SDK): a plain framework AlertDialog
 * whose buttons are the enabled options (positive: personalised, negative: non-personalised,
 * neutral: ad-free).
 */
public class ConsentForm {

    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final boolean personalizedOption;
    private final boolean nonPersonalizedOption;
    private final boolean adFreeOption;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AlertDialog dialog;

    private ConsentForm(Builder builder) {
        this.context = builder.context;
        this.privacyUrl = builder.privacyUrl;
        this.listener = builder.listener;
        this.personalizedOption = builder.personalizedOption;
        this.nonPersonalizedOption = builder.nonPersonalizedOption;
        this.adFreeOption = builder.adFreeOption;
    }

    /** Reports onConsentFormLoaded through the main Looper. */
    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConsentFormLoaded();
                }
            }
        });
    }

    /**
     * Works without a prior load, where the SDK reports onConsentFormError when show comes before
     * the form has loaded.
     */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Ads consent")
                .setMessage("Privacy policy: " + privacyUrl);
        if (personalizedOption) {
            builder.setPositiveButton("Personalised ads", closeWith(ConsentStatus.PERSONALIZED, false));
        }
        if (nonPersonalizedOption) {
            builder.setNegativeButton("Non-personalised ads", closeWith(ConsentStatus.NON_PERSONALIZED, false));
        }
        if (adFreeOption) {
            builder.setNeutralButton("Ad-free version", closeWith(ConsentStatus.UNKNOWN, true));
        }
        dialog = builder.show();
        if (listener != null) {
            listener.onConsentFormOpened();
        }
    }

    private DialogInterface.OnClickListener closeWith(final ConsentStatus status, final boolean adFree) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    // The choice is only reported, where the SDK also saves it in
                    // ConsentInformation; here only a setConsentStatus call stores it.
                    listener.onConsentFormClosed(status, adFree);
                }
            }
        };
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** Builds a ConsentForm. */
    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalizedOption;
        private boolean nonPersonalizedOption;
        private boolean adFreeOption;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            this.personalizedOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            this.nonPersonalizedOption = true;
            return this;
        }

        public Builder withAdFreeOption() {
            this.adFreeOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
