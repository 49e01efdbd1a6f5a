/*
 * Runs the Facebook login that CalvatroFacebookSDK.login starts. The activity takes the callback
 * and read permissions stored on the singleton, clicks its own login button so the flow begins
 * without user input, passes the outcome to that callback and closes. The Facebook result arrives
 * through onActivityResult, which must hand it to the CallbackManager for the registered callback
 * to fire.
 */
package com.calvatro.fbsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.List;

public class CalvatroFbLoginActivity extends Activity {

    public final static String TAG= "CalvatroFacebookSDK";

    private CallbackManager callbackManager;
    private FacebookCallback facebookLoginCallback;
    private List<String> readPermissions;

    /**
     * Reads the singleton when the instance is created, so a later login call does not change the
     * callback of an activity that is already running.
     */
    public CalvatroFbLoginActivity(){
        facebookLoginCallback = CalvatroFacebookSDK.getInstance().getFacebookLoginCallback();
        readPermissions = CalvatroFacebookSDK.getInstance().getReadPermissions();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calvatro_fb_login);

        callbackManager = CallbackManager.Factory.create();

        LoginButton loginButton = findViewById(R.id.facebook_login_button);
        // With null permissions the button keeps its own defaults.
        if(readPermissions != null){
            loginButton.setReadPermissions(readPermissions);
        }
        // Each outcome is passed to the stored callback, if there is one, and then the activity
        // closes.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                Log.i(TAG, "onSuccess");
                if (facebookLoginCallback != null){
                    facebookLoginCallback.onSuccess(loginResult);
                }
                finish();
            }

            @Override
            public void onCancel()
            {
                Log.i(TAG, "onCancel");
                if (facebookLoginCallback != null){
                    facebookLoginCallback.onCancel();
                }
                finish();
            }

            @Override
            public void onError(FacebookException exception)
            {
                Log.i(TAG, "onError" + exception.getMessage());
                if (facebookLoginCallback != null){
                    facebookLoginCallback.onError(exception);
                }
                finish();
            }
        });
        // Starts the login flow as soon as the screen is created.
        loginButton.performClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
