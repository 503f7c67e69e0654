/*
 * Serves the paged run history of one scheduled task, for callers with full administration rights
 * only. After the rights check, one Hibernate transaction loads a page of history entries,
 * attaches each entry's result files, and converts each entry to a DTO. It also reads the task's
 * total entry count so that clients can page through the results.
 */
package com.valdador.pwfl.web.controller.api.scheduledtasks;

import com.talrarex.database.scheduledTasks.ScheduledTaskHistory;
import com.talrarex.database.scheduledTasks.dao.ScheduledTaskHistoryDAO;
import com.valdador.pwfl.administration.scheduledtask.file.ScheduledTaskResultFile;
import com.valdador.pwfl.administration.scheduledtask.file.ScheduledTaskResultFileHelper;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.web.controller.api.scheduledtasks.dto.ScheduledTaskHistoryDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("scheduledtasks/history")
@Api(tags = "scheduled tasks")
public class ScheduledTaskHistoryController {

    @Autowired
    private AuthorizationHelper authorizationHelper;
    @Autowired
    private ScheduledTaskResultFileHelper scheduledTaskResultFileHelper;

    /**
     * start and limit are optional; when either one is omitted, 0 is passed on in its place.
     */
    @ApiOperation(value = "(Admin) Downloading history of scheduled task",
            notes = "Retrieves a history of scheduled task")
    @ApiResponses(value = {@ApiResponse(code = 200, message = "OK"), @ApiResponse(code = 403, message = "Forbidden")})
    @GetMapping("by/task")
    @ResponseBody
    public CountedResult<ScheduledTaskHistoryDto> getHistoryByTaskId(@ApiParam(value = "Id of the scheduled task", required = true) @RequestParam Long taskId,
                                                                     @ApiParam(value = "Result number from which results are to be returned") @RequestParam(required = false) Integer start,
                                                                     @ApiParam(value = "Number of returned results") @RequestParam(required = false) Integer limit) {
        // The rights check runs before the transaction is opened, so it comes before any query.
        // The endpoint documents 403 for callers who are refused.
        authorizationHelper.assertFullAdministrationRights(() -> {
            // Nothing to run; the call only checks the administration rights
        });

        // The entries, their result files and the count are all read inside this single
        // transaction.
        return TransactionWrapper.get().doInHibernateTransaction(session -> {

            List<ScheduledTaskHistory> historyEntries = ScheduledTaskHistoryDAO.getByTaskId(taskId,
                    start == null ? 0 : start,
                    limit == null ? 0 : limit);

            List<ScheduledTaskHistoryDto> historyDtoList = historyEntries.stream()
                    .map(historyEntity -> {
                        // Result files are fetched for each entry, one lookup per history row on
                        // the page.
                        List<ScheduledTaskResultFile> resultFiles = scheduledTaskResultFileHelper.getResultFiles(historyEntity);
                        return new ScheduledTaskHistoryDto(historyEntity, resultFiles);
                    })
                    .collect(Collectors.toList());

            // The count covers every history entry of the task, whatever start and limit are, so
            // clients can compute the number of pages.
            Long count = ScheduledTaskHistoryDAO.getByTaskIdCount(taskId);

            return new CountedResult<>(count, historyDtoList);
        });
    }
}
