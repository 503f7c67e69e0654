package com.valdador.pwfl.license.trial.timer;

import com.valdador.pwfl.license.trial.TrialLicense;
import com.valdador.pwfl.license.trial.service.TrialService;

import java.util.TimerTask;

/**
 * Disables a trial licence that has expired or whose clock has been set back.
 */
public class TrialTimerTask extends TimerTask {

    private final TrialService trialService;

    public TrialTimerTask(TrialService trialService) {
        this.trialService = trialService;
    }

    @Override
    public void run() {
        TrialLicense license = trialService.readLicense();
        if (!license.isDisabled() && (license.isExpired() || !trialService.isProcessTimeProper())) {
            trialService.createDisabledLicense();
        }
    }
}
