package com.calvatro.fbsdk.model;

/**
 * The Graph API's answer to the me-request, as Gson reads it.
 */
public class FacebookUserInfo {
    public String id;
    public String email;
}
