// Stand-in for Firebase, which is not served here.
package com.google.firebase.messaging;

public class RemoteMessage {
}
