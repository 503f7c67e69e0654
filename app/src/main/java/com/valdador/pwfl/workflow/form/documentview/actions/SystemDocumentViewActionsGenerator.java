package com.valdador.pwfl.workflow.form.documentview.actions;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * Generates the system's document view actions at startup. Document view actions come from the
 * DocumentViewActionsProvider beans (DocumentViewActionsRegistry) when a document is shown; the
 * program holds no store of system actions to generate, so there is nothing to generate into.
 */
@Slf4j
@Component
public class SystemDocumentViewActionsGenerator {

    public void generate() {
        log.info("No document view action store: no system document view actions generated");
    }
}
