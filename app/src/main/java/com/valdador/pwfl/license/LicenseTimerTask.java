package com.valdador.pwfl.license;

import java.util.TimerTask;

/**
 * Reads the stored licence again, so that a licence loaded or removed meanwhile takes effect.
 */
public class LicenseTimerTask extends TimerTask {

    @Override
    public void run() {
        LicenseAccessor.reload();
    }
}
