package com.calvatro.googlepaylib.util;

/**
 * Where BFGooglePayManager reports a purchase's outcome, with the scene and method names that the
 * purchase call supplied.
 */
public interface GooglePayResultListener {

    void onSuccess(String targetScene, String successMethod, String sku);

    void onFailure(String targetScene, String failureMethod, String msg);
}
