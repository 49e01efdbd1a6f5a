/*
 * Pairs a billing response code with a message that the constructor extends with the code and a
 * short description.
 */
package com.calvatro.googlepaylib.util;

/**
 * The outcome of a billing operation: the billing response code (0 is success) and a message.
 */
public class IabResult {

    private static final String[] RESPONSES = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
            "Item not owned"};

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // Codes 0 to 8 index RESPONSES; anything else, including each negative helper code, reads
        // IabHelper error, so (7, "Problem purchasing item.") becomes "Problem purchasing item.
        // (response: 7:Item already owned)".
        String description = response >= 0 && response < RESPONSES.length ? RESPONSES[response] : "IabHelper error";
        mMessage = message + " (response: " + response + ":" + description + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Only code 0 counts as success.
     */
    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
