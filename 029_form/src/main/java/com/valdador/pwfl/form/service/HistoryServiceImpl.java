/*
 * Reads a process's raw history from HistoryVariable and turns it into DTOs through
 * HistoryDtoBuilder. The one-argument overload includes system tasks.
 */
package com.valdador.pwfl.form.service;

import com.talrarex.util.HistoryVariable;
import com.valdador.pwfl.form.dto.history.HistoryDto;
import com.valdador.pwfl.form.dto.history.builder.HistoryDtoBuilder;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HistoryServiceImpl implements HistoryService {

    @Autowired
    private HistoryDtoBuilder historyDtoBuilder;

    @Override
    public List<HistoryDto> getForProcess(String processId) {
        // Callers that omit the flag get the full history, including system tasks.
        return getForProcess(processId, true);
    }

    @Override
    public List<HistoryDto> getForProcess(String processId, boolean includeSystemTasks) {
        HistoryVariable[] historyVariables = HistoryVariable.getProcessHistory(processId, includeSystemTasks);
        // Arrays.asList gives a fixed-size list over the array, so the builder can read it but
        // cannot add or remove entries.
        return historyDtoBuilder.build(Arrays.asList(historyVariables));
    }
}
