/*
 * Rebuilds the search index for workflow processes and their activities as a cancelable scheduled
 * task, and does nothing unless the ELASTIC experimental feature is on. It loads all processes
 * once and splits them into batches of batchSize. For each batch it converts and indexes the
 * processes, then looks up, converts and indexes the activities of those processes, and reports
 * progress. Every model in one run is converted with the same random run UUID, and after the loop
 * that UUID is passed to both repository delete calls.
 */
package com.valdador.pwfl.indexer.workflow.scheduledtask;

import com.google.common.collect.Lists;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskDefinitionBuilder;
import com.valdador.pwfl.administration.scheduledtask.annotation.ScheduledTask;
import com.valdador.pwfl.administration.scheduledtask.context.CancelationHandler;
import com.valdador.pwfl.administration.scheduledtask.context.ProgressHolder;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.indexer.workflow.activity.converter.ActivityConverter;
import com.valdador.pwfl.indexer.workflow.activity.model.ActivityModel;
import com.valdador.pwfl.indexer.workflow.activity.repository.ActivityIndexingRepository;
import com.valdador.pwfl.indexer.workflow.process.converter.ProcessConverter;
import com.valdador.pwfl.indexer.workflow.process.model.ProcessModel;
import com.valdador.pwfl.indexer.workflow.process.repository.ProcessIndexingRepository;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.process.Process;
import com.valdador.pwfl.workflow.process.ProcessFinder;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@ScheduledTask
public class IndexProcessesAndActivitiesTask {

    private static final Logger log = LoggerFactory.getLogger(IndexProcessesAndActivitiesTask.class);

    @Autowired
    private ProcessFinder processFinder;

    @Autowired
    private ProcessConverter processConverter;

    @Autowired
    private ProcessIndexingRepository processIndexingRepository;

    @Autowired
    private ActivityFinder activityFinder;

    @Autowired
    private ActivityConverter activityConverter;

    @Autowired
    private ActivityIndexingRepository activityIndexingRepository;

    @Autowired
    private Experimental experimental;

    @Define
    public void definition(ScheduledTaskDefinitionBuilder builder) {
        builder.id("index-processes-and-activities-task")
                .name("index_processes_and_activities_task_name")
                .description("index_processes_and_activities_task_desc")
                .cancelable()
                .parameter()
                    .id("batchSize")
                    .name("index-processes-and-activities-task_batch_size")
                    .description("index-processes-and-activities-task_batch_size_desc")
                    .type(Types.INTEGER)
                    .defaultValue(1000)
                    .create()
                .create();
    }

    /**
     * batchSize must be non-null and positive: unboxing a null throws, and Lists.partition rejects
     * a size of zero or less.
     */
    public void execute(@Param("batchSize") Integer batchSize, ProgressHolder progressHolder, CancelationHandler cancelationHandler) {
        if (!experimental.hasFeature(ExperimentalFeature.ELASTIC)) {
            return;
        }
        // Generated once per run, so the process models, the activity models and both delete calls
        // all share it.
        String indexingUUID = UUID.randomUUID().toString();
        List<Process> processes = processFinder.getAll(new String[]{"processDefinition"});
        int processesSize = processes.size();
        AtomicInteger processesAlreadyIndexed = new AtomicInteger(0);
        log.info("{} processes to index", processesSize);
        // Guava returns consecutive sublist views; with 2500 processes and batchSize 1000 the
        // batches hold 1000, 1000 and 500. An empty list yields no batches, so the division below
        // never runs with a zero size.
        Lists.partition(processes, batchSize).forEach(partitionedProcesses -> {
            // Returning from the lambda only skips this batch; forEach keeps going, so after
            // cancelation each later batch is skipped the same way and the delete calls below
            // still run.
            if (cancelationHandler.isCanceled()) {
                return;
            }
            List<ProcessModel> convertedProcesses = indexProcesses(partitionedProcesses, indexingUUID);
            log.info("{} processes partition indexed", convertedProcesses.size());

            processesAlreadyIndexed.addAndGet(partitionedProcesses.size());
            // Activities are fetched per batch from the ids of the processes just converted, so
            // each process's activities are indexed in the same pass as the process.
            indexActivities(convertedProcesses, indexingUUID);

            // Fraction of processes done, from 0 to 1; in the 2500/1000 example this reports 0.4,
            // 0.8 and then 1.0.
            double progress = (double) processesAlreadyIndexed.get() / processesSize;
            progressHolder.setProgress(progress);
        });

        // Runs once after all batches, with the run UUID that every model was converted with.
        Long processesDeleted = processIndexingRepository.deleteProcesses(indexingUUID);
        log.info("{} processes deleted", processesDeleted);

        Long activitiesDeleted = activityIndexingRepository.deleteActivities(indexingUUID);
        log.info("{} activities deleted", activitiesDeleted);
    }

    private List<ProcessModel> indexProcesses(List<Process> partitionedProcesses, String indexingId) {
        List<ProcessModel> convertedProcesses = partitionedProcesses.stream()
                .map(process -> processConverter.convert(process, indexingId))
                .collect(Collectors.toList());
        log.info("{} processes partition converted", convertedProcesses.size());
        // The whole batch is written in one call after conversion, and the converted list is
        // returned so the caller can build the activity lookup from it.
        processIndexingRepository.index(convertedProcesses);
        return convertedProcesses;
    }

    private void indexActivities(List<ProcessModel> convertedProcesses, String indexingId) {
        List<String> processIds = convertedProcesses.stream()
                .map(processModel -> processModel.getProcessDetails().getProcessId())
                .collect(Collectors.toList());
        List<Activity> activities = activityFinder.findByProcessIds(processIds);
        List<ActivityModel> convertedActivities = activities.stream()
                .map(activity -> activityConverter.convert(activity, indexingId))
                .collect(Collectors.toList());
        log.info("{} activities partition converted", convertedActivities.size());
        activityIndexingRepository.index(convertedActivities);
        log.info("{} activities partition indexed", convertedActivities.size());
    }
}
