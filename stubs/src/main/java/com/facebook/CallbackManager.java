package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's callback manager. Sign-in here needs no other activity, so no
 * activity result belongs to it.
 */
public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
