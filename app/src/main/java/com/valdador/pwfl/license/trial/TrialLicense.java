/*
 * Holds a trial licence's disabled flag and expiry date; validity is worked out again on each call
 * against the current clock, so a valid licence becomes invalid once its date passes.
 */
package com.valdador.pwfl.license.trial;

import java.util.Date;

/**
 * The trial licence: valid only while it is neither disabled nor expired.
 */
public class TrialLicense {

    private final boolean disabled;
    private final Date expirationDate;

    public TrialLicense(boolean disabled, Date expirationDate) {
        this.disabled = disabled;
        this.expirationDate = expirationDate;
    }

    public static TrialLicense disabledLicense() {
        return new TrialLicense(true, null);
    }

    public boolean isDisabled() {
        return disabled;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public boolean isExpired() {
        // A null date counts as expired, and so does the exact expiry instant, because before() is
        // false when the two times are equal.
        return expirationDate == null || !new Date().before(expirationDate);
    }

    public boolean isValid() {
        return !isDisabled() && !isExpired();
    }
}
