// Plain stand-in for Firebase Cloud Messaging; the push/crash-report services can't be had here.
// Only the members the app calls, plus a constructor so that a message can be built here.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * A data message: string keys and values.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
