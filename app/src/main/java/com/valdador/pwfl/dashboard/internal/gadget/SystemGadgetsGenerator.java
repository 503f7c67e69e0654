package com.valdador.pwfl.dashboard.internal.gadget;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * Generates the system's dashboard gadgets at startup. The program holds no store of dashboard
 * gadgets yet (the dashboard classes of com.valdador.pwfl.dashboard are missing), so there is
 * nothing to generate into.
 */
@Slf4j
@Component
public class SystemGadgetsGenerator {

    public void generate() {
        log.info("No dashboard gadget store: no system gadgets generated");
    }
}
