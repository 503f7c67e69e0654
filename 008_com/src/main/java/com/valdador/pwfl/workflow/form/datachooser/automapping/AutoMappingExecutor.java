/*
 * Declares one operation that turns an automapping config into a task result.
 */
package com.valdador.pwfl.workflow.form.datachooser.automapping;

public interface AutoMappingExecutor {

    AutoMappingTaskResult applyDataChoosersAutoMappings(AutoMappingExecutorConfig config);
}
