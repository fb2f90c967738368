/** Stand-in for FirebaseUI's AuthUI: builds the Intent that opens the stand-in sign-in screen (not the real library). */
package com.firebase.ui.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** One sign-in provider. */
    public static class IdpConfig {

        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }
    }

    public static class SignInIntentBuilder {

        private List<IdpConfig> providers = new ArrayList<>();
        private boolean smartLockEnabled = true;
        private int logo;
        private String privacyPolicyUrl;
        private String tosUrl;

        private SignInIntentBuilder() {
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            this.providers = new ArrayList<>(providers);
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            this.smartLockEnabled = enabled;
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            this.logo = logo;
            return this;
        }

        public SignInIntentBuilder setPrivacyPolicyUrl(String url) {
            this.privacyPolicyUrl = url;
            return this;
        }

        public SignInIntentBuilder setTosUrl(String url) {
            this.tosUrl = url;
            return this;
        }

        /** An explicit Intent for {@link SignInActivity} in the running application's package. */
        public Intent build() {
            Application app = ActivityThread.currentApplication();
            if (app == null) {
                throw new IllegalStateException("No running application");
            }
            // Only the logo reaches the Intent. The providers, the Smart Lock flag and both URLs
            // are stored but dropped, while the library passes them to its sign-in flow.
            Intent intent = new Intent().setClassName(app.getPackageName(),
                    SignInActivity.class.getName());
            if (logo != 0) {
                intent.putExtra(SignInActivity.EXTRA_LOGO, logo);
            }
            return intent;
        }
    }
}
