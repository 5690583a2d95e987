// Stand-in for Firebase's FirebaseInstanceId: an instance id and token made on the device, no server.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String id;
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** Same as getInstance. */
    public static FirebaseInstanceId a() {
        return getInstance();
    }

    /** The instance id, made on first use. */
    public synchronized String c() {
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
        }
        return id;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = c() + ":" + UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    /** Same as getToken. */
    public String e() {
        return getToken();
    }

    /** Drops the id and its token; the next ones are new. */
    public synchronized void deleteInstanceId() throws IOException {
        id = null;
        token = null;
    }
}
