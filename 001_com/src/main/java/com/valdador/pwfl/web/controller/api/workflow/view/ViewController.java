/*
 * Serves the REST endpoints under "view" for saved search views: it lists them by fetch type,
 * reads one after a rights check, edits or deletes a user's views, and manages a view's
 * protections (shares) and variable distinctions. It also lists a view's advanced search
 * variables, exports these lists as file downloads and builds the payloads for dashboard gadgets.
 * File exports work in two steps: a POST stores a list of ViewDto in the temp-file exportCache and
 * returns a URI carrying its UUID, and the matching GET either takes that list once from the cache
 * or rebuilds it from ViewService. Mutating endpoints build an AuditBuilder up front and store a
 * success or failure record in the request attribute "audit" before returning or rethrowing. The
 * gadget endpoints put a Base64 search form model into the session's SearchFormCache under a
 * random searchId, and the exception handlers at the end turn service exceptions into 404, 409 or
 * 403 RestResult bodies.
 */
package com.valdador.pwfl.web.controller.api.workflow.view;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.common.cache.Cache;
import com.google.common.collect.ImmutableMap;
import com.talrarex.database.AdvanceSearchVariableDto;
import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.UserSearchViewProtectionTable;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.valdador.plugin.dashboard.web.support.DynamicListResult;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowTempFileCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.config.TempFileCacheConfig;
import com.valdador.pwfl.distinction.VariableDistinguishDisplayFormat;
import com.valdador.pwfl.distinction.VariableDistinguishDisplayType;
import com.valdador.pwfl.distinction.VariableDistinguishService;
import com.valdador.pwfl.distinction.VariableDistinguishTable;
import com.valdador.pwfl.distinction.domain.Condition;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.ExportColumn;
import com.valdador.pwfl.export.model.ExportColumnBuilder;
import com.valdador.pwfl.export.model.ExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.AdvanceProcessSearchDBHelper;
import com.valdador.pwfl.search.AdvanceProcessSearchVariablesTypesProvider;
import com.valdador.pwfl.web.dto.variable.search.AdvanceVariableFormBuilder;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SearchFormModelBuilder;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.ViewVariablesToSearchModelMapper;
import com.valdador.pwfl.search.dynamic.DynamicViewService;
import com.valdador.pwfl.search.dynamic.ProcessSearchView;
import com.valdador.pwfl.search.dynamic.ProcessSearchViewService;
import com.valdador.pwfl.search.dynamic.ProcessSearchViewType;
import com.valdador.pwfl.search.dynamic.dto.DynamicViewDto;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.view.DetailedViewFetchType;
import com.valdador.pwfl.view.ViewFetchType;
import com.valdador.pwfl.view.ViewService;
import com.valdador.pwfl.view.dto.ViewDto;
import com.valdador.pwfl.view.exception.SearchProtectionViewDoesNotExist;
import com.valdador.pwfl.view.exception.UserSearchViewTableNotFoundException;
import com.valdador.pwfl.view.exception.UserSearchViewTableProtectionAlreadyExistsException;
import com.valdador.pwfl.view.exception.VariableDistinguishNotFoundException;
import com.valdador.pwfl.view.exception.ViewDoesNotExistException;
import com.valdador.pwfl.view.service.advancedSearchVariables.AdvanceSearchVariableMapper;
import com.valdador.pwfl.view.service.advancedSearchVariables.AdvanceSearchVariableQueryService;
import com.valdador.pwfl.view.service.advancedSearchVariables.AdvanceSearchVariableService;
import com.valdador.pwfl.view.service.viewProtection.ViewProtectionService;
import com.valdador.pwfl.view.service.viewRights.ViewRightsService;
import com.valdador.pwfl.web.dto.workflow.view.GadgetViewDto;
import com.valdador.pwfl.web.dto.workflow.view.ViewProtectionDto;
import com.valdador.pwfl.web.search.model.SearchFormModelDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.support.distinction.DistinctionUtil;
import com.valdador.pwfl.web.support.form.cache.SearchFormCache;
import com.valdador.pwfl.web.support.form.cache.SearchFormCachedItem;
import com.valdador.pwfl.web.support.form.cache.SearchResultActions;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.ProcessType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.annotation.PostConstruct;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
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

import static com.valdador.pwfl.export.model.ExportColumnBuilder.create;
import static com.valdador.pwfl.util.DtoComparator.of;
import static com.valdador.pwfl.web.support.distinction.DistinctionUtil.formatConditions;
import static java.util.Arrays.asList;

/**
 * Controller responsible for search views
 */
@Slf4j
@RestController
@RequestMapping("view")
@Api(tags = "views")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class ViewController {

    private final ViewService viewService;
    private final ExportService exportService;
    private final VariableDistinguishService variableDistinguishService;
    private final ViewProtectionService viewProtectionService;
    private final AdvanceSearchVariableService advanceSearchVariableService;
    private final AdvanceSearchVariableMapper advanceSearchVariableMapper;
    private final SearchFormCache searchFormCache;
    private final AdvanceProcessSearchDBHelper advanceProcessSearchDBHelper;
    private final ViewVariablesToSearchModelMapper viewVariablesToSearchModelMapper;
    private final MessageHelperBean messageHelper;
    private final ViewRightsService viewRightsService;
    private final Experimental experimental;
    private final DynamicViewService dynamicViewService;
    private final ProcessSearchViewService processSearchViewService;
    private final ProcessService processService;
    private final UserService userService;
    private final AdvanceProcessSearchVariablesTypesProvider advanceProcessSearchVariablesTypesProvider;
    private final AuthorizationHelper authorizationHelper;
    private final AdvanceSearchVariableQueryService advanceSearchVariableQueryService;
    private final SearchFormModelBuilder searchFormModelBuilder;
    private final AdvanceVariableFormBuilder advanceVariableFormBuilder;
    private final CacheFactory cacheFactory;

    /**
     * Not final, so it is left out of the generated constructor; it is null until init runs after
     * injection.
     */
    private PlusWorkflowTempFileCache exportCache;


    @PostConstruct
    private void init() {
        // Runs in @PostConstruct because cacheFactory is only set once construction is done; the
        // cache uses a default TempFileCacheConfig and is keyed by VIEW_EXPORT_CACHE.
        exportCache = this.cacheFactory.createTempFileCache(
                SystemCacheId.VIEW_EXPORT_CACHE,
                TempFileCacheConfig.builder()
                        .build()
        );
    }


    @ResponseBody
    @GetMapping("shouldseeallviews")
    @ApiOperation(value = "", hidden = true)
    public Boolean getShouldSeeAllViews() {
        // The decision rests entirely with ViewService for the current user; the endpoint only
        // exposes it as a Boolean.
        return viewService.shouldSeeAllViews();
    }


    @ResponseBody
    @GetMapping("cansavegroupacceptation")
    @ApiOperation(value = "", hidden = true)
    public Boolean getCanSaveGroupAcceptation(@RequestParam String processDefinitionId) {
        // Reports whether the caller has search access to the given process definition; the answer
        // comes only from AuthorizationHelper.
        return authorizationHelper.hasSearchProcessAccess(processDefinitionId);
    }

    @ResponseBody
    @GetMapping("{viewId}")
    @ApiOperation(value = "", hidden = true)
    public ViewDto getView(@PathVariable String viewId) throws ViewDoesNotExistException {
        // Long.valueOf fails with NumberFormatException on a non-numeric id before any rights
        // check. Rights are checked before the view is loaded, so a caller without rights gets the
        // 403 body from handleNotFullRightsException and not the view.
        if (!viewRightsService.hasRightsToView(Long.valueOf(viewId))) {
            throw new NotFullRightsException();
        }
        return viewService.getUserSearchView(viewId);
    }


    @ResponseBody
    @GetMapping("private")
    @ApiOperation(value = "", hidden = true)
    public List<ViewInfoDto> getPrivateViews() {
        // Each ViewDto is wrapped in a ViewInfoDto; Stream.toList returns an unmodifiable list.
        return viewService.getViews(ViewFetchType.PRIVATE).stream()
                .map(ViewInfoDto::new).toList();
    }


    @ResponseBody
    @GetMapping("public")
    @ApiOperation(value = "", hidden = true)
    public List<ViewInfoDto> getPublicViews() {
        return viewService.getViews(ViewFetchType.PUBLIC).stream()
                .map(ViewInfoDto::new).toList();
    }


    @ResponseBody
    @GetMapping("all")
    @ApiOperation(value = "", hidden = true)
    public List<ViewInfoDto> getAllViews() {
        // The callback is empty, so the call acts only as a rights gate before the unrestricted
        // ALL fetch.
        authorizationHelper.assertFullSystemRights(() -> {});

        return viewService.getViews(ViewFetchType.ALL).stream()
                .map(ViewInfoDto::new).toList();
    }


    @ResponseBody
    @GetMapping("foruser")
    @ApiOperation(value = "Downloading a list of views available to user",
            notes = "Retrieves a list of available views for the logged-in user")
    public List<ViewInfoDto> getViewsForUser() {
        // The user name is read from the thread's UserContext, so this endpoint lists views only
        // for the logged-in user.
        return viewService.getViewsForUser(UserContext.current().getUser().getUserName())
                .stream()
                .map(ViewInfoDto::new)
                .toList();
    }


    @ResponseBody
    @GetMapping("hasRightsToProcesses/{id}")
    @ApiOperation(value = "", hidden = true)
    public boolean hasRightsToProcessesInView(@PathVariable Long id) {
        // The rights question is asked for the logged-in user and the view id taken from the path.
        return viewService.hasRightsToProcessesInView(UserContext.current().getUser().getUserName(), id);
    }


    @ResponseBody
    @GetMapping("available/type")
    @ApiOperation(value = "", hidden = true)
    public List<ViewInfoWithRightLevelDto> getAvailableViews(
            @RequestParam DetailedViewFetchType viewFetchType) {
        // viewFetchType is bound from the request parameter by enum name, so a value that matches
        // no constant fails binding before this method runs.
        return viewService.getAvailableViews(viewFetchType).stream()
                .map(ViewInfoWithRightLevelDto::new)
                .toList();
    }


    @ResponseBody
    @GetMapping("myViews")
    @ApiOperation(value = "Downloading a list of user's views",
            notes = "Retrieves a list of logged-in user's views")
    public List<ViewInfoDto> getUserViews() {
        String loggedUserName = UserContext.current().getUser().getUserName();
        // Uses getEditableViews, which lists every view the user may edit and not only the ones
        // the user owns.
        return getEditableViews(loggedUserName).stream()
                .map(ViewInfoDto::new)
                .toList();
    }


    @DeleteMapping("myViews/{id}")
    @ResponseBody
    @ApiOperation(value = "Deleting view",
            notes = "Deletes a view with given id")
    public RestResult deleteUserView(HttpServletRequest request,
                                     @ApiParam(value = "View id", required = true) @PathVariable Long id)
            throws UserSearchViewTableNotFoundException{
        // The audit record is prepared before the delete, so a failed delete is also audited with
        // the viewId.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_VIEW)
                .params(new ImmutableMap.Builder<String, Object>()
                        .put("viewId", id)
                        .build()
                );
        // The exception is rethrown after the failure audit, so the controller's handlers still
        // pick the status, for example 404 for UserSearchViewTableNotFoundException.
        try {
            viewService.deleteView(id);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
        request.setAttribute("audit", auditBuilder.buildSuccess());
        return new RestResult(true);
    }


    @PatchMapping("myViews/{id}")
    @ResponseBody
    @ApiOperation(value = "Changing view",
            notes = "Changes a view with given id. " +
                    "The executed query changes the indicated view. " +
                    "The query is a JSON object with the following fields: \n" +
                    "- **name** - view name \n" +
                    "- **description** - view description"
    )
    public RestResult changeUserView(HttpServletRequest request,
                                     @ApiParam(value = "View id", required = true) @PathVariable Long id,
                                     @RequestBody ViewDto viewDto)
            throws UserSearchViewTableNotFoundException {
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_UPDATE_VIEW);
        // The current view is loaded first because its old name and description go into the audit;
        // a null result is treated as a missing view and audited as a failure.
        var view = viewService.getView(id);
        if (view == null) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw new UserSearchViewTableNotFoundException(messageHelper.getMessage("Widok_nie_istnieje"));
        } else {
            Map<String, Object> auditParameters = new HashMap<>();
            auditParameters.put("viewId", id);
            // Old and new values are joined with ";", so renaming "Orders" to "Open orders"
            // records viewName "Orders;Open orders"; a null side shows up as the text "null".
            auditParameters.put("viewName", view.getName() + ";" + viewDto.getName());
            auditParameters.put("viewDescription", view.getDescription() + ";" + viewDto.getDescription());
            auditBuilder.params(auditParameters);

            try {
                viewService.changeView(id, viewDto);
            } catch (Exception e) {
                request.setAttribute("audit", auditBuilder.buildFailure());
                throw e;
            }
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new RestResult(true);
        }
    }


    @GetMapping("myViews/{id}/protections")
    @ResponseBody
    @ApiOperation(value = "Downloading a list of view protections",
            notes = "Retrieves a list of view's protections")
    public CountedResult<ViewProtectionDto> getUserSearchViewProtections(
            @ApiParam(value = "View id", required = true) @PathVariable Long id,
            @ApiParam(value = "Result number from which results are to be returned", required = true)
            @RequestParam Integer start,
            @ApiParam(value = "Number of returned results", required = true)
            @RequestParam Integer limit,
            @ApiParam(value = "Sort by", required = false, defaultValue = "isGroup")
            @RequestParam(required = false, defaultValue = "isGroup") String sortBy,
            @ApiParam(value = "Sort direction", required = false, defaultValue = "DESC")
            @RequestParam(required = false, defaultValue = "DESC") SortDirection sortDirection) {
        // All protections of the view are loaded, mapped and sorted in memory by the property
        // named in sortBy (isGroup descending by default, ignoring case); Paginator then cuts the
        // page given by start and limit.
        final List<ViewProtectionDto> viewProtectionForView =
                viewProtectionService.getViewProtections(id)
                        .stream()
                        .map(ViewProtectionDto::fromEntity)
                        .sorted(of(ViewProtectionDto.class, sortBy, sortDirection).withIgnoreCase(true))
                        .collect(Collectors.toList());
        return Paginator.forAll(viewProtectionForView).viewPageByOffset(start, limit);
    }


    @GetMapping("myViews/{id}/protections/canEdit")
    @ResponseBody
    @ApiOperation(value = "", hidden = true)
    public boolean getUserSearchViewProtection(@PathVariable Long id) {
        // True only when the path id equals the id of one of the user's editable views;
        // Long.equals compares values, so boxing does not matter here.
        return getEditableViews(UserContext.current().getUser().getUserName())
                .stream()
                .anyMatch(view -> view.getId().equals(id));
    }


    @DeleteMapping("myViews/{id}/protections/{protectionId}")
    @ResponseBody
    @ApiOperation(value = "Deleting view protection",
            notes = "Deletes protection with given id")
    public RestResult deleteUserSearchViewProtection(HttpServletRequest request,
                                                     @ApiParam(value = "View id", required = true)
                                                     @PathVariable Long id,
                                                     @ApiParam(value = "Protection id", required = true)
                                                     @PathVariable Long protectionId) {
        // ImmutableMap.of rejects null values; both ids come from required path variables, so
        // neither is null.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_VIEW_PROTECTION)
                .params(ImmutableMap.of("protectionId", protectionId, "viewId", id));
        try {
            viewProtectionService.deleteSearchViewProtection(protectionId);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
        request.setAttribute("audit", auditBuilder.buildSuccess());
        return new RestResult(true);
    }


    @PatchMapping("myViews/{id}/protections/{protectionId}")
    @ResponseBody
    @ApiOperation(value = "", hidden = true)
    public RestResult editUserSearchViewProtection(HttpServletRequest request,
                                                   @PathVariable Long id, @PathVariable Long protectionId,
                                                   @RequestBody ViewProtectionDto protectionDto) {
        // The params map stays mutable so the old permission level can be added once it is known.
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_EDIT_VIEW_PROTECTION);
        Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("protectionId", protectionId);
        auditParams.put("viewId", id);
        auditParams.put("permissionLevel", protectionDto.getPermissionLevel());
        try {
            // The old level is looked up inside the try, so a failed lookup is audited as a
            // failure too.
            var oldViewProtection = viewProtectionService.getViewProtection(protectionId);
            auditParams.put("oldPermissionLevel", oldViewProtection.getPermissionLevel());
            auditBuilder.params(auditParams);
            // Which protection is edited follows from the entity built from the request body; the
            // path ids feed only the old-level lookup and the audit.
            viewProtectionService.editSearchViewProtection(protectionDto.toEntity());
        } catch (Exception e) {
            // The params are set again here because the exception may come before the line that
            // set them in the try block.
            auditBuilder.params(auditParams);
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
        request.setAttribute("audit", auditBuilder.buildSuccess());
        return new RestResult(true);
    }


    @PostMapping("myViews/{id}/protections")
    @ResponseBody
    @ApiOperation(value = "Adding view protection",
            notes = "Adds a protection to specified view. " +
                    "The executed query adds protection the indicated view. " +
                    "The query is a JSON object with the following fields: \n" +
                    "- **viewId** - view Id \n" +
                    "- **shareUserId** - user/group name \n" +
                    "- **isGroup** - is resource a group \n" +
                    "- **permissionLevel** - permission level (PREVIEW, EDIT)"
    )
    public RestResult addUserSearchViewProtection(HttpServletRequest request,
                                                  @ApiParam(value = "View id", required = true) @PathVariable Long id,
                                                  @RequestBody ViewProtectionDto viewProtectionDto) {
        // The audit params are filled from the body before the insert, so a failed insert is still
        // audited with the share target and level.
        Map<String, Object> params = new HashMap<>();
        params.put("viewId", id);
        params.put("protectionName", viewProtectionDto.getShareUserId());
        params.put("protectionIsGroup", viewProtectionDto.getIsGroup());
        params.put("permissionLevel", viewProtectionDto.getPermissionLevel());
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ADD_VIEW_PROTECTION)
                .params(params);
        try {
            Long protectionId = viewProtectionService.addViewProtection(viewProtectionDto.toEntity());
            // The new protection id is known only after the insert, so the success audit carries
            // it and a failure audit does not.
            params.put("protectionId", protectionId);
            auditBuilder.params(params);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
        request.setAttribute("audit", auditBuilder.buildSuccess());
        return new RestResult(true);
    }


    @GetMapping("myViews/{id}/protections/export/{extension}")
    @ResponseBody
    @ApiOperation(value = "Exporting a list of view protections",
            notes = "Exports a list of view's protections")
    public void exportUserSearchViewProtectionForView(
            @ApiParam(value = "View id", required = true) @PathVariable Long id,
            HttpServletResponse response,
            @ApiParam(value = "Sort by", required = false)
            @RequestParam(required = false, defaultValue = "shareUserId") String sortBy,
            @ApiParam(value = "Sort direction", required = false, defaultValue = "ASC")
            @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection,
            @ApiParam(value = "Extension", required = true)
            @PathVariable String extension) throws IOException {
        // Exports the raw protection entities, not DTOs, sorted by sortBy (shareUserId ascending
        // by default).
        final List<UserSearchViewProtectionTable> protections =
                viewProtectionService.getViewProtections(id)
                        .stream()
                        .sorted(of(UserSearchViewProtectionTable.class, sortBy, sortDirection).withIgnoreCase(true))
                        .collect(Collectors.toList());

        // The Grupa column passes each row's isGroup value to messageHelper as a message key, so
        // the exported cell is the translated text for that value.
        final List<ExportColumn> columns = asList(
                create()
                        .name(messageHelper.getMessage("Grupa"))
                        .data(protections)
                        .by(userSearchViewProtectionTable ->
                                messageHelper.getMessage(userSearchViewProtectionTable.getIsGroup()))
                        .build(),
                create()
                        .name(messageHelper.getMessage("Uzytkownik_grupa"))
                        .data(protections)
                        .by(UserSearchViewProtectionTable::getShareUserId)
                        .build()
        );

        final ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Udostepnienia_widoku"))
                .columns(columns)
                .build();

        // The path extension is upper-cased and must match an ExportExtension constant name
        // exactly; "abc" becomes "ABC", and a name with no constant makes valueOf throw
        // IllegalArgumentException.
        final ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
        // Content type and Content-Disposition are set before the output stream is written, since
        // headers cannot change once the response is committed; the file is always named "export."
        // plus the enum's extension.
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition",
                String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
        exportService.export(model, extensionEnum, response.getOutputStream());
    }


    @GetMapping("myViews/{id}/variables")
    @ResponseBody
    @ApiOperation(value = "Downloading a list of view distinctions", notes = "Retrieves a list of view's distinctions")
    public CountedResult<VariableDistinguishTableDto> getUserSearchViewVariables(
            @ApiParam(value = "View id", required = true) @PathVariable Long id,
            @ApiParam(value = "Result number from which results are to be returned", required = true)
            @RequestParam(required = false) Integer start,
            @ApiParam(value = "Number of returned results", required = true)
            @RequestParam(required = false) Integer limit,
            @ApiParam(value = "Sort by", required = false, defaultValue = "variableName")
            @RequestParam(defaultValue = "variableName") String sortBy,
            @ApiParam(value = "Sort direction", required = false, defaultValue = "ASC")
            @RequestParam(defaultValue = "ASC") SortDirection sortDirection
    ) throws IOException {
        // Rights to the view are required before any distinction is read; a refusal becomes 403
        // through handleNotFullRightsException.
        if (!viewRightsService.hasRightsToView(id)) {
            throw new NotFullRightsException();
        } else {
            // One ObjectMapper serves every distinction row of this request; it parses each row's
            // JSON conditions in VariableDistinguishTableDto.from.
            var objectMapper = new ObjectMapper();
            ViewDto view = viewService.getView(id);
            String searchFormModelRaw = view.getSearchFormModel();

            Map<String, String> variablesWithName = new HashMap<>();
            // When the view stores a search form model, the variable names are mapped to their
            // view names from that model, skipping null form entries; for a blank model the map
            // stays empty.
            if (StringUtils.isNotBlank(searchFormModelRaw)) {
                SearchFormModelDto searchFormModel = this.searchFormModelBuilder.buildSearchFormModelWithTypeInfo(searchFormModelRaw);
                Arrays.stream(advanceVariableFormBuilder.buildAdvanceFormVariables(searchFormModel))
                        .filter(Objects::nonNull)
                        .forEach(variable -> variablesWithName.put(variable.getName(), variable.getViewname()));
            }

            List<VariableDistinguishTableDto> variables =
                    variableDistinguishService.getVariableDistinguishTablesForView(id)
                            .stream()
                            .map(distinction -> {
                                try {
                                    String distinctionId = distinction.getVariableId();
                                    String translatedName;
                                    // Whether the map is empty picks the name source. A non-blank
                                    // model that yields no variables also falls back to querying
                                    // the search variable store for each distinction.
                                    if (!variablesWithName.isEmpty()) {
                                        // A distinction whose variable is absent from the model
                                        // aborts the whole list with ServiceException, which
                                        // handleAlreadyExistException answers with 409.
                                        if (!variablesWithName.containsKey(distinctionId))
                                            throw new ServiceException(
                                                    messageHelper.getMessage("Zmienna_wyszukiwania_o_id_nie_istnieje",
                                                            distinctionId));
                                        translatedName = variablesWithName.get(distinctionId);
                                    } else {
                                        AdvanceSearchVariableDto distinguishedSearchVariable =
                                                advanceSearchVariableQueryService.findAdvanceSearchVariableForView(id, distinctionId);
                                        translatedName = distinguishedSearchVariable.getTranslatedName();
                                    }
                                    return VariableDistinguishTableDto.from(distinction, translatedName, objectMapper);
                                } catch (JsonProcessingException e) {
                                    // Malformed conditions JSON is wrapped in an unchecked
                                    // exception so it can leave the lambda; none of this
                                    // controller's handlers catch RuntimeException.
                                    throw new RuntimeException(e);
                                }
                            })
                            .sorted(of(VariableDistinguishTableDto.class, sortBy, sortDirection).withIgnoreCase(true))
                            .collect(Collectors.toList());
            // Sorting uses the DTO's properties, so sortBy must name a VariableDistinguishTableDto
            // property such as variableName.
            return Paginator.forAll(variables).viewPageByOffset(start, limit);
        }
    }


    @GetMapping("myViews/{id}/export/variables/{extension}")
    @ApiOperation(value = "", hidden = true)
    public void exportVariableDistinguishTable(HttpServletResponse response,
                                               @PathVariable Long id,
                                               @RequestParam(required = false, defaultValue = "variableName") String sortBy,
                                               @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection,
                                               @PathVariable String extension) throws IOException {

        if (!viewRightsService.hasRightsToView(id)) {
            throw new NotFullRightsException();
        }

        // Entities are sorted by a property of VariableDistinguishTable, not of the DTO used by
        // the list endpoint.
        final List<VariableDistinguishTable> variableDistinguishTablesForView = variableDistinguishService.getVariableDistinguishTablesForView(id)
                .stream()
                .sorted(of(VariableDistinguishTable.class, sortBy, sortDirection).withIgnoreCase(true))
                .collect(Collectors.toList());
        // Called before the column builders read the list, so whatever it changes on the list's
        // elements is what the value column exports.
        DistinctionUtil.formatConditionsToDisplay(variableDistinguishTablesForView);

        // The name column runs one search variable lookup per exported row, parsing the row's
        // string viewId as a long.
        final List<ExportColumn> columns = Arrays.asList(
            ExportColumnBuilder.create()
                .name(messageHelper.getMessage("Nazwa_zmiennej"))
                .data(variableDistinguishTablesForView)
                .by(variableDistinguishTable -> advanceSearchVariableQueryService
                    .findAdvanceSearchVariableForView(Long.parseLong(variableDistinguishTable.getViewId()), variableDistinguishTable.getVariableId())
                    .getTranslatedName())
                .build(),
            ExportColumnBuilder.create()
                .name(messageHelper.getMessage("Wartosc"))
                .data(variableDistinguishTablesForView)
                .by(VariableDistinguishTable::getVariableValue)
                .build(),
            ExportColumnBuilder.create()
                .name(messageHelper.getMessage("Sposob_wyswietlania"))
                .data(variableDistinguishTablesForView)
                .by(VariableDistinguishTable::getViewVariableViewType)
                .build(),
            ExportColumnBuilder.create()
                .name(messageHelper.getMessage("Format_wyswietlania"))
                .data(variableDistinguishTablesForView)
                .by(VariableDistinguishTable::getViewVariableFormat)
                .build(),
            ExportColumnBuilder.create()
                .name(messageHelper.getMessage("Kolor"))
                .data(variableDistinguishTablesForView)
                .by(VariableDistinguishTable::getColor)
                .build(),
            ExportColumnBuilder.create()
                .name(messageHelper.getMessage("Kolor_tla"))
                .data(variableDistinguishTablesForView)
                .by(VariableDistinguishTable::getBackgroundColor)
                .build()
        );

        final ExportModel model = ExportModel.builder()
            .title(messageHelper.getMessage("Wyroznione_zmienne"))
            .columns(columns)
            .build();

        final ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition",
            String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
        exportService.export(model, extensionEnum, response.getOutputStream());
    }


    @DeleteMapping("myViews/{id}/variables/{variableId}")
    @ResponseBody
    @ApiOperation(value = "Deleting view distinction",
            notes = "Deletes distinction")
    public RestResult deleteVariableDistinguishTable(HttpServletRequest request,
                                                     @ApiParam(value = "View id", required = true)
                                                     @PathVariable Long id,
                                                     @ApiParam(value = "Distinction id", required = true)
                                                     @PathVariable Long variableId) {
        // The audit is set up with both ids before the rights check, so a refused request is also
        // audited as a failure.
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_DELETE_VARIABLE_DISTINGUISH);
        HashMap<String, Object> auditParameters = new HashMap<>();
        auditParameters.put("variableDistinguishId", variableId);
        auditParameters.put("viewId", id);
        auditBuilder.params(auditParameters);

        if (!viewRightsService.hasRightsToView(id)) {
            // Unlike the other failure paths, this one uses the buildFailure overload that takes
            // the request instead of setting the "audit" attribute here.
            auditBuilder.buildFailure(request);
            throw new NotFullRightsException();
        }

        // A null result means no such distinction and leads to the ServiceException branch below;
        // otherwise its variable id is used to look up a translated name for the audit.
        var variable = variableDistinguishService.getVariableDistinguish(variableId);
        if (variable != null) {
            var distinguishedSearchVariable = advanceSearchVariableQueryService.findAdvanceSearchVariableForView(id,
                    variable.getVariableId());
            auditParameters.put("variableName", distinguishedSearchVariable.getTranslatedName());
            auditBuilder.params(auditParameters);
            try {
                variableDistinguishService.deleteVariableDistinguish(variableId);
            } catch (Exception e) {
                request.setAttribute("audit", auditBuilder.buildFailure());
                throw e;
            }
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new RestResult(true);
        } else {
            request.setAttribute("audit", auditBuilder.buildFailure());
            // A missing distinction is reported through ServiceException, so the client gets 409
            // from handleAlreadyExistException and not 404.
            throw new ServiceException(messageHelper.getMessage("Wyroznienie_zmiennej_nie_istnieje"));
        }
    }

    /**
     * The positional component order must match the constructor call in from. variableValue holds
     * the display text made by formatConditions, and conditionDtoList holds the parsed conditions.
     */
    record VariableDistinguishTableDto(Long id,
                                       String color,
                                       String variableId,
                                       String variableName,
                                       VariableDistinguishDisplayType variableViewType,
                                       VariableDistinguishDisplayFormat variableFormat,
                                       String variableValue2,
                                       String variableValue,
                                       String viewId,
                                       String backgroundColor,
                                       List<Condition> conditionDtoList,
                                       byte[] icon) {


        /**
         * Parses the distinction's stored value as a JSON array of Condition and throws
         * JsonProcessingException when the text is not such an array; "[]" yields an empty list
         * and an empty display text from formatConditions.
         */
        public static VariableDistinguishTableDto from(VariableDistinguishTable distinction,
                                                       String variableName,
                                                       ObjectMapper mapper)
                throws JsonProcessingException {
            List<Condition> conditions = mapper.readValue(distinction.getVariableValue(),
                    TypeFactory.defaultInstance().constructCollectionType(List.class, Condition.class));

            return new VariableDistinguishTableDto(distinction.getId(), distinction.getColor(),
                    distinction.getVariableId(), variableName, distinction.getVariableViewType(),
                    distinction.getVariableFormat(), distinction.getVariableValue2(),
                    formatConditions(conditions), distinction.getViewId(),
                    distinction.getBackgroundColor(), Collections.unmodifiableList(conditions),
                    distinction.getIcon());
        }

        /**
         * Escapes angle brackets first and only then turns "[/br]" markers into "</br>", so the
         * inserted tag survives; "a<b[/br]c" becomes "a&lt;b</br>c". A null value stays null.
         */
        public String getVariableValueEscapeXml() {
            return Optional.ofNullable(variableValue)
                    .map(value -> value.replace("<", "&lt;")
                            .replace(">", "&gt;")
                            .replace("[/br]", "</br>"))
                    .orElse(null);
        }


        /**
         * A missing display type yields an empty string instead of null, so export and sort code
         * get a plain string.
         */
        public String getViewVariableViewType() {
            return Optional.ofNullable(variableViewType)
                    .map(VariableDistinguishDisplayType::getTranslatedValue).orElse("");
        }


        /**
         * As with the display type, a null format gives "" and otherwise its translated value.
         */
        public String getViewVariableFormat() {
            return Optional.ofNullable(variableFormat)
                    .map(VariableDistinguishDisplayFormat::getTranslatedValue).orElse("");
        }
    }


    @GetMapping("myViews/{id}/advanced/variables")
    @ResponseBody
    @ApiOperation(value = "", hidden = true)
    public CountedResult<AdvanceSearchVariableDto> getAdvanceSearchVariablesForView(@PathVariable Long id,
                                                                                    @RequestParam(defaultValue = "name") String orderBy,
                                                                                    @RequestParam(defaultValue = "ASC")
                                                                                    SortDirection sortDirection,
                                                                                    @RequestParam(required = false)
                                                                                    Integer start,
                                                                                    @RequestParam(required = false)
                                                                                    Integer limit) {
        if (!viewRightsService.hasRightsToView(id)) {
            throw new NotFullRightsException();
        } else {
            // The view's process definition id is fetched once and passed to the mapper for every
            // variable.
            String processDefinitionId = advanceSearchVariableService.getProcessDefinitionIdForView(id);
            // The list is sorted by the property named in orderBy (name by default, ignoring case)
            // before paging, so pages follow that order.
            List<AdvanceSearchVariableDto> advanceSearchVariables = advanceSearchVariableService
                    .getAdvanceSearchVariablesForView(id)
                    .stream()
                    .map(variable -> advanceSearchVariableMapper.fromEntity(variable, processDefinitionId))
                    .sorted(of(AdvanceSearchVariableDto.class, orderBy, sortDirection).withIgnoreCase(true))
                    .collect(Collectors.toList());
            return Paginator.forAll(advanceSearchVariables).viewPageByOffset(start, limit);
        }
    }

    @GetMapping("myViews/{id}/advanced/variables/distinguish")
    @ResponseBody
    @ApiOperation(value = "", hidden = true)
    public CountedResult<AdvanceSearchVariableDto> getAdvanceSearchVariablesForViewDistinguish(@PathVariable Long id,
                                                                                                @RequestParam(defaultValue = "name") String orderBy,
                                                                                                @RequestParam(defaultValue = "ASC")
                                                                           SortDirection sortDirection,
                                                                                                @RequestParam(required = false)
                                                                                                Integer start,
                                                                                                @RequestParam(required = false)
                                                                              Integer limit) {
        if (!viewRightsService.hasRightsToView(id)) {
            throw new NotFullRightsException();
        } else {
            String processDefinitionId = advanceSearchVariableService.getProcessDefinitionIdForView(id);
            List<AdvanceSearchVariableDto> advanceSearchVariables = advanceSearchVariableService
                    .getAdvanceSearchVariablesForView(id)
                    .stream()
                    .map(variable -> advanceSearchVariableMapper.fromEntity(variable, processDefinitionId))
                    .sorted(of(AdvanceSearchVariableDto.class, orderBy, sortDirection).withIgnoreCase(true))
                    .collect(Collectors.toList());

            // Minimal forms carrying only names are built so the type provider can resolve each
            // variable's extended type.
            List<AdvanceVariableForm> viewVariables = advanceSearchVariables.stream()
                    .map(variable -> {
                        AdvanceVariableForm advanceVariableForm = new AdvanceVariableForm();
                        advanceVariableForm.setName(variable.getName());
                        return advanceVariableForm;
                    })
                    .collect(Collectors.toList());
            // A procDefId form carrying the view's process definition id is added unless one is
            // already present or the id is blank; it goes only to the type provider and is never
            // returned.
            boolean isProcessDefIdPresent = viewVariables.stream()
                    .anyMatch(variable -> variable.getName().equals("procDefId"));
            if (!isProcessDefIdPresent && StringUtils.isNotBlank(processDefinitionId)) {
                AdvanceVariableForm processDefIdVariable = new AdvanceVariableForm();
                processDefIdVariable.setName("procDefId");
                processDefIdVariable.setValue(processDefinitionId);
                viewVariables.add(processDefIdVariable);
            }

            // extendedTypeVariables maps variable name to extended type; a variable without an
            // entry yields null and counts as valid in the filter below.
            Map<String, String> extendedTypeVariables = advanceProcessSearchVariablesTypesProvider
                    .getTypesForAdvanceSearchVariables(viewVariables)
                    .getExtendedTypeVariables();

            // Filtering runs before paging, so counts and pages cover only the variables that can
            // be distinguished.
            List<AdvanceSearchVariableDto> variablesToDistinguish = advanceSearchVariables.stream()
                    .filter(variable -> isVariableValidForDistinguishing(variable, extendedTypeVariables.get(variable.getName())))
                    .collect(Collectors.toList());

            return Paginator.forAll(variablesToDistinguish).viewPageByOffset(start, limit);
        }
    }

    /**
     * Rejects the taskUser and procInitiator variables and any variable whose extended type is
     * USERNAME. A variable typed DATE or with no type entry passes, while one typed USERNAME does
     * not.
     */
    private boolean isVariableValidForDistinguishing(AdvanceSearchVariableDto advanceSearchVariableDto,
                                                     String extendedType) {
        if (advanceSearchVariableDto.getName().equals("taskUser") || advanceSearchVariableDto.getName().equals("procInitiator")) {
            return false;
        }

        if (extendedType != null) {
            return !extendedType.equals("USERNAME");
        }

        return true;
    }


    @GetMapping("myViews/export/{extension}")
    @ApiOperation(value = "Exporting a list of user's views",
            notes = "Exporting a list of user's views for the logged-in user")
    public void exportMyViews(HttpServletResponse response,
                              @ApiParam(value = "Filter views by name/description/owner", required = false)
                              @RequestParam(required = false, defaultValue = "") String query,
                              @ApiParam(value = "Sort by", required = false, defaultValue = "translatedName")
                              @RequestParam(required = false, defaultValue = "translatedName") String sortBy,
                              @ApiParam(value = "Sort direction", required = false, defaultValue = "ASC")
                              @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection,
                              @ApiParam(value = "Extension", required = true)
                              @PathVariable String extension,
                              @ApiParam(value = "Cached views identifier", required = false)
                              @RequestParam(required = false) UUID id) throws IOException {
        // Without an id the list is rebuilt from the user's own views, filtered and sorted; with
        // an id the list posted earlier is exported in its posted order, without filtering or
        // sorting again.
        final List<ViewDto> views;
        if (id == null) {
            // The query is lowercased and trimmed because filterViews compares it with lowercased
            // fields; the empty default matches every view.
            query = query.toLowerCase().trim();
            views = filterViews(viewService.getMyViewsForUser(UserContext.current().getUser().getUserName()), query)
                    .stream()
                    .sorted(of(ViewDto.class, sortBy, sortDirection).withIgnoreCase(true))
                    .collect(Collectors.toList());
        } else {
            // The cached list is removed after reading, so each id serves one download, and an
            // unknown or already used id throws NoSuchElementException.
            views = getCachedViews(id);
        }

        exportMyViews(views, sortBy, sortDirection, response, extension);
    }


    /**
     * First step of the export: stores the posted views in exportCache and returns this request's
     * URI with the cache id appended; a GET to that URI then exports the stored list.
     */
    @PostMapping("myViews/export/{extension}")
    @ResponseBody
    @ApiOperation(value = "", hidden = true)
    public URI exportMyViews(HttpServletRequest request,
                                              @RequestBody List<ViewDto> views,
                                              @PathVariable String extension,
                                              @RequestParam(required = false, defaultValue = "translatedName") String sortBy,
                                              @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) {
        return getRedirectUri(request, views);
    }


    @GetMapping("private/export/{extension}")
    @ApiOperation(value = "", hidden = true)
    public void exportPrivateViews(HttpServletResponse response,
                                   @RequestParam(value = "query", required = false, defaultValue = "") String rawQuery,
                                   @RequestParam(required = false, defaultValue = "translatedName") String sortBy,
                                   @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection,
                                   @RequestParam(required = false) UUID id,
                                   @PathVariable String extension) throws IOException {
        // Same two-way source as the user's-views export, but the file gets the owner column from
        // exportViews instead of source and access level.
        final List<ViewDto> views;
        if (id == null) {
            String query = rawQuery.trim().toLowerCase();
            views = filterViews(viewService.getViews(ViewFetchType.PRIVATE), query)
                    .stream()
                    .sorted(of(ViewDto.class, sortBy, sortDirection).withIgnoreCase(true))
                    .collect(Collectors.toList());
        } else {
            views = getCachedViews(id);
        }

        exportViews(views, sortBy, sortDirection, response, extension);
    }


    @PostMapping("private/export/{extension}")
    @ResponseBody
    @ApiOperation(value = "", hidden = true)
    public URI exportPrivateViews(HttpServletRequest request,
                                              @RequestBody List<ViewDto> views,
                                              @PathVariable String extension) throws URISyntaxException {
        // Stores the posted list and returns the download URI for the matching GET.
        return getRedirectUri(request, views);
    }


    @GetMapping("public/export/{extension}")
    @ApiOperation(value = "", hidden = true)
    public void exportPublicViews(HttpServletResponse response,
                                  @RequestParam(value = "query", required = false, defaultValue = "") String rawQuery,
                                  @RequestParam(required = false, defaultValue = "translatedName") String sortBy,
                                  @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection,
                                  @RequestParam(required = false) UUID id,
                                  @PathVariable String extension) throws IOException {
        // Works as the private export does, but rebuilds the list from PUBLIC views when no cache
        // id is given.
        final List<ViewDto> views;
        if (id == null) {
            String query = rawQuery.trim().toLowerCase();
            views = filterViews(viewService.getViews(ViewFetchType.PUBLIC), query)
                    .stream()
                    .sorted(of(ViewDto.class, sortBy, sortDirection).withIgnoreCase(true))
                    .collect(Collectors.toList());
        } else {
            views = getCachedViews(id);
        }

        exportViews(views, sortBy, sortDirection, response, extension);
    }

    @PostMapping("public/export/{extension}")
    @ResponseBody
    @ApiOperation(value = "", hidden = true)
    public URI exportPublicViews(HttpServletRequest request,
                                              @RequestBody List<ViewDto> views,
                                              @PathVariable String extension,
                                              @RequestParam(required = false, defaultValue = "translatedName") String sortBy,
                                              @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) throws URISyntaxException {
        // Stores the posted public list and returns the download URI with its cache id.
        return getRedirectUri(request, views);
    }

    @ApiOperation(value = "", hidden = true)
    @GetMapping("all/export/{extension}")
    public void exportAllViews(HttpServletResponse response,
                                  @RequestParam(value = "query", required = false, defaultValue = "") String rawQuery,
                                  @RequestParam(required = false, defaultValue = "translatedName") String sortBy,
                                  @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection,
                                  @RequestParam(required = false) UUID id,
                                  @PathVariable String extension) throws IOException {
        // The rights check comes before both branches, so even a cached list needs full system
        // rights to download.
        authorizationHelper.assertFullSystemRights(() -> {});

        final List<ViewDto> views;
        if (id == null) {
            String query = rawQuery.trim().toLowerCase();
            views = filterViews(viewService.getViews(ViewFetchType.ALL), query)
                    .stream()
                    .sorted(of(ViewDto.class, sortBy, sortDirection).withIgnoreCase(true))
                    .collect(Collectors.toList());
        } else {
            views = getCachedViews(id);
        }

        exportViews(views, sortBy, sortDirection, response, extension);
    }

    @PostMapping("all/export/{extension}")
    @ResponseBody
    @ApiOperation(value = "", hidden = true)
    public URI exportAllViews(HttpServletRequest request,
                                         @RequestBody List<ViewDto> views,
                                         @PathVariable String extension,
                                         @RequestParam(required = false, defaultValue = "translatedName") String sortBy,
                                         @RequestParam(required = false, defaultValue = "ASC")
                                         SortDirection sortDirection) throws URISyntaxException {
        // This POST has no rights check of its own; the GET it points to checks full system rights
        // before exporting.
        return getRedirectUri(request, views);
    }

    /**
     * Binds the available-views POST body, which carries only the three fields that exportViews
     * writes out.
     */
    private record AvailableViewExportInfo(String translatedName, String translatedDescription,
                                          String ownerUsername) {}


    @ApiOperation(value = "", hidden = true)
    @GetMapping("available/export/{extension}")
    public void exportAvailableViews(HttpServletResponse response,
                                  @RequestParam(value = "query", required = false, defaultValue = "") String rawQuery,
                                  @RequestParam(required = false, defaultValue = "translatedName") String sortBy,
                                  @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection,
                                  @RequestParam(required = false) UUID id,
                                  @RequestParam(required = false)
                                  DetailedViewFetchType viewFetchType,
                                  @PathVariable String extension) throws IOException {
        final List<ViewDto> views;
        if (id == null) {
            String query = rawQuery.trim().toLowerCase();
            // Each available view is cast to ViewDto, so every element must be a ViewDto at
            // runtime or the cast throws ClassCastException.
            List<ViewDto> viewDtos = viewService.getAvailableViews(viewFetchType).stream()
                    .map(ViewDto.class::cast)
                    .collect(Collectors.toList());
            views = filterViews(viewDtos, query)
                    .stream()
                    .sorted(of(ViewDto.class, sortBy, sortDirection).withIgnoreCase(true))
                    .collect(Collectors.toList());
        } else {
            views = getCachedViews(id);
        }

        exportViews(views, sortBy, sortDirection, response, extension);
    }

    @PostMapping("available/export/{extension}")
    @ResponseBody
    @ApiOperation(value = "", hidden = true)
    public URI exportAvailableViews(HttpServletRequest request,
                                           @RequestBody List<AvailableViewExportInfo> views,
                                           @PathVariable String extension) throws URISyntaxException {
        // Builds ViewDto objects holding only name, description and owner, which are the only
        // fields the export columns read.
        List<ViewDto> exportedViews = views.stream()
                .map(view -> ViewDto.builder()
                        .translatedName(view.translatedName)
                        .translatedDescription(view.translatedDescription)
                        .ownerUsername(view.ownerUsername)
                        .build()
                )
                .toList();
        return getRedirectUri(request, exportedViews);
    }

    /**
     * getRequestURI holds the path without the query string, so the usual result is the path plus
     * "?id=" and the UUID, for example "/view/private/export/csv?id=" followed by the cache id.
     */
    private URI getRedirectUri(HttpServletRequest request, List<ViewDto> views) {
        UUID id = exportCache.putDto(views);

        URI redirectUri = URI.create(request.getRequestURI());
        if(redirectUri.getQuery() != null) {
            redirectUri = URI.create(request.getRequestURI() + String.format("&id=%s", id));
        } else {
            redirectUri = URI.create(request.getRequestURI() + String.format("?id=%s", id));
        }
        return redirectUri;
    }

    private List<ViewDto> getCachedViews(UUID id) {
        // orElseThrow raises NoSuchElementException when nothing is cached under the id; the entry
        // is invalidated right after reading.
        List<ViewDto> viewsToExport = exportCache.getDtoList(id, ViewDto.class).orElseThrow();
        exportCache.invalidate(id);
        return viewsToExport;
    }

    /**
     * Keeps views whose translated name, description or owner contains the query, ignoring case on
     * the view side; the caller must pass the query already lowercased, and an empty query keeps
     * every view.
     */
    private List<ViewDto> filterViews(List<ViewDto> views, String query) {
        return views.stream()
                .filter(view -> view.getTranslatedName().toLowerCase().contains(query) ||
                        view.getTranslatedDescription().toLowerCase().contains(query) ||
                        view.getOwnerUsername().toLowerCase().contains(query)
                ).collect(Collectors.toList());
    }

    /**
     * Writes the name, description and owner columns in the list's existing order; sorting is done
     * by the callers.
     */
    private void exportViews(List<ViewDto> sortedViews, String sortBy, SortDirection sortDirection,
                final HttpServletResponse response, String extension) throws IOException {
        final List<ExportColumn> columns = asList(
                create()
                        .name(messageHelper.getMessage("Nazwa"))
                        .data(sortedViews)
                        .by(ViewDto::getTranslatedName)
                        .build(),
                create()
                        .name(messageHelper.getMessage("Opis"))
                        .data(sortedViews)
                        .by(ViewDto::getTranslatedDescription)
                        .build(),
                create()
                        .name(messageHelper.getMessage("Wlasciciel"))
                        .data(sortedViews)
                        .by(ViewDto::getOwnerUsername)
                        .build()
        );

        final ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Widoki"))
                .columns(columns)
                .build();
        final ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition",
                String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
        exportService.export(model, extensionEnum, response.getOutputStream());
    }

    /**
     * Used only for the user's own views; it swaps the owner column for search source and
     * translated access level.
     */
    private void exportMyViews(List<ViewDto> sortedViews, String sortBy, SortDirection sortDirection,
                             final HttpServletResponse response, String extension) throws IOException {
        final List<ExportColumn> columns = asList(
                create()
                        .name(messageHelper.getMessage("Nazwa"))
                        .data(sortedViews)
                        .by(ViewDto::getTranslatedName)
                        .build(),
                create()
                        .name(messageHelper.getMessage("Opis"))
                        .data(sortedViews)
                        .by(ViewDto::getTranslatedDescription)
                        .build(),
                create()
                        .name(messageHelper.getMessage("Zrodlo_wyszukiwania"))
                        .data(sortedViews)
                        .by(ViewDto::getSource)
                        .build(),
                create()
                        .name(messageHelper.getMessage("Poziom_dostepu"))
                        .data(sortedViews)
                        .by(ViewDto::getTranslatedAccessLevel)
                        .build()
        );

        final ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Widoki"))
                .columns(columns)
                .build();
        final ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition",
                String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
        exportService.export(model, extensionEnum, response.getOutputStream());
    }

    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("/gadget/views")
    public DynamicListResult getUserViewsForGadget() {
        DynamicListResult views = new DynamicListResult();
        UserContext userContext = UserContext.current();
        // Without a user name in the context the gadget gets an empty list instead of an error.
        if (userContext.name() == null) {
            return views;
        }
        List<ViewDto> userViews = viewService.getViews(ViewFetchType.PRIVATE);

        // addAll changes the list returned for PRIVATE views, so that list must be mutable.
        userViews.addAll(viewService.getViews(ViewFetchType.PUBLIC));

        // Removes views returned by both fetches, keeping the first one seen by id, which is the
        // private copy; the result follows the map's iteration order, not the fetch order.
        userViews = userViews.stream().collect(Collectors.toMap(ViewDto::getId, Function.identity(), (existing, replacement) -> existing)).values().stream().collect(Collectors.toList());

        for (ViewDto view : userViews) {
            // Falls back to the raw name when the translated name is null or blank.
            String translatedName = StringUtils.isNotBlank(view.getTranslatedName()) ? view.getTranslatedName() : view.getName();
            views.addEntry(translatedName, view.getId());
        }
        // Dynamic views need the full User record, and they are listed after the saved views,
        // sorted by view name.
        User user = userService.getUser(userContext.getUser().getUserName());
        dynamicViewService.getDynamicViewsForUser(user).stream()
                .sorted(Comparator.comparing(DynamicViewDto::getViewName))
                .forEach(dynamicViewDto -> views.addEntry(dynamicViewDto.getViewName(), dynamicViewDto.getViewId()));


        return views;
    }

    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("/gadget/{viewId}")
    public ResponseEntity<?> getViewForGadget(@PathVariable Long viewId, HttpServletRequest request) {
        try {
            ViewDto view = viewService.getUserSearchView(viewId.toString());
            String userName = UserContext.current().getUser().getUserName();
            // The first of two rights checks: the user must have rights to the view itself, or the
            // gadget gets 403 with right "view".
            if (!viewRightsService.hasRightsToView(viewId.toString(), view.getOwnerUsername(), userName)) {
                NoRightsResult noRightsResult = NoRightsResult.builder()
                        .right("view")
                        .build();
                return new ResponseEntity<>(noRightsResult, HttpStatus.FORBIDDEN);
            }

            String searchFormModelRaw = view.getSearchFormModel();
            List<AdvanceSearchVariableTable> searchVariablesForView = new ArrayList<>();

            String processDefId;

            ObjectMapper mapper = new ObjectMapper();
            // With no stored model, the view's search variables come from the database and the
            // process definition id is the value of its procDefId variable, or null when there is
            // none.
            if (StringUtils.isBlank(searchFormModelRaw)) {
                searchVariablesForView = advanceProcessSearchDBHelper.getSearchVariablesForView(viewId);
                Optional<AdvanceSearchVariableTable> processDefVariableTable = searchVariablesForView.stream()
                        .filter(advanceSearchVariableTable -> advanceSearchVariableTable.getName().equals("procDefId"))
                        .findFirst();
                processDefId = processDefVariableTable.map(AdvanceSearchVariableTable::getValue).orElse(null);
            } else {
                SearchFormModelDto searchFormModelDto = this.searchFormModelBuilder.buildSearchFormModelWithTypeInfo(searchFormModelRaw);
                processDefId = searchFormModelDto.getProcessDetailsSearchModel().getProcessDefinitionId().getValue();
                // The model is serialized again so that what gets encoded is the object rebuilt by
                // buildSearchFormModelWithTypeInfo and not the stored string.
                searchFormModelRaw = mapper.writeValueAsString(searchFormModelDto);
            }

            // The second rights check covers the process definition the view searches; a refusal
            // returns 403 with right "process" and a translated message naming the user and
            // process.
            if (!viewRightsService.hasRightsToProcessInView(processDefId, view.getOwnerUsername(), userName)) {
                NoRightsResult noRightsResult = NoRightsResult.builder()
                        .message(messageHelper
                                .getMessage("brak_uprawnien_do_procesu_w_widoku", userName, processDefId))
                        .right("process")
                        .build();
                return new ResponseEntity<>(noRightsResult, HttpStatus.FORBIDDEN);
            }
            // Only in the database-variables case is the model still blank here; those variables
            // are mapped into a search form model and serialized.
            if (StringUtils.isBlank(searchFormModelRaw)) {
                searchFormModelRaw = mapper.writeValueAsString(viewVariablesToSearchModelMapper.map(searchVariablesForView));
            }

            // A fresh searchId keys the session cache entry, so each gadget load gets its own
            // cached search form.
            String searchId = UUID.randomUUID().toString();
            GadgetViewDto gadgetViewDto = GadgetViewDto.builder()
                    .viewId(viewId)
                    .translatedName(Jsoup.clean(view.getTranslatedName(), Safelist.basic()))
                    .searchId(searchId)
                    .encodedSearchFormModel(getEncodedSearchFormModel(request, view, searchId, searchFormModelRaw))
                    .build();

            return new ResponseEntity<>(gadgetViewDto, HttpStatus.OK);
        } catch (ViewDoesNotExistException e) {
            return new ResponseEntity<>(e.getMessage(), HttpStatus.NOT_FOUND);
        } catch (Exception e) {
            return new ResponseEntity<>(e.getMessage(), HttpStatus.BAD_REQUEST);
        }
    }

    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("/gadget/dynamic")
    public ResponseEntity<?> getDynamicViewForGadget(@RequestParam String processDefId,
                                                     @RequestParam ProcessSearchViewType processSearchViewType,
                                                     HttpServletRequest request) {
        Optional<ProcessSearchView> processSearchView = processSearchViewService.findViewForProcessDefIdAndType(processDefId, processSearchViewType);
        // No search view set for this process definition and type gives an empty 404.
        if (!processSearchView.isPresent()) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        String encodedSearchFormModel = processSearchViewService.encodeSearchFormModel(processSearchView.get());

        // Writes through the Guava cache's asMap view under a new searchId; all three result
        // actions are turned off for dynamic views.
        Cache<String, SearchFormCachedItem> cache = searchFormCache.getCache(request.getSession(false));
        Map<String, SearchFormCachedItem> sessionCache = cache.asMap();
        String searchId = UUID.randomUUID().toString();
        sessionCache.put(searchId, new SearchFormCachedItem(encodedSearchFormModel, Collections.emptyList(), new SearchResultActions(false, false, false)));

        // Takes the first process type returned for the single id; an empty result throws
        // IndexOutOfBoundsException.
        ProcessType processType = processService.getProcessTypesForProcessDefIds(Collections.singletonList(processDefId)).get(0);
        DynamicViewDto dynamicViewDto = dynamicViewService.getDynamicViewDto(processType, processSearchViewType);

        GadgetViewDto gadgetViewDto = GadgetViewDto.builder()
                .translatedName(Jsoup.clean(dynamicViewDto.getViewName(), Safelist.basic()))
                .searchId(searchId)
                .encodedSearchFormModel(encodedSearchFormModel)
                .dynamic(true)
                .build();
        return new ResponseEntity<>(gadgetViewDto, HttpStatus.OK);
    }

    private String getEncodedSearchFormModel(HttpServletRequest request, ViewDto view, String searchId, String searchFormModelRaw) {
        // Encodes the UTF-8 bytes of the raw model as Base64 and caches that same string in the
        // session with the view's accept and detail flags, so the returned value matches the
        // cached one.
        String encodedSearchFormModel = Base64.getEncoder().encodeToString(searchFormModelRaw.getBytes(StandardCharsets.UTF_8));
        searchFormCache.cacheSearchForm(request.getSession(false), searchId, new SearchFormCachedItem(encodedSearchFormModel, Collections.emptyList(),
                new SearchResultActions(view.isAcceptManyTasks(), view.isShowOnlyLatestActivityDetails(), view.isAcceptFromAllPages())));
        return encodedSearchFormModel;
    }

    /**
     * The only source of editable views for both myViews and the canEdit check.
     */
    private List<ViewDto> getEditableViews(String loggedUserName) {
        return viewService.getAllEditableViewsForUser(loggedUserName);
    }


    /**
     * Applies to exceptions leaving this controller's handler methods; the body is a failed
     * RestResult carrying the exception message.
     */
    @ExceptionHandler({ UserSearchViewTableNotFoundException.class,
            VariableDistinguishNotFoundException.class,
            SearchProtectionViewDoesNotExist.class
    })
    @ResponseStatus(HttpStatus.NOT_FOUND)
    @ResponseBody
    public RestResult handleNotFoundException(Exception e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }


    /**
     * ServiceException shares the 409 status with the already-exists case, so the missing-variable
     * and missing-distinction errors above also answer 409.
     */
    @ExceptionHandler({UserSearchViewTableProtectionAlreadyExistsException.class, ServiceException.class})
    @ResponseStatus(HttpStatus.CONFLICT)
    @ResponseBody
    public RestResult handleAlreadyExistException(Exception e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }


    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ResponseBody
    public RestResult handleNotFullRightsException(NotFullRightsException e) {
        // The exception's own message is ignored; log and body both use the same translated rights
        // message.
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }

    /**
     * Body of the gadget 403 responses: right names the check that failed ("view" or "process"),
     * and message is set only for the process case.
     */
    @Getter
    @Setter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    static class NoRightsResult {
        private String message;
        private String right;
    }
}
