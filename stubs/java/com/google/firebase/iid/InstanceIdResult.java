// Stand-in for Firebase, which is not served here.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
