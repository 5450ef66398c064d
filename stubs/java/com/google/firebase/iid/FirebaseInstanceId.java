// Stand-in for Firebase, which is not served here: the id is made once for this install and kept in
// the "firebase" preferences; the token is made from it. No server is asked.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId();
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = FirebaseApp.context.getSharedPreferences("firebase", Context.MODE_PRIVATE);
        if (!prefs.contains("id")) {
            prefs.edit().putString("id", UUID.randomUUID().toString()).commit();
        }
        final String id = prefs.getString("id", "");
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            public String getToken() {
                return id + ":" + FirebaseApp.context.getPackageName();
            }
        });
    }
}
