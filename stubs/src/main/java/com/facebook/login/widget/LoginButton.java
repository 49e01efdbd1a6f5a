package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's login button, a sign-in service. A click signs in the account
 * that the run sets in the system properties facebook.account.id, .name and .email, granting the
 * permissions asked for; with no account set the login is cancelled.
 */
public class LoginButton extends Button {

    private List<String> mPermissions = new ArrayList<>();
    private FacebookCallback<LoginResult> mCallback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        mPermissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    private void signIn() {
        String id = System.getProperty("facebook.account.id");
        if (id == null) {
            mCallback.onCancel();
            return;
        }
        Set<String> granted = new HashSet<>(mPermissions);
        granted.add("public_profile");
        AccessToken token = new AccessToken(id, System.getProperty("facebook.account.name"),
                System.getProperty("facebook.account.email"), granted);
        AccessToken.setCurrentAccessToken(token);
        mCallback.onSuccess(new LoginResult(token));
    }
}
