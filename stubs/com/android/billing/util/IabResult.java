// Stands in for the in-app billing helper's IabResult (store billing).
package com.android.billing.util;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // The message is kept as given, unlike the billing helper, which adds the response's
        // description.
        mMessage = message;
    }

    public int getResponse() { return mResponse; }

    public String getMessage() { return mMessage; }

    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }

    public boolean isFailure() { return !isSuccess(); }

    public String toString() { return "IabResult: " + mMessage + " (response " + mResponse + ")"; }
}
