/** Stand-in for Firebase Authentication's FirebaseUser: a signed-in user's name and e-mail (not the real library). */
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String displayName;
    private final String email;

    FirebaseUser(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** The stand-in has no profile photos. */
    public Uri getPhotoUrl() {
        return null;
    }
}
