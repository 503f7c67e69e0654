package com.valdador.pwfl.license;

/**
 * The licence in force: its limits and whether it blocks the system. A limit of 0 means no limit.
 */
public class LicenseData {

    /** Parameters a licence file carries (expiry date, user and session limits, process definitions, ...). */
    private static final int NUMBER_OF_PARAMS = 8;

    private final boolean allBlocked;
    private final boolean validate;
    private final String errorText;
    private final int maxUsers;
    private final int maxActiveSessions;

    LicenseData(boolean allBlocked, boolean validate, String errorText, int maxUsers, int maxActiveSessions) {
        this.allBlocked = allBlocked;
        this.validate = validate;
        this.errorText = errorText;
        this.maxUsers = maxUsers;
        this.maxActiveSessions = maxActiveSessions;
    }

    /**
     * No licence in force: everything blocked, one session left for the administrator who loads a
     * licence, and no user can be added.
     */
    static LicenseData blocked(String errorText) {
        return new LicenseData(true, false, errorText, 1, 1);
    }

    public static int getNumberOfParams() {
        return NUMBER_OF_PARAMS;
    }

    public boolean isAllBlocked() {
        return allBlocked;
    }

    public boolean getValidate() {
        return validate;
    }

    public String getErrorText() {
        return errorText;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public int getMaxActiveSessions() {
        return maxActiveSessions;
    }
}
