/*
 * Gets the FCM registration token and saves it in the private SharedPreferences file
 * "fcm_token_store" under the key "fcm_reg_id". registerFirebase asks FirebaseInstanceId for the
 * token asynchronously and, on success, calls storeFCMRegistrationToken. The messaging service's
 * onNewToken calls the same static method, so both paths write the same key and the latest write
 * wins. The static method takes its context from EdgeApplication.getContext rather than from the
 * instance.
 */
package com.plugin.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.EdgeApplication;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class FirebaseRegisterInstance {

    public static final String TAG = "fcm";
    public static final String FCM_PROPERTY_REG_ID = "fcm_reg_id";
    public static final String FCM_REGISTRATION_TOKEN = "fcm_token_store";
    public static final String DO_NOTHING = "DO_NOTHING";

    private final Context mActivityContext;

    public FirebaseRegisterInstance(Context mActivityContext) {
        this.mActivityContext = mActivityContext;
    }


    public void registerFirebase() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {

                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure the warning is logged and any token saved earlier is left in
                        // place.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        storeFCMRegistrationToken(token);
                    }
                });
    }

    public static void storeFCMRegistrationToken(String token) {
        SharedPreferences prefs = EdgeApplication.getContext().getSharedPreferences(FCM_REGISTRATION_TOKEN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FCM_PROPERTY_REG_ID, token);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }
}
