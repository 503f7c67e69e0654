/*
 * Exposes user administration over REST under the "users" path: paged and filtered user lists,
 * lookups by login, role or group, group membership changes, creating, editing and deleting users,
 * scheduled login renames, file exports, activation links and the caller's own MFA settings. Most
 * changing endpoints follow the same order. They first resolve the given ids to names, throwing
 * ServiceException for an unknown id, then build an audit record and put its failure form on the
 * request attribute "audit". Only then do they check full administration rights and do the work,
 * replacing the attribute with the success form when the work completes. The handlers at the end
 * of the class turn unknown ids, missing rights and missing request parameters into RestResult
 * bodies. The controller keeps no mutable state of its own; it coordinates the injected services
 * and clears a user's cached info after membership changes.
 */
package com.valdador.pwfl.web.controller.api.administration.user;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.talrarex.util.UsersManagement;
import com.valdador.pwfl.administration.scheduledtask.info.ScheduledTaskInfoService;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.administration.structure.role.RoleFilter;
import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserInfo;
import com.valdador.pwfl.administration.user.UserInfoCache;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.UserValidator;
import com.valdador.pwfl.administration.user.exception.EmptyUserNameException;
import com.valdador.pwfl.administration.user.exception.GroupNotFoundException;
import com.valdador.pwfl.administration.user.exception.InvalidUserException;
import com.valdador.pwfl.administration.user.exception.UserAlreadyExistException;
import com.valdador.pwfl.administration.user.search.SimpleHibernateUserFilter;
import com.valdador.pwfl.administration.user.search.UserPropertyFilter;
import com.valdador.pwfl.administration.user.search.UserSortProperty;
import com.valdador.pwfl.administration.user.search.UserSorter;
import com.valdador.pwfl.administration.user.security.exception.EmailConfigurationException;
import com.valdador.pwfl.administration.user.security.exception.MissingEmailAddressException;
import com.valdador.pwfl.administration.user.security.service.SelfPasswordAssignService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.datasource.rest.SortDto;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.ExportColumn;
import com.valdador.pwfl.export.model.ExportColumnBuilder;
import com.valdador.pwfl.export.model.ExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.LogicOperator;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.search.hibernate.GroupHibernateFilter;
import com.valdador.pwfl.search.hibernate.HibernateFilter;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.CollatorInstance;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.dto.administration.GroupDto;
import com.valdador.pwfl.web.dto.administration.structure.position.PositionDto;
import com.valdador.pwfl.web.dto.administration.user.BasicUserInfoDto;
import com.valdador.pwfl.web.dto.administration.user.UserDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.UserCriteriaHelper;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.util.JsonMessage;
import com.valdador.pwfl.web.util.SessionUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

import static java.util.Collections.singletonList;
import static org.apache.commons.lang3.StringUtils.defaultString;

@Slf4j
@Api(value = "User Administration", tags = {"users"})
@RestController
@RequestMapping("users")
@AllArgsConstructor(onConstructor_ = @Autowired)
public class UserController {

    private final UserFinder userFinder;
    private final UserService userService;
    private final DomainService domainService;
    private final AuthorizationHelper authorizationHelper;
    // Runs a callback inside a Hibernate transaction and returns the callback's value; used where
    // entities and their collections are read or changed together, as in group detach and the
    // filtered search.
    private final TransactionWrapper transactionWrapper;
    private final ExportService exportService;
    private final StructureService structureService;
    private final ScheduledTaskInfoService scheduledTaskInfoService;
    private final UserCriteriaHelper userCriteriaHelper;
    // Declared without an import, so SubstituteFinder is in this controller's package; it serves
    // the substitutions endpoint.
    private final SubstituteFinder substituteFinder;
    private final MessageHelperBean messageHelper;
    private final SelfPasswordAssignService selfPasswordAssignService;
    // Per-login cached user info; this class clears the entry for the affected login after each
    // group membership change.
    private final UserInfoCache userInfoCache;

    // Pages through users matching a free-text phrase and optional first and last name filters.
    // The total is counted on the criteria before any sort orders are added, and then the same
    // criteria object is reused for the page fetch. A bad sortBy value does not fail the request:
    // the error is logged and the page comes back unsorted, or with only the orders added before
    // the failure.
    @SuppressWarnings("unchecked")
    @ApiOperation(
            value = "Downloading the list of users",
            notes = "The answer contains an object storing the total number of results in the total field, and " +
                    "a list of users in the data field."
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter")
    })
    @ResponseBody
    @GetMapping(value = "query")
    public CountedResult<BasicUserInfoDto> getUsers(
            @ApiParam(value = "A phrase on the basis of which the results will be filtered. Filtering applies to the " +
                    "login, first and last name of users", required = false)
            @RequestParam(required = false) String query,
            @ApiParam(value = "First name filter", required = false)
            @RequestParam(required = false) String firstNameQuery,
            @ApiParam(value = "Last name filter", required = false)
            @RequestParam(required = false) String lastNameQuery,
            @ApiParam(value = "The offset in the result set", required = false)
            @RequestParam(required = false) Integer start,
            @ApiParam(value = "The maximum number of returned results", required = false)
            @RequestParam(required = false) Integer limit,
            @ApiParam(value = "Field to sort by", required = false)
            @RequestParam(required = false) String sortBy,
            @ApiParam(value = "Include inactive users", required = false)
            @RequestParam(required = false) boolean inactive) {
        // Missing paging values mean from the first row with no upper bound, e.g. no start and no
        // limit asks for rows 0 to Integer.MAX_VALUE.
        start = ObjectUtils.defaultIfNull(start, 0);
        limit = ObjectUtils.defaultIfNull(limit, Integer.MAX_VALUE);

        // One criteria object serves both the count and the fetch, so changes made to it below
        // reach the fetch but not the total already computed.
        DetachedCriteria criteria = userCriteriaHelper.createQueryCriteria(query, firstNameQuery, lastNameQuery);
        long total = userFinder.count(criteria, inactive);

        try {
            if (StringUtils.isNotBlank(sortBy)) {
                // sortBy must be JSON for an array of SortDto; for instance, an array whose single
                // element has property lastName and direction DESC adds a descending order on
                // lastName.
                SortDto[] sorters = parseJson(sortBy);
                addOrders(sorters, criteria);
            }
        } catch (Exception ex) {
            // Any failure in this block, including a parse error or a sorter with a null
            // direction, is swallowed; orders added before the failure stay on the criteria.
            log.error("Couldn't add order to user list - error while parsing json.");
        }

        // Resets the criteria to return whole entities with no projection, before the same object
        // is used for the page query.
        criteria.setProjection(null);
        List<BasicUserInfoDto> users = userFinder.findByCriteria(criteria, start, limit, !inactive).stream()
                .map(BasicUserInfoDto::fromEntity)
                .collect(Collectors.toList());

        // Built as a raw CountedResult, which the unchecked suppression on the method covers;
        // total is the pre-paging count, so it can exceed the size of the returned list.
        return new CountedResult(total, users);
    }

    // Admin-only filtered search, audited with every filter value. The search itself is shared
    // with the filtered export through getFilteredUserCountedResult.
    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping(value = "filter")
    public CountedResult<UserDto> getUsersFiltered(HttpServletRequest request,
                                                   UserSearchFilters userSearchFilters,
                                                   @RequestParam Integer start,
                                                   @RequestParam Integer limit,
                                                   @RequestParam(required = false, defaultValue = "username") String sortBy,
                                                   @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        // Null text filters are logged as empty strings, and so are null active or mfaMethod
        // values; e.g. a form with only lastName Smith yields lastName=Smith and empty values for
        // the other nine keys.
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
                .param("username", defaultString(userSearchFilters.username()))
                .param("firstName", defaultString(userSearchFilters.firstName()))
                .param("lastName", defaultString(userSearchFilters.lastName()))
                .param("groupName", defaultString(userSearchFilters.groupName()))
                .param("position", defaultString(userSearchFilters.position()))
                .param("positionSymbol", defaultString(userSearchFilters.positionSymbol()))
                .param("email", defaultString(userSearchFilters.email()))
                .param("number", defaultString(userSearchFilters.number()))
                .param("active", userSearchFilters.active() != null ? String.valueOf(userSearchFilters.active()) : "")
                .param("mfaMethod", userSearchFilters.mfaMethod() != null ? userSearchFilters.mfaMethod().name() : "");
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_SEARCH_USERS)
                .params(auditParamsBuilder.build());
        // The success audit is built here, before the query executes; a failure in the query below
        // does not change it.
        auditBuilder.buildSuccess(request);

        // sortBy defaults to "username", which getFilteredUserCountedResult upper-cases to look up
        // a UserSortProperty.
        return getFilteredUserCountedResult(userSearchFilters, start, limit, sortBy, sortDirection);
    }

    @ApiOperation(
            value = "Getting information about the currently logged in user",
            notes = "The response returns a UserInfo object with information about the logged in user"
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter")
    })
    @ResponseBody
    @GetMapping(value = "current")
    public ResponseEntity<UserInfo> getCurrentUser() {
        // Returns the user held by the current UserContext; this method makes no rights check.
        UserInfo userInfo = UserContext.current().getUser();
        return new ResponseEntity<>(userInfo, HttpStatus.OK);
    }


    @ApiOperation(
            value = "Downloading a list of possible user substitutions",
            notes = "Downloads a list of possible user substitutions"
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 403, message = "Forbidden")
    })
    @ResponseBody
    @GetMapping(value = "substitutions")
    public CountedResult<BasicUserInfoDto> getUsersForDelegation(
            @ApiParam("User query parameters") UserQueryParameters userQueryParameters,
            @ApiParam(value = "Username of the user to be substituted", required = true)
            @RequestParam String substitutedLogin,
            @ApiParam("The offset in the result set")
            @RequestParam(required = false, defaultValue = "0") Integer start,
            @ApiParam("The maximum number of returned results")
            @RequestParam(required = false, defaultValue = "20") Integer limit,
            @ApiParam("Sort by")
            @RequestParam(required = false, defaultValue = "userName") String sortBy,
            @ApiParam("Sort direction")
            @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) {
        // The requesting user's login is passed along with substitutedLogin to SubstituteFinder;
        // by default paging gives the first 20 rows, sorted by userName ascending.
        return substituteFinder.findSubstitutesForUser(userQueryParameters, UserContext.current().getUser().getUserName(), substitutedLogin,
                start, limit, sortBy, sortDirection);
    }

    // Looks up a user by login, and @SneakyThrows lets checked exceptions from the lookup
    // propagate without a throws clause. Callers lacking the system admin right receive only
    // login, first and last name, while admins get the full UserInfo.
    @SneakyThrows
    @ApiOperation(
            value = "Getting user information by login",
            notes = "The response returns a UserInfo object with information about the user"
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter")
    })
    @ResponseBody
    @GetMapping(value = "by/login")
    public ResponseEntity<UserInfo> getUserByLogin(
            @ApiParam(value = "Login of the requested user", required = true)
            @RequestParam String username) {
        UserInfo userInfo = UserInfo.of(userService.getUser(username), false);
        // A null UserInfo is answered with 400 and an empty body, not through the ServiceException
        // handler.
        if (userInfo == null)
            return new ResponseEntity<>(null, HttpStatus.BAD_REQUEST);

        // checkRight returning 0 means the logged-in user holds the system/admin right; any other
        // value is treated here as lacking it.
        boolean hasNoAdminRights = Authorization.checkRight(RightTreeBuilder.builder()
                .system()
                .admin()
                .build(), SessionUtils.getLoggedUserName(), false, false) != 0;
        if (hasNoAdminRights) {
            // Users without admin rights only get the basic user data
            return new ResponseEntity<>(new UserInfo(
                    userInfo.getUserName(), userInfo.getFirstName(), userInfo.getLastName()), HttpStatus.OK);
        }
        return new ResponseEntity<>(userInfo, HttpStatus.OK);
    }

    @ApiOperation(
            value = "Downloading the list of users by roles",
            notes = "JSON object list containing role search parameters"
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 403, message = "Not full rights")
    })
    @ResponseBody
    @PostMapping(value = "by/roles")
    public List<User> getUsersByRoles(@ApiParam(value = "List of role filters", required = true)
                                      @RequestBody List<RoleFilter> filters) {
        // Only full administrators may query by roles; the filters go unchanged to UserFinder, and
        // the User entities themselves are serialized in the response.
        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        return userFinder.findByRoles(filters);
    }

    // Admin-only page of one group's members; the defaults give the first 20 users ordered by
    // userName ascending.
    @ResponseBody
    @ApiOperation(value = "", hidden = true)
    @GetMapping(value = "by/group")
    public CountedResult<BasicUserInfoDto> getUsers(
            @RequestParam Long groupId,
            @RequestParam(required = false, defaultValue = "0") Integer start,
            @RequestParam(required = false, defaultValue = "20") Integer limit,
            @RequestParam(required = false, defaultValue = "userName") String sortBy,
            @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        // An unknown group id raises ServiceException, which handleServiceException turns into a
        // 400 with the translated message.
        UserGroup group = Optional.ofNullable(userService.getGroup(groupId))
                .orElseThrow(() -> new ServiceException(
                        messageHelper.getMessage("Grupa_o_podanym_id_nie_istnieje", groupId)));
        // The finder works by group name, so the id is first resolved to the group's name and
        // wrapped in a one-element list.
        CountedResult<User> usersByGroup = userFinder.findByGroups(singletonList(group.getName()),
                new Sorter(sortBy, sortDirection), start, limit);
        List<BasicUserInfoDto> userInfoDtos = usersByGroup.getData().stream()
                .map(BasicUserInfoDto::fromEntity)
                .collect(Collectors.toList());
        // The total is taken from the finder's result, not from the size of this page.
        return new CountedResult<>(usersByGroup.getTotal(), userInfoDtos);
    }

    // Adds a user to a group after resolving both ids to names; the audit records the names,
    // although its keys are groupId and userId.
    @ApiOperation(
            value = "(Admin) Adding user to group",
            notes = "Adds user with given id to the group"
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 403, message = "Forbidden")
    })
    @ResponseStatus(HttpStatus.OK)
    @PostMapping(value = "group/attach")
    public void attachToGroup(HttpServletRequest request,
                              @ApiParam(value = "Id of the group", required = true)
                              @RequestParam Long groupId,
                              @ApiParam(value = "Id of the user", required = true)
                              @RequestParam Long userId) throws GroupNotFoundException {
        String groupName = Optional.ofNullable(userService.getGroup(groupId))
                .map(UserGroup::getName)
                .orElseThrow(() -> new ServiceException(
                        messageHelper.getMessage("Grupa_o_podanym_id_nie_istnieje", groupId)));

        // Both lookups run before the rights check, so an unknown id gets a 400 even for a caller
        // without rights.
        String userName = Optional.ofNullable(userService.getUser(userId))
                .map(User::getUserName)
                .orElseThrow(() -> new ServiceException(
                        messageHelper.getMessage("Uzytkownik_o_podanym_id_nie_istnieje", userId)));

        AuditBuilder builder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ADD_USER_TO_GROUP)
                .params(ImmutableMap.of(
                        "groupId", groupName,
                        "userId", userName));

        // The callback stores the failure form of the audit on the "audit" request attribute.
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", builder.buildFailure()));

        try {
            userService.addUserToGroup(userName, groupName);
            // The cache entry is dropped only after addUserToGroup returns, so a failing change
            // leaves the cached info as it was.
            userInfoCache.get().clear(userName);
            builder.buildSuccess(request);
        } catch (Throwable ex) {
            builder.buildFailure(request);
            // Any error, checked or not, is audited as a failure and rethrown unchanged.
            throw ex;
        }
    }

    // Removes a user from a group but refuses to remove the user's last group. Unlike attach, an
    // error after the rights check is returned as a JsonMessage with success false instead of
    // being thrown.
    @ApiOperation(
            value = "(Admin) Detaching user from the group",
            notes = "Detaches user with given id from the group"
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 403, message = "Forbidden")
    })
    @ResponseBody
    @PostMapping(value = "group/detach")
    public JsonMessage detachFromGroup(HttpServletRequest request,
                                       @ApiParam(value = "Id of the group", required = true)
                                       @RequestParam Long groupId,
                                       @ApiParam(value = "Id of the user", required = true)
                                       @RequestParam Long userId) {
        String groupName = Optional.ofNullable(userService.getGroup(groupId))
                .map(UserGroup::getName)
                .orElseThrow(() -> new ServiceException(
                        messageHelper.getMessage("Grupa_o_podanym_id_nie_istnieje", groupId)));

        String userName = Optional.ofNullable(userService.getUser(userId))
                .map(User::getUserName)
                .orElseThrow(() -> new ServiceException(
                        messageHelper.getMessage("Uzytkownik_o_podanym_id_nie_istnieje", userId)));

        AuditBuilder builder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_USER_FROM_GROUP)
                .params(ImmutableMap.of(
                        "groupId", groupName,
                        "userId", userName));

        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", builder.buildFailure()));

        try {
            return this.transactionWrapper.doInHibernateTransaction((Session session) -> {
                // The user is loaded again inside the transaction to count its groups; with one
                // group or none, the request fails with a translated message and nothing is
                // removed. Example: a user in groups A and B may leave A, but a user only in A may
                // not.
                if (userService.getUser(userId).getGroups().size() <= 1) {
                    request.setAttribute("audit", builder.buildFailure());
                    return new JsonMessage(false,
                            messageHelper.getMessage("user.detachlastgroup"));
                }

                // Removal and cache clearing happen only on the path where at least two groups
                // were counted.
                userService.removeUserFromGroup(userName, groupName);
                userInfoCache.get().clear(userName);
                request.setAttribute("audit", builder.buildSuccess());
                return new JsonMessage();
            });

        } catch (Throwable ex) {
            // The exception's own message becomes the response text, and the audit attribute is
            // set to failure even if the callback had already stored success.
            request.setAttribute("audit", builder.buildFailure());
            return new JsonMessage(false, ex.getMessage());
        }
    }

    // Admin-only export of all members of one group, in the format named by the path segment, with
    // translated headers over name, first name and last name columns.
    @ApiOperation(value = "", hidden = true)
    @GetMapping(value = "export/fromGroup/{extension}")
    public void exportFromGroup(HttpServletResponse response,
                                @PathVariable String extension,
                                @RequestParam Long groupId,
                                @RequestParam(required = false, defaultValue = "userName") String sortBy,
                                @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection
    ) throws IOException {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        String groupName = Optional.ofNullable(userService.getGroup(groupId))
                .map(UserGroup::getName)
                .orElseThrow(() -> new ServiceException(
                        messageHelper.getMessage("Grupa_o_podanym_id_nie_istnieje", groupId)));

        // Offset 0 and Integer.MAX_VALUE fetch the whole membership in one call.
        List<User> users = userFinder.findByGroups(singletonList(groupName),
                new Sorter(sortBy, sortDirection), 0, Integer.MAX_VALUE).getData();

        // Each column gets the same user list and a getter, so row i of every column describes the
        // same user.
        List<ExportColumn> columns = Arrays.asList(
                ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Nazwa"))
                        .data(users)
                        .by(User::getUserName)
                        .build(),
                ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Imie"))
                        .data(users)
                        .by(User::getFirstName)
                        .build(),
                ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Nazwisko"))
                        .data(users)
                        .by(User::getLastName)
                        .build());

        ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Uzytkownicy"))
                .columns(columns)
                .build();

        // The extension segment is upper-cased and matched against ExportExtension constant names,
        // e.g. "abc" is looked up as ABC; Enum.valueOf throws IllegalArgumentException for a name
        // with no constant.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());

        // Headers are set before the output stream is written, since they cannot change once the
        // response is committed; the file name is export plus the enum's own extension.
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
        exportService.export(model, extensionEnum, response.getOutputStream());
    }

    // Creates a user in one Spring transaction. Group and position ids are resolved first, and a
    // failure audit is stored on the request. The request then passes the occupied-position check,
    // the rights check, the licence limit and login validation, in that order, before the entity
    // is built and saved.
    @ApiOperation(
            value = "(Admin) Adding new user",
            notes = "Adds new user to the system"
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 403, message = "Forbidden")
    })
    @ResponseBody
    @Transactional
    @PostMapping
    public RestResult create(HttpServletRequest request, @ApiParam(
            value = "The executed query adds new user. The query is a JSON object with the following fields: \n" +
                    "          - **domainId** - id of the domain (null, if none)\n" +
                    "          - **username** - username of the user\n" +
                    "          - **firstName** - first name of the user\n" +
                    "          - **lastName** - last name of the user\n" +
                    "          - **email** - user's email\n" +
                    "          - **number** - user's number\n" +
                    "          - **password** - user's password\n" +
                    "          - **groupIds** - ids of the user groups \n" +
                    "          - **positionIds** - ids of the user positions\n" +
                    "          - **waitingForPasswordAssign** - should send activation link\n" +
                    "          - **language** - language\n" +
                    "          - **onlySsoLogin** - only log in with sso",
            required = true
    ) @RequestBody NewUserDto newUserDto) {
        // Every group id must exist; the first unknown one aborts with ServiceException before any
        // audit is stored.
        List<String> groupNames = newUserDto.groupIds().stream()
                .map(g -> Optional.ofNullable(userService.getGroup(g))
                        .orElseThrow(() -> new ServiceException(
                                messageHelper.getMessage("Grupa_o_podanym_id_nie_istnieje", g))))
                .map(UserGroup::getName)
                .collect(Collectors.toList());
        // Positions are fetched with the extra argument "user" and kept as entities, because their
        // current holder is checked below.
        List<Position> positions = newUserDto.positionIds().stream()
                .map(p -> Optional.ofNullable(structureService.getPosition(p, "user"))
                        .orElseThrow(() -> new ServiceException(
                                messageHelper.getMessage("Stanowisko_o_podanym_id_nie_istnieje", p))))
                .toList();
        List<String> positionNames = positions.stream().map(Position::getName).collect(Collectors.toList());

        // Lists and booleans are logged as given, and the user name is the raw request value,
        // before trimming and lower-casing.
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
                .param("userId", newUserDto.username())
                .param("userFirstName", newUserDto.firstName())
                .param("userLastName", newUserDto.lastName())
                .param("userEmail", newUserDto.email())
                .param("userNumber", newUserDto.number())
                .param("userGroupName", groupNames)
                .param("userPositionsName", positionNames)
                .param("selfPasswordAssign", newUserDto.waitingForPasswordAssign())
                .param("onlySsoLogin", newUserDto.onlySsoLogin())
                .param("anonymous", newUserDto.anonymous());
        AuditBuilder builder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ADD_USER)
                .params(auditParamsBuilder.build());
        // Storing the failure form first means that every early exit below, whether a returned
        // result or an exception, leaves a failure audit unless the success branch replaces it.
        request.setAttribute("audit", builder.buildFailure());

        // A position that already has a user cannot be given to the new one; the first occupied
        // position aborts with its id in the message.
        for (Position position : positions) {
            if (position.getUser() != null) {
                throw new ServiceException(
                        messageHelper.getMessage("Stanowisko_o_podanym_id_jest_zajete", position.getId()));
            }
        }
        authorizationHelper.assertFullAdministrationRights(() -> {
        });


        // When the licence allows no further user, the result is success false with the licence's
        // maximum appended, e.g. a maximum of 50 ends the message with " 50.".
        if (!LicenseVerificator.isNextUserAllowed()) {
            return new RestResult(false,
                    messageHelper.getMessage("Licencja_systemu_nie_pozwala_na_liczbe_uzytkownikow_powyzej") +
                            " " + LicenseAccessor.getInstance().getMaxUsers() + ".");
        }

        // Logins are stored trimmed and lower-cased, e.g. "  JSmith " becomes "jsmith".
        String username = newUserDto.username().trim().toLowerCase();
        // This Assert runs outside the try below, so its IllegalArgumentException is not handled
        // by the IllegalArgumentException branch there.
        Assert.isTrue(StringUtils.isNotBlank(username), messageHelper.getMessage("Nazwa_uzytkownika_nie_moze_byc_pusta"));	// throws java.lang.IllegalArgumentException

        // Before returning, the literal fragment "/" , together with its trailing space is removed
        // from the translated message text.
        if (!UserValidator.isUserNameValid(username))
            return new RestResult(
                    false,
                    messageHelper.getMessage("Nazwa_uzytkownika_zawiera_nieodpowiednie_znaki").replace("\"/\" , ", ""));

        // check if domain user
        boolean isDomainUser = newUserDto.domainId() != null;

        // if user belongs to domain then password is managed by the domain server
        String password = !newUserDto.waitingForPasswordAssign() && !isDomainUser ? newUserDto.password() : "";

        // create user
        if (isDomainUser) {
            // A domain login is the domain name, a slash and the login, e.g. domain corp and login
            // jsmith give corp/jsmith; the validity check above ran on the unprefixed name. The
            // password was blanked above for domain users and for users who will assign it
            // themselves.
            Domain domain = domainService.getDomain(newUserDto.domainId());
            username = domain.getDomainName() + "/" + username;
        }

        User newUserDomain = new User(username, password);
        // Text fields are trimmed, and these calls run outside the try, so a null value here
        // throws NullPointerException straight to the caller.
        newUserDomain.setFirstName(newUserDto.firstName().trim());
        newUserDomain.setLastName(newUserDto.lastName().trim());
        newUserDomain.setEmail(newUserDto.email().trim());
        newUserDomain.setNumber(newUserDto.number().trim());
        newUserDomain.setWaitingForPasswordAssign(newUserDto.waitingForPasswordAssign());
        newUserDomain.setLanguage(newUserDto.language());
        newUserDomain.setOnlySsoLogin(newUserDto.onlySsoLogin());
        newUserDomain.setAnonymous(newUserDto.anonymous());

        try {
            // The service receives the ids, not the names or entities resolved above.
            userService.createUser(newUserDomain, newUserDto.groupIds(), newUserDto.positionIds());
            // Success replaces the failure audit; the returned message quotes the login as sent,
            // not the normalized or domain-prefixed one.
            request.setAttribute("audit", builder.buildSuccess());
            return new RestResult(true,
                    messageHelper.getMessage("Uzytkownik") + " " + newUserDto.username() +
                            " " + messageHelper.getMessage("zostal_dodany") + ".");
        } catch (UserAlreadyExistException ex) {
            // Known service failures are logged and answered with their own translated message.
            log.error(ex.getMessage(), ex);
            return new RestResult(false, ex.getMessageTranslated());
        } catch (InvalidUserException ex) {
            log.error(ex.getMessage(), ex);
            return new RestResult(false, ex.getMessageTranslated());
        } catch (EmailConfigurationException ex) {
            // An email configuration problem is answered with a fixed translated message and is
            // not logged.
            return new RestResult(false,
                    messageHelper.getMessage("Niepoprawna_konfiguracja_wysylania_powiadomien"));
        } catch (MissingEmailAddressException ex) {
            log.error(ex.getMessage(), ex);
            return new RestResult(false,
                    messageHelper.getMessage("Uzytkownik_nie_ma_nadanego_adresu_email"));
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException from createUser is answered with the translated message
            // of a new EmptyUserNameException.
            log.error(ex.getMessage(), ex);
            EmptyUserNameException e = new EmptyUserNameException("Nazwa u\u017cytkownika nie mo\u017ce by\u0107 pusta.");
            return new RestResult(false, e.getMessageTranslated());
        } catch (Exception ex) {
            // Every remaining exception becomes a generic translated error, so no exception raised
            // inside the try leaves this method.
            log.error(ex.getMessage(), ex);
            return new RestResult(false, messageHelper.getMessage("Wystapil_nieoczekiwany_blad"));
        }
    }

    // Edits a user's profile, password, SSO flag, anonymity and MFA in place, while a login change
    // is only scheduled through createChangeUsernameScheduledTask. On success it returns a map
    // instead of a RestResult so that it can add the needsPageReload flag.
    @ApiOperation(
            value = "(Admin) Editing user",
            notes = "Edits user data"
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 403, message = "Forbidden")
    })
    @ResponseBody
    @PostMapping(value = "{userId}")
    public Object change(HttpServletRequest request,
                         @ApiParam(value = "id of the user", required = true)
                         @PathVariable Long userId, @ApiParam(
            value = "The executed query changes the user with given id. The query is a JSON object with the following fields:\n" +
                    "          - **domainId** - id of the domain (null, if none)\n" +
                    "          - **username** - username of the user\n" +
                    "          - **firstName** - first name of the user\n" +
                    "          - **lastName** - last name of the user\n" +
                    "          - **email** - user's email\n" +
                    "          - **number** - user's number\n" +
                    "          - **password** - user's password (if deletePassword -> false)\n" +
                    "          - **deletePassword** - deletes password for user\n" +
                    "          - **onlySsoLogin** - only log in with sso",
            required = true
    ) @RequestBody ChangeUserDto changeUserDto) {
        User userEntity = Optional.ofNullable(userService.getUser(userId))
                .orElseThrow(() -> new ServiceException(
                        messageHelper.getMessage("Uzytkownik_o_podanym_id_nie_istnieje", userId)));

        // Old values default to empty strings so the audit reads "old > new"; e.g. a null first
        // name changed to Ann logs " > Ann", and Ann changed to Anna logs "Ann > Anna".
        String oldUserFirstName = Optional.ofNullable(userEntity.getFirstName()).orElse("");
        String oldUserLastName = Optional.ofNullable(userEntity.getLastName()).orElse("");
        String oldUserEmail = Optional.ofNullable(userEntity.getEmail()).orElse("");
        String oldUserNumber = Optional.ofNullable(userEntity.getNumber()).orElse("");
        boolean oldOnlySsoLogin = userEntity.isOnlySsoLogin();
        boolean oldAnonymous = userEntity.isAnonymous();
        AuditBuilder builder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_UPDATE_USER)
                .params(new ImmutableMap.Builder<String, Object>().put("userId", userEntity.getUserName())
                        .put("userNewName", changeUserDto.username())
                        .put("userFirstName", oldUserFirstName + " > " + changeUserDto.firstName())
                        .put("userLastName", oldUserLastName + " > " + changeUserDto.lastName())
                        .put("userEmail", oldUserEmail + " > " + changeUserDto.email())
                        .put("userNumber", oldUserNumber + " > " + changeUserDto.number())
                        .put("onlySsoLogin", oldOnlySsoLogin + " > " + changeUserDto.onlySsoLogin())
                        .put("anonymous", oldAnonymous + " > " + changeUserDto.anonymous())
                        .put("mfaMethodDeleted", changeUserDto.deleteMfaMethod())
                        .build());
        // The failure audit is stored before the rights check and the validations, so each early
        // return or failed assertion leaves it in place.
        request.setAttribute("audit", builder.buildFailure());

        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        // A domain login has the form domain/login; the second slash-separated segment is taken as
        // the editable login, e.g. corp/jsmith gives jsmith.
        String fullUsername = userEntity.getUserName();
        String username = fullUsername;

        if (fullUsername.contains("/")) {
            username = fullUsername.split("/")[1];
        }
        String currentLoggedUsername = UserContext.current().getUser().getUserName();
        // The domain comes from the request, not from the stored login, so sending no domainId for
        // corp/jsmith makes the new full login plain jsmith, which differs and schedules a rename.
        boolean isDomainUser = changeUserDto.domainId() != null;

        // obtain new (potentially updated) user data from request
        String newUsername = changeUserDto.username().trim().toLowerCase();
        // An empty new login keeps the current one.
        if (StringUtils.isEmpty(newUsername)) {
            newUsername = username;
        }
        String newFullUsername = newUsername;
        if (isDomainUser) {
            String domainName = domainService.getDomain(changeUserDto.domainId()).getDomainName();
            newFullUsername = domainName + "/" + newUsername;
        }
        // These fields are trimmed without a null check, so a null value throws
        // NullPointerException.
        String newEmail = changeUserDto.email().trim();
        String newFirstName = changeUserDto.firstName().trim();
        String newLastName = changeUserDto.lastName().trim();
        String newNumber = changeUserDto.number().trim();
        String newPassword = changeUserDto.password();
        boolean newOnlySsoLogin = changeUserDto.onlySsoLogin();
        boolean newAnonymous = changeUserDto.anonymous();

        // These Asserts throw IllegalArgumentException, which this method does not catch.
        Assert.isTrue(UserValidator.isEmailValid(newEmail), "Email is not valid");
        Assert.isTrue(UserValidator.isUserFirstNameValid(newFirstName), "First name is not valid");
        Assert.isTrue(UserValidator.isUserLastNameValid(newLastName), "Last name is not valid");

        // validate new user login
        if (!fullUsername.equals(newFullUsername)) {
            // Only a changed login is validated and checked for a clash with an existing user.
            Assert.isTrue(UserValidator.isUserNameValid(newUsername), "User name is not valid");

            // check if user login already exists
            if (UserValidator.doesUserExists(userService.getUser(newFullUsername)))
                return new RestResult(false,
                        messageHelper.getMessage("Uzytkownik_juz_istnieje", newFullUsername) + ".");

            // The rename is not applied now; the task carries the old login, the new login and the
            // requesting user's login.
            createChangeUsernameScheduledTask(currentLoggedUsername, fullUsername, newFullUsername);
        }

        // if user belongs to domain then password is managed by the domain server
        if (isDomainUser || changeUserDto.deletePassword()) {
            // Domain users and explicit deletions end up with an empty new password.
            newPassword = "";
        }

        boolean needsPageReload = false;
        boolean isPasswordChanged = false;
        // change user's password if needed
        if (StringUtils.isNotBlank(newPassword) || changeUserDto.deletePassword()) {
            // This branch runs for a non-blank new password or for a deletion; with deletePassword
            // the service is called with the empty string.
            log.info("Changing password for user {}", fullUsername);
            try {
                // An IllegalArgumentException from the service ends the request with its message,
                // and the field edits below are then not saved.
                userService.changeUserPassword(fullUsername, newPassword);
                isPasswordChanged = true;
            } catch (IllegalArgumentException ex) {
                log.error(ex.getMessage(), ex);
                return new RestResult(false, ex.getMessage());
            }
            // A page reload is signalled only when the logged-in user changes the password of
            // their own account.
            if (currentLoggedUsername.equals(fullUsername)) {
                needsPageReload = true; // but only if current user has been changed
            }
        }

        // The entity is loaded by id again after the password step, and the profile fields are set
        // on that instance; its login is still the old one because renames are deferred.
        User changedUser = userService.getUser(userId);

        changedUser.setNumber(newNumber);
        changedUser.setFirstName(newFirstName);
        changedUser.setLastName(newLastName);
        changedUser.setEmail(newEmail);
        changedUser.setOnlySsoLogin(newOnlySsoLogin);
        changedUser.setAnonymous(newAnonymous);

        // Deleting MFA clears the secret and the method and turns MFA off.
        if (changeUserDto.deleteMfaMethod()) {
            changedUser.setMfaSecret(null);
            changedUser.setMfaMethod(null);
            changedUser.setUseMfa(false);
        }
        // A password step ends the waiting-for-self-assignment state, and a deletion counts as a
        // password step here too.
        if (isPasswordChanged && changedUser.isWaitingForPasswordAssign()) {
            changedUser.setWaitingForPasswordAssign(false);
        }
        log.info("Updating user {}", changedUser.getUserName());
        userService.updateUser(changedUser);

        log.info("User {} updated", changedUser.getUserName());
        request.setAttribute("audit", builder.buildSuccess());
        // Example body for an edit that did not touch the caller's own password: success true,
        // needsPageReload false and the translated confirmation message.
        return ImmutableMap.builder()
                .put("success", true)
                .put("needsPageReload", needsPageReload)
                .put("message", messageHelper.getMessage("Dane_uzytkownika_zostaly_zmienione"))
                .build();
    }

    // Schedules a login change only; no password is read or changed here. The domain prefix is
    // kept from the stored login, so corp/jsmith renamed to jdoe becomes corp/jdoe.
    @ApiOperation(
            value = "(Admin) Editing user's password",
            notes = "Edits user's password"
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 403, message = "Forbidden")
    })
    @ResponseBody
    @PatchMapping("{userId}/username")
    public RestResult changeUsername(
            @ApiParam(value = "Id of the user", required = true)
            @PathVariable Long userId,
            @ApiParam(
                    value = "The executed query changes the user's username. The query is a JSON object with the following fields:\n" +
                            "          - **username** - changed username\n" +
                            "          - **confirmedUsername** - confirmed username\n",
                    required = true
            )
            @RequestBody ChangePasswordCommand changePasswordCommand) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        User userEntity = Optional.ofNullable(userService.getUser(userId))
                .orElseThrow(() -> new ServiceException(
                        messageHelper.getMessage("Uzytkownik_o_podanym_id_nie_istnieje", userId)));

        String fullUsername = userEntity.getUserName();
        String username = fullUsername;
        String domainName = null;

        if (fullUsername.contains("/")) {
            username = fullUsername.split("/")[1];
            // Index 0 of the split is the domain and index 1 the login.
            domainName = fullUsername.split("/")[0];
        }

        String currentLoggedUsername = UserContext.current().getUser().getUserName();
        boolean isDomainUser = domainName != null;

        // obtain new (potentially updated) user data from request
        String newUsername = changePasswordCommand.username();
        // The requested name is used as sent, without the trimming and lower-casing that change
        // applies.
        if (StringUtils.isEmpty(newUsername)) {
            newUsername = username;
        }

        String newFullUsername = newUsername;
        if (isDomainUser) {
            newFullUsername = domainName + "/" + newUsername;
        }

        // validate new user login
        if (!fullUsername.equals(newFullUsername)) {
            // Only a changed login is validated and checked for a clash; the Assert throws
            // IllegalArgumentException, which is not caught here.
            Assert.isTrue(UserValidator.isUserNameValid(newUsername), "User name is not valid");

            // check if user login already exists
            if (UserValidator.doesUserExists(userService.getUser(newFullUsername)))
                return new RestResult(false,
                        messageHelper.getMessage("Uzytkownik_juz_istnieje", newFullUsername));

            // Same task as in change: old full login, new full login, requesting user's login.
            createChangeUsernameScheduledTask(currentLoggedUsername, fullUsername, newFullUsername);
            log.info("Change username scheduled task created for username: {}", newFullUsername);
        }
        // The same success message is returned whether or not a task was created, e.g. when the
        // new name equals the current one.
        return new RestResult(true, messageHelper.getMessage("Nazwa_uzytkownika_zostanie_zmieniona_w_godzinach_nocnych"));
    }

    // Registers a one-shot scheduled task that calls UsersManagement.ChangeUserLogin, identified
    // by class, method name and its three String parameter types.
    public void createChangeUsernameScheduledTask(String loggedUsername, String fullName, String newFullName) {
        Calendar calendar = Calendar.getInstance();
        // Only the hour is set, so minutes, seconds and milliseconds stay those of now: when
        // called at 10:15:30, the first run is at 23:15:30 on the same day.
        calendar.set(Calendar.HOUR_OF_DAY, 23);

        // Parameter indexes follow the target method's order: 0 is the old full login, 1 the new
        // full login, 2 the login of the requesting user. The task is marked run-once alongside a
        // 360-day period and placed in the System category.
        scheduledTaskInfoService.beginTaskCreation()
                .fromMethod(UsersManagement.class, "ChangeUserLogin", new Class[]{String.class, String.class, String.class})
                .withFirstRun(calendar.getTime()).withPeriodDays(360)
                .withName(messageHelper.getMessage("Zmiana_loginu_uzytkownika"))
                .withDescription(messageHelper.getMessage("Zaplanowana_zmiana_nazwy_uzytkownika"))
                .withActive(true)
                .withRunOnce(true)
                .withCategory("System")
                .withParameter(0)
                .withValue(fullName)
                .withParameter(1)
                .withValue(newFullName)
                .withParameter(2)
                .withValue(loggedUsername)
                .createTask();
    }

    @ApiOperation(
            value = "(Admin) Deleting user",
            notes = "Deletes user with given id"
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 403, message = "Forbidden")
    })
    @ResponseStatus(HttpStatus.OK)
    @DeleteMapping(value = "{userId}")
    public void delete(HttpServletRequest request,
                       @ApiParam(value = "Id of the user to delete", required = true)
                       @PathVariable Long userId) {
        // The lookup runs before the rights check, so an unknown id gets a 400 whatever the
        // caller's rights.
        String userName = Optional.ofNullable(userService.getUser(userId))
                .map(User::getUserName)
                .orElseThrow(() -> new ServiceException(
                        messageHelper.getMessage("Uzytkownik_o_podanym_id_nie_istnieje", userId)));

        AuditBuilder builder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_USER)
                .params(ImmutableMap.of("userId", userName));
        // The callback stores the failure form of the audit on the "audit" request attribute.
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", builder.buildFailure()));
        try {
            // Deletion goes by login, not by id.
            userService.deleteUser(userName);
            request.setAttribute("audit", builder.buildSuccess());
        } catch (Exception ex) {
            request.setAttribute("audit", builder.buildFailure());
            // The failure is audited and the exception rethrown unchanged.
            throw ex;
        }
    }

    // Admin-only export of the same filtered search as the filter endpoint, without paging, in
    // seven columns.
    @ApiOperation(value = "", hidden = true)
    @GetMapping(value = "filter/export/{extension}")
    public void exportByFilters(HttpServletResponse response,
                                @PathVariable String extension,
                                UserSearchFilters userSearchFilters,
                                @RequestParam(required = false, defaultValue = "username") String sortBy,
                                @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection
    ) throws IOException {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        // Offset 0 and Integer.MAX_VALUE take every matching user; the total in the result is not
        // used.
        CountedResult<UserDto> users = getFilteredUserCountedResult(userSearchFilters, 0, Integer.MAX_VALUE, sortBy, sortDirection);
        // Groups are joined with ", " in the name order already set in
        // getFilteredUserCountedResult; positions appear as symbol - name, e.g. symbol P1 and name
        // Clerk give "P1 - Clerk".
        List<ExportColumn> columns = Arrays.asList(
                ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Nazwa"))
                        .data(users.getData())
                        .by(UserDto::getUserName)
                        .build(),
                ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Imie"))
                        .data(users.getData())
                        .by(UserDto::getFirstName)
                        .build(),
                ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Nazwisko"))
                        .data(users.getData())
                        .by(UserDto::getLastName)
                        .build(),
                ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Numer"))
                        .data(users.getData())
                        .by(UserDto::getNumber)
                        .build(),
                ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Email"))
                        .data(users.getData())
                        .by(UserDto::getEmail)
                        .build(),
                ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Grupy"))
                        .data(users.getData())
                        .by(item -> item.getGroups().stream().map(GroupDto::getName).collect(Collectors.joining(", ")))
                        .build(),
                ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Stanowiska"))
                        .data(users.getData())
                        .by(item -> item.getPositions().stream()
                                .map(positionDto -> positionDto.getSymbol() + " - " + positionDto.getName())
                                .collect(Collectors.joining(", ")))
                        .build());

        ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Uzytkownicy"))
                .columns(columns)
                .build();

        // Same extension matching and header handling as exportFromGroup.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());

        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
        exportService.export(model, extensionEnum, response.getOutputStream());
    }

    // Turns the ten search fields into Hibernate filters, builds a sorter, and runs the query and
    // the UserDto mapping inside one transaction callback.
    private CountedResult<UserDto> getFilteredUserCountedResult(UserSearchFilters userSearchFilters, Integer start,
                                                                Integer limit, String sortBy,
                                                                SortDirection sortDirection) {
        // Construct filters from request
        List<HibernateFilter> filters = new ArrayList<>();
        // Null or blank fields add no filter, so an empty form returns all users in the sorter's
        // order.
        addFilter(filters, UserPropertyFilter.USERNAME, userSearchFilters.username());
        addFilter(filters, UserPropertyFilter.FIRSTNAME, userSearchFilters.firstName());
        addFilter(filters, UserPropertyFilter.LASTNAME, userSearchFilters.lastName());
        addFilter(filters, UserPropertyFilter.GROUP_NAME, userSearchFilters.groupName());
        addFilter(filters, UserPropertyFilter.POSITION_NAME, userSearchFilters.position());
        addFilter(filters, UserPropertyFilter.POSITION_SYMBOL, userSearchFilters.positionSymbol());
        addFilter(filters, UserPropertyFilter.EMAIL, userSearchFilters.email());
        addFilter(filters, UserPropertyFilter.NUMBER, userSearchFilters.number());
        // active and mfaMethod are not strings, so addFilter matches them with EQ.
        addFilter(filters, UserPropertyFilter.ACTIVE, userSearchFilters.active());
        addFilter(filters, UserPropertyFilter.MFAMETHOD, userSearchFilters.mfaMethod());

        // sortBy is upper-cased to a UserSortProperty name; a name with no constant makes valueOf
        // throw IllegalArgumentException.
        UserSorter sorter = new UserSorter(UserSortProperty.valueOf(sortBy.toUpperCase()), sortDirection);

        // The DTO mapping runs in the same callback as the query, so the users' groups and
        // positions are read while that transaction is open.
        return transactionWrapper.doInHibernateTransaction(s -> {
            CountedResult<User> result = userFinder.findByFilters(filters, sorter, start, limit);
            // Groups and positions are each sorted by name with the comparator from
            // CollatorInstance before they are put in the DTO.
            List<UserDto> userDtos = result.getData().stream()
                    .map(user -> UserDto.builder()
                            .objectId(user.getObjectId())
                            .userName(user.getUserName())
                            .email(user.getEmail())
                            .firstName(user.getFirstName())
                            .lastName(user.getLastName())
                            .number(user.getNumber())
                            .active(user.isActive())
                            .onlySsoLogin(user.isOnlySsoLogin())
                            .anonymous(user.isAnonymous())
                            .waitingForPasswordAssign(user.isWaitingForPasswordAssign())
                            .groups(user.getGroups().stream()
                                    .map(GroupDto::fromDomain)
                                    .sorted(Comparator.comparing(GroupDto::getName, CollatorInstance.get()))
                                    .collect(Collectors.toList()))
                            .positions(user.getPositions().stream()
                                    .map(PositionDto::fromDomain)
                                    .sorted(Comparator.comparing(PositionDto::getName, CollatorInstance.get()))
                                    .collect(Collectors.toList()))
                            .mfaMethod(user.getMfaMethod())
                            .build())
                    .collect(Collectors.toList());
            // The finder's total is kept rather than the size of this page.
            return new CountedResult<>(result.getTotal(), userDtos);
        });
    }

    private SortDto[] parseJson(String sortBy) throws Exception {
        // A new ObjectMapper is created per call; malformed JSON throws, and getUsers catches and
        // logs it.
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.readValue(sortBy, SortDto[].class);
    }

    // Adds one Hibernate order per entry in array order, so the first entry is the primary sort
    // key.
    private void addOrders(SortDto[] sorters, DetachedCriteria dc) {
        for (SortDto sorter : sorters) {
            // A blank property stops the loop, so that entry and all later ones add no order.
            if (StringUtils.isBlank(sorter.getProperty())) {
                return;
            }
            // Only DESC, in any letter case, sorts descending; any other direction sorts
            // ascending, and a null direction throws NullPointerException.
            if (sorter.getDirection().equalsIgnoreCase("DESC")) {
                dc.addOrder(Order.desc(sorter.getProperty()));
                continue;
            }
            dc.addOrder(Order.asc(sorter.getProperty()));
        }
    }

    // Converts one search field into at most one filter. Non-string values are compared with EQ.
    // Strings go through DBUtils, which selects an exact EQ match, an AND group of
    // case-insensitive LIKE terms, or a single case-insensitive LIKE.
    private static void addFilter(List<HibernateFilter> filters, UserPropertyFilter property, Object value) {
        if (!(value instanceof String) && value != null) {
            filters.add(new SimpleHibernateUserFilter(property, value, FilterOperator.EQ));
            return;
        }

        // Reaching here means the value is null or a String, so the cast cannot fail; a null is
        // then skipped by the blank check.
        String sValue = (String) value;

        if (StringUtils.isBlank(sValue)) {
            return;
        }
        // The exact form is tested before the conjunction form, so a value matching both is
        // treated as exact.
        if (DBUtils.isExactQuery(sValue)) {
            filters.add(new SimpleHibernateUserFilter(
                    property, DBUtils.getExactQueryValue(sValue), FilterOperator.EQ));
            return;
        }
        if (DBUtils.isConjunctionSearch(sValue)) {
            GroupHibernateFilter conjunctionFilter = new GroupHibernateFilter(LogicOperator.AND);
            // Each extracted term becomes its own ILIKE filter, and the AND group requires all of
            // them to match.
            List<String> searchValues = DBUtils.searchCriteriaForConjunctionLike(
                    DBUtils.conjunctionValuesForLike(sValue));
            List<HibernateFilter> searchFilters = searchValues.stream()
                    .map(filterValue -> new SimpleHibernateUserFilter(property, filterValue, FilterOperator.ILIKE))
                    .collect(Collectors.toList());
            conjunctionFilter.setFilters(searchFilters);
            filters.add(conjunctionFilter);
            return;
        }
        // The fallback wraps the value with searchCriteriaForLike for a single case-insensitive
        // match.
        filters.add(new SimpleHibernateUserFilter(
                property, DBUtils.searchCriteriaForLike(sValue), FilterOperator.ILIKE));
    }

    // Admin-only resend of the activation link for a user who has not yet assigned a password.
    @ApiOperation(
            value = "(Admin) Sending activation link",
            notes = "Sends activation link to user"
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 403, message = "Not full rights"),
            @ApiResponse(code = 400, message = "Bad request - user does not exist or already has a password assigned")
    })
    @ResponseBody
    @PostMapping(value = "/sendActivationLink/{userId}")
    public void sendActivationLink(@ApiParam(value = "Id of the user", required = true)
                                   @PathVariable Long userId) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        User user = Optional.ofNullable(userService.getUser(userId))
                .orElseThrow(() -> new ServiceException(
                        messageHelper.getMessage("Uzytkownik_o_podanym_id_nie_istnieje", userId)));

        // Only users still waiting to assign a password get a link; others get a ServiceException,
        // answered as 400.
        if (!user.isWaitingForPasswordAssign()) {
            throw new ServiceException(messageHelper.getMessage("Haslo_zostalo_juz_przypisane"));
        }

        selfPasswordAssignService.sendEmailWithActivationLink(user);
    }

    // Changes the MFA settings of the logged-in user only. The user comes from the session, not
    // from a path or body id, and no admin rights are checked.
    @ResponseBody
    @PatchMapping("/mfa")
    public RestResult changeUserMfaSettings(@RequestBody ChangeUserMfaSettings changeUserMfaSettings) {
        String userId = SessionUtils.getLoggedUserName();

        User changedUser = userService.getUser(userId);

        // Deleting clears the secret and the method but leaves other fields alone.
        if (changeUserMfaSettings.deleteMfaMethod()) {
            changedUser.setMfaSecret(null);
            changedUser.setMfaMethod(null);
        }
        // useMfa is applied in every case, independent of the delete flag.
        changedUser.setUseMfa(changeUserMfaSettings.useMfa());

        userService.updateUser(changedUser);

        return new RestResult(true);
    }

    // HANDLING EXCEPTIONS

    @ExceptionHandler(ServiceException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleServiceException(ServiceException e) {
        // Handlers declared in this controller apply to its own endpoints; the message, already
        // translated where this class raises the exception, becomes the 400 body.
        return new RestResult(false, e.getMessage());
    }

    // Missing full administration rights give a 403 with a translated message, which is also
    // logged at info level.
    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ResponseBody
    public RestResult handleNotFullRightsException(NotFullRightsException e) {
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }

    // A missing required @RequestParam, such as groupId on by/group, gives a 400 whose message
    // names the parameter.
    @ExceptionHandler(MissingServletRequestParameterException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleMissingParameterException(MissingServletRequestParameterException e) {
        return new RestResult(false, messageHelper.getMessage("Brak_wymaganego_parametru", e.getParameterName()));
    }

}
