package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id (a push service that needs Google's servers): this install's
 * push token, made once and then the same.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
