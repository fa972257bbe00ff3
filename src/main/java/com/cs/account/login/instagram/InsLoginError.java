/*
 * Serializable error returned in the result intent's "error" extra. What the three slots hold
 * depends on the source: OAuth redirect parameters, token endpoint type, message and code, or a
 * local label, exception name and detail. The no-arg form leaves all three null and marks a user
 * cancel.
 */
package com.cs.account.login.instagram;

import java.io.Serializable;

public class InsLoginError implements Serializable {
    private String error;
    private String errorReason;
    private String errorDescription;

    public InsLoginError() {
    }

    public InsLoginError(String error, String errorReason, String errorDescription) {
        this.error = error;
        this.errorReason = errorReason;
        this.errorDescription = errorDescription;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getErrorReason() {
        return errorReason;
    }

    @Override
    public String toString() {
        return String.format("error=%s,errorReason=%s,errorDescription=%s", getError(), getErrorReason(), getErrorDescription());
    }
}
