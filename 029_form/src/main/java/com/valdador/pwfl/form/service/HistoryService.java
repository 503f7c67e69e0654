/*
 * Declares the lookup of a process's history as DTOs, with optional system-task filtering.
 */
package com.valdador.pwfl.form.service;

import com.valdador.pwfl.form.dto.history.HistoryDto;

import java.util.List;

public interface HistoryService {
    List<HistoryDto> getForProcess(String processId);
    List<HistoryDto> getForProcess(String processId, boolean includeSystemTasks);
}
