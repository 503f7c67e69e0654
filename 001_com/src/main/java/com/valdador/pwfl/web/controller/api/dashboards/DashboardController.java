/*
 * Serves dashboard administration over REST under the dashboards path: reading, creating, updating
 * and deleting dashboards, choosing default dashboards for users or groups, and adding, removing,
 * laying out or appending gadgets. Each handler resolves the acting user from the current user
 * context, hands storage work to the dashboard, system dashboard and sharing services, and maps
 * the results to DTOs. Most writes run inside a Hibernate transaction wrapper. Create, update,
 * delete and default changes each record an audit entry, with parameters collected in a fixed
 * order. Updates rebuild sharing from scratch and audit a before/after diff of user, group and
 * everyone shares, and the exception handlers at the end turn domain exceptions into 404, 400, 403
 * or 401 responses carrying a RestResult.
 */
package com.valdador.pwfl.web.controller.api.dashboards;

import com.google.common.collect.ImmutableMap;
import com.valdador.plugin.dashboard.Dashboard;
import com.valdador.plugin.dashboard.DashboardProperties;
import com.valdador.plugin.dashboard.DashboardService;
import com.valdador.plugin.dashboard.Gadget;
import com.valdador.plugin.dashboard.SystemDashboardService;
import com.valdador.plugin.dashboard.gadget.Layout;
import com.valdador.plugin.dashboard.web.support.AddGadgetResult;
import com.valdador.plugin.dashboard.web.support.GadgetLayout;
import com.valdador.plugin.dashboard.web.support.RestResult;
import com.valdador.plugin.dashboard.web.support.Share;
import com.valdador.plugin.dashboard.web.support.UpdateForm;
import com.valdador.plugin.dashboard.web.support.dto.DashboardDto;
import com.valdador.plugin.dashboard.web.support.dto.GadgetAppendDto;
import com.valdador.plugin.dashboard.web.support.dto.GadgetDashboardDto;
import com.valdador.plugin.dashboard.web.support.dto.GadgetDto;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.exception.GroupNotFoundException;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.dashboard.DashboardSharingService;
import com.valdador.pwfl.dashboard.exception.DashboardAlreadyExistsException;
import com.valdador.pwfl.dashboard.exception.DashboardNotFoundException;
import com.valdador.pwfl.dashboard.exception.GadgetNotFoundException;
import com.valdador.pwfl.dashboard.exception.UnauthorizedException;
import com.valdador.pwfl.dashboard.internal.SystemDashboard;
import com.valdador.pwfl.dashboard.internal.UserDashboard;
import com.valdador.pwfl.dashboard.internal.sharing.DashboardShare;
import com.valdador.pwfl.dashboard.internal.sharing.EveryoneShare;
import com.valdador.pwfl.dashboard.internal.sharing.GroupShare;
import com.valdador.pwfl.dashboard.internal.sharing.UserShare;
import com.valdador.pwfl.dashboard.internal.support.DashboardMapper;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.translation.ConfigElementTranslationsCache;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.GadgetDashboardMapper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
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
 * Lombok generates one constructor taking every final field below, marked for Spring autowiring,
 * so all collaborators are injected through the constructor.
 */
@Slf4j
@RestController
@RequestMapping("dashboards")
@Api(value = "Dashboard Administration", tags = "dashboard")
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class DashboardController {

    /**
     * Handles regular dashboards by numeric id, including gadget changes and default assignment.
     */
    private final DashboardService dashboardService;
    /**
     * Resolves system dashboards, which are addressed by a string id and looked up for a specific
     * user.
     */
    private final SystemDashboardService systemDashboardService;
    /**
     * Used only by the update endpoint, which clears all shares before adding the requested ones
     * again.
     */
    private final DashboardSharingService sharingService;
    private final UserService userService;
    /**
     * Builds the DashboardDto used for default dashboard responses and for the id returned on
     * creation.
     */
    private final DashboardMapper dashboardMapper;
    /**
     * Builds the fuller GadgetDashboardDto that the single-dashboard GET returns.
     */
    private final GadgetDashboardMapper gadgetDashboardMapper;
    private final MessageHelperBean messageHelper;
    private final ConfigElementTranslationsCache configElementTranslationsCache;
    /**
     * Guards the endpoints that act for a user or group other than the caller; its failure is
     * handled below as a 401.
     */
    private final AuthorizationHelper authorizationHelper;

    @ApiOperation(value = "Downloading dashboard", notes = "Retrieves a dashboard with given id")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 404, message = "Dashboard not found")
    })
    @GetMapping("{id}")
    public @ResponseBody
    GadgetDashboardDto getDashboard(@ApiParam(value = "Dashboard id", required = true) @PathVariable String id,
                                    @ApiParam(value = "Is system dashboard", required = false) @RequestParam(required = false) boolean system) {
        // The current user is loaded even for regular dashboards, but only the system branch uses
        // it.
        User user = userService.getUser(UserContext.current().getUser().getUserName());
        Dashboard dashboard;
        // When the system flag is set the id is used as a string; otherwise Long.valueOf parses
        // it, and a non-numeric id throws NumberFormatException, which the bad-request handler
        // turns into a 400.
        if (system) dashboard = systemDashboardService.getSystemDashboardForUser(id, user);
        else dashboard = dashboardService.getDashboard(Long.valueOf(id));

        if (dashboard != null) {
            return gadgetDashboardMapper.fromDashboard(dashboard);
        }

        // Reached when either lookup returns null; the not-found handler answers with 404 and the
        // exception message.
        throw new DashboardNotFoundException(id);
    }

    @PostMapping
    public @ResponseBody
    @ApiOperation(value = "", hidden = true)
    RestResult createDashboard(@RequestParam String name, @RequestParam String description, @RequestParam(required = false) String importDashboard, @RequestParam(required = false) boolean system, @RequestParam(required = false) Long userId, @RequestParam(required = false) String abbreviation, @RequestParam(required = false) String color, @RequestParam(required = false) boolean hideCopyButton) {
        // Everything below, including the optional gadget import and the audit, runs in a single
        // Hibernate transaction.
        return TransactionWrapper.get().doInHibernateTransaction(transaction -> {
            Date started = new Date();
            User user;
            // Creating a dashboard for another user requires full administration rights, and that
            // user is loaded with groups; without userId the dashboard belongs to the caller.
            if (userId != null) {
                authorizationHelper.assertFullAdministrationRights(() -> {});
                user = Optional.ofNullable(userService.getUser(userId, "groups")).orElseThrow(() -> new UserNotFoundException(messageHelper.getMessage("Uzytkownik_o_podanym_id_nie_istnieje", userId)));
            } else {
                user = userService.getUser(UserContext.current().getUser().getUserName());
            }
            Map<String, Object> params = new LinkedHashMap<>(); // LinkedHashMap keeps the audit params in insertion order
            params.put("DASHBOARD_NAME", name);
            params.put("DASHBOARD_DESCR", description);
            // The source dashboard is looked up before creation so that a missing source fails
            // early and no empty dashboard is created; its name is recorded for the audit.
            if (StringUtils.isNotBlank(importDashboard)) {
                Dashboard baseDashboard;
                if (system) baseDashboard = systemDashboardService.getSystemDashboardForUser(importDashboard, user);
                else baseDashboard = dashboardService.getDashboard(Long.valueOf(importDashboard));
                if (baseDashboard == null) throw new DashboardNotFoundException(importDashboard);
                params.put("DASHBOARD_IMPORT_GADGETS_FROM", baseDashboard.getName());
            }
            DashboardProperties properties = DashboardProperties.builder().name(name)
                    .description(description)
                    .abbreviation(abbreviation)
                    .color(color)
                    .hideCopyButton(hideCopyButton)
                    .build();
            Dashboard dashboard;
            try {
                // The two service overloads differ only in whether an owner is passed explicitly;
                // the no-owner form is used for the caller's own dashboard.
                if (userId != null) {
                    dashboard = dashboardService.createDashboard(user, properties);
                } else {
                    dashboard = dashboardService.createDashboard(properties);
                }
            } catch (DashboardAlreadyExistsException e) {
                audit(AuditTypes.AUDIT_DASHBOARD_CREATED, false, started, params);
                throw e;
            }

            // The source is fetched again here because the earlier lookup was scoped to the
            // validation block; its existence was already checked there.
            if (StringUtils.isNotBlank(importDashboard)) {
                Dashboard baseDashboard;
                if (system) baseDashboard = systemDashboardService.getSystemDashboardForUser(importDashboard, user);
                else baseDashboard = dashboardService.getDashboard(Long.valueOf(importDashboard));
                dashboardService.importGadgets(dashboard, baseDashboard);
            } else {
                // Without an import, a new dashboard starts with one fixed gadget whose width is
                // set to 4; updateDashboard persists that layout change.
                Gadget gadget = dashboardService.addGadget(dashboard, "com.valdador.plugin-dashboard:introduction-gadget");
                gadget.getLayout().setWidth(4);
                dashboardService.updateDashboard(dashboard);
            }
            // Abbreviation, color and copy-button flag are audited only for UserDashboard, whose
            // getters are read after creation and so hold the stored values.
            if (dashboard instanceof UserDashboard) {
                params.put("DASHBOARD_ABBREVIATION", ((UserDashboard) dashboard).getAbbreviation());
                params.put("DASHBOARD_COLOR", ((UserDashboard) dashboard).getColor());
                params.put("DASHBOARD_HIDE_COPY_BUTTON", ((UserDashboard) dashboard).isHideCopyButton());
            }
            audit(AuditTypes.AUDIT_DASHBOARD_CREATED, true, started, params);
            // The id is taken from the mapped DTO, so the caller receives the same id format as
            // the other dashboard endpoints.
            String id = dashboardMapper.fromDashboard(dashboard).getId();
            return new RestResult(true, id);
        });
    }

    @ApiOperation(value = "Updating dashboard", notes = "Updates dashboard with given id")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 400, message = "Bad request"),
            @ApiResponse(code = 404, message = "Not found")
    })
    @PostMapping("{id}")
    public @ResponseBody
    RestResult updateDashboard(@ApiParam(value = "Dashboard id", required = true) @PathVariable Long id,
                               @ApiParam(value = "The query contains a JSON object containing definition of dashboard to update. The definition should include the following fields\n" +
                                               "            - **name** - name of the dashboard (required)\n" +
                                               "            - **description** - description of the dashboard\n" +
                                               "            - **abbreviation** - abbreviation of the dashboard(max 3 letters)\n" +
                                               "            - **color** - color of the dashboard\n" +
                                               "            - **share** - list of share objects \n" +
                                               "              - type - USER/ GROUP\n" +
                                               "              - resource - id of the user/group or list of one share with type - ALL",
                                       required = true) UpdateForm updateForm) throws UnauthorizedException {
        // The whole update, including clearing and re-adding shares, runs in one transaction.
        return TransactionWrapper.get().doInHibernateTransaction(transaction -> {
            Date started = new Date();
            Dashboard dashboard = dashboardService.getDashboard(id);
            if (dashboard != null) {
                // System dashboards cannot be edited here; the IllegalArgumentException becomes a
                // 400 through the bad-request handler.
                if (dashboard instanceof SystemDashboard) {
                    throw new IllegalArgumentException(messageHelper.getMessage("System_dashboard_update_error"));
                }

                UserDashboard userDashboard = (UserDashboard) dashboard;
                // Audit parameters are built before the metadata update and stopSharing so the
                // "before" side shows the name, fields and shares as they were before these calls.
                Map<String, Object> auditParams = updateDashboardAuditParams(userDashboard, updateForm);

                dashboardService.updateDashboardMetadata(id, updateForm);
                // Sharing is replaced, not merged: all existing shares are stopped, then each
                // requested share is applied, so shares left out of the form are removed.
                sharingService.stopSharing(dashboard);

                // A null share list leaves the dashboard unshared after stopSharing; a type other
                // than USER, GROUP or ALL is skipped without error.
                if (updateForm.getShares() != null) {
                    for (Share share : updateForm.getShares()) {
                        if ("USER".equals(share.getType())) {
                            sharingService.shareToUser(userService.getUser(share.getResource()), dashboard);
                        } else if ("GROUP".equals(share.getType())) {
                            sharingService.shareToGroup(userService.getGroup(share.getResource()), dashboard);
                        } else if ("ALL".equals(share.getType())) {
                            sharingService.shareToEveryone(dashboard);
                        }
                    }
                }

                audit(AuditTypes.AUDIT_DASHBOARD_CHANGED, true, started, auditParams);
                return RestResult.success();
            } else {
                throw new DashboardNotFoundException(id);
            }
        });
    }


    /**
     * Builds audit parameters as "old > new" strings, for example a rename gives DASHBOARD_NAME
     * "Sales > Sales EU"; share parameters are added only when the share sets differ.
     */
    private Map<String, Object> updateDashboardAuditParams(UserDashboard oldDashboard, UpdateForm newDashboard) {
        Map<String, Object> params = new LinkedHashMap<>(); // LinkedHashMap keeps the audit params in insertion order
        params.put("DASHBOARD_NAME", oldDashboard.getName() + " > " + newDashboard.getName());
        // Description is audited only if at least one side is non-blank, so a dashboard without a
        // description on either side produces no entry.
        if (StringUtils.isNotBlank(oldDashboard.getDescription()) || StringUtils.isNotBlank(newDashboard.getDescription())) {
            params.put("DASHBOARD_DESCR", oldDashboard.getDescription() + " > " + newDashboard.getDescription());
        }
        params.put("DASHBOARD_ABBREVIATION", oldDashboard.getAbbreviation() + " > " + newDashboard.getAbbreviation());
        // The form carries a color object while the dashboard stores a value, so the new side uses
        // the color's code, or null when no color was sent.
        params.put("DASHBOARD_COLOR", oldDashboard.getColor() + " > " + (newDashboard.getColor() != null ? newDashboard.getColor().getCode() : null));
        params.put("DASHBOARD_HIDE_COPY_BUTTON", oldDashboard.isHideCopyButton() + " > " + newDashboard.isHideCopyButton());

        // Both maps always contain USER and GROUP lists, and an ALL key only when an everyone
        // share exists, which the comparison and diff helpers depend on.
        Map<String, List<Long>> oldShares = getOldShares(oldDashboard);
        Map<String, List<Long>> newShares = getNewShares(newDashboard);

        if (sharesNotChanged(oldShares, newShares)) {
            return params;
        }

        // Removed entries are written before added ones, so they also appear first in the ordered
        // audit map.
        prepareOldSharesParams(params, oldShares, newShares);
        prepareNewSharesParams(params, oldShares, newShares);
        return params;
    }

    /**
     * Records what the update adds: one everyone entry when the new shares include ALL, otherwise
     * the users and groups present only in the new lists.
     */
    private void prepareNewSharesParams(Map<String, Object> params, Map<String, List<Long>> oldShares, Map<String, List<Long>> newShares) {
        boolean newSharesAll = newShares.containsKey("ALL");
        if (newSharesAll) {
            params.put("DASHBOARD_SHARES_ADDED", messageHelper.getMessage("AUDIT_PARAM_DASHBOARD_SHARES_ALL"));
        } else {
            // users that are only in the new list
            String addedUserShares = prepareDifferencesInShares(newShares, oldShares, "USER");
            if (StringUtils.isNotBlank(addedUserShares)) {
                params.put("DASHBOARD_SHARES_ADDED_USERS", addedUserShares);
            }
            // the same for groups
            String addedGroupShares = prepareDifferencesInShares(newShares, oldShares, "GROUP");
            if (StringUtils.isNotBlank(addedGroupShares)) {
                params.put("DASHBOARD_SHARES_ADDED_GROUPS", addedGroupShares);
            }
        }
    }

    /**
     * Mirror of prepareNewSharesParams for the old side: an everyone share is reported as removed
     * as a whole, otherwise the users and groups present only in the old lists.
     */
    private void prepareOldSharesParams(Map<String, Object> params, Map<String, List<Long>> oldShares, Map<String, List<Long>> newShares) {
        boolean oldSharesAll = oldShares.containsKey("ALL");
        if (oldSharesAll) {
            params.put("DASHBOARD_SHARES_REMOVED", messageHelper.getMessage("AUDIT_PARAM_DASHBOARD_SHARES_ALL"));
        } else {
            // users that are only in the old list
            String removedUserShares = prepareDifferencesInShares(oldShares, newShares, "USER");
            if (StringUtils.isNotBlank(removedUserShares)) {
                params.put("DASHBOARD_SHARES_REMOVED_USERS", removedUserShares);
            }
            // the same for groups
            String removedGroupShares = prepareDifferencesInShares(oldShares, newShares, "GROUP");
            if (StringUtils.isNotBlank(removedGroupShares)) {
                params.put("DASHBOARD_SHARES_REMOVED_GROUPS", removedGroupShares);
            }
        }
    }

    // names of the resources of the given type that are in firstShares but not in secondShares, one per line
    private String prepareDifferencesInShares(Map<String, List<Long>> firstShares, Map<String, List<Long>> secondShares, String dashboardShareType) {
        // Callers pass only USER or GROUP, and both maps always hold those keys, so neither get
        // returns null; for example first [3, 8] and second [8] give [3].
        List<Long> diffResources = firstShares.get(dashboardShareType).stream().filter(oldUser -> !secondShares.get(dashboardShareType).contains(oldUser)).collect(
                Collectors.toList());
        if (CollectionUtils.isNotEmpty(diffResources)) {
            StringBuilder diffResourcesStringBuilder = new StringBuilder();
            diffResources.forEach(resource -> {
                String resourceName = "";
                // Users are shown as full name with the login in parentheses, groups by name
                // alone; each id is loaded from the user service.
                if ("USER".equals(dashboardShareType)) {
                    User user = userService.getUser(resource);
                    resourceName = user.getFullName() + " (" + user.getUserName() + ")" ;
                } else if ("GROUP".equals(dashboardShareType)) {
                    UserGroup group = userService.getGroup(resource);
                    resourceName = group.getName();
                }
                // The newline is added before every name except the first, so the result has no
                // leading or trailing separator.
                if (diffResourcesStringBuilder.length() > 0) {
                    diffResourcesStringBuilder.append("\n");
                }
                diffResourcesStringBuilder.append(resourceName);
            });
            return diffResourcesStringBuilder.toString();
        }
        // An empty string tells callers to add no parameter, since they check isNotBlank.
        return "";
    }

    /**
     * Decides whether the share part of the audit can be skipped: ALL on both sides counts as
     * unchanged regardless of the user and group lists, ALL on only one side counts as changed.
     */
    private boolean sharesNotChanged(Map<String, List<Long>> oldShares, Map<String, List<Long>> newShares) {
        if (oldShares.isEmpty() && newShares.isEmpty()) {
            return true;
        }
        if (oldShares.containsKey("ALL") && newShares.containsKey("ALL")) {
            return true;
        }
        if (!oldShares.containsKey("ALL") && !newShares.containsKey("ALL")) {
            List<Long> oldUserShares = oldShares.get("USER");
            List<Long> newUserShares = newShares.get("USER");
            List<Long> oldGroupShares = oldShares.get("GROUP");
            List<Long> newGroupShares = newShares.get("GROUP");
            // Without ALL on either side, the user and group id lists are compared with
            // List.equals, which checks size, element order and values.
            return oldUserShares.equals(newUserShares) && oldGroupShares.equals(newGroupShares);
        }
        return false;
    }

    /**
     * Turns the stored share entities into ids grouped by type: user ids under USER, group ids
     * under GROUP, and an ALL key with an empty list as a marker for an everyone share.
     */
    private Map<String, List<Long>> getOldShares(UserDashboard oldDashboard) {
        Map<String, List<Long>> oldShares = new HashMap<>();
        oldShares.put("USER", new ArrayList<>());
        oldShares.put("GROUP", new ArrayList<>());
        if (oldDashboard.getDashboardShares() != null) {
            for (DashboardShare dashboardShare : oldDashboard.getDashboardShares()) {
                if (dashboardShare instanceof UserShare) {
                    oldShares.get("USER").add(((UserShare) dashboardShare).getUser().getObjectId());
                } else if (dashboardShare instanceof GroupShare) {
                    oldShares.get("GROUP").add(((GroupShare) dashboardShare).getGroup().getObjectId());
                } else if (dashboardShare instanceof EveryoneShare){
                    // computeIfAbsent keeps a single ALL entry even when several everyone shares
                    // are present; its list stays empty because only the key is checked.
                    oldShares.computeIfAbsent("ALL", shareType -> new ArrayList<>());
                } else {
                    // Unrecognised share subclasses are logged and left out of the audit diff.
                    log.error("Unknown DashboardShare object type " + dashboardShare.getClass());
                }
            }
        }
        return oldShares;
    }

    /**
     * Builds the same map shape as getOldShares from the submitted form, using the resource value
     * as the id for USER and GROUP entries.
     */
    private Map<String, List<Long>> getNewShares(UpdateForm newDashboard) {
        Map<String, List<Long>> newShares = new HashMap<>();
        newShares.put("USER", new ArrayList<>());
        newShares.put("GROUP", new ArrayList<>());
        if (newDashboard.getShares() != null) {
            for (Share dashboardShare : newDashboard.getShares()) {
                if (dashboardShare.getType().equals("USER")) {
                    newShares.get("USER").add(dashboardShare.getResource());
                } else if (dashboardShare.getType().equals("GROUP")) {
                    newShares.get("GROUP").add(dashboardShare.getResource());
                } else if (dashboardShare.getType().equals("ALL")) {
                    newShares.computeIfAbsent("ALL", shareType -> new ArrayList<>());
                } else {
                    log.error("Unknown DashboardShare object type " + dashboardShare.getClass());
                }
            }
        }
        return newShares;
    }

    @ApiOperation(value = "Deleting dashboard", notes = "Deletes dashboard with given id")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 404, message = "Dashboard not found")
    })
    @DeleteMapping("{id}")
    public @ResponseBody
    RestResult deleteDashboard(@ApiParam(value = "Dashboard id", required = true) @PathVariable Long id) {
        // Runs without the transaction wrapper; the dashboard is read first so its name is still
        // available for the audit after deletion.
        Date started = new Date();
        // A missing dashboard raises ServiceException here, which the bad-request handler answers
        // with 400 rather than 404.
        Dashboard dashboard = Optional.ofNullable(dashboardService.getDashboard(id)).orElseThrow(() -> new ServiceException(messageHelper.getMessage("Pulpit_nie_istnieje", id)));
        dashboardService.deleteDashboard(id);
        Map<String, Object> params = ImmutableMap.of("DASHBOARD_NAME", dashboard.getName());
        audit(AuditTypes.AUDIT_DASHBOARD_REMOVED, true, started, params);
        return new RestResult(true);
    }


    /**
     * Also called internally by setUserDefaultDashboard to find the previous default for the
     * audit, so its rights checks apply there too.
     */
    @ApiOperation(value = "", hidden = true)
    @GetMapping({"primary", "default"})
    public @ResponseBody
    DashboardDto getDefaultDashboard(@RequestParam(value = "user", required = false) Long userId,
                                     @RequestParam(value = "group", required = false) Long groupId) throws GroupNotFoundException {
        User user = null;
        UserGroup userGroup = null;
        // A user id takes precedence over a group id; either one requires full administration
        // rights, while neither means the caller's own default.
        if (userId != null) {
            authorizationHelper.assertFullAdministrationRights(() -> {});
            user = Optional.ofNullable(userService.getUser(userId, "groups")).orElseThrow(() -> new UserNotFoundException(messageHelper.getMessage("Uzytkownik_o_podanym_id_nie_istnieje", userId)));
        } else if (groupId != null) {
            authorizationHelper.assertFullAdministrationRights(() -> {});
            userGroup = Optional.ofNullable(userService.getGroup(groupId)).orElseThrow(() -> new GroupNotFoundException(messageHelper.getMessage("Grupa_o_podanym_id_nie_istnieje", groupId)));
        } else {
            user = userService.getUser(UserContext.current().getUser().getUserName(), "groups");
        }

        Dashboard dashboard;
        if (userGroup != null) {
            dashboard = dashboardService.getDefaultDashboard(userGroup);
        } else {
            dashboard = dashboardService.getDefaultDashboard(user);
        }
        // Returns null, not an error, when no default dashboard is set.
        return dashboard != null ? dashboardMapper.fromDashboard(dashboard) : null;
    }


    @ApiOperation(value = "", hidden = true)
    @PostMapping({"{id}/primary", "{id}/default"})
    public @ResponseBody
    RestResult setUserDefaultDashboard(@PathVariable String id,
                                       @RequestParam(value = "user", required = false) Long userId,
                                       @RequestParam(value = "group", required = false) Long groupId,
                                       @RequestParam(required = false) boolean system) throws UnauthorizedException, GroupNotFoundException {
        // Uses the wrapper's sneaky variant, unlike the other transactional endpoints here.
        return TransactionWrapper.get().doInSneakyHibernateTransaction(transaction -> {
            Date started = new Date();
            String resourceName;
            DashboardDto previousDefaultDashboard;
            User currentUser = userService.getUser(UserContext.current().getUser().getUserName(), "groups");
            Dashboard dashboard;
            // With the system flag the string id is resolved against the calling user; otherwise
            // getRequiredDashboard is used on the parsed numeric id.
            if (system) dashboard = systemDashboardService.getSystemDashboardForUser(id, currentUser);
            else dashboard = dashboardService.getRequiredDashboard(Long.valueOf(id));
            if (userId != null) {
                User user = Optional.ofNullable(userService.getUser(userId, "groups")).orElseThrow(() -> new UserNotFoundException(messageHelper.getMessage("Uzytkownik_o_podanym_id_nie_istnieje", userId)));
                resourceName = user.getUserName();
                // Calling getDefaultDashboard with the user id also runs its full-rights check, so
                // an unauthorised caller fails before the default is changed.
                previousDefaultDashboard = getDefaultDashboard(user.getObjectId(), null);
                dashboardService.setUserDefaultDashboard(user, dashboard);
            } else if (groupId != null) {
                UserGroup userGroup = Optional.ofNullable(userService.getGroup(groupId)).orElseThrow(() -> new GroupNotFoundException(messageHelper.getMessage("Grupa_o_podanym_id_nie_istnieje", groupId)));
                resourceName = userGroup.getName();
                // Same pattern for groups: reading the previous default checks rights and loads
                // the group a second time.
                previousDefaultDashboard = getDefaultDashboard(null, userGroup.getObjectId());
                dashboardService.setGroupDefaultDashboard(userGroup, dashboard);
            } else {
                resourceName = currentUser.getUserName();
                previousDefaultDashboard = getDefaultDashboard(null, null);
                dashboardService.setUserDefaultDashboard(currentUser, dashboard);
            }
            // When there was no previous default, or it has no name, the audit shows a localized
            // placeholder message instead.
            String previousDefaultDashboardName = previousDefaultDashboard != null && previousDefaultDashboard.getName() != null ? previousDefaultDashboard.getName() : messageHelper.getMessage("brak");
            // USER_NAME holds the target user's login, the group name when a group was targeted,
            // or the caller's login otherwise.
            Map<String, Object> params = ImmutableMap.of("USER_NAME", resourceName, "PREVIOUS_DEFAULT_DASHBOARD_NAME", previousDefaultDashboardName, "NEW_DEFAULT_DASHBOARD_NAME", dashboard.getName());
            audit(AuditTypes.AUDIT_DASHBOARD_DEFAULT_CHANGED, true, started, params);
            return new RestResult(true);
        });
    }

    @ApiOperation(value = "", hidden = true)
    @PostMapping("{id}/gadgets")
    public @ResponseBody
    GadgetDto addGadget(@PathVariable Long id, @RequestParam String gadget, @RequestParam(required = false) Integer positionY) throws UnauthorizedException {
        // Loading, adding and persisting the gadget share one transaction, so an optional
        // positionY set on the new gadget's layout is saved with it.
        return TransactionWrapper.get().doInHibernateTransaction(transaction -> {
            Dashboard dashboard = Optional.ofNullable(dashboardService.getDashboard(id)).orElseThrow(() -> new DashboardNotFoundException(id));
            Gadget addedGadget = dashboardService.addGadget(dashboard, gadget);
            if (positionY != null) {
                addedGadget.getLayout().setPositionY(positionY);
            }
            dashboardService.updateDashboard(dashboard);
            // The DTO is created from the gadget after updateDashboard has run.
            return GadgetDto.create(addedGadget);
        });
    }

    @ApiOperation(value = "", hidden = true)
    @DeleteMapping("{id}/gadgets/{gadgetId}")
    public @ResponseBody
    void removeGadget(@PathVariable Long id, @PathVariable Long gadgetId) throws UnauthorizedException {
        // No transaction wrapper or audit here; a missing dashboard gives 404 through the
        // not-found handler.
        Dashboard dashboard = Optional.ofNullable(dashboardService.getDashboard(id)).orElseThrow(() -> new DashboardNotFoundException(id));
        dashboardService.removeGadget(dashboard, gadgetId);
    }

    @ApiOperation(value = "", hidden = true)
    @PutMapping("{id}/save")
    public @ResponseBody
    void saveLayout(@PathVariable Long id, @RequestBody List<GadgetLayout> layouts) throws UnauthorizedException {
        // All layouts are applied to the loaded dashboard in memory and persisted by a single
        // updateDashboard at the end, within one transaction.
        TransactionWrapper.get().doInHibernateTransaction(transaction -> {
            Dashboard dashboard = Optional.ofNullable(dashboardService.getDashboard(id)).orElseThrow(() -> new DashboardNotFoundException(id));
            for (GadgetLayout newLayout : layouts) {
                // Each submitted layout addresses a gadget by id; all six layout fields are
                // overwritten, so the client must send the complete layout for every gadget it
                // includes.
                Gadget gadget = dashboard.getGadget(newLayout.getGadgetId());
                Layout layout = gadget.getLayout();
                layout.setPositionY(newLayout.getPositionY());
                layout.setCollapsed(newLayout.isCollapsed());
                layout.setHeight(newLayout.getHeight());
                layout.setWidth(newLayout.getWidth());
                layout.setPositionX(newLayout.getPositionX());
                layout.setFitHeight(newLayout.isFitHeight());
            }
            dashboardService.updateDashboard(dashboard);
        });
    }

    @ApiOperation(value = "Appending gadget to existing dashboard. Allows adding gadget next to already existing gadget. Requires write permission to dashboard.", notes = "Appends a gadget to an existing dashboard")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Gadget added. If there were any errors on setting gadget properties, list of errors is returned."),
            @ApiResponse(code = 400, message = "Bad request"),
            @ApiResponse(code = 404, message = "Not found")
    })
    @PostMapping("{id}/appendGadget")
    public @ResponseBody
    AddGadgetResult appendGadgetToDashboard(
            @ApiParam(value = "Dashboard id", required = true) @PathVariable Long id,
            @ApiParam(value = "The query contains a JSON object containing definition of gadget to add. The definition should include the following fields\n" +
                    "            - **key** - gadget key\n" +
                    "            - **properties** - object with key/value pairs of gadget properties\n" +
                    "            - **layout** - object defining layout of added gadget\n" +
                    "            <br>\n" +
                    "            - **layout** - should include the following fields\n" +
                    "            - **appendType** - add gadget to end of the dashboard (END) or next to existing gadget (APPEND_TO_GADGET)\n" +
                    "            - **width** (not required) - gadget width (must be less or equal dashboard resolution - 24)\n" +
                    "            - **height** (not required) - gadget height in pixels\n" +
                    "            - **targetGadgetId** (required only if appendType = APPEND_TO_GADGET) - gadget id next to which it is to be appended\n" +
                    "            <br>\n" +
                    "            <br>\n" +
                    "            > You can use `/api/dashboards/<dashboard_id>` endpoint to access gadget properties of existing gadgets.",
                    required = true) @RequestBody GadgetAppendDto gadget) {
        // Delegates completely to the service, which returns the result including any property
        // errors; the DTO's accessors supply key, properties and layout.
        return dashboardService.appendGadgetToDashboard(id, gadget.key(), gadget.properties(), gadget.layout());
    }

    /**
     * Shared audit writer; the username is always the logged-in caller, even when the action
     * targets another user or group, and the stop time is taken when the entry is built.
     */
    private void audit(AuditTypes type, boolean success, Date started, Map<String, Object> params) {
        ManualAuditBuilder.getInstance()
                .type(type)
                .username(UserContext.current().getUser().getUserName())
                .params(params)
                .success(success)
                .started(started)
                .stopped(new Date())
                .build().log();
    }

    /**
     * Maps lookups that found no dashboard, user or group to 404, returning the exception message
     * in a failed RestResult.
     */
    @ResponseBody
    @ResponseStatus(HttpStatus.NOT_FOUND)
    @ExceptionHandler({DashboardNotFoundException.class, UserNotFoundException.class, GroupNotFoundException.class})
    public RestResult handleNotFoundException(Exception e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * Groups validation errors, unparsable ids, duplicate names, missing gadgets and general
     * service errors under 400.
     */
    @ResponseBody
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler({IllegalArgumentException.class, NumberFormatException.class, DashboardAlreadyExistsException.class, GadgetNotFoundException.class, ServiceException.class})
    public RestResult handleBadRequestException(Exception e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * Access denied by the dashboard layer becomes 403.
     */
    @ResponseBody
    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ExceptionHandler(UnauthorizedException.class)
    public RestResult handleUnauthorizedException(Exception e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * A failed full-rights check becomes 401, and the reply carries a localized message instead of
     * the exception's own text.
     */
    @ResponseBody
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    @ExceptionHandler(NotFullRightsException.class)
    public RestResult handleNotFullRightsException(NotFullRightsException e) {
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }

}
