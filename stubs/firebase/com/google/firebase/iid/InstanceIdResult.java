// Stand-in for Firebase's instance id result (see FirebaseInstanceId): the registration token.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
