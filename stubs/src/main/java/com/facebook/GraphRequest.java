/*
 * Answers from the local token, not the Graph API. Without a fields parameter it returns only id,
 * where a real /me request also returns name by default.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API request. The me-request answers, on the main looper,
 * the signed-in account's values of the fields asked for, with status 200; without a token, no
 * JSON and status 400.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject json, GraphResponse response);
    }

    private final AccessToken mToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        mToken = token;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mToken == null) {
                    mCallback.onCompleted(null, new GraphResponse(400));
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    for (String field : mParameters.getString("fields", "id").split(",")) {
                        json.putOpt(field.trim(), mToken.field(field.trim()));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                mCallback.onCompleted(json, new GraphResponse(200));
            }
        });
    }
}
