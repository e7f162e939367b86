package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase (a push service that needs Google's servers): initialising it holds the
 * application context and does nothing else.
 */
public class FirebaseApp {
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp(context.getApplicationContext());
    }
}
