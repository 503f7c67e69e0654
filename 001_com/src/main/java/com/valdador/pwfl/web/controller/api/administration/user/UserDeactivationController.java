/*
 * Serves the REST endpoints under "userdeactivation" for deactivating and reactivating a user and
 * for viewing and editing where that user's work goes. A deactivation either runs at once through
 * UserService or is serialized to JSON and handed to a one-off scheduled task set for 23:30.
 * Either way, audit parameters are stored on the request. The read side builds a tree of process
 * type, then role (participant), then activity type, and marks the activity types that have tasks
 * assigned to the user. It then merges the stored redirections into that tree as lists of assignee
 * names. The change endpoint takes the same tree back, first transferring current tasks and then
 * rewriting the stored redirections. Smaller endpoints list candidate empty-task users,
 * hook-supplied extra transfers and the user's assignment count.
 */
package com.valdador.pwfl.web.controller.api.administration.user;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.scheduledtask.info.ScheduledTaskFactory;
import com.valdador.pwfl.administration.scheduledtask.info.parameter.ComponentFileCandidate;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleFinder;
import com.valdador.pwfl.administration.user.Deactivation;
import com.valdador.pwfl.administration.user.DeactivationHook;
import com.valdador.pwfl.administration.user.DeactivationUtils;
import com.valdador.pwfl.administration.user.ExtraTransfer;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserGroupFinder;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.deactivation.DeactivationParamDto;
import com.valdador.pwfl.hook.HookRegistry;
import com.valdador.pwfl.i18n.xpdl.PackageTranslationHelper;
import com.valdador.pwfl.util.exception.CouldNotTransferOtherActivitiesException;
import com.valdador.pwfl.web.dto.administration.user.BasicUserInfoDto;
import com.valdador.pwfl.web.dto.userdeactivation.ActivityTypeDto;
import com.valdador.pwfl.web.dto.userdeactivation.DeactivationDto;
import com.valdador.pwfl.web.dto.userdeactivation.ParticipantDto;
import com.valdador.pwfl.web.dto.userdeactivation.ProcessTypeDto;
import com.valdador.pwfl.web.util.JsonMessage;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.ActivityRedirection;
import com.valdador.pwfl.workflow.activity.ActivityRedirectionService;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.ActivityType;
import com.valdador.pwfl.workflow.assignment.AssignmentService;
import com.valdador.pwfl.workflow.assignment.WfParticipant;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.ProcessType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stateless controller: every field is an injected service or finder, and no state is kept between
 * requests.
 */
@Slf4j
@RestController
@RequestMapping("userdeactivation")
@Api(tags = {"user deactivation"})
public class UserDeactivationController {

    @Autowired
    private ProcessService processService;
    @Autowired
    private ActivityRedirectionService activityRedirectonService;
    @Autowired
    private AssignmentService assignmentService;
    @Autowired
    private ActivityService activityService;
    @Autowired
    private ActivityFinder activityFinder;
    @Autowired
    private UserService userService;
    @Autowired
    private UserFinder userFinder;
    @Autowired
    private UserGroupFinder userGroupFinder;
    @Autowired
    private RoleFinder roleFinder;
    // Used only by getExtraTransfers, to let DeactivationHook implementations add extra transfer
    // options.
    @Autowired
    private HookRegistry hookRegistry;
    // Used only by createDeactivationScheduledTask to register the deferred deactivation.
    @Autowired
    private ScheduledTaskFactory scheduledTaskFactory;

    // Runs in one transaction and has two exclusive paths. When runInScheduledTask is set, nothing
    // is deactivated now and only a task is created. Otherwise the DTO is converted and
    // UserService deactivates the user synchronously. In both paths the audit attributes are set
    // with auditSuccess true, and the returned JsonMessage carries no data unless the
    // other-activities transfer failed.
    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @PostMapping("deactivate")
    @Transactional
    public JsonMessage deactive(HttpServletRequest request, @RequestBody final DeactivationDto deactivation) {
        JsonMessage msg = new JsonMessage();

        // The scheduled path returns before any conversion to Deactivation, so the DTO is only
        // checked when the task later runs.
        if (deactivation.getRunInScheduledTask()) {
            createDeactivationScheduledTask(deactivation);
            String auditExtraParams = prepareUserDeactivationAuditExtraParams(deactivation);
            request.setAttribute("auditExtraParam", auditExtraParams);
            request.setAttribute("auditSuccess", true);
            return msg;
        }

        Deactivation convertedDeactivation = DeactivationDto.convertToDeactivation(deactivation);
        try {
            userService.deactivateUser(convertedDeactivation);
        } catch (CouldNotTransferOtherActivitiesException e) {
            // The failure is reported to the client as the data value "otherTransferFailed"
            // instead of an error status, and the audit below still records success.
            msg.setData("otherTransferFailed");
        }
        // The audit text is built from the incoming DTO, not from the converted Deactivation.
        String auditExtraParams = prepareUserDeactivationAuditExtraParams(deactivation);
        request.setAttribute("auditExtraParam", auditExtraParams);
        request.setAttribute("auditSuccess", true);
        return msg;
    }

    // @SneakyThrows lets the checked Jackson exception from writeValueAsBytes escape without a
    // throws clause, so a serialization failure aborts the request.
    @SneakyThrows
    private void createDeactivationScheduledTask(DeactivationDto deactivationDto) {
        // Keeps today's date and sets 23:30 in the server's default time zone. Seconds and
        // milliseconds stay at their current values, and the date is not moved forward when 23:30
        // has already passed.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 30);
        ObjectMapper objectMapper = new ObjectMapper();
        DeactivationParamDto deactivationParamDto = DeactivationDto.convertToDeactivationParamDto(deactivationDto);
        // Serialized once. The supplier below wraps the same byte array in a new
        // ByteArrayInputStream on each call, so the file content can be read more than once.
        byte[] serializedDeactivationParamDto = objectMapper.writeValueAsBytes(deactivationParamDto);

        // Registers a run-once task of component "deactivate-user-task" with a 360-day period,
        // history saving and category "System". The deactivation parameters travel as the file
        // "deactivation-dto.json" under the parameter deactivationDtoFile.
        scheduledTaskFactory
                .beginTaskCreation()
                .fromComponentWithId("deactivate-user-task")
                .withFirstRun(calendar.getTime())
                .withPeriodDays(360L)
                .withActive(true)
                .withRunOnce(true)
                .withSaveHistory(true)
                .withCategory("System")
                .withParameter("deactivationDtoFile")
                .withValue(new ComponentFileCandidate("deactivation-dto.json", () -> new ByteArrayInputStream(serializedDeactivationParamDto)))
                .createTask();
    }

    // Builds a flat audit string of name=value pairs, each ending with @AUDIT_PARAM@. Null values
    // print as "null" through StringBuilder.append(Object).
    private String prepareUserDeactivationAuditExtraParams(DeactivationDto deactivation) {
        StringBuilder message = new StringBuilder();

        message.append(addParam("isScheduledDeactivation", deactivation.getRunInScheduledTask()));
        message.append(addParam("deactivatedUsername", deactivation.getUserName()));
        message.append(addParam("delegationUser", deactivation.getDelegationUser()));
        message.append(addParam("notificationUser", deactivation.getNotificationUser()));
        message.append(addParam("reportUser", deactivation.getReportUser()));
        message.append(addParam("viewUser", deactivation.getViewUser()));
        message.append(addParam("otherAcitivitiesUser", deactivation.getOtherAcitivitiesUser()));
        message.append(addParam("favouriteSetsUser", deactivation.getFavouriteSetsUser()));
        message.append(addParam("skipSubstitutions", deactivation.getSkipSubstitutions()));
        message.append(addParam("skipNotifications", deactivation.getSkipNotifications()));
        message.append(addParam("performConcurrently", deactivation.getPerformConcurrently()));

        // prepareProcessAssignmentField iterates this list with no null check, so processes must
        // be non-null here.
        List<ProcessTypeDto> processes = deactivation.getProcesses();
        message.append(addParam("processAssignment", prepareProcessAssignmentField(processes)));

        return message.toString();
    }

    // Flattens the tree into one entry per assignee, formatted as process > role > activity >
    // assignee and followed by two HTML breaks. For example, process P, role R, activity A with
    // assignments [u1, u2] gives "P > R > A > u1</br></br>P > R > A > u2</br></br>". An activity
    // with no assignments adds nothing.
    private String prepareProcessAssignmentField(List<ProcessTypeDto> processList) {
        StringBuilder builder = new StringBuilder();

        for (ProcessTypeDto processType : processList) {
            String processName = processType.getName();
            for (ParticipantDto participant : processType.getChildren()) {
                String participantName = participant.getName();
                for (ActivityTypeDto activityType : participant.getChildren()) {
                    String activityName = activityType.getName();
                    for (String assignment : activityType.getAssignments()) {
                        builder.append(processName).append(" > ");
                        builder.append(participantName).append(" > ");
                        builder.append(activityName).append(" > ");
                        builder.append(assignment).append("</br></br>");
                    }
                }
            }
        }

        return builder.toString();
    }

    // Example: addParam("skipNotifications", false) returns
    // "skipNotifications=false@AUDIT_PARAM@".
    private String addParam(String param, Object object) {
        StringBuilder builder = new StringBuilder();

        builder.append(param).append("=").append(object).append("@AUDIT_PARAM@");

        return builder.toString();
    }

    // Applies an edited tree in two steps. The user's existing tasks are transferred first, and
    // then the stored redirections are replaced. Unlike deactive, this method has no
    // @Transactional of its own.
    @ApiOperation(
            value = "Change of task redirection of deactivated user",
            notes = "The query is a JSON object containing the following fields: "
                    + "\n* **userName** - user login for deactivation"
                    + "\n* **processes** - array of the processes in which the deactivated user participates"
                    + "\n  * name - name of the process"
                    + "\n  * description - description of the process"
                    + "\n  * packageId - id of the package"
                    + "\n  * processDefId - id of the process definition"
                    + "\n  * children:"
                    + "\n    * name - name of the role"
                    + "\n    * id - id of the role"
                    + "\n    * children [name] - name of the activity assigned to role"
                    + "\n    * children [activityDefId] - activity definition identifier"
                    + "\n    * children [assigned] - true if the user given as a parameter is assigned to at least one task of a given type"
                    + "\n    * children [leaf] - default value: true"
                    + "\n    * children [assignments] - an array of users/groups to whom activities have been assigned"
                    + "\n    * children [group] - determine whether the units specified in the assignments parameter are groups"
    )
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 400, message = "Bad input parameter")
    })
    @ResponseBody
    @PostMapping("change")
    public JsonMessage change(
            HttpServletRequest request,
            @ApiParam(value = "Deactivation data", required = true) @RequestBody DeactivationDto deactivation
    ) {
        // Order matters: the transfer uses each activity type's group flag and assignments as
        // sent, and only afterwards are the same values saved as redirections.
        transferActivities(deactivation);
        updateActivityRedirections(deactivation);
        String auditExtraParams = prepareEditDeactivatedUserAuditExtraParams(deactivation);
        request.setAttribute("auditExtraParam", auditExtraParams);
        request.setAttribute("auditSuccess", true);
        return new JsonMessage();
    }

    private String prepareEditDeactivatedUserAuditExtraParams(DeactivationDto deactivation) {
        StringBuilder builder = new StringBuilder();

        builder.append(addParam("deactivatedUsername", deactivation.getUserName()));
        builder.append(addParam("skipSubstitutions", deactivation.getSkipSubstitutions()));
        builder.append(addParam("skipNotifications", deactivation.getSkipNotifications()));
        builder.append(addParam("processAssignment", prepareProcessAssignmentField(deactivation.getProcesses())));

        return builder.toString();
    }

    // Same result as GET deactivate/processes; it only delegates.
    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("deactivate")
    public List<ProcessTypeDto> getDeactivations(@RequestParam String userName) {
        return getProcesses(userName);
    }

    // Returns the full process tree for the user, with stored redirections merged in as assignment
    // lists.
    @ApiOperation("Change of task redirection of deactivated user")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 400, message = "Bad input parameter")
    })
    @ResponseBody
    @GetMapping("deactivate/processes")
    public List<ProcessTypeDto> getProcesses(@ApiParam(value = "Login of the user", required = true) @RequestParam String userName) {
        List<ActivityRedirection> list = activityRedirectonService.getRedirections(userName);
        return buildDto(userName, list);
    }

    // Starts from the full process/role/activity tree of the user and merges the stored
    // redirections into it. A redirection is skipped when its activity no longer resolves to a
    // name, when no role is found for it or when its activity is missing under that role. Process
    // types missing from the tree are appended with no children list.
    private List<ProcessTypeDto> buildDto(String userName, List<ActivityRedirection> list) {
        // Pobieramy wszystkie typy procesów, żeby dodawać do nich przekierowania
        List<ProcessTypeDto> procs = getProcessTypesForUser(userName);
        for (ActivityRedirection activityRedirection : list) {
            String processDefId = activityRedirection.getProcessDefId();
            // The package id is needed both for the role lookup and for the translated process
            // name below.
            String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(processDefId);
            String activityDefId = activityRedirection.getActivityDefId();
            String activityName = activityService.getActivityName(processDefId, activityDefId);

            if (activityName == null) {
                // Jeśli ta aktywnnośc już nie istnieje to pomijamy
                continue;
            }
            // A linear search by processDefId over the tree built by getProcessTypesForUser.
            ProcessTypeDto ptd = getByProcDefId(processDefId, procs);
            if (ptd == null) {
                // Czyli nie mieliśmy takiego procesu przypisanego
                ptd = new ProcessTypeDto();
                ptd.setProcessDefId(processDefId);
                ptd.setPackageId(XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(processDefId));
                ptd.setName(PackageTranslationHelper.getProcessName(packageId, processDefId));
                procs.add(ptd);
            }
            // A process type appended just above has no children yet, so an empty list is set
            // here. getPart then finds no role for it, and the redirection is skipped further
            // down.
            if (ptd.getChildren() == null) {
                ptd.setChildren(new ArrayList<>());
            }
            Role role = roleFinder.findByActivity(packageId, processDefId, activityDefId);
            if (role == null) {
                // Jeśli nie znaleziono roli dla tej aktywności to pomijamy
                continue;
            }
            // When the role is not in the tree, the participant made here has an empty children
            // list. getActivity below therefore returns null and the redirection is skipped.
            ParticipantDto pdto = getPart(ptd, role);
            if (pdto == null) {
                String roleName = role.getRoleName();
                String roleId = role.getRoleId();
                pdto = new ParticipantDto();
                pdto.setId(roleId);
                pdto.setName(roleName);
                pdto.setChildren(new ArrayList<>());
            }
            ActivityTypeDto atd = getActivity(pdto, activityDefId);
            if (atd == null) {
                continue;
            }
            if (atd.getAssignments() == null) {
                atd.setAssignments(new ArrayList<>());
            }
            // getAssigments returns only names not already listed, so several redirections for one
            // activity type do not duplicate names.
            atd.getAssignments().addAll(getAssigments(activityRedirection, atd.isGroup(), atd.getAssignments()));
            // The group flag is only ever switched on here. Once any redirection for the activity
            // targets groups, it stays true.
            if (isGroup(activityRedirection)) {
                atd.setGroup(true);
            }
        }
        return procs;
    }

    // True only for a non-null, non-empty targetGroups collection.
    private boolean isGroup(ActivityRedirection activityRedirection) {
        if (activityRedirection.getTargetGroups() != null && !activityRedirection.getTargetGroups().isEmpty()) {
            return true;
        }
        return false;
    }

    // Matches on activityDefId and calls equals on the DTO's id, so each child needs a non-null
    // activityDefId.
    private ActivityTypeDto getActivity(ParticipantDto pdto, String activityDefId) {
        for (ActivityTypeDto atd : pdto.getChildren()) {
            if (atd.getActivityDefId().equals(activityDefId)) {
                return atd;
            }
        }
        return null;
    }

    // Matches roles by id, not by name.
    private ParticipantDto getPart(ProcessTypeDto ptd, Role role) {
        for (ParticipantDto p : ptd.getChildren()) {
            if (p.getId().equals(role.getRoleId())) {
                return p;
            }
        }
        return null;
    }

    // Returns the first match. Process types are compared by processDefId only.
    private ProcessTypeDto getByProcDefId(String processDefId, List<ProcessTypeDto> procs) {
        for (ProcessTypeDto processTypeDto : procs) {
            if (processTypeDto.getProcessDefId().equals(processDefId)) {
                return processTypeDto;
            }
        }
        return null;
    }

    // Target users take priority: when targetUsers is non-empty, groups are ignored. Otherwise
    // targetGroups is iterated, so it must be non-null whenever there are no users. Names already
    // in the given list are left out, and names not yet present are all returned.
    private List<String> getAssigments(ActivityRedirection ar, boolean isGroup, List<String> assigments) {
        List<String> list = new ArrayList<>();
        if (ar.getTargetUsers() != null && !ar.getTargetUsers().isEmpty()) {
            for (User user : ar.getTargetUsers()) {
                if(!assigments.contains(user.getUserName())){
                    list.add(user.getUserName());
                }
            }
        } else {
            for (UserGroup group : ar.getTargetGroups()) {
                if(!assigments.contains(group.getName())){
                    list.add(group.getName());
                }
            }
        }
        return list;
    }

    // The hook receives an empty list and fills it. Spring resolves the Locale from the request.
    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("deactivate/extratransfers")
    public List<ExtraTransfer> getExtraTransfers(Locale locale) {
        List<ExtraTransfer> extraTransfers = new LinkedList<>();
        hookRegistry.invoke(DeactivationHook.class).onWindowOpen(locale, extraTransfers);
        return extraTransfers;
    }

    // Delegates straight to UserService. No audit attributes are set, unlike the deactivation
    // endpoints.
    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("activate")
    public JsonMessage activate(@RequestParam String userName) {

        userService.activateUser(userName);
        return new JsonMessage();
    }

    // Candidates come from the semicolon-separated EMPTY_TASK_USER_NAME parameter, or "admin" when
    // it is blank. Example: the value "admin;ops" with userToDeactivate "ops" skips ops with a
    // warning, looks up admin and returns one user. Entries are not trimmed, and names that don't
    // exist are logged and skipped.
    @ApiOperation(value = "EmptyTaskUser user download", notes = "Servlet returns a user object")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 400, message = "Bad input parameter")
    })
    @ResponseBody
    @GetMapping("emptyTaskUser")
    public List<BasicUserInfoDto> getEmptyTaskUser(@RequestParam(required = false) String userToDeactivate) {
        String defaultUserName = "admin";
        List<User> users = new ArrayList<>();
        String emptyTaskUsersName = SystemProperties.getString(DefinedSystemParameter.EMPTY_TASK_USER_NAME);
        if (StringUtils.isBlank(emptyTaskUsersName)) {
            emptyTaskUsersName = defaultUserName;
        }

        String[] usersName = emptyTaskUsersName.split(";");
        for (String userName: usersName) {
            // The self-exclusion applies only when a non-blank userToDeactivate is given.
            if (StringUtils.equals(userName, userToDeactivate) && !StringUtils.isBlank(userToDeactivate)) {
                log.warn("Użytkownik " + userName + " podany w parametrze emptyTaskUserName jest użytkownikiem, którego dezaktywujemy. Pomijam.");
            } else {
                User u = userService.getUser(userName);
                if (u != null) {
                    users.add(u);
                } else {
                    log.warn("Użytkownik " + userName + " podany w parametrze emptyTaskUserName nie istnieje w systemie. Pomijam.");
                }
            }
        }

        // When nothing remains, "admin" is added regardless of the exclusion above, even if admin
        // is the user being deactivated.
        if (users.isEmpty()) {
            users.add(userService.getUser(defaultUserName));
        }

        return users.stream().map(BasicUserInfoDto::fromEntity).collect(Collectors.toList());
    }

    // Builds the complete tree from every process type (getAllProcessTypes(true)), not only those
    // the user takes part in. The "assigned" flags come from one list of the user's activities.
    @ApiOperation(value = "Downloading process types and tasks from the system", notes = "The servlet returns a list of objects representing process information in **JSON** format."
            + " The structure of the returned objects contains the following fields: \n**name**, **description**, **packageId**, **processDefId**, **children**."
            + "<br><br>\nThe children field contains a list of objects representing process **roles**. \n<br>\nThe role object has fields:"
            + "**id**, **name**, it also contains the **children** field containing the **types of tasks** from the role.<br> \n"
            + "<br>\nThe structure of the task object contains fields: **name**, **activityDefId**, **assigned**."
            + " The assigned field takes the value true if the user given as a parameter is assigned to at least one task of a given type.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 400, message = "Bad input parameter")
    })
    @ResponseBody
    @GetMapping("processTypes")
    public List<ProcessTypeDto> getProcessTypesForUser(@ApiParam(value = "Login of the user", required = true) @RequestParam String userName) {
        List<ProcessType> procTypes = processService.getAllProcessTypes(true);
        List<ProcessTypeDto> processes = new ArrayList<ProcessTypeDto>();
        // Fetched once and shared by every process type. The matching in doesUserAssignToActivity
        // navigates activity to process to process definition.
        List<Activity> allAcitvitiesAssignedToUser = activityFinder.findActivitiesAssignedToUser(userName, new String[]{
                "process",
                "processDefinition"
        });
        for (ProcessType processType : procTypes) {

            ProcessTypeDto ptd = new ProcessTypeDto(processType);
            // Each process type has its participants loaded separately, so the service calls grow
            // with the number of process types.
            List<WfParticipant> parts = processService.getParticipantsFromProcess(ptd.getProcessDefId());
            List<ParticipantDto> parDto = convertToParticipantDto(userName, ptd.getProcessDefId(), parts, allAcitvitiesAssignedToUser);
            ptd.setChildren(parDto);
            processes.add(ptd);
        }
        return processes;
    }

    // Fetches the role-to-activity map once per process definition. DeactivationUtils then picks
    // each participant's activity types from that map.
    private List<ParticipantDto> convertToParticipantDto(String userName, String processDefId, List<WfParticipant> parts, List<Activity> allAcitvitiesAssignedToUser) {
        Map<String, List<ActivityType>> acts = processService.getRoleActivityMap(processDefId);
        List<ParticipantDto> pd = new ArrayList<ParticipantDto>();
        for (WfParticipant wfParticipant : parts) {
            ParticipantDto pp = new ParticipantDto(wfParticipant);
            List<ActivityType> activityTypes = DeactivationUtils.getActivityTypes(wfParticipant, acts);
            List<ActivityTypeDto> atd = convertToActivityTypeDto(processDefId, activityTypes, allAcitvitiesAssignedToUser);
            pp.setChildren(atd);
            pd.add(pp);
        }
        return pd;
    }

    // Each activity type gets an assigned flag that is true when the user holds at least one task
    // of that type in this process.
    private List<ActivityTypeDto> convertToActivityTypeDto(String processDefId, List<ActivityType> acts, List<Activity> allAcitvitiesAssignedToUser) {
        List<ActivityTypeDto> list = new ArrayList<ActivityTypeDto>();
        for (ActivityType at : acts) {
            boolean assing = doesUserAssignToActivity(processDefId, at.getActivityDefId(), allAcitvitiesAssignedToUser);
            ActivityTypeDto atd = new ActivityTypeDto(at, assing);
            list.add(atd);
        }
        return list;
    }

    // Creates one redirection per activity type in the tree, including those with empty
    // assignments. The whole list goes to the service with the user name, which replaces what is
    // stored.
    private void updateActivityRedirections(DeactivationDto deactivation) {
        List<ActivityRedirection> list = new ArrayList<ActivityRedirection>();
        String userName = deactivation.getUserName();
        User user = userService.getUser(userName, true);
        for (ProcessTypeDto ptd : deactivation.getProcesses()) {

            for (ParticipantDto pd : ptd.getChildren()) {

                for (ActivityTypeDto atd : pd.getChildren()) {
                    ActivityRedirection ar = buildActivityRedirection(user, ptd.getProcessDefId(), atd);
                    list.add(ar);
                }
            }
        }
        activityRedirectonService.updateActivityRedirections(list, userName);
    }

    // The group flag decides whether assignment names become groups or users. Only one of the two
    // target sets is filled on each redirection.
    private ActivityRedirection buildActivityRedirection(User user, String processDefId, ActivityTypeDto atd) {
        List<String> assignments = null;
        assignments = atd.getAssignments();
        ActivityRedirection ar = new ActivityRedirection();
        if (atd.isGroup()) {
            ar.setTargetGroups(getGroups(assignments));
        } else {
            ar.setTargetUsers(getUsers(assignments));
        }
        ar.setProcessDefId(processDefId);
        ar.setSourceUser(user);
        ar.setActivityDefId(atd.getActivityDefId());
        return ar;
    }

    // Empty names give an empty set without a query. Names with no matching group are simply
    // absent from the result.
    private Set<UserGroup> getGroups(List<String> groupNames) {
        DetachedCriteria dc = DetachedCriteria.forClass(UserGroup.class);
        if (!groupNames.isEmpty()) {
            dc.add(Restrictions.in("name", groupNames));

            List<UserGroup> groups = userGroupFinder.findByCriteria(dc);
            return new HashSet<UserGroup>(groups);
        }
        return Collections.emptySet();
    }

    // Unlike getGroups, the query runs without an empty-list check. Unknown user names are dropped
    // silently.
    private Set<User> getUsers(List<String> userNames) {
        DetachedCriteria dc = DetachedCriteria.forClass(User.class);
        dc.add(Restrictions.in("userName", userNames));
        List<User> users = userFinder.findByCriteria(dc);
        return new HashSet<User>(users);
    }

    // For each activity type, moves the user's current tasks of that type to the listed groups or
    // users. Both calls receive the skipSubstitutions and skipNotifications flags unchanged. A
    // null processes list means nothing is transferred.
    private void transferActivities(DeactivationDto deactivation) {
        if (deactivation.getProcesses() == null) {
            return;
        }
        String userName = deactivation.getUserName();
        for (ProcessTypeDto ptd : deactivation.getProcesses()) {

            for (ParticipantDto pd : ptd.getChildren()) {

                for (ActivityTypeDto atd : pd.getChildren()) {
                    if (atd.isGroup()) {
                        assignmentService.transferToGroups(ptd.getProcessDefId(), atd.getActivityDefId(), userName, atd.getAssignments(), deactivation.getSkipSubstitutions(), deactivation.getSkipNotifications());
                    } else {
                        // The return value of transferToUsersAndReturnAssignments is not used, and
                        // the fifth argument is passed as null.
                        assignmentService.transferToUsersAndReturnAssignments(ptd.getProcessDefId(), atd.getActivityDefId(), userName, atd.getAssignments(), null, deactivation.getSkipSubstitutions(), deactivation.getSkipNotifications());

                    }
                }
            }
        }
    }

    // Both the activity definition id and the process definition id must match. This keeps an
    // activity id from one process from marking another process's activity type.
    private boolean doesUserAssignToActivity(String processDefId, String activityDefId, List<Activity> allAcitvitiesAssignedToUser) {
        return allAcitvitiesAssignedToUser.stream()
                .anyMatch(activity -> activityDefId.equals(activity.getActivityDefinitionId())
                        && processDefId.equals(activity.getProcess().getProcessDefinition().getProcessDefinitionId())
                );
    }

    // Delegates the count to AssignmentService inside a transaction.
    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("assignments/count")
    @Transactional
    public int assignmentsCount(@RequestParam String userName) {
        return assignmentService.getAssignmentsCount(userName);
    }
}
