/*
 * Serves the logged-in user's workflow tasks over REST under /activities: task lists and their
 * file exports, single-task details and display metadata, reading and writing task variables,
 * acceptance, saving and opening, and admin-only suspend, resume and abort. The user is always
 * taken from the session through SessionUtils, never from request parameters. List endpoints query
 * ActivityFinder or ActivityMisc and map rows to DTOs; each export endpoint reuses the same
 * private query helper over the full range and then streams a file. Reads and writes scoped to one
 * process run as lambdas inside authorizationHelper.ensureProcessAccess. The admin actions share
 * one sequence: build an audit, check full rights, call the service, then store a success or
 * failure audit under the request attribute "audit". The two exception handlers at the end turn
 * NotFullRightsException and ServiceException into error responses.
 */
package com.valdador.pwfl.web.controller.api.workflow.activity;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.talrarex.database.workflow.activities.ActivityMisc;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.ExportColumn;
import com.valdador.pwfl.export.model.ExportColumnBuilder;
import com.valdador.pwfl.export.model.ExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.form.exception.FormTemplateParseException;
import com.valdador.pwfl.form.service.FormService;
import com.valdador.pwfl.form.service.FormTemplateService;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.template.Settings;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.util.object.ActivityAcceptance;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.language.LanguageUtils;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.transaction.SharkTransactionManager;
import com.valdador.pwfl.transaction.support.SharkTransactionCallback;
import com.valdador.pwfl.util.SharkUtils;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.dto.activity.AcceptActivityDto;
import com.valdador.pwfl.web.dto.activity.ActivityContextDto;
import com.valdador.pwfl.web.dto.activity.ActivityDto;
import com.valdador.pwfl.web.dto.activity.ActivityMetadataDto;
import com.valdador.pwfl.web.dto.activity.DisplayFieldDto;
import com.valdador.pwfl.web.dto.activity.FieldDto;
import com.valdador.pwfl.web.dto.activity.UserActivitiesDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.ResponseMessageLevel;
import com.valdador.pwfl.web.support.ajax.RestResponse;
import com.valdador.pwfl.web.util.SessionUtils;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.exception.ActivityAlreadyCompletedException;
import com.valdador.pwfl.workflow.activity.exception.ActivityIsNotSuspendedException;
import com.valdador.pwfl.workflow.activity.exception.ActivityIsSuspendedException;
import com.valdador.pwfl.workflow.activity.exception.UserIsNotAssignedToActivityException;
import com.valdador.pwfl.workflow.activity.sequential.SequentialMode;
import com.valdador.pwfl.workflow.process.ProcessDataService;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;
import com.valdador.pwfl.xpdl.packages.PackageDetailsKey;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.BooleanUtils;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.UserTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfservice.ConnectFailed;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpStatus;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/activities")
@Api(value = "Activities", description = "Users' activities", tags = "activities")
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class ActivityController {

    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, and this one static instance is
     * shared by every request to the controller, so its only use (the date column in
     * exportUserAssignments) locks on it.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // sort column is put into the ORDER BY clause as is, so only plain column names are allowed
    private static final Pattern SORT_COLUMN_PATTERN = Pattern.compile("[A-Za-z0-9_.]*");

    /**
     * Every collaborator is final and set through the Lombok-generated constructor, which Spring
     * autowires; per-request data goes through parameters, the request and the session, never
     * through instance fields.
     */
    private final ActivityService activityService;
    private final ActivityFinder activityFinder;
    private final FormService formService;
    private final ProcessDataService processDataService;
    private final FormTemplateService formTemplateService;
    private final SharkTransactionManager sharkTransactionManager;
    private final ExportService exportService;
    private final AuthorizationHelper authorizationHelper;
    private final MessageHelperBean messageHelper;
    private final ProcessService processService;

    /**
     * Get activities assigned to logged-in user.
     */
    @GetMapping("my")
    @ResponseBody
    @ApiOperation(value = "Downloading the task box of a logged-in user",
            notes = "The answer contains a list of objects storing information about the user's tasks")
    @ApiResponses({@ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter")})
    public CountedResult<ActivityDto> getMyActivities(
            @ApiParam(value = "The offset in the result set", required = false) @RequestParam(required = false) Integer start,
            @ApiParam(value = "The maximum number of returned results", required = false) @RequestParam(required = false) Integer limit,
            @ApiParam(value = "Flag indicating if request is from mobile device", required = false, defaultValue = "false") @RequestParam(required = false, defaultValue = "false") boolean isMobile) {
        // The user id comes from the session, so this endpoint can only list the caller's own
        // tasks.
        String userId = SessionUtils.getLoggedUserName();
        CountedResult<Activity> activities;

        // The mobile flag picks a different finder query, and only the desktop query is given the
        // process and process.processDefinition paths. start and limit pass through as they are,
        // null included, unlike my/new and my/open, which replace null with defaults.
        if (isMobile) {
            activities = activityFinder.findMobileActivitiesForUser(userId, start, limit);
        } else {
            activities = activityFinder.findActivitiesAssignedToUser(userId, start, limit,
                    new String[]{"process", "process.processDefinition"}
            );
        }
        return ActivityDto.build(activities);
    }

    @ApiOperation(value = "", hidden = true)
    @GetMapping("my/new")
    @ResponseBody
    public CountedResult<UserActivitiesDto> getMyNewActivities(@RequestParam(required = false) Integer start,
                                                               @RequestParam(required = false) Integer limit,
                                                               @RequestParam(required = false, defaultValue = "actstarttime") String sortBy,
                                                               @RequestParam(required = false, defaultValue = "DESC") SortDirection sortDirection) {
        // A null start becomes 0 and a null limit becomes Integer.MAX_VALUE, so a call with no
        // paging parameters returns every new assignment; for example ?limit=20 gives start 0 and
        // limit 20.
        return getNewActivitiesAssignedToUser(sortBy, sortDirection, start != null ? start : 0, limit != null ? limit : Integer.MAX_VALUE);
    }

    @ResponseBody
    @ApiOperation(value = "", hidden = true)
    @GetMapping("my/new/export/{extension}")
    public void exportNewActivities(HttpServletResponse response,
                                    @PathVariable String extension,
                                    @RequestParam(required = false, defaultValue = "actstarttime") String sortBy,
                                    @RequestParam(required = false, defaultValue = "DESC") SortDirection sortDirection) throws IOException, BaseException {
        // Exports ignore paging. The whole list is always fetched from offset 0 with limit
        // Integer.MAX_VALUE, in the requested sort order, so the file holds every row and not just
        // one page.
        CountedResult<UserActivitiesDto> assignments = getNewActivitiesAssignedToUser(sortBy, sortDirection, 0, Integer.MAX_VALUE);
        exportUserAssignments(assignments.getData(), extension, response);
    }

    @ApiOperation(value = "", hidden = true)
    @GetMapping("my/open")
    @ResponseBody
    public CountedResult<UserActivitiesDto> getActivitiesAssignedToUser(@RequestParam(required = false) Integer start,
                                                                              @RequestParam(required = false) Integer limit,
                                                                              @RequestParam(required = false, defaultValue = "actstarttime") String sortBy,
                                                                              @RequestParam(required = false, defaultValue = "DESC") SortDirection sortDirection) {
        // Uses the same null defaults as my/new, but over all of the user's assignments rather
        // than only the new ones.
        return getAllActivitiesAssignedToUser(sortBy, sortDirection, start != null ? start : 0, limit != null ? limit : Integer.MAX_VALUE);
    }

    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("my/open/export/{extension}")
    public void exportProcessingFinishedActivities(HttpServletResponse response,
                                                         @PathVariable String extension,
                                                         @RequestParam(required = false, defaultValue = "actstarttime") String sortBy,
                                                         @RequestParam(required = false, defaultValue = "DESC") SortDirection sortDirection) throws IOException, BaseException {
        CountedResult<UserActivitiesDto> assignments = getAllActivitiesAssignedToUser(sortBy, sortDirection, 0, Integer.MAX_VALUE);
        exportUserAssignments(assignments.getData(), extension, response);
    }

    /**
     * The total and the page come from two separate queries. total counts every new assignment,
     * whatever start and limit are, so a client can page through the rows while CountedResult
     * holds only one slice. For example, with 45 new assignments, start 40 and limit 10 give total
     * 45 and at most 10 rows.
     */
    private CountedResult<UserActivitiesDto> getNewActivitiesAssignedToUser(String sortBy,
                                                                            SortDirection sortDirection, int start, int limit) {
        String userName = SessionUtils.getLoggedUserName();
        int total = ActivityMisc.countNewActivitiesAssignedToUser(userName);
        // The sort column is checked before it goes into the text of the ORDER BY fragment.
        // sortDirection arrives as a SortDirection that Spring has already bound, not as raw text,
        // and is written through its toString. For example, the defaults give " ORDER BY
        // actstarttime DESC ".
        String orderBy = String.format(" ORDER BY %s %s ", checkSortColumn(sortBy), sortDirection);
        List<UserActivitiesDto> assignments = ActivityMisc.getNewActivitiesAssignedToUser(userName, orderBy, start, limit)
                .stream()
                .map(UserActivitiesDto::build)
                .collect(Collectors.toList());

        return new CountedResult<>(total, assignments);
    }

    /**
     * Follows the same two-query scheme as getNewActivitiesAssignedToUser, using the count and
     * list queries over all of the user's assignments.
     */
    private CountedResult<UserActivitiesDto> getAllActivitiesAssignedToUser(String sortBy,
                                                                            SortDirection sortDirection, int start, int limit) {
        String userName = SessionUtils.getLoggedUserName();
        // The count and the list query get the same trailing filter arguments (0L, null, null), so
        // total and the page describe the same set of rows.
        int total = ActivityMisc.countActivitiesAssignedToUser(userName, 0L, null, null);
        String orderBy = String.format(" ORDER BY %s %s ", checkSortColumn(sortBy), sortDirection);
        List<UserActivitiesDto> assignments = ActivityMisc.getActivitiesAssignedToUser(userName, orderBy, start, limit, 0L, null, null)
                .stream()
                .map(UserActivitiesDto::build)
                .collect(Collectors.toList());

        return new CountedResult<>(total, assignments);
    }

    /**
     * A null sortBy passes through unchanged. Any value with a character other than a letter,
     * digit, underscore or dot, such as "a b" or "a,b", throws IllegalArgumentException before any
     * query runs, so no SQL is ever built from it.
     */
    private static String checkSortColumn(String sortBy) {
        if (sortBy != null && !SORT_COLUMN_PATTERN.matcher(sortBy).matches()) {
            throw new IllegalArgumentException("Invalid sort column: " + sortBy);
        }
        return sortBy;
    }

    /**
     * Builds four columns over the same assignment list: process name, process description, task
     * name and arrival date. Their headings come from message keys, so they follow the current
     * locale. The title adds the caller's real name, and the file type comes from the extension
     * path variable.
     */
    private void exportUserAssignments(List<UserActivitiesDto> assignments, String extension,
                                       HttpServletResponse response) throws IOException, BaseException {
        List<ExportColumn> columns = Arrays.asList(
                ExportColumnBuilder.create().name(messageHelper.getMessage("Nazwa_procesu")).data(assignments).by(UserActivitiesDto::getProcessName).build(),
                ExportColumnBuilder.create().name(messageHelper.getMessage("Opis_procesu")).data(assignments).by(UserActivitiesDto::getProcessDescription).build(),
                ExportColumnBuilder.create().name(messageHelper.getMessage("Nazwa_zadania")).data(assignments).by(UserActivitiesDto::getActivityName).build(),
                ExportColumnBuilder.create().name(messageHelper.getMessage("Data_przyjscia")).data(assignments).by(assignment -> {
                    // Locking on the shared formatter keeps concurrent exports from corrupting its
                    // internal calendar state.
                    synchronized (dateFormat) {
                        return dateFormat.format(assignment.getActivityStart());
                    }
                }).build()
        );
        // The title shows the user's real name as Shark's user-group administration reports it,
        // not the login from the session.
        String userName = Shark.getInstance().getAdminInterface().getUserGroupAdministration()
                .getUserRealName(SessionUtils.getLoggedUserName());

        String title = String.format("%s: %s", messageHelper.getMessage("Zadania_przypisane_dla_uzytkownika"), userName);
        ExportModel model = ExportModel.builder().title(title).columns(columns).build();

        // The path variable is upper-cased and then resolved with valueOf, so "csv" and "CSV" give
        // the same constant. An unknown extension throws IllegalArgumentException here, before any
        // header or byte of the response is written.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
        // Both headers are set before the output stream is opened. The download is always named
        // export, followed by the extension that the enum constant reports.
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition",
                String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));

        // The export writes straight into the servlet output stream; the method returns void, so
        // this call alone produces the response body.
        exportService.export(model, extensionEnum, response.getOutputStream());
    }

    /**
     * Get activities executed by logged-in user
     */
    @GetMapping("my/executed")
    @ResponseBody
    @ApiOperation(value = "Downloading tasks performed by the user",
            notes = "The response contains a list of objects storing information about the user's tasks. " +
                    "The example is the same as Downloading the task box of the logged-in user. In this case, " +
                    "the finishDate field is populated with the end date of the task.")
    @ApiResponses({@ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter")})
    public CountedResult<ActivityDto> getMyExecutedActivities(
            @ApiParam(value = "The offset in the result set", required = false) @RequestParam(required = false) Integer start,
            @ApiParam(value = "The maximum number of returned results", required = false) @RequestParam(required = false) Integer limit) {
        String userId = SessionUtils.getLoggedUserName();
        // Mirrors the desktop branch of getMyActivities, but for tasks the user has executed.
        // There is no mobile variant, and null paging values pass through unchanged.
        CountedResult<Activity> activities = activityFinder.findActivitiesExecutedByUser(
                userId,
                start,
                limit,
                new String[]{"process", "process.processDefinition"}
        );
        return ActivityDto.build(activities);
    }

    @GetMapping("{processId}/{activityId}")
    @ResponseBody
    @ApiOperation(value = "Downloading task",
            notes = "Response object storing information about the task")
    @ApiResponses({@ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter")})
    public ActivityDto getActivity(
            @ApiParam(value = "Id of the process to which the task belongs", required = true) @PathVariable String processId,
            @ApiParam(value = "Id of the task we are downloading", required = true) @PathVariable String activityId,
            HttpServletResponse response) {

        // The lookup runs as a lambda inside ensureProcessAccess for processId, with null as the
        // second argument. This endpoint returns the body of the wrapper that ensureProcessAccess
        // returns.
        return authorizationHelper.ensureProcessAccess(processId, null, () -> {
            Activity activity = activityService.getActivity(processId, activityId,
                    new String[]{"process", "process.processDefinition"});
            // An unknown activity is reported by setting 404 on the raw response and returning a
            // null body, rather than by throwing.
            if (activity == null) {
                response.setStatus(404);
                return null;
            }

            return ActivityDto.build(activity);
        }).getBody();

    }

    @GetMapping("{processId}/{activityId}/metadata")
    @ResponseBody
    @ApiOperation(value = "Downloading task metadata",
            notes = "Response object storing information about the task metadata",
            hidden = true)
    @ApiResponses({@ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter")})
    public ActivityMetadataDto getActivityMetadata(
            @ApiParam(value = "Id of the process to which the task belongs", required = true) @PathVariable String processId,
            @ApiParam(value = "Id of the task we are downloading metadata", required = true) @PathVariable String activityId,
            HttpServletResponse response) {
        return authorizationHelper.ensureProcessAccess(processId, null, () -> {
            Activity activity = activityService.getActivity(processId, activityId,
                    new String[]{"process", "process.processDefinition"});
            if (activity == null) {
                response.setStatus(404);
                return null;
            }

            // The metadata combines three sources: the activity's form template file, a
            // process-data flag, and FormUtils's tab check for the documents panel.
            PackageDetailsKey packageDetailsKey = XpdlPackageManager.getInstance().getPackageKeyByProcessId(processId);
            String processDefId = activity.getProcess().getProcessDefinition().getProcessDefinitionId();
            String activityDefId = activity.getActivityDefinitionId();
            // Any failure while locating or parsing the template comes back as
            // FormTemplateParseException and propagates out of the lambda.
            Settings activitySettings = getActivitySettings(packageDetailsKey, processDefId, activityDefId);
            // Boolean.parseBoolean gives false for null or for anything other than "true" in any
            // letter case, so a missing value means visibility is not managed by the activity. The
            // key is spelled exactly as the process data stores it.
            boolean isVisibilityManagedByActivity = Boolean.parseBoolean(
                    processDataService.getProcessData(processDefId, activityDefId, "taskTabSettingsVisability"));
            boolean showDocumentsPanel = FormUtils.isFormPanelTabActive(processDefId, activityDefId, "showDocumentsPanel", isVisibilityManagedByActivity);

            // BooleanUtils.isNotFalse treats null as true, so a template that leaves these
            // settings out still shows names and comments; only an explicit false hides them.
            return new ActivityMetadataDto(
                    BooleanUtils.isNotFalse(activitySettings.getShowProcessAndActivityNames()),
                    BooleanUtils.isNotFalse(activitySettings.getShowComments()),
                    showDocumentsPanel);
        }).getBody();
    }

    /**
     * Builds the template path from the package id and version and the process and activity
     * definition ids, then parses the file. try-with-resources closes the reader even when parsing
     * throws. The catch wraps every exception, including one from building the path, into
     * FormTemplateParseException together with the activity coordinates.
     */
    private Settings getActivitySettings(PackageDetailsKey packageKey, String processDefId, String activityDefId) throws FormTemplateParseException {
        // Declared outside the try so the error message can show the path; it is still null if
        // building the path itself failed.
        String templateFilePath = null;
        try {
            templateFilePath = formTemplateService.buildFormTemplateFilePath(packageKey.getPackageId(), packageKey.getPackageVersion(), processDefId, activityDefId);
            try (Reader reader = new FileReader(templateFilePath)) {
                FormTemplate formTemplate = formTemplateService.parseFormTemplate(reader);
                return formTemplate.getSettings();
            }
        } catch (Exception e) {
            throw new FormTemplateParseException(String.format(
                    "Could not parse form template for activity definition [%s#%s.%s.%s] from file [%s]",
                    packageKey.getPackageId(), packageKey.getPackageVersion(), processDefId, activityDefId, templateFilePath), e);
        }
    }

    @PostMapping("accept")
    @ResponseBody
    @ApiOperation(value = "Task acceptance",
            notes = "JSON object containing acceptance parameters: \n" +
                    "        - **processId** - Id of the process\n" +
                    "        - **activityId** - Id of the activity\n" +
                    "        - **contextMap** - Map of variable values\n" +
                    "        - **actionName** - Name of acceptance button")
    @ApiResponses({@ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter")})
    public ActivityAcceptance acceptActivity(HttpSession session,
                                             @RequestBody AcceptActivityDto accept) {
        String userName = SessionUtils.getLoggedUserName();
        // A fresh acceptance object is handed to the service, and the object the service returns
        // replaces it.
        ActivityAcceptance acceptance = new ActivityAcceptance();
        // A failure inside accept is logged and passed on, so the client gets an error status
        // instead of an empty acceptance.
        try {
            // The context map is flattened by buildVariables into one-element string arrays. The
            // locale comes from the current request, and the HTTP session id and the DTO's
            // override flag are passed on; the other literal arguments are passed to the service
            // as they are.
            acceptance = formService.accept(acceptance, accept.getProcessId(), accept.getActivityId(), accept.getActionName(),
                    userName, null, buildVariables(accept.getContextMap()), true, LocaleContextHolder.getLocale(), "",
                    Sets.newHashSet(), session.getId(), SequentialMode.DEFAULT, null, null, accept.getOverrideAcceptConcurrently());
        } catch (Exception e) {
            log.error("Error occurred during acceptation", e);
            // Rethrowing a caught Exception compiles without a throws clause because the try block
            // throws no checked exceptions, so the exception keeps its original unchecked type.
            throw e;
        }

        // This runs before an acceptance the service returned, accepted or refused, is returned.
        formService.skipValidatorCallbacks(acceptance);

        return acceptance;
    }

    @GetMapping("context")
    @ResponseBody
    @ApiOperation(value = "Getting the values of task variables",
            notes = "An object that stores variable values")
    @ApiResponses({@ApiResponse(code = 200, message = "Successfully retrieved activity context"),
            @ApiResponse(code = 400, message = "Bad input parameter")})
    public Map<String, Object> getActivityContext(
                                                  @ApiParam(value = "Id of the task we are downloading", required = true) @RequestParam final String activityId,
                                                  @ApiParam(value = "Id of the process to which the task belongs", required = true) @RequestParam final String processId,
                                                  @ApiParam(value = "Defaults to false. Returns extended variable values in the form " +
                                                          "of an object having a value field or an object having value and displayValue " +
                                                          "fields. For the moment, support for fields with the EXTYPE = USERNAME extended " +
                                                          "attribute has been introduced, which allows you to return an object containing " +
                                                          "the value (user login) and displayValue (name) fields", required = false) @RequestParam(required = false) boolean extended) throws TransactionException {
        return authorizationHelper.ensureProcessAccess(processId, null, () -> {
            // The context is read once. The extended branch rewrites this same map rather than
            // making a copy.
            final Map<String, Object> activityContext = activityService.getActivityContext(processId, activityId);

            // Without extended, raw values are returned. With it, each value is replaced by a
            // FieldDto, or by a DisplayFieldDto for user-name fields.
            if (!extended) {
                return activityContext;
            } else {
                // A new TransactionTemplate is created on each call. getExtendedActivityContext
                // needs both the SharkTransaction and the UserTransaction, and both exist only
                // inside this callback.
                TransactionTemplate tx = new TransactionTemplate(sharkTransactionManager);

                return tx.execute(new SharkTransactionCallback<Map<String, Object>>() {

                    @Override
                    public Map<String, Object> doInSharkTransaction(SharkTransaction transaction, TransactionStatus status) throws Exception {
                        UserTransaction userTransaction = sharkTransactionManager.getUserTransaction();
                        return getExtendedActivityContext(activityContext, transaction, processId, userTransaction);
                    }
                });
            }
        }).getBody();
    }

    /**
     * Resolves the process package and process definition id once, inside the current transaction,
     * then rewrites the entries of the given map. Only existing keys are replaced; no keys are
     * added or removed.
     */
    private Map<String, Object> getExtendedActivityContext(Map<String, Object> activityContext, SharkTransaction transaction, String processId, UserTransaction userTransaction) throws BaseException, ConnectFailed, NotConnected {
        org.enhydra.shark.xpdl.elements.Package processPackage = XpdlPackageManager.getInstance().getPackageByProcessId(transaction, processId);
        String processDefId = SharkFunctions.getProcessDefId(transaction, processId);

        for (String key : activityContext.keySet()) {
            extendActivityContext(processPackage, processDefId, key, activityContext, userTransaction);
        }
        return activityContext;
    }

    /**
     * Each variable name is looked up as a data field of the process definition. A name with no
     * matching field still gets wrapped in a plain FieldDto, so every value in the extended
     * response has the same object shape.
     */
    private void extendActivityContext(org.enhydra.shark.xpdl.elements.Package processPackage, String processDefId, String key, Map<String, Object> activityContext, UserTransaction userTransaction) throws BaseException {
        DataField dataField = processPackage.getWorkflowProcess(processDefId).getDataField(key);
        Object contextValue = activityContext.get(key);
        if (dataField != null) {
            activityContext.put(key, buildField(dataField, contextValue, userTransaction));
        } else {
            activityContext.put(key, new FieldDto(contextValue));
        }
    }

    private FieldDto buildField(DataField dataField, Object contextValue, UserTransaction userTransaction) throws BaseException {
        ExtendedAttributes extendedAttributes = dataField.getExtendedAttributes();
        // Only fields marked with the extended attribute EXTYPE=USERNAME get a display value. The
        // raw value is cast to String, so a non-string value throws ClassCastException. For
        // example, "login1" becomes value "login1" with displayValue set to that user's real name,
        // which is looked up in the same user transaction.
        if (ExtAttrUtils.hasExtAttr(extendedAttributes, "EXTYPE", "USERNAME")) {
            String userName = (String) contextValue;

            String realName = Shark.getInstance().getAdminInterface().getUserGroupAdministration()
                    .getUserRealName(userTransaction, userName);
            return new DisplayFieldDto(userName, realName);
        }
        return new FieldDto(contextValue);
    }

    @PostMapping("context")
    @ResponseBody
    @ApiOperation(value = "Setting activity context",
            notes = "JSON object containing context parameters \n" +
                    "        - **processId** - Id of the process\n" +
                    "        - **activityId** - Id of the activity\n" +
                    "        - **contextMap** - Map of variable values\n" +
                    "        - **saveProcessContext** - Flag indicating whether to save context at process level")
    @ApiResponses({@ApiResponse(code = 200, message = "Successfully set activity  context"),
            @ApiResponse(code = 400, message = "Bad input parameter")})
    public void setActivityContext(
            @ApiParam(value = "Activity context data", required = true) @RequestBody ActivityContextDto ctx) {
        // The activity context is written first. If saveProcessContext is set, the same map is
        // then also written at process level. The lambda returns null because this endpoint has no
        // body, and the wrapper is discarded.
        authorizationHelper.ensureProcessAccess(ctx.getProcessId(), null, () -> {
            this.activityService.setActivityContext(ctx.getProcessId(), ctx.getActivityId(), ctx.getContextMap());
            if (ctx.isSaveProcessContext()) {
                processService.setProcessContext(ctx.getProcessId(), ctx.getContextMap());
            }
            return null;
        });
    }

    @PostMapping("save")
    @ResponseBody
    @ApiOperation(value = "Saving task variable values",
            notes = "JSON object containing acceptance parameters \n" +
                    "        - **processId** - Id of the process\n" +
                    "        - **activityId** - Id of the activity\n" +
                    "        - **contextMap** - Map of variable values")
    @ApiResponses({@ApiResponse(code = 200, message = "Successfully saved activity"),
            @ApiResponse(code = 400, message = "Bad input parameter")})
    public void save(@ApiParam(value = "Activity context data", required = true) @RequestBody ActivityContextDto ctx) {
        String userName = SessionUtils.getLoggedUserName();
        // Uses the same flattening as accept, so every variable reaches the form service as a
        // single-element string array.
        formService.save(ctx.getProcessId(), ctx.getActivityId(), userName, buildVariables(ctx.getContextMap()),
                LocaleContextHolder.getLocale());
    }

    /**
     * Each entry becomes a one-element array, and non-string values are turned into text with
     * toString; for example 42 becomes {"42"} and true becomes {"true"}. A null value becomes an
     * array holding one null, not an empty array.
     */
    private Map<String, String[]> buildVariables(Map<String, Object> contextMap) {
        Map<String, String[]> vars = new HashMap<>();

        for (String id : contextMap.keySet()) {
            String value = Optional.ofNullable(contextMap.get(id)).map(Object::toString).orElse(null);
            vars.put(id, new String[]{value});
        }

        return vars;
    }

    @GetMapping("open")
    @ResponseBody
    @ApiOperation(value = "Task entry",
            notes = "Opens a task with the passed parameters")
    @ApiResponses({@ApiResponse(code = 200, message = "Opens a task"),
            @ApiResponse(code = 400, message = "Bad input parameter")})
    public void openActivity(
            @ApiParam(value = "Id of the task", required = true) @RequestParam String activityId,
            @ApiParam(value = "Id of the process to which the task belongs", required = true) @RequestParam String processId) throws UserIsNotAssignedToActivityException, ActivityAlreadyCompletedException, ActivityIsSuspendedException {
        // Opens the task for the session user. The declared checked exceptions (not assigned,
        // already completed, suspended) propagate to Spring unchanged.
        String userName = SessionUtils.getLoggedUserName();
        activityService.openActivity(processId, activityId, userName);
    }

    @GetMapping("opened")
    @ResponseBody
    @ApiOperation(value = "Task acceptance",
            notes = "List of objects storing information about open tasks in the specified process")
    @ApiResponses({@ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter")})
    public List<ActivityDto> getOpenedActivities(
            @ApiParam(value = "Id of the process to which the task belongs", required = true) @RequestParam String processId) {
        // Maps the process's open activities to DTOs inside the same process access check used by
        // the single-task reads.
        return authorizationHelper.ensureProcessAccess(processId, null, () -> activityService
                .getOpenActivitiesForProcess(processId)
                .stream()
                .map(ActivityDto::build)
                .collect(Collectors.toList())).getBody();
    }

    @ApiOperation(value = "", hidden = true)
    @GetMapping("autocomplete")
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public String doAutocomplete() {
        // Takes no parameters and answers every call with status 200 and an empty body.
        return "";
    }

    @GetMapping("suspend")
    @ResponseBody
    @ApiOperation(value = "Task suspending",
            notes = "Suspending task with given activityId and processId")
    @ApiResponses({@ApiResponse(code = 200, message = "Ok"),
            @ApiResponse(code = 403, message = "Forbidden")})
    public RestResponse<?> suspendActivity(HttpServletRequest request,
                                           @ApiParam(value = "Id of the activity", required = true) @RequestParam String activityId,
                                           @ApiParam(value = "Id of the process to which the task belongs", required = true) @RequestParam String processId) {
        // The audit builder is created before the rights check so that the check's failure
        // callback can record it.
        AuditBuilder auditBuilder = buildAudit(processId, activityId, AuditTypes.AUDIT_SUSPEND_ACTIVITY);

        // The rights check gets a callback that stores a failure audit on the request. The check
        // runs outside the try, so an exception it throws skips the catch blocks below.
        authorizationHelper.assertFullSystemRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            // The argument order here is activityId, then processId; abort takes them the other
            // way round. The false flag is passed on as it is.
            activityService.suspendActivity(activityId, processId, false);
            String message = prepareActivityActionSuccessMessage(activityId, processId, messageHelper.getMessage("zostalo_zawieszone"), new I18Nxpdl(request));
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new RestResponse<>(message, ResponseMessageLevel.SUCCESS);
        } catch (ActivityAlreadyCompletedException e) {
            String message = messageHelper.getMessage("activity.suspend.alreadycompleted.message");
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new RestResponse<>(message, ResponseMessageLevel.INFO);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());

            throw e;
        }
    }

    @GetMapping("resume")
    @ResponseBody
    @ApiOperation(value = "Task resuming",
            notes = "Resuming task with given activityId and processId")
    @ApiResponses({@ApiResponse(code = 200, message = "Ok"),
            @ApiResponse(code = 403, message = "Forbidden")})
    public RestResponse<?> resumeActivity(HttpServletRequest request,
                                          @ApiParam(value = "Id of the activity", required = true) @RequestParam String activityId,
                                          @ApiParam(value = "Id of the process to which the task belongs", required = true) @RequestParam String processId) {
        // Same sequence as suspendActivity: audit builder, rights check with a failure callback,
        // service call, then an audit that reports the outcome.
        AuditBuilder auditBuilder = buildAudit(processId, activityId, AuditTypes.AUDIT_RESUME_ACTIVITY);

        authorizationHelper.assertFullSystemRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            activityService.resumeActivity(activityId, processId, false);
            String message = prepareActivityActionSuccessMessage(activityId, processId, messageHelper.getMessage("zostalo_przywrocone"), new I18Nxpdl(request));
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new RestResponse<>(message, ResponseMessageLevel.SUCCESS);
        } catch (ActivityIsNotSuspendedException e) {
            String message = messageHelper.getMessage("activity.resume.notsuspended.message");
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new RestResponse<>(message, ResponseMessageLevel.INFO);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());

            throw e;
        }
    }

    @GetMapping("abort")
    @ResponseBody
    @ApiOperation(value = "Task aborting",
            notes = "Aborting task with given activityId and processId")
    @ApiResponses({@ApiResponse(code = 200, message = "Ok"),
            @ApiResponse(code = 403, message = "Forbidden")})
    public RestResponse<?> abortActivity(HttpServletRequest request,
                                         @ApiParam(value = "Id of the activity", required = true) @RequestParam String activityId,
                                         @ApiParam(value = "Id of the process to which the task belongs", required = true) @RequestParam String processId) {
        AuditBuilder auditBuilder = buildAudit(processId, activityId, AuditTypes.AUDIT_ABORT_ACTIVITY);

        // Rights check with a failure-audit callback, as in suspend and resume.
        authorizationHelper.assertFullSystemRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            // abort has no case that counts as a harmless outcome: every exception records a
            // failure audit and is rethrown.
            this.activityService.abort(processId, activityId);
            String message = prepareActivityActionSuccessMessage(activityId, processId, messageHelper.getMessage("zostalo_anulowane"), new I18Nxpdl(request));
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new RestResponse<>(message, ResponseMessageLevel.SUCCESS);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());

            throw e;
        }
    }

    /**
     * Builds the message "<Zadanie> <activity> <z_procesu> <process> <suffix>", joining localized
     * pieces with single spaces. The names are looked up through Shark and translated through the
     * XPDL bundle. Any exception during the lookup falls back to the raw ids for both names, so a
     * message is always built; for example a failed lookup for activity a1 in process p1 puts a1
     * and p1 in place of the names.
     */
    private String prepareActivityActionSuccessMessage(String activityId, String processId, String suffix, I18Nxpdl xpdl) {
        String translatedProcessName;
        String translatedActivityName;
        try {
            // container() gives the process that owns the activity; its name and the definition id
            // are used to translate the process name.
            WfActivity wfActivity = SharkUtils.getExecutionAdministration().getActivity(processId, activityId);
            String processName = wfActivity.container().name();
            String processDefinitionId = SharkFunctions.getProcessDefId(processId);
            translatedProcessName = LanguageUtils.getProcessName(xpdl, processName, processDefinitionId);
            String activityDefinitionId = SharkFunctions.getActivityDefId(processId, activityId);
            String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(processDefinitionId);
            // The activity name key is built from three levels, package, process definition and
            // activity definition, so two activities with the same id in different processes get
            // separate translations.
            translatedActivityName = xpdl.getString(XpdlKey.forPackage(packageId)
                    .forProcess(processDefinitionId)
                    .forActivity(activityDefinitionId)
                    .getKey());
        } catch (Exception e) {
            // Both names fall back together, even if only the second lookup failed, so the message
            // never mixes a translated name with a raw id.
            translatedActivityName = activityId;
            translatedProcessName = processId;
        }

        StringBuilder messageBuilder = new StringBuilder();
        String EMPTY_CHAR = " ";
        return messageBuilder
                .append(messageHelper.getMessage("Zadanie"))
                .append(EMPTY_CHAR)
                .append(translatedActivityName)
                .append(EMPTY_CHAR)
                .append(messageHelper.getMessage("z_procesu"))
                .append(EMPTY_CHAR)
                .append(translatedProcessName)
                .append(EMPTY_CHAR)
                .append(suffix)
                .toString();
    }

    /**
     * This handler applies to exceptions from this controller's endpoints. It logs the localized
     * message and returns it with status 403 and level ERROR.
     */
    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ResponseBody
    public RestResponse<?> handleNotFullRightsException(NotFullRightsException e) {
        log.info(messageHelper.getMessage("activity.action.error.forbidden.message"));
        return new RestResponse<>(messageHelper.getMessage("activity.action.error.forbidden.message"),
                ResponseMessageLevel.ERROR);
    }

    /**
     * Answers with status 500 and sends the exception's own message to the client as an
     * ERROR-level response.
     */
    @ExceptionHandler(ServiceException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @ResponseBody
    public RestResponse<?> handleServiceException(ServiceException e) {
        log.info(e.getMessage());
        return new RestResponse<>(e.getMessage(),
                ResponseMessageLevel.ERROR);
    }

    /**
     * Builds an audit of the given type with ProcessId and ActivityId as parameters. Guava's
     * ImmutableMap rejects null values, so both ids must be non-null; each caller takes them from
     * required request parameters.
     */
    private AuditBuilder buildAudit(String processId, String activityId, AuditTypes auditType) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(auditType);
        ImmutableMap<String, Object> params = ImmutableMap.<String, Object>builder()
                .put("ProcessId", processId)
                .put("ActivityId", activityId)
                .build();
        auditBuilder.params(params);
        return auditBuilder;
    }
}
