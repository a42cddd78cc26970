package com.google.firebase.database;

/** Part of the in-memory replacement for the remote database: a failed read. */
public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
