/*
 * Declares how a process map is built from a natural-language prompt, returning a
 * ProcessBuildResult. The Context overload is the full entry point. The two deprecated overloads
 * take only the prompt, or the prompt with locale and status service, and the implementation in
 * this package wraps them into a Context with defaults for the rest.
 */
package com.valdador.pwfl.api.workflow.process.map.builder;

import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.impl.handler.CancellationHandler;
import com.valdador.pwfl.impl.handler.CancellationHandlerImpl;
import com.valdador.pwfl.impl.status.NoOpStatusServiceImpl;
import com.valdador.pwfl.impl.status.StatusService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

public interface LlmProcessMapBuilder {

    @Deprecated
    ProcessBuildResult buildProcessMapFromPrompt(String prompt);

    @Deprecated
    ProcessBuildResult buildProcessMapFromPrompt(String prompt, Locale locale, StatusService statusService);

    /** Builds process map from prompt. */
    ProcessBuildResult buildProcessMapFromPrompt(Context context);

    /**
     * Context for {@link com.valdador.pwfl.api.workflow.process.map.Process} creation.
     */
    @Getter
    @Builder
    class Context {

        /**
         * Required: Lombok adds a null check, so build() throws NullPointerException when no
         * prompt was set.
         */
        @NonNull
        private String prompt;

        @Builder.Default
        private Process process = new Process();

        @Builder.Default
        private Locale locale = Locale.ENGLISH;

        @Builder.Default
        private StatusService statusService = new NoOpStatusServiceImpl();

        @Builder.Default
        private CancellationHandler cancellationHandler = new CancellationHandlerImpl();

        @Builder.Default
        private List<Map<String, Object>> conversationMessages = new ArrayList<>();
    }

}
