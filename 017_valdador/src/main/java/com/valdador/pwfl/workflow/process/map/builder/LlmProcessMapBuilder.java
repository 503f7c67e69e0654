/*
 * Declares two ways to produce a Process from prompt text: with the prompt alone, or with the
 * prompt plus a locale and a StatusService.
 */
package com.valdador.pwfl.workflow.process.map.builder;

import com.valdador.pwfl.status.StatusService;

import java.util.Locale;

public interface LlmProcessMapBuilder {

    com.valdador.pwfl.workflow.process.map.Process buildProcessMapFromPrompt(final String prompt);

    com.valdador.pwfl.workflow.process.map.Process buildProcessMapFromPrompt(String prompt, Locale locale, StatusService statusService);

}
