/*
 * Stand-in for Firebase Analytics' FirebaseAnalytics, which no registry serves: one instance, and logged events are
 * recorded nowhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** Records nothing. */
    public void logEvent(String name, Bundle params) {
    }
}
