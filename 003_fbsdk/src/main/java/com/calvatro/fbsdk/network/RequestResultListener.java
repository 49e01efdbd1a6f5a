package com.calvatro.fbsdk.network;

public interface RequestResultListener {

    /**
     * jsonstr is the body and code the HTTP status; null and -1 when no answer came.
     */
    void onRequestFinish(String jsonstr, int code);
}
