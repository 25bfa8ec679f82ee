// Replacement for the Firebase Realtime Database's DatabaseReference: one node of the in-process
// JSON tree of FirebaseDatabase.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
        parent.add(names[names.length - 1], new Gson().toJsonTree(value));
    }

    /**
     * Calls onDataChange at once on the caller's thread and never calls onCancelled, unlike
     * Firebase, which delivers results asynchronously on the main thread.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        JsonElement node = database.root;
        for (String name : names()) {
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(name) : null;
        }
        listener.onDataChange(new DataSnapshot(node == null ? null : node.deepCopy()));
    }

    private String[] names() {
        return path.replaceAll("^/+|/+$", "").split("/+");
    }

}
