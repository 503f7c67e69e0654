/*
 * Serves the administrative REST endpoints for user groups: search with paging and sorting,
 * create, rename or redescribe, delete, copy members from one group to another, detach members,
 * export the list to a file, and list one user's groups. Search endpoints build a Hibernate
 * DetachedCriteria, count it, add an order and fetch one page through the group finder; the
 * extended searches map each row to GroupDto. Each state-changing endpoint first prepares an
 * AuditBuilder, then checks full administration rights with a callback that stores a failure
 * audit. It runs its work through TransactionWrapper and finally stores a success or failure audit
 * record in the request attribute "audit".
 */
package com.valdador.pwfl.web.controller.api.administration.user;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.archive.DocumentClassProtectionService;
import com.valdador.pwfl.administration.user.GroupUsersDetachResult;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserGroupFinder;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.exception.GroupAlreadyExistException;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.database.DatabaseType;
import com.valdador.pwfl.database.NativeSqlUtils;
import com.valdador.pwfl.datasource.rest.SortDto;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.ExportColumn;
import com.valdador.pwfl.export.model.ExportColumnBuilder;
import com.valdador.pwfl.export.model.ExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.notification.NotificationDefService;
import com.valdador.pwfl.report.ReportService;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.CollatorInstance;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.view.service.viewProtection.ViewProtectionService;
import com.valdador.pwfl.web.dto.administration.GroupDto;
import com.valdador.pwfl.web.dto.administration.GroupUsersDetachRequestDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.util.JsonMessage;
import com.valdador.pwfl.workflow.activity.ActivityRedirection;
import com.valdador.pwfl.workflow.activity.ActivityRedirectionService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Mapped under "groups"; Lombok generates one constructor taking every final field below, and
 * Spring autowires it, so adding a field here adds a constructor dependency.
 */
@RestController
@RequestMapping("groups")
@Slf4j
@AllArgsConstructor(onConstructor = @__(@Autowired))
@Api(value = "Groups", tags = "groups", description = "Actions on groups")
public class UserGroupController {
    private final UserGroupFinder groupFinder;
    private final UserFinder userFinder;
    private final UserService userService;
    private final ActivityRedirectionService activityRedirectionService;
    private final AuthorizationHelper authorizationHelper;
    private final TransactionWrapper transactionWrapper;
    private final ExportService exportService;
    private final ReportService reportService;
    private final ViewProtectionService viewProtectionService;
    private final NotificationDefService notificationDefService;
    private final MessageHelperBean messageHelper;
    private final DocumentClassProtectionService documentClassProtectionService;


    /**
     * Returns all matching groups with the total count; start and limit page the rows but not the
     * total.
     */
    @ApiOperation(value = "Downloading a list of groups",
            notes = "The answer contains an object storing the total number of results in the total field, " +
                    "and a list of groups in the data field")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter") })
    @ResponseBody
    @GetMapping("query")
    public CountedResult<UserGroup> getGroupsByQuery(
            @ApiParam(value = "A phrase, on the basis of which the results will be filtered. Filtering applies to the group "
                                                + "name", required = false) @RequestParam(required = false) String query,
            @ApiParam(value = "The offset in the result set", required = false) @RequestParam(required = false) Integer start,
            @ApiParam(value = "The maximum number of returned results", required = false) @RequestParam(required = false) Integer limit,
            @ApiParam(value = "Sort by field", required = false) @RequestParam(required = false) String sortBy) {
        // This one criteria object is used for both the count and the page fetch, so the filter
        // must be added before counting.
        DetachedCriteria dc = DetachedCriteria.forClass(UserGroup.class);
        if (StringUtils.isNotBlank(query)) {
            // Case-insensitive prefix match on the name: "adm" matches "Admins" but not
            // "Sysadmins".
            dc.add(Restrictions.ilike("name", query, MatchMode.START));
        }
        // The count is taken before any order is added, since ordering does not change the number
        // of rows.
        long total = groupFinder.count(dc);
        try {
            // sortBy is a JSON array of SortDto objects; a value that cannot be parsed only logs
            // an error, and the groups are still returned without the requested ordering.
            if (StringUtils.isNotBlank(sortBy)) {
                SortDto[] sorters = parseJson(sortBy);
                addOrders(sorters, dc);
            }
        } catch (Exception e) {
            log.error("Couldn't add order to group list - error while parsing json.");
        }
        // Clears any projection left on the shared criteria so the fetch returns UserGroup
        // entities rather than a projected value.
        dc.setProjection(null);
        List<UserGroup> groups = groupFinder.findByCriteria(dc, start, limit);
        return new CountedResult<>(total, groups);
    }

    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("isGroupInRedirections")
    public boolean isGroupInRedirections(@RequestParam String group) {
        // The empty callback means no audit is recorded when this rights check fails.
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // True when at least one activity redirection points to the given group name.
        List<ActivityRedirection> redirections = activityRedirectionService.getRedirectionsToGroup(group);
        return redirections.size() > 0;
    }

    /**
     * Filters on name and description through createCriteria and returns GroupDto rows sorted by
     * one property, "name" ascending by default.
     */
    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("query/extended")
    public CountedResult<GroupDto> queryExtended(@RequestParam(required = false, defaultValue = "") String nameQuery,
                                                 @RequestParam(required = false, defaultValue = "") String descriptionQuery,
                                                 @RequestParam(required = false) Integer start,
                                                 @RequestParam(required = false) Integer limit,
                                                 @RequestParam(required = false, defaultValue = "name") String sortBy,
                                                 @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) {
        // Two separate criteria instances are built because fetchGroups adds an order to the one
        // it receives; counting on a fresh instance keeps the count and the fetch from affecting
        // each other.
        long count = groupFinder.count(createCriteria(nameQuery, descriptionQuery));
        DetachedCriteria criteria = createCriteria(nameQuery, descriptionQuery);
        return new CountedResult<>(count, fetchGroups(start, limit, sortBy, sortDirection, criteria));
    }

    /**
     * Same contract as queryExtended, but start and limit are required and both filters are
     * case-insensitive substring matches.
     */
    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("query/extended/ilike")
    public CountedResult<GroupDto> queryExtendedIlike(@RequestParam(required = false, defaultValue = "") String nameQuery,
                                                      @RequestParam(required = false, defaultValue = "") String descriptionQuery,
                                                      @RequestParam Integer start, @RequestParam Integer limit,
                                                      @RequestParam(required = false, defaultValue = "name") String sortBy,
                                                      @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) {
        // A fresh criteria is again built for the count, for the same reason as in queryExtended.
        long count = groupFinder.count(createIlikeCriteria(nameQuery, descriptionQuery));
        DetachedCriteria criteria = createIlikeCriteria(nameQuery, descriptionQuery);
        return new CountedResult<>(count, fetchGroups(start, limit, sortBy, sortDirection, criteria));
    }

    @ApiOperation(value = "(Admin) Adding a new group",
            notes = "Adds a new group")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 403, message = "Forbidden") })
    @ResponseBody
    @PostMapping
    public JsonMessage create(HttpServletRequest request,
                              @ApiParam(value = "The executed query changes group description. The query is a JSON object with the "
                                        + "following fields: \n"
                                        + "          - **name** - name of the group \n"
                                        + "          - **description** - description of the group",
                                        required = true) @RequestBody GroupDto groupDto) {
        // The audit record is prepared before the rights check so that the check's failure
        // callback can store it on the request.
        AuditBuilder builder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ADD_GROUP)
                .params(ImmutableMap.of(
                        "groupName", groupDto.getName(),
                        "groupDescr", StringUtils.defaultString(groupDto.getDescription())
                ));
        authorizationHelper
                .assertFullAdministrationRights(() -> request.setAttribute("audit", builder.buildFailure()));
        // Only name and description are taken from the DTO; any id it carries is not used here.
        UserGroup group = new UserGroup(groupDto.getName());
        group.setDescription(groupDto.getDescription());
        try {
            userService.createGroup(group);
        } catch (GroupAlreadyExistException e) {
            request.setAttribute("audit", builder.buildFailure());
            return new JsonMessage(false, messageHelper.getMessage("Taka_grupa_juz_istnieje"));
        }
        request.setAttribute("audit", builder.buildSuccess());
        return new JsonMessage();
    }

    @ApiOperation(value = "(Admin) Deleting group",
            notes = "Deletes group with given id")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 403, message = "Forbidden") })
    @ResponseBody
    @DeleteMapping("{groupId}")
    public JsonMessage deleteGroup(HttpServletRequest request,
                                   @ApiParam(value = "Id of the group", required = true) @PathVariable Long groupId) {
        // The group is looked up by id to get its name, which is the key for every cleanup step
        // below and for the audit "groupId" parameter.
        UserGroup group = userService.getGroup(groupId);
        String groupName = group.getName();
        AuditBuilder builder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_GROUP)
                .params(ImmutableMap.of(
                        "groupId", groupName
                ));
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", builder.buildFailure()));

        // The Hibernate transaction runs nested inside a Shark transaction, so the group removal
        // and all cleanups below run inside both transactions.
        JsonMessage result = (JsonMessage) transactionWrapper.doInSharkTransaction((TransactionWrapper.SharkCallable) sharkSession ->
                transactionWrapper.doInHibernateTransaction((TransactionWrapper.HibernateCallable) session -> {
                    try {
                        // Refuses the delete if any member has at most one group, meaning this
                        // group is the member's only one. A member in [G] blocks deletion of G; a
                        // member in [G, H] does not.
                        boolean userInOnlyOneGroup = userFinder.findByGroup(groupName).stream()
                                .anyMatch(u -> u.getGroups().size() <= 1);
                        if (userInOnlyOneGroup) {
                            // The refusal is returned as a normal unsuccessful message, not
                            // thrown, so the failure audit set here is the one that remains.
                            request.setAttribute("audit", builder.buildFailure());
                            return new JsonMessage(false, messageHelper.getMessage("group.delete.warning.user_only_in_this_group"));
                        }
                        // After the group itself is deleted, every record that refers to the group
                        // by name is removed: its rights under "System", report shares, view
                        // protections, notification recipients of type "group" and document class
                        // protections.
                        userService.deleteGroup(groupName);
                        Authorization.deleteRight(session, "System", groupName, true);
                        reportService.deleteReportSharesForShareResourceId(groupName, true);
                        viewProtectionService.deleteViewProtectionsForResource(groupName, true);
                        notificationDefService.deleteNotificationRecipientsByResourceId(groupName, "group");
                        documentClassProtectionService.deleteDocumentClassProtectionForResource(groupName, true);
                        return new JsonMessage();
                    } catch (Exception ex) {
                        request.setAttribute("audit", builder.buildFailure());
                        throw new RuntimeException(ex);
                    }
                })
        );
        // Only a successful result overwrites the audit with success; the refusal path keeps its
        // failure record.
        if (result.isSuccess()) {
            request.setAttribute("audit", builder.buildSuccess());
        }
        return result;
    }

    @ApiOperation(value = "(Admin) Changing a group description",
            notes = "Changes the group description")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 403, message = "Forbidden") })
    @ResponseBody
    @PutMapping
    public JsonMessage update(HttpServletRequest request,
                              @ApiParam(value = "The executed query changes group description. The query is a JSON object with the "
                                                        + "following fields: \n"
                                                        + "          - **id** - id of the group \n"
                                                        + "          - **name** - name of the group \n"
                                                        + "          - **description** - new "
                                                        + "description of the group",
                                        required = true) @RequestBody GroupDto groupDto) {
        // These first audit parameters are used only if the transaction fails before they are
        // replaced with the description change.
        AuditBuilder builder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_UPDATE_GROUP)
                .params(ImmutableMap.of(
                        "groupName", groupDto.getName(),
                        "groupDescr", StringUtils.defaultString(groupDto.getDescription())
                ));

        // The group is loaded, checked and changed in one Hibernate transaction; an exception
        // inside it, including one from the rights check, is caught below, audited as a failure
        // and rethrown as a RuntimeException.
        JsonMessage result = (JsonMessage) transactionWrapper.doInHibernateTransaction((TransactionWrapper.HibernateCallable) session -> {
            try {
                UserGroup group = userService.getGroup(groupDto.getId());
                // Builds the audited change as "old > new". An old description of null gives " >
                // Sales" when the new one is "Sales".
                String oldDescription = (group.getDescription() == null) ? "" : group.getDescription();
                String groupDescriptionChange = oldDescription + " > " + groupDto.getDescription();

                builder.params(ImmutableMap.of(
                        "groupName", groupDto.getName(),
                        "groupDescr", groupDescriptionChange
                ));
                // The rights check runs after the group is loaded, so the failure audit it stores
                // already carries the old and new descriptions.
                authorizationHelper
                                .assertFullAdministrationRights(() -> request.setAttribute("audit", builder.buildFailure()));
                // Both name and description are overwritten from the DTO, so a client that only
                // changes the description must still send the current name.
                group.setName(groupDto.getName());
                group.setDescription(groupDto.getDescription());
                userService.updateGroup(group);
                return new JsonMessage();
            } catch (Exception ex) {
                request.setAttribute("audit", builder.buildFailure());
                throw new RuntimeException(ex);
            }
        });
        // Reached only when the transaction did not throw.
        request.setAttribute("audit", builder.buildSuccess());
        return result;
    }

    /**
     * Adds every member of the base group to the target group; members of the base group are not
     * removed.
     */
    @ApiOperation(value = "", hidden = true)
    @ResponseStatus(HttpStatus.OK)
    @PostMapping("users/importFromGroup")
    public void importFromGroupToGroup(HttpServletRequest request, @RequestParam Long baseGroupId, Long targetGroupId) {
        // Both groups are looked up before the rights check to get the names needed for the audit
        // record.
        String baseGroupName = groupFinder.get(baseGroupId).getName();
        String targetGroupName = groupFinder.get(targetGroupId).getName();

        AuditBuilder builder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_IMPORT_USERS_FROM_GROUP_TO_GROUP)
                .params(ImmutableMap.of(
                        "baseGroupName", baseGroupName,
                        "targetGroupName", targetGroupName
                ));
        authorizationHelper
                .assertFullAdministrationRights(() -> request.setAttribute("audit", builder.buildFailure()));
        TransactionWrapper.get().doInHibernateTransaction((TransactionWrapper.HibernateRunnable) addUserSession -> {
            try {
                // The base group is fetched again inside the transaction, and its members are read
                // there. Any failure is audited and rethrown unchecked, after which the remaining
                // users are not added.
                for (User user : groupFinder.get(baseGroupId).getUsers()) {
                    userService.addUserToGroup(user.getUserName(), targetGroupName);
                }
            } catch (Exception ex) {
                request.setAttribute("audit", builder.buildFailure());
                throw new RuntimeException(ex);
            }
        });
        request.setAttribute("audit", builder.buildSuccess());
    }

    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @PostMapping(value = "users/detach", consumes = MediaType.APPLICATION_JSON_VALUE)
    public JsonMessage detachUsersFromGroup(HttpServletRequest request, @RequestBody GroupUsersDetachRequestDto detachRequest) {
        // The request carries one group id and the ids of the users to remove from it.
        Long groupId = detachRequest.getGroupId();
        List<Long> userIds = detachRequest.getUserIds();

        // An empty or missing user list is answered with an unsuccessful message, and no audit
        // record is set.
        if (userIds == null || userIds.isEmpty()) {
            return new JsonMessage(false, messageHelper.getMessage("group.users.detach.no_users_selected"));
        }

        // These first audit parameters carry raw ids, so a failure before the group name is
        // resolved is still audited, with ids such as "5, 7" as user names.
        AuditBuilder builder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_USERS_FROM_GROUP)
                .params(ImmutableMap.of(
                        "groupId", String.valueOf(groupId),
                        "userNames", userIds.stream().map(String::valueOf).collect(Collectors.joining(", "))
                ));

        try {
            // A missing group is reported by throwing a ServiceException with a localized message;
            // the catch below audits it as a failure and rethrows it.
            String groupName = Optional.ofNullable(userService.getGroup(groupId))
                    .map(UserGroup::getName)
                    .orElseThrow(() -> new ServiceException(messageHelper.getMessage("Grupa_o_podanym_id_nie_istnieje",
                            new Object[]{groupId})));

            // Every requested user id must exist; the first unknown id stops the whole request
            // before anything is detached.
            for (Long userId : userIds) {
                if (userService.getUser(userId) == null) {
                    throw new ServiceException(messageHelper.getMessage("Uzytkownik_o_podanym_id_nie_istnieje",
                            new Object[]{userId}));
                }
            }

            // Once the group is known, the audit switches to its name and clears the user list
            // until the actual result is known.
            builder.params(ImmutableMap.of(
                    "groupId", groupName,
                    "userNames", ""
            ));
            authorizationHelper.assertFullAdministrationRights(
                    () -> request.setAttribute("audit", builder.buildFailure())
            );

            // The service reports which users it detached and which it skipped; the audit lists
            // only the detached names.
            GroupUsersDetachResult detachResult =
                    (GroupUsersDetachResult) transactionWrapper.doInHibernateTransaction((TransactionWrapper.HibernateCallable) session ->
                            userService.detachUsersFromGroup(groupId, userIds));

            builder.params(ImmutableMap.of(
                    "groupId", groupName,
                    "userNames", String.join(", ", detachResult.getDetachedUserNames())
            ));

            // A request that detaches nobody is audited as a failure even though it did not throw.
            if (!detachResult.getDetachedUserNames().isEmpty()) {
                request.setAttribute("audit", builder.buildSuccess());
            } else {
                request.setAttribute("audit", builder.buildFailure());
            }

            return buildDetachUsersResponse(detachResult);
        } catch (Exception ex) {
            request.setAttribute("audit", builder.buildFailure());
            log.error("Failed to detach users from group {}", groupId, ex);
            throw ex;
        }
    }

    /**
     * Detaches every member of the group, with the same group lookup, rights check, audit and
     * response rules as detachUsersFromGroup.
     */
    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @PostMapping("users/detachAll")
    public JsonMessage detachAllUsersFromGroup(HttpServletRequest request, @RequestParam Long groupId) {
        AuditBuilder builder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_USERS_FROM_GROUP)
                .params(ImmutableMap.of(
                        "groupId", String.valueOf(groupId),
                        "userNames", ""
                ));
        try {
            // An unknown group id throws a ServiceException, which the catch below audits and
            // rethrows.
            String groupName = Optional.ofNullable(userService.getGroup(groupId))
                    .map(UserGroup::getName)
                    .orElseThrow(() -> new ServiceException(messageHelper.getMessage("Grupa_o_podanym_id_nie_istnieje",
                            new Object[]{groupId})));

            builder.params(ImmutableMap.of(
                    "groupId", groupName,
                    "userNames", ""
            ));

            authorizationHelper.assertFullAdministrationRights(
                    () -> request.setAttribute("audit", builder.buildFailure())
            );

            // The service decides which members are detached and which are skipped.
            GroupUsersDetachResult detachResult =
                    (GroupUsersDetachResult) transactionWrapper.doInHibernateTransaction((TransactionWrapper.HibernateCallable) session ->
                            userService.detachAllUsersFromGroup(groupId));

            builder.params(ImmutableMap.of(
                    "groupId", groupName,
                    "userNames", String.join(", ", detachResult.getDetachedUserNames())
            ));

            // No member detached means a failure audit, as in the per-user endpoint.
            if (!detachResult.getDetachedUserNames().isEmpty()) {
                request.setAttribute("audit", builder.buildSuccess());
            } else {
                request.setAttribute("audit", builder.buildFailure());
            }

            return buildDetachUsersResponse(detachResult);
        } catch (Exception ex) {
            request.setAttribute("audit", builder.buildFailure());
            log.error("Failed to detach all users from group {}", groupId, ex);
            throw ex;
        }
    }



    /**
     * Streams all groups that match the filters as a downloadable file in the format named by the
     * extension path segment.
     */
    @ApiOperation(value = "", hidden = true)
    @GetMapping("export/{extension}")
    public void export(HttpServletResponse response, @PathVariable String extension,
                       @RequestParam(required = false, defaultValue = "") String nameQuery,
                       @RequestParam(required = false, defaultValue = "") String descriptionQuery,
                       @RequestParam(required = false, defaultValue = "name") String sortBy,
                       @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) throws IOException {
        // The rights check has an empty failure callback, so no audit is set here.
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        DetachedCriteria criteria = createCriteria(nameQuery, descriptionQuery);
        // Integer.MAX_VALUE as the limit returns every matching row in a single page.
        List<GroupDto> groups = fetchGroups(0, Integer.MAX_VALUE, sortBy, sortDirection, criteria);
        // Two columns, localized "name" and "description", each reading its values from the same
        // list of groups.
        List<ExportColumn> columns = Arrays.asList(
                ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Nazwa"))
                        .data(groups)
                        .by(GroupDto::getName)
                        .build(),
                ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Opis"))
                        .data(groups)
                        .by(GroupDto::getDescription)
                        .build()
        );
        ExportModel model = ExportModel.builder().title(messageHelper.getMessage("Grupy")).columns(columns).build();
        // The path segment is upper-cased and looked up in ExportExtension; a value that names no
        // constant throws IllegalArgumentException before any header is written.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());

        response.setContentType("application/octet-stream");
        // The download file name is "export." followed by the extension that the enum reports.
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
        exportService.export(model, extensionEnum, response.getOutputStream());
    }

    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("user")
    public List<GroupDto> getGroupsForUser(@RequestParam Long userId) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // Loads the user with "groups" as the second argument and returns the groups as DTOs,
        // sorted by name with the shared collator so that ordering follows locale rules instead of
        // raw character codes.
        return userService.getUser(userId, "groups").getGroups().stream()
                .map(GroupDto::fromDomain)
                .sorted(Comparator.comparing(GroupDto::getName, CollatorInstance.get()))
                .collect(Collectors.toList());
    }

    /**
     * Fails only when nobody was detached and at least one user was skipped. If both lists are
     * empty, or anything was detached, it succeeds and returns the full result as data.
     */
    private JsonMessage buildDetachUsersResponse(GroupUsersDetachResult result) {
        if (result.getDetachedUserNames().isEmpty() && !result.getSkippedUserNames().isEmpty()) {
            return new JsonMessage(false, messageHelper.getMessage("group.users.detach.all_have_only_this_group"));
        }
        JsonMessage response = new JsonMessage();
        response.setData(result);
        return response;
    }

    /**
     * Expects a JSON array such as [{"property":"name","direction":"DESC"}]; invalid JSON throws
     * to the caller.
     */
    private SortDto[] parseJson(String sortBy) throws Exception {
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.readValue(sortBy, SortDto[].class);
    }

    /**
     * Orders are added in array order, so the first sorter is the primary key. Only "DESC" in any
     * letter case sorts descending, and every other value sorts ascending.
     */
    private void addOrders(SortDto[] sorters, DetachedCriteria dc) {
        for (SortDto sorter : sorters) {
            if (sorter.getDirection().equalsIgnoreCase("DESC")) {
                dc.addOrder(Order.desc(sorter.getProperty()));
            } else {
                dc.addOrder(Order.asc(sorter.getProperty()));
            }
        }
    }

    /**
     * Adds the order to the given criteria, so the same instance must not be reused for counting
     * afterwards. sortBy is used directly as the Hibernate property name.
     */
    private List<GroupDto> fetchGroups(Integer start, Integer limit, String sortBy, SortDirection sortDirection, DetachedCriteria criteria) {
        criteria.addOrder(sortDirection == SortDirection.ASC ? Order.asc(sortBy) : Order.desc(sortBy));
        return groupFinder.findByCriteria(criteria, start, limit).stream()
                .map(GroupDto::fromDomain)
                .collect(Collectors.toList());
    }

    private DetachedCriteria createIlikeCriteria(String nameQuery, String descriptionQuery) {
        DetachedCriteria criteria = DetachedCriteria.forClass(UserGroup.class);
        // With both queries blank the conjunction stays empty and every group matches. Otherwise
        // each non-blank query must match: name "adm" and description "ops" needs both substrings.
        Junction and = Restrictions.conjunction();
        if (StringUtils.isNotBlank(nameQuery)) {
            String preparedNameQuery = prepareValue(nameQuery);
            // ANYWHERE with ilike is a case-insensitive substring match, so "adm" matches
            // "Sysadmins".
            and.add(Restrictions.ilike("name", preparedNameQuery, MatchMode.ANYWHERE));
        }
        if (StringUtils.isNotBlank(descriptionQuery)) {
            String preparedDescriptionQuery = prepareValue(descriptionQuery);
            and.add(Restrictions.ilike("description", preparedDescriptionQuery, MatchMode.ANYWHERE));
        }
        criteria.add(and);
        return criteria;
    }

    private DetachedCriteria createCriteria(String nameQuery, String descriptionQuery) {
        DetachedCriteria criteria = DetachedCriteria.forClass(UserGroup.class);
        // Both filters are always passed in, already trimmed and escaped; how blank values are
        // handled is left to DBUtils.filtersFrom.
        DBUtils.filtersFrom(ImmutableMap.of(
                "name", prepareValue(nameQuery),
                "description", prepareValue(descriptionQuery)
        )).forEach(filter -> criteria.add(filter.buildCriterion()));
        return criteria;
    }

    // Escapes '[' which MSSQL treats as a wildcard in LIKE patterns
    private String prepareValue(String value) {
        // Leading and trailing spaces are trimmed for every database; the value must not be null.
        String trimmed = value.trim();
        if (NativeSqlUtils.getDatabaseType() == DatabaseType.MSSQL) {
            // On MSSQL, "a[b" becomes "a[[]b" so the bracket is matched literally.
            trimmed = trimmed.replace("[", "[[]");
        }
        return trimmed;
    }

}
