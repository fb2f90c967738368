/** Stand-in for Firebase Authentication's FirebaseUser: a signed-in user's name and e-mail (not the real library). */
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final String email;

    FirebaseUser(String uid, String displayName, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }

    /** The account's id: the same for every sign-in with one e-mail, different for another. */
    public String getUid() {
        return uid;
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
