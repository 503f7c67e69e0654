/*
 * Reads one process by id, converts it to a ProcessModel and writes it to Elasticsearch as a
 * one-document batch. It first asks the service qualified as processService and, only when that
 * returns null, the one qualified as sharkProcessService, passing the same processDefinition name
 * to both.
 */
package com.valdador.pwfl.indexer.workflow.process.scheduler.service.impl;

import com.valdador.pwfl.indexer.workflow.process.converter.ProcessConverter;
import com.valdador.pwfl.indexer.workflow.process.model.ProcessModel;
import com.valdador.pwfl.indexer.workflow.process.repository.ProcessIndexingRepository;
import com.valdador.pwfl.indexer.workflow.process.scheduler.service.ProcessIndexingSchedulerService;
import com.valdador.pwfl.workflow.process.Process;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Collections;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Implementation of process indexer scheduler service
 *
 */
@Service
public class ProcessIndexingSchedulerServiceImpl implements ProcessIndexingSchedulerService {

    @Autowired
    @Qualifier("processService")
    private ProcessService processService;

    @Autowired
    @Qualifier("sharkProcessService")
    private ProcessService sharkProcessService;

    @Autowired
    private ProcessConverter processConverter;

    @Autowired
    private ProcessIndexingRepository processIndexingRepository;

    @Override
    public void index(String processId) {
        Process process = processService.getProcess(processId, new String[]{"processDefinition"});
        if (Objects.isNull(process)) {
            // The second service is asked only on a null result, so a process found by the first
            // is never read from the engine.
            process = sharkProcessService.getProcess(processId, new String[]{"processDefinition"});
        }
        ProcessModel processModel = processConverter.convert(process);
        // The repository takes a list, so the single model is wrapped in a one-element list.
        processIndexingRepository.index(Collections.singletonList(processModel));
    }
}
