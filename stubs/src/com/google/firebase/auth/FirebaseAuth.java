/*
 * Stand-in for Firebase Auth's FirebaseAuth, which no registry serves: nobody ever signs in through it, so there is
 * no session and signing out has nothing to end.
 */
package com.google.firebase.auth;

public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Signed out already: there is no session. */
    public void signOut() {
    }
}
