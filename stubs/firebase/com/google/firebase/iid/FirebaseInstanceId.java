/*
 * Stand-in for Firebase's FirebaseInstanceId, which no package registry here serves. It is not
 * the Firebase service: it only issues one random push token for this install of the app (this
 * process), as a real device gets one, so that MainActivity can register it with the app's server.
 */
package com.google.firebase.iid;

import java.util.UUID;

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
