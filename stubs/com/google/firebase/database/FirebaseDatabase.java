package com.google.firebase.database;

import com.google.gson.JsonObject;

/**
 * Small working replacement for the remote database (not served here): one tree of values held in
 * memory for the running app.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final JsonObject root = new JsonObject();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
