/*
 * Two callbacks that report a request as succeeded or failed, each with a string.
 */
package com.calvatro.fbsdk.network;

public interface RequestSuccessOrNotListener {

    void onSuccess(String jsonstr);

    void onFail(String jsonstr);
}
