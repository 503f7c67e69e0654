/*
 * Serves the current user's finished-activity lists over four status filters: all, processing,
 * successful and failed. Each filter has a paged endpoint and an export endpoint that writes the
 * same rows as a downloadable file. Every endpoint goes through one private loader that queries
 * the status manager with the user name, status filter, offset, limit and sort, then maps each row
 * to a local DTO. Unlike the other activity controllers, paging and sorting are passed into the
 * query, and the total comes from a separate count query. Export endpoints call the loader with
 * offset 0 and limit Integer.MAX_VALUE, then pass the rows to a shared column builder.
 */
package com.valdador.pwfl.web.controller.api.workflow.activity;

import com.talrarex.database.workflow.activities.ActivityStatusExtended;
import com.talrarex.database.workflow.activities.ActivityStatusManagerExtended;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.ExportColumn;
import com.valdador.pwfl.export.model.ExportColumnBuilder;
import com.valdador.pwfl.export.model.ExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.ShaKey;
import com.valdador.pwfl.workflow.activity.ActivityStatusType;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <ul>
 * <li>WWW - /activities/finished/all</li>
 * <li>WWW - /activities/finished/processing</li>
 * <li>WWW - /activities/finished/successful</li>
 * <li>WWW - /activities/finished/failed</li>
 * </ul>
 */
@Controller
@RequestMapping("activities/finished")
public class FinishedActivityController {

    /**
     * One formatter is shared by all requests; SimpleDateFormat keeps mutable state while
     * formatting, so its use below synchronizes on this instance.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Autowired
    private ShaKey shaEncoder;

    @Autowired
    private ExportService exportService;

    /**
     * Row shape returned by the list endpoints and read by the export columns; Lombok generates
     * the getters, setters, all-args constructor and builder, the loader fills it through the
     * builder and the export lambdas read it through the getters.
     */
    @SuppressWarnings("unused")
    @Getter
    @Setter
    @AllArgsConstructor
    @Builder
    private static class FinishedActivityDto {

        private String processId;
        private String activityId;
        private String processName;
        private String activityName;
        private Date createdTime;
        private ActivityStatusType status;
        /**
         * Filled from shaEncoder with the process id rather than taken from the activity row.
         */
        private String key;
    }

    @SuppressWarnings("Duplicates")
    @ResponseBody
    @RequestMapping("all")
    public CountedResult<FinishedActivityDto> getAllFinishedActivities(@RequestParam Integer start,
                                                                       @RequestParam Integer limit,
                                                                       @RequestParam(required = false) String sortBy,
                                                                       @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) {
        // A null status type makes the loader use the unfiltered list and count queries.
        return getFinishedActivities(null, start, limit, sortBy, sortDirection);
    }

    @SuppressWarnings("Duplicates")
    @ResponseBody
    @RequestMapping("all/export/{extension}")
    public void exportAllFinishedActivities(HttpServletResponse response,
                                            @PathVariable String extension,
                                            @RequestParam(required = false) String sortBy,
                                            @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) throws IOException {
        // Offset 0 with limit Integer.MAX_VALUE asks for every matching row in one page, so the
        // file holds the whole list in the chosen sort rather than the page a client sees; the
        // count is not used.
        CountedResult<FinishedActivityDto> finishedActivities = getFinishedActivities(null, 0, Integer.MAX_VALUE, sortBy, sortDirection);

        exportActivities(finishedActivities.getData(), extension, response);
    }

    @SuppressWarnings("Duplicates")
    @ResponseBody
    @RequestMapping("failed")
    public CountedResult<FinishedActivityDto> getFailedFinishedActivities(@RequestParam Integer start,
                                                                          @RequestParam Integer limit,
                                                                          @RequestParam(required = false) String sortBy,
                                                                          @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) {
        return getFinishedActivities(ActivityStatusType.FAILED, start, limit, sortBy, sortDirection);
    }

    @SuppressWarnings("Duplicates")
    @ResponseBody
    @RequestMapping("failed/export/{extension}")
    public void exportFailedFinishedActivities(HttpServletResponse response,
                                               @PathVariable String extension,
                                               @RequestParam(required = false) String sortBy,
                                               @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) throws IOException {
        CountedResult<FinishedActivityDto> finishedActivities = getFinishedActivities(
                ActivityStatusType.FAILED,
                0,
                Integer.MAX_VALUE,
                sortBy,
                sortDirection
        );

        exportActivities(finishedActivities.getData(), extension, response);
    }

    @SuppressWarnings("Duplicates")
    @ResponseBody
    @RequestMapping("successful")
    public CountedResult<FinishedActivityDto> getSuccessfulFinishedActivities(@RequestParam Integer start,
                                                                              @RequestParam Integer limit,
                                                                              @RequestParam(required = false) String sortBy,
                                                                              @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) {
        return getFinishedActivities(ActivityStatusType.SUCCESSFUL, start, limit, sortBy, sortDirection);
    }

    @SuppressWarnings("Duplicates")
    @ResponseBody
    @RequestMapping("successful/export/{extension}")
    public void exportSuccessfulFinishedActivities(HttpServletResponse response,
                                                   @PathVariable String extension,
                                                   @RequestParam(required = false) String sortBy,
                                                   @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) throws IOException {
        CountedResult<FinishedActivityDto> finishedActivities = getFinishedActivities(
                ActivityStatusType.SUCCESSFUL,
                0,
                Integer.MAX_VALUE,
                sortBy,
                sortDirection
        );

        exportActivities(finishedActivities.getData(), extension, response);
    }

    @SuppressWarnings("Duplicates")
    @ResponseBody
    @RequestMapping("processing")
    public CountedResult<FinishedActivityDto> getProcessingFinishedActivities(@RequestParam Integer start,
                                                                              @RequestParam Integer limit,
                                                                              @RequestParam(required = false) String sortBy,
                                                                              @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) {
        return getFinishedActivities(ActivityStatusType.PROCESSING, start, limit, sortBy, sortDirection);
    }

    @SuppressWarnings("Duplicates")
    @ResponseBody
    @RequestMapping("processing/export/{extension}")
    public void exportProcessingFinishedActivities(HttpServletResponse response,
                                                   @PathVariable String extension,
                                                   @RequestParam(required = false) String sortBy,
                                                   @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) throws IOException {
        CountedResult<FinishedActivityDto> finishedActivities = getFinishedActivities(
                ActivityStatusType.PROCESSING,
                0,
                Integer.MAX_VALUE,
                sortBy,
                sortDirection
        );

        exportActivities(finishedActivities.getData(), extension, response);
    }

    private CountedResult<FinishedActivityDto> getFinishedActivities(ActivityStatusType statusType, Integer start, Integer limit, String sortBy, SortDirection sortDirection) {
        // Every query below is scoped to the user name taken from the current user context.
        String userName = UserContext.current().getUser().getUserName();

        List<ActivityStatusExtended> activities;
        Long count;

        if (statusType == null) {
            // sortDirection is reduced to an ascending flag: ASC passes true and DESC passes
            // false, while sortBy goes to the query unchanged.
            activities = ActivityStatusManagerExtended.getAllActivitiesCurrentStatusWithNames(userName, start, limit, sortBy, sortDirection == SortDirection.ASC);
            // The count query takes no start or limit, so its total is not bounded by the page the
            // list query returns.
            count = ActivityStatusManagerExtended.countAllActivitiesCurrentStatus(userName);
        } else {
            // The filtered manager methods take an array of status types, so the single requested
            // type is wrapped in a one-element array.
            ActivityStatusType[] activityStatusTypes = {statusType};
            activities = ActivityStatusManagerExtended.getActivitiesCurrentStatusWithNames(userName, activityStatusTypes, start, limit, sortBy, sortDirection == SortDirection.ASC);
            count = ActivityStatusManagerExtended.countActivitiesCurrentStatus(userName, activityStatusTypes);
        }

        // Each returned row maps to one DTO with its status converted to ActivityStatusType, and
        // the key is computed per row, so shaEncoder runs once per returned activity.
        List<FinishedActivityDto> activitiesDto = activities
                .stream()
                .map(activity -> FinishedActivityDto.builder()
                        .activityId(activity.getActivityId())
                        .processId(activity.getProcessId())
                        .activityName(activity.getActivityName())
                        .processName(activity.getProcessName())
                        .createdTime(activity.getCreateDate())
                        .status(activity.getTypeAsEnum())
                        .key(shaEncoder.get(activity.getProcessId()))
                        .build())
                .collect(Collectors.toList());

        // Pairs the separately counted total with this page's DTOs.
        return new CountedResult<>(count, activitiesDto);
    }

    private void exportActivities(List<FinishedActivityDto> activities, String extension, HttpServletResponse response) throws IOException {
        // Four columns in fixed order: process name, activity name, status as the enum's toString,
        // and date. Each builder gets the full row list and a function extracting that column's
        // cell, and its header text is resolved by message key through MessageHelper.
        List<ExportColumn> columns = Arrays.asList(
                ExportColumnBuilder.create()
                        .name(MessageHelper.getMessage("Nazwa_procesu"))
                        .data(activities)
                        .by(FinishedActivityDto::getProcessName)
                        .build(),
                ExportColumnBuilder.create()
                        .name(MessageHelper.getMessage("Nazwa_zadania"))
                        .data(activities)
                        .by(FinishedActivityDto::getActivityName)
                        .build(),
                ExportColumnBuilder.create()
                        .name(MessageHelper.getMessage("Status_zadania"))
                        .data(activities)
                        .by(finishedActivityDto -> finishedActivityDto.getStatus().toString())
                        .build(),
                ExportColumnBuilder.create()
                        .name(MessageHelper.getMessage("Data"))
                        .data(activities)
                        .by(finishedActivityDto -> {
                            // The lock guards the shared static formatter, since exports running
                            // for different requests can format dates at the same time.
                            synchronized (dateFormat) {
                                return dateFormat.format(finishedActivityDto.getCreatedTime());
                            }
                        })
                        .build()
        );
        // The export title is also resolved from a message key, like the column headers.
        ExportModel model = ExportModel.builder()
                .title(MessageHelper.getMessage("Zadania_wykonane"))
                .columns(columns)
                .build();
        // The path segment is upper-cased and matched to an ExportExtension constant, so "csv"
        // would be looked up as CSV; a name with no matching constant makes valueOf throw
        // IllegalArgumentException before any header is set.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
        // Headers are set before the output stream is handed over, since they cannot change once
        // the body is written. The attachment filename is "export." plus the constant's own
        // extension string.
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
        // The service writes the file straight to the response stream, so the handler returns
        // nothing even though it carries ResponseBody.
        exportService.export(model, extensionEnum, response.getOutputStream());
    }
}
