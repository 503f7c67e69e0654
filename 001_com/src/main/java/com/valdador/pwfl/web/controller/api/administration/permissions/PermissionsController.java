/*
 * REST endpoints for administering permissions held by a user or group resource: a sorted, paged
 * list, the permission types of one resource, add, edit, delete, file export, the permission tree
 * and three system flags. The add, edit and delete handlers each build an audit record and store
 * it under the request attribute "audit", marked as success or failure, before returning or
 * rethrowing. Export is a two-step exchange: a POST caches a client-filtered list and returns a
 * URI carrying its id, and a GET either consumes that cached list or loads and sorts every
 * permission itself. Audit parameters come from replaying each requested PermissionType onto a
 * fresh Permissions object through the service, so the logged flags match how the service
 * interprets those types.
 */
package com.valdador.pwfl.web.controller.api.administration.permissions;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemPropertiesBean;
import com.valdador.pwfl.administration.permissions.PermissionTreeNode;
import com.valdador.pwfl.administration.permissions.PermissionType;
import com.valdador.pwfl.administration.permissions.Permissions;
import com.valdador.pwfl.administration.permissions.PermissionsService;
import com.valdador.pwfl.administration.permissions.ResourceId;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowTempFileCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.config.TempFileCacheConfig;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.ExportColumn;
import com.valdador.pwfl.export.model.ExportColumnBuilder;
import com.valdador.pwfl.export.model.ExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.DtoComparator;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.web.dto.administration.permissions.PermissionsDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.support.PermissionsMapper;
import com.valdador.pwfl.web.support.ajax.RestResult;

import io.swagger.annotations.Api;

import java.io.IOException;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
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

@RestController
@RequestMapping("permissions")
@RequiredArgsConstructor
@Slf4j
@Api(hidden = true)
public class PermissionsController {

    private final AuthorizationHelper authorizationHelper;
    private final PermissionsService permissionsService;
    private final PermissionsMapper permissionsMapper;
    private final MessageHelperBean messageHelper;
    private final ExportService exportService;
    private final SystemPropertiesBean systemProperties;
    private final CacheFactory cacheFactory;
    private PlusWorkflowTempFileCache exportCache;

    /**
     * Runs after constructor injection, so cacheFactory is already set. The cache is created once
     * per controller instance with the builder's default configuration, and both export endpoints
     * share it.
     */
    @PostConstruct
    private void initialize() {
        this.exportCache = this.cacheFactory.createTempFileCache(
                SystemCacheId.PERMISSIONS_EXPORT_CACHE, TempFileCacheConfig.builder().build());
    }

    /**
     * Every permission is mapped to a DTO and sorted by the property named in sortBy, ignoring
     * case, before paging. Sorting happens over the full list, so page boundaries follow the
     * requested order rather than storage order.
     */
    @GetMapping
    public CountedResult<PermissionsDto> getPermissions(@RequestParam(required = false) Integer start,
                                                        @RequestParam(required = false) Integer limit,
                                                        @RequestParam(required = false, defaultValue = "resourceName") String sortBy,
                                                        @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) {
        // The rights check is the first statement, ahead of any service call, as in the other
        // handlers that make it.
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        List<PermissionsDto> permissionsDtos = permissionsService.getPermissions().stream()
                .map(permissionsMapper::toPermissionDto)
                .sorted(DtoComparator.of(PermissionsDto.class, sortBy, sortDirection).withIgnoreCase(true))
                .toList();
        // start and limit are optional and go to the paginator unchanged, so its own handling of
        // null decides what an unpaged request returns.
        return Paginator.forAll(permissionsDtos).viewPageByOffset(start, limit);
    }

    @GetMapping("for/resource")
    public List<PermissionType> getPermissionTypesForResourceId(@RequestParam String resourceName,
                                                                @RequestParam boolean isGroup) {
        authorizationHelper.assertFullAdministrationRights(() -> { });
        // A ResourceId pairs the name with the group flag, so the same name is looked up
        // separately as a user and as a group.
        return permissionsService.getPermissionTypesForResourceId(new ResourceId(resourceName, isGroup));
    }

    @PostMapping
    @ResponseStatus(HttpStatus.CREATED)
    public RestResult addPermissions(@RequestBody UpsertPermissionsDto upsertPermissionsDto, HttpServletRequest request) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ADD_PERMISSIONS);
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder();
        try {
            // If building the parameters throws, for example on a null permissionTypes list, the
            // builder stays empty and the failure record carries no parameters.
            auditParamsBuilder.params(paramsFromUpsertPermissionsDto(upsertPermissionsDto));
            permissionsService.addPermissions(upsertPermissionsDto.resourceId, upsertPermissionsDto.permissionTypes);
            request.setAttribute("audit", auditBuilder
                    .params(auditParamsBuilder.build())
                    .buildSuccess());
            return new RestResult(true, messageHelper.getMessage("Uprawnienia_zostaly_dodane"));
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder
                    .params(auditParamsBuilder.build())
                    .buildFailure());
            // The catch parameter is effectively final and the try block throws only unchecked
            // exceptions, so Java allows this rethrow without a throws clause. The original
            // exception reaches Spring's error handling unchanged.
            throw e;
        }
    }

    @PatchMapping
    @ResponseStatus(HttpStatus.OK)
    public RestResult editPermissions(@RequestBody UpsertPermissionsDto upsertPermissionsDto, HttpServletRequest request) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_EDIT_PERMISSIONS);
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder();
        try {
            // The current types must be read before editPermissions runs. Reading them afterwards
            // would return the new values, and every audit pair would show no change.
            List<PermissionType> existingPermissionTypes = permissionsService.getPermissionTypesForResourceId(upsertPermissionsDto.resourceId);
            // The old snapshot reuses the incoming resourceId, so resourceName and isGroup always
            // appear unchanged in the audit pairs.
            UpsertPermissionsDto oldUpsertPermissionsDto = new UpsertPermissionsDto(upsertPermissionsDto.resourceId, existingPermissionTypes);
            auditParamsBuilder.params(paramsFromUpsertPermissionsDto(oldUpsertPermissionsDto, upsertPermissionsDto));
            permissionsService.editPermissions(upsertPermissionsDto.resourceId, upsertPermissionsDto.permissionTypes);
            request.setAttribute("audit", auditBuilder
                    .params(auditParamsBuilder.build())
                    .buildSuccess());
            return new RestResult(true, messageHelper.getMessage("Uprawnienia_zostaly_zmienione"));
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder
                    .params(auditParamsBuilder.build())
                    .buildFailure());
            throw e;
        }
    }

    @DeleteMapping
    public RestResult deletePermission(@RequestParam String resourceName,
                                       @RequestParam boolean isGroup,
                                       @RequestParam boolean deletePartialPermissions,
                                       HttpServletRequest request) {
        authorizationHelper.assertFullAdministrationRights(() -> { });
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_PERMISSIONS)
                .params(new AuditParamsBuilder()
                        .param("resourceName", resourceName)
                        .param("isGroup", isGroup)
                        .param("partialPermissions", getBooleanTranslation(deletePartialPermissions))
                        .build());
        try {
            // The boolean result controls only the response message. A false result still writes a
            // success audit record, because only an exception leads to buildFailure.
            boolean result = permissionsService.deletePermission(new ResourceId(resourceName, isGroup), deletePartialPermissions);
            request.setAttribute("audit", auditBuilder
                    .buildSuccess());
            // A false result produces a RestResult with success false, but no exception and no
            // error status.
            return result ?
                    new RestResult(true, messageHelper.getMessage("Uprawnienie_zostalo_usuniete")) :
                    new RestResult(false, messageHelper.getMessage("Uprawnienie_nie_zostalo_usuniete"));
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder
                    .buildFailure());
            throw e;
        }
    }

    /**
     * This flag and the two below decide which optional columns the export includes, so a client
     * can use them to show the same column set on screen.
     */
    @ResponseBody
    @RequestMapping("parameter/showStatistics")
    public Boolean getShowStatistics() {
        return systemProperties.getBoolean(DefinedSystemParameter.SHOW_STATISTICS);
    }

    @ResponseBody
    @RequestMapping("parameter/optionalUserAccountRight")
    public Boolean getOptionalUserAccountRight() {
        return systemProperties.getBoolean(DefinedSystemParameter.OPTIONAL_USER_ACCOUNT_RIGHT);
    }

    @ResponseBody
    @RequestMapping("parameter/optionalViewsRight")
    public Boolean getOptionalViewsRight() {
        return systemProperties.getBoolean(DefinedSystemParameter.OPTIONAL_VIEWS_RIGHT);
    }

    /**
     * Two sources of data: with id, the list cached by exportFilteredPermissions is used in the
     * order the client posted it, and sortBy and sortDirection are ignored. Without id, all
     * permissions are loaded and sorted exactly as in getPermissions.
     */
    @GetMapping("export/{extension}")
    public void export(HttpServletResponse response, @PathVariable String extension,
                       @RequestParam(required = false, defaultValue = "resourceName") String sortBy,
                       @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection,
                       @RequestParam(required = false) UUID id) throws IOException {
        authorizationHelper.assertFullAdministrationRights(() -> { });
        List<PermissionsDto> permissionsDtos;
        if (id != null) {
            // An id with no cached list ends the request at orElseThrow, before any response
            // header is set.
            permissionsDtos = exportCache.getDtoList(id, PermissionsDto.class).orElseThrow();
            // Invalidating immediately after the read makes each id single-use. A second GET with
            // the same id fails at the line above.
            exportCache.invalidate(id);
        } else {
            permissionsDtos = permissionsService.getPermissions().stream()
            .map(permissionsMapper::toPermissionDto)
            .sorted(DtoComparator.of(PermissionsDto.class, sortBy, sortDirection).withIgnoreCase(true))
            .toList();
        }
        // Column order in the file follows the order of these add calls. Each column gets the
        // whole DTO list plus a function that turns one DTO into its cell text.
        List<ExportColumn> columns = new LinkedList<>();
        columns.add(buildExportColumn(messageHelper.getMessage("Nazwa_uzytkownika_grupy"), permissionsDtos, PermissionsDto::resourceName));
        columns.add(buildExportColumn(messageHelper.getMessage("Grupa"), permissionsDtos, permissionsDto ->
                getBooleanTranslation(permissionsDto.isGroup())));
        columns.add(buildExportColumn(messageHelper.getMessage("System"), permissionsDtos, permissionsDto ->
                getBooleanTranslation(permissionsDto.system())));
        columns.add(buildExportColumn(messageHelper.getMessage("Administracja"), permissionsDtos, permissionsDto ->
                getBooleanTranslation(permissionsDto.admin())));
        columns.add(buildExportColumn(messageHelper.getMessage("Archiwum"), permissionsDtos, permissionsDto ->
                getBooleanTranslation(permissionsDto.archive())));
        columns.add(buildExportColumn(messageHelper.getMessage("Klasy_dokumentow"), permissionsDtos, permissionsDto ->
                getBooleanTranslation(permissionsDto.docClasses())));
        columns.add(buildExportColumn(messageHelper.getMessage("Zestawy_dokumentow"), permissionsDtos, permissionsDto ->
                getBooleanTranslation(permissionsDto.link())));
        columns.add(buildExportColumn(messageHelper.getMessage("Obieg_dokumentow"), permissionsDtos, permissionsDto ->
                getBooleanTranslation(permissionsDto.workflow())));
        columns.add(buildExportColumn(messageHelper.getMessage("Tworzenie_procesow"), permissionsDtos, permissionsDto ->
                getBooleanTranslation(permissionsDto.createProcess())));
        columns.add(buildExportColumn(messageHelper.getMessage("Wyszukiwanie_procesow"), permissionsDtos, permissionsDto ->
                getBooleanTranslation(permissionsDto.searchProcess())));
        // Statistics, user account and views columns appear only when their system flags are on.
        // The audit parameters, by contrast, always include stats, userAccount and views.
        if (systemProperties.getBoolean(DefinedSystemParameter.SHOW_STATISTICS)) {
            columns.add(buildExportColumn(messageHelper.getMessage("Statystyki"), permissionsDtos, permissionsDto ->
                    getBooleanTranslation(permissionsDto.stats())));
        }
        columns.add(buildExportColumn(messageHelper.getMessage("History"), permissionsDtos, permissionsDto ->
                getBooleanTranslation(permissionsDto.history())));
        columns.add(buildExportColumn(messageHelper.getMessage("Kalendarz"), permissionsDtos, permissionsDto ->
                getBooleanTranslation(permissionsDto.calendar())));
        columns.add(buildExportColumn(messageHelper.getMessage("Raporty"), permissionsDtos, permissionsDto ->
                getBooleanTranslation(permissionsDto.reports())));
        if (systemProperties.getBoolean(DefinedSystemParameter.OPTIONAL_USER_ACCOUNT_RIGHT)) {
            columns.add(buildExportColumn(messageHelper.getMessage("Konto_uzytkownika"), permissionsDtos, permissionsDto ->
                    getBooleanTranslation(permissionsDto.userAccount())));
        }
        columns.add(buildExportColumn(messageHelper.getMessage("Moduly"), permissionsDtos, permissionsDto ->
                getBooleanTranslation(permissionsDto.plugins())));
        if (systemProperties.getBoolean(DefinedSystemParameter.OPTIONAL_VIEWS_RIGHT)) {
            columns.add(buildExportColumn(messageHelper.getMessage("Widoki"), permissionsDtos, permissionsDto ->
                    getBooleanTranslation(permissionsDto.views())));
        }
        columns.add(buildExportColumn(messageHelper.getMessage("Ukryj_pulpit_systemowy"), permissionsDtos,
                (permissionsDto) -> getBooleanTranslation(permissionsDto.hideSystemDashboard())));
        ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Zarzadzanie_uprawnieniami"))
                .columns(columns)
                .build();
        // The path segment is upper-cased before the enum lookup, so its case does not matter. A
        // name that matches no constant throws IllegalArgumentException before any header or body
        // is written.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
        // A generic binary content type plus an attachment disposition makes the browser download
        // the body. The file name is "export." followed by the enum's own extension string.
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
        // The export service writes straight into the response stream, so nothing is buffered in
        // this controller. Once writing starts, a failure cannot turn into a clean error response.
        this.exportService.export(model, extensionEnum, response.getOutputStream());
    }

    @PostMapping("export/{extension}")
    @ResponseBody
    public URI exportFilteredPermissions(HttpServletRequest request, @RequestBody List<PermissionsDto> permissionsDtos,
                                           @PathVariable String extension) {
        authorizationHelper.assertFullAdministrationRights(() -> { });
        // The id returned by the cache is the only key linking this POST to the later GET, which
        // removes the entry on use.
        UUID id = this.exportCache.putDto(permissionsDtos);
        // getRequestURI returns the path without any query string, so getQuery here is normally
        // null and the "?id=" form is built. For example, a POST to permissions/export/{extension}
        // yields permissions/export/{extension}?id=<uuid>.
        URI redirectUri = URI.create(request.getRequestURI());
        if (redirectUri.getQuery() != null) {
            redirectUri = URI.create(request.getRequestURI() + String.format("&id=%s", id));
        } else {
            redirectUri = URI.create(request.getRequestURI() + String.format("?id=%s", id));
        }
        return redirectUri;
    }

    @GetMapping("/tree")
    public List<PermissionTreeNode> getPermissionsTree() {
        authorizationHelper.assertFullAdministrationRights(() -> { });
        return permissionsService.getTree();
    }

    /**
     * Packs one column's header, the shared DTO list and a per-row text function into an
     * ExportColumn. The export service applies the function to each row.
     */
    private ExportColumn buildExportColumn(String name, List<PermissionsDto> data, Function<PermissionsDto, String> supplier) {
        return ExportColumnBuilder.create()
                .name(name)
                .data(data)
                .by(supplier)
                .build();
    }

    /**
     * Every boolean shown in exports and audit records goes through here. The result is therefore
     * localized text from the message keys "Tak" and "Nie", not true or false.
     */
    private String getBooleanTranslation(boolean value) {
        return value ? messageHelper.getMessage("Tak") : messageHelper.getMessage("Nie");
    }

    /**
     * Audit parameters for a single permission state. Every flag is present, whether or not its
     * type was in the request.
     */
    private Map<String, Object> paramsFromUpsertPermissionsDto(UpsertPermissionsDto upsertPermissionsDto) {
        Permissions permissions = resolvePermissionsFromPermissionType(upsertPermissionsDto);
        return new AuditParamsBuilder()
                .param("resourceName", permissions.getResourceId().resourceName())
                .param("isGroup", permissions.getResourceId().isGroup())
                .param("system", getBooleanTranslation(permissions.isSystem()))
                .param("admin", getBooleanTranslation(permissions.isAdmin()))
                .param("archive", getBooleanTranslation(permissions.isArchive()))
                .param("docClasses", getBooleanTranslation(permissions.isDocClasses()))
                .param("link", getBooleanTranslation(permissions.isLink()))
                .param("workflow", getBooleanTranslation(permissions.isWorkflow()))
                .param("createProcess", getBooleanTranslation(permissions.isCreateProcess()))
                .param("searchProcess", getBooleanTranslation(permissions.isSearchProcess()))
                .param("stats", getBooleanTranslation(permissions.isStats()))
                .param("calendar", getBooleanTranslation(permissions.isCalendar()))
                .param("userAccount", getBooleanTranslation(permissions.isUserAccount()))
                .param("reports", getBooleanTranslation(permissions.isReports()))
                .param("views", getBooleanTranslation(permissions.isViews()))
                .param("plugins", getBooleanTranslation(permissions.isPlugins()))
                .param("history", getBooleanTranslation(permissions.isHistory()))
                .param("hideSystemDashboard", getBooleanTranslation(permissions.isHideSystemDashboard()))
                .build();
    }

    /**
     * Same keys as the single-state version, but each param carries an old and a new value from
     * two independently resolved Permissions objects.
     */
    private Map<String, Object> paramsFromUpsertPermissionsDto(UpsertPermissionsDto oldUpsertPermissionsDto, UpsertPermissionsDto newUpsertPermissionsDto) {
        Permissions oldPermissions = resolvePermissionsFromPermissionType(oldUpsertPermissionsDto);
        Permissions newPermissions = resolvePermissionsFromPermissionType(newUpsertPermissionsDto);
        return new AuditParamsBuilder()
                .param("resourceName", oldPermissions.getResourceId().resourceName(), newPermissions.getResourceId().resourceName())
                .param("isGroup", oldPermissions.getResourceId().isGroup(), newPermissions.getResourceId().isGroup())
                .param("system", getBooleanTranslation(oldPermissions.isSystem()), getBooleanTranslation(newPermissions.isSystem()))
                .param("admin", getBooleanTranslation(oldPermissions.isAdmin()), getBooleanTranslation(newPermissions.isAdmin()))
                .param("archive", getBooleanTranslation(oldPermissions.isArchive()), getBooleanTranslation(newPermissions.isArchive()))
                .param("docClasses", getBooleanTranslation(oldPermissions.isDocClasses()), getBooleanTranslation(newPermissions.isDocClasses()))
                .param("link", getBooleanTranslation(oldPermissions.isLink()), getBooleanTranslation(newPermissions.isLink()))
                .param("workflow", getBooleanTranslation(oldPermissions.isWorkflow()), getBooleanTranslation(newPermissions.isWorkflow()))
                .param("createProcess", getBooleanTranslation(oldPermissions.isCreateProcess()), getBooleanTranslation(newPermissions.isCreateProcess()))
                .param("searchProcess", getBooleanTranslation(oldPermissions.isSearchProcess()), getBooleanTranslation(newPermissions.isSearchProcess()))
                .param("stats", getBooleanTranslation(oldPermissions.isStats()), getBooleanTranslation(newPermissions.isStats()))
                .param("calendar", getBooleanTranslation(oldPermissions.isCalendar()), getBooleanTranslation(newPermissions.isCalendar()))
                .param("userAccount", getBooleanTranslation(oldPermissions.isUserAccount()), getBooleanTranslation(newPermissions.isUserAccount()))
                .param("reports", getBooleanTranslation(oldPermissions.isReports()), getBooleanTranslation(newPermissions.isReports()))
                .param("views", getBooleanTranslation(oldPermissions.isViews()), getBooleanTranslation(newPermissions.isViews()))
                .param("plugins", getBooleanTranslation(oldPermissions.isPlugins()), getBooleanTranslation(newPermissions.isPlugins()))
                .param("history", getBooleanTranslation(oldPermissions.isHistory()), getBooleanTranslation(newPermissions.isHistory()))
                .param("hideSystemDashboard", getBooleanTranslation(oldPermissions.isHideSystemDashboard()), getBooleanTranslation(newPermissions.isHideSystemDashboard()))
                .build();
    }

    /**
     * Starts from a Permissions object holding only name and group flag, with every other flag at
     * the constructor's default. The service then applies each listed type to it. With an empty
     * list the constructor defaults are logged, and a type listed twice is simply applied twice. A
     * null list throws NullPointerException at the loop.
     */
    private Permissions resolvePermissionsFromPermissionType(UpsertPermissionsDto upsertPermissionsDto) {
        Permissions permissions = new Permissions(upsertPermissionsDto.resourceId.resourceName(), upsertPermissionsDto.resourceId.isGroup());
        for (PermissionType permissionType : upsertPermissionsDto.permissionTypes()) {
            permissionsService.setPermissionBasedOnType(permissions, permissionType);
        }
        return permissions;
    }

    /**
     * Used only as a request body and inside this controller. The same resourceId and
     * permissionTypes feed the service call and the audit replay, so the audit reflects exactly
     * what was sent to the service.
     */
    private record UpsertPermissionsDto(ResourceId resourceId, List<PermissionType> permissionTypes) {
    }

}
