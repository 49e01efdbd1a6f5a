package com.calvatro.fbsdk.model;

/**
 * The SDK server's answer; code 0 is success.
 */
public class ServeResponse {
    public int code;
}
