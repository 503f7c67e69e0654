package com.valdador.pwfl.license;

import com.talrarex.util.SessionManager;
import com.valdador.pwfl.license.exceptions.LicenseException;
import com.valdador.pwfl.license.exceptions.LicenseInvalidException;

import java.util.List;

import org.enhydra.shark.xpdl.elements.Package;

/**
 * Checks against the licence in force ({@link LicenseAccessor}).
 */
public class LicenseVerificator {

    /** A limit of 0 in a licence means the limit does not apply. */
    public static boolean isParameterSkip(int parameter) {
        return parameter == 0;
    }

    /** Empty when the licence lets users log in, otherwise what is wrong with it. */
    public static String validateOnLogin() {
        LicenseData license = LicenseAccessor.getInstance();
        return license.isAllBlocked() ? license.getErrorText() : "";
    }

    public static void validateLicense() throws LicenseException {
        LicenseData license = LicenseAccessor.getInstance();
        if (license.isAllBlocked()) {
            throw new LicenseInvalidException(license.getErrorText());
        }
    }

    public static boolean isNextSessionAllowed() {
        int maxActiveSessions = LicenseAccessor.getInstance().getMaxActiveSessions();
        return isParameterSkip(maxActiveSessions) || SessionManager.getLoggedUsers().size() < maxActiveSessions;
    }

    /** A blocked licence allows no new user. */
    public static boolean isNextUserAllowed() {
        LicenseData license = LicenseAccessor.getInstance();
        return !license.isAllBlocked() && isParameterSkip(license.getMaxUsers());
    }

    /**
     * Empty when a licence with these parameters may be loaded, otherwise why not. No licence can be
     * verified here, so none may be loaded.
     */
    public static String canLicenseBeLoaded(List<String> parameters) {
        return LicenseAccessor.UNVERIFIED_LICENSE;
    }

    public static void canPackageBeLoad(Package xpdlPackage) throws LicenseException {
        validateLicense();
    }
}
