/*
 * Unchecked exception that carries the ids of processes that a bulk delete failed to remove.
 */
package com.valdador.pwfl.workflow.process.exception;

import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class FailedBulkProcessDeleteException extends RuntimeException {

  @Getter private final List<String> failedProcessIds;
}
