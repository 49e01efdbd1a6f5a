/*
 * Its connection is never opened and only reports the given status code.
 */
package com.facebook;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Stand-in for the Facebook SDK's Graph API response: its connection carries the status code.
 */
public class GraphResponse {

    private final HttpURLConnection mConnection;

    GraphResponse(final int code) {
        try {
            mConnection = new HttpURLConnection(new URL("http://localhost/me")) {
                {
                    responseCode = code;
                }

                @Override
                public void disconnect() {
                }

                @Override
                public boolean usingProxy() {
                    return false;
                }

                @Override
                public void connect() {
                }
            };
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    public HttpURLConnection getConnection() {
        return mConnection;
    }
}
