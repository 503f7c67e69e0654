package com.valdador.pwfl.license.trial.service;

import com.valdador.pwfl.license.trial.TrialLicense;

import org.springframework.stereotype.Service;

/**
 * Keeps the trial licence. No trial is started by itself: until one is granted the trial is
 * disabled, and once disabled it stays so.
 */
@Service
public class TrialService {

    private volatile TrialLicense license = TrialLicense.disabledLicense();
    private volatile long lastSeenTime = System.currentTimeMillis();

    public TrialLicense readLicense() {
        return license;
    }

    public void createDisabledLicense() {
        license = TrialLicense.disabledLicense();
    }

    /** False when the clock has been set back since the last check. */
    public synchronized boolean isProcessTimeProper() {
        long now = System.currentTimeMillis();
        if (now < lastSeenTime) {
            return false;
        }
        lastSeenTime = now;
        return true;
    }
}
