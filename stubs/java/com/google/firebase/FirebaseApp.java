// Stand-in for Firebase, which is not served here: it keeps the context that the other stand-ins use.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static Context context;

    public static FirebaseApp initializeApp(Context context) {
        FirebaseApp.context = context.getApplicationContext();
        return new FirebaseApp();
    }
}
