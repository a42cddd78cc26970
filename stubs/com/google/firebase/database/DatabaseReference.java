package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the in-memory replacement for the remote database: a path in its tree. Values are
 * stored as the JSON of the object's fields; a listener gets the value on the main thread.
 */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    public void setValue(Object value) {
        String[] names = names();
        JsonObject parent = database.root;
        for (int i = 0; i < names.length - 1; i++) {
            JsonElement next = parent.get(names[i]);
            if (next == null || !next.isJsonObject()) {
                next = new JsonObject();
                parent.add(names[i], next);
            }
            parent = next.getAsJsonObject();
        }
        if (value == null)
            parent.remove(names[names.length - 1]);
        else
            parent.add(names[names.length - 1], new Gson().toJsonTree(value));
    }

    /**
     * Never calls onCancelled in this stub, unlike Firebase, which calls it when a read is denied.
     * The value is also copied now, at the call, and only delivered later on the main looper.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(read());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private JsonElement read() {
        JsonElement node = database.root;
        for (String name : names()) {
            if (node == null || !node.isJsonObject())
                return null;
            node = node.getAsJsonObject().get(name);
        }
        return node == null ? null : node.deepCopy();
    }

    private String[] names() {
        return path.replaceAll("^/+|/+$", "").split("/+");
    }
}
