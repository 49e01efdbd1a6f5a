package com.facebook;

import java.util.Set;

/**
 * Stand-in for the Facebook SDK's access token: the signed-in account and the permissions it
 * granted.
 */
public class AccessToken {

    private static AccessToken sCurrent;

    private final String mUserId;
    private final String mName;
    private final String mEmail;
    private final Set<String> mPermissions;

    public AccessToken(String userId, String name, String email, Set<String> permissions) {
        mUserId = userId;
        mName = name;
        mEmail = email;
        mPermissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }

    /** The account's value of a me-request field; the email only with the email permission. */
    String field(String name) {
        if ("id".equals(name)) {
            return mUserId;
        } else if ("name".equals(name)) {
            return mName;
        } else if ("email".equals(name) && mPermissions.contains("email")) {
            return mEmail;
        }
        return null;
    }
}
