/** Stand-in for FirebaseUI's IdpResponse: the outcome of the stand-in sign-in screen, carried as Intent extras (not the real library). */
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    private static final String EXTRA_EMAIL = "com.firebase.ui.auth.extra.RESPONSE_EMAIL";
    private static final String EXTRA_ERROR_CODE = "com.firebase.ui.auth.extra.RESPONSE_ERROR_CODE";
    private static final String EXTRA_ERROR_MESSAGE =
            "com.firebase.ui.auth.extra.RESPONSE_ERROR_MESSAGE";

    private final String email;
    private final FirebaseUiException error;

    IdpResponse(String email, FirebaseUiException error) {
        this.email = email;
        this.error = error;
    }

    /** The response carried by a sign-in result Intent, or null when there is none. */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) {
            return null;
        }
        if (resultIntent.hasExtra(EXTRA_ERROR_CODE)) {
            return new IdpResponse(null, new FirebaseUiException(
                    resultIntent.getIntExtra(EXTRA_ERROR_CODE, 0),
                    resultIntent.getStringExtra(EXTRA_ERROR_MESSAGE)));
        }
        if (resultIntent.hasExtra(EXTRA_EMAIL)) {
            return new IdpResponse(resultIntent.getStringExtra(EXTRA_EMAIL), null);
        }
        return null;
    }

    /** An Intent carrying this response. */
    public Intent toIntent() {
        Intent intent = new Intent();
        if (error != null) {
            intent.putExtra(EXTRA_ERROR_CODE, error.getErrorCode());
            intent.putExtra(EXTRA_ERROR_MESSAGE, error.getMessage());
        } else {
            intent.putExtra(EXTRA_EMAIL, email);
        }
        return intent;
    }

    public String getEmail() {
        return email;
    }

    /** The error, or null for a successful sign-in. */
    public FirebaseUiException getError() {
        return error;
    }
}
