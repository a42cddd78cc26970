package com.google.firebase.database;

/** Part of the in-memory replacement for the remote database: gets one read's result. */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
