// Stand-in for the app store's billing service, which cannot be reached here: the outcome of a
// billing call.
package com.lannera.center.seven.minute.workout.iab;

public class PurchaseResult {
    private final boolean success;

    PurchaseResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }
}
