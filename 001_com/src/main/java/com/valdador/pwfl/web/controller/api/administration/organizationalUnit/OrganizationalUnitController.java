/*
 * Serves the administration REST endpoints that list, export, create, edit and delete
 * organizational units, delegating all data access to StructureService. Each endpoint except
 * export first builds an AuditBuilder with request-derived parameters. It then asserts full
 * administration rights, handing over a callback that records a failed audit, and calls the
 * service. It finishes with a success audit, or a failure audit before the exception propagates.
 * The exception handlers at the end turn the domain exceptions into RestResult(false, message)
 * bodies with matching HTTP statuses. The controller holds no mutable state, only the four
 * collaborators injected through the Lombok-generated constructor.
 */
package com.valdador.pwfl.web.controller.api.administration.organizationalUnit;

import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.administration.structure.exception.OrganizationalUnitAlreadyExistException;
import com.valdador.pwfl.administration.structure.exception.OrganizationalUnitNotFoundException;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.ExportColumn;
import com.valdador.pwfl.export.model.ExportColumnBuilder;
import com.valdador.pwfl.export.model.ExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.exception.EmptyPropertyException;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.dto.administration.structure.organizationalUnit.AddOrganizationalUnitDto;
import com.valdador.pwfl.web.dto.administration.structure.organizationalUnit.StructureOrganizationalUnitDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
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

@RestController
@RequestMapping("organizationalUnits")
@Slf4j
@Api(tags = "organizational units")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class OrganizationalUnitController {

    private final StructureService structureService;
    private final ExportService exportService;
    private final AuthorizationHelper authorizationHelper;
    private final MessageHelperBean messageHelper;

    @ApiOperation(value = "(Admin) Downloading a list of organizational units",
            notes = "Retrieves a list of system ogranizational units")
    @GetMapping
    @ResponseBody
    public CountedResult<StructureOrganizationalUnitDto> getOrganizationalUnits(HttpServletRequest request,
                                                                                OrganizationalUnitSearchFilters filters,
                                                                                @ApiParam(value = "Result number from which results are to be returned", defaultValue = "0")
                                                                                @RequestParam(required = false) Integer start,
                                                                                @ApiParam(value = "Number of returned results", defaultValue = "20")
                                                                                @RequestParam(required = false) Integer limit,
                                                                                @ApiParam(value = "Sort by", defaultValue = "name")
                                                                                @RequestParam(required = false, defaultValue = "name") String sortBy,
                                                                                @ApiParam(value = "Sort direction", allowableValues = "ASC,DESC", defaultValue = "ASC")
                                                                                @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) {
        // The audit parameters come from the raw filters before the rights check, so a refused
        // search is still recorded with the criteria it asked for.
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_SEARCH_ORG_UNIT)
                .params(createSearchAudit(filters));
        // The rights check runs before any service call, and its callback writes the failure
        // audit. A caller without rights therefore touches no data and leaves exactly one audit
        // entry from this path.
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));
        // start and limit may be null here. They go to Pagination.create as received, while sortBy
        // and sortDirection fall back to "name" and ASC through the request parameter defaults.
        CountedResult<OrganizationalUnit> organizationalUnits = structureService.getOrganizationalUnits(
                filters.getName(), filters.getSymbol(), filters.getHighOuName(), filters.getHighOuSymbol(),
                filters.getDirectorName(), filters.getDirectorSymbol(),
                Pagination.create(new Sorter(sortBy, sortDirection), start, limit)
        );
        // Only the entities are mapped to DTOs. The total from the service result is reused
        // unchanged on return, so the count is not the size of this mapped list.
        List<StructureOrganizationalUnitDto> organizationalUnitsDtos = organizationalUnits.getData().stream()
                .map(StructureOrganizationalUnitDto::from)
                .collect(Collectors.toList());
        auditBuilder.buildSuccess(request);
        return new CountedResult<>(organizationalUnits.getTotal(), organizationalUnitsDtos);
    }

    /**
     * Builds the search audit map, turning every null filter into "" and joining name and symbol
     * pairs with " - ". For example, highOuName "Finance" with highOuSymbol "FIN" gives "Finance -
     * FIN". A null name with symbol "FIN" gives just "FIN". Name "Finance" with a null symbol
     * gives "Finance - " with a trailing separator.
     */
    private Map<String, Object> createSearchAudit(OrganizationalUnitSearchFilters filters) {
        Map<String, Object> auditParams = new HashMap<>();
        String orgUnitDirectorValue = StringUtils.defaultString(filters.getDirectorName());
        if (orgUnitDirectorValue.isEmpty()) {
            // The value is empty in this branch, so appending is the same as assigning the symbol,
            // as the higher-unit branch below does.
            orgUnitDirectorValue += StringUtils.defaultString(filters.getDirectorSymbol());
        } else {
            orgUnitDirectorValue += " - "+ StringUtils.defaultString(filters.getDirectorSymbol());
        }

        String orgUnitHigherOrgUnitValue = StringUtils.defaultString(filters.getHighOuName());
        if (orgUnitHigherOrgUnitValue.isEmpty()) {
            orgUnitHigherOrgUnitValue = StringUtils.defaultString(filters.getHighOuSymbol());
        } else {
            orgUnitHigherOrgUnitValue += " - "+ StringUtils.defaultString(filters.getHighOuSymbol());
        }

        auditParams.put("orgUnitName", StringUtils.defaultString(filters.getName()));
        auditParams.put("orgUnitSymbol", StringUtils.defaultString(filters.getSymbol()));
        auditParams.put("orgUnitHigherOrgUnit", orgUnitHigherOrgUnitValue);
        auditParams.put("orgUnitDirector", orgUnitDirectorValue);
        return auditParams;
    }

    @ApiOperation(value = "(Admin) Deleting organizational unit",
            notes = "Deletes organizational unit with given id")
    @DeleteMapping("/{id}")
    @ResponseBody
    public RestResult deleteOrganizationalUnit(HttpServletRequest request,
                                               @ApiParam(value = "Id of the organizational unit", required = true)
                                               @PathVariable Long id)
            throws OrganizationalUnitNotFoundException {
        // The params builder is kept in a variable so the unit's details can be added to it once
        // the unit is known to exist.
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
                .param("orgUnitId", id);
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_ORG_UNIT)
                .params(auditParamsBuilder.build());
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));
        // A missing unit writes a failure audit that holds only the id, then throws the not-found
        // exception, which the handler below answers with 404.
        if (structureService.getOrganizationalUnit(id) == null) {
            auditBuilder.buildFailure(request);
            throw new OrganizationalUnitNotFoundException(messageHelper
                    .getMessage("Jednostka_organizacyjna_o_podanym_id_nie_istnieje", id));
        }
        // The unit is loaded a second time and converted to the add DTO so that delete audits the
        // same keys as add: name, symbol, ids and labels of the higher unit and director. The
        // rebuilt map then replaces the audit parameters.
        auditParamsBuilder.params(createAddAndDeleteOrgUnitAuditParams(AddOrganizationalUnitDto.from(structureService.getOrganizationalUnit(id))));
        auditBuilder.params(auditParamsBuilder.build());
        try {
            structureService.deleteOrganizationalUnit(id);
            auditBuilder.buildSuccess(request);
            return new RestResult(true);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw new ServiceException(e);
        }
    }

    @ApiOperation(value = "(Admin) Adding new organizational unit",
            notes = "Adds new organizational unit to the system")
    @PostMapping
    @ResponseStatus(HttpStatus.CREATED)
    @ResponseBody
    public RestResult addOrganizationalUnit(HttpServletRequest request,
                                            @ApiParam(value = "The executed query saves new organizational unit. " +
                                                    "The query is a JSON object with the following fields" +
                                                    "\n- **organizationalUnitName** - name of the organizational unit" +
                                                    "\n- **organizationalUnitSymbol** - symbol of the organizational unit" +
                                                    "\n- **directorPositionId** - id of the higher position" +
                                                    "\n- **higherOrganizationalUnitId** - id of the organizational unit", required = true)
                                            @RequestBody AddOrganizationalUnitDto unit)
            throws OrganizationalUnitAlreadyExistException, EmptyPropertyException {
        // The audit map is built from the request body before the rights check. Its id lookups run
        // even for callers who will be refused.
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
                .params(createAddAndDeleteOrgUnitAuditParams(unit));
        AuditBuilder auditBuilder = AuditBuilder
                .getInstance()
                .type(AuditTypes.AUDIT_ADD_ORG_UNIT)
                .params(auditParamsBuilder.build());
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));
        try {
            // The order is: build the entity, resolve its references, validate, then persist. An
            // unknown higher unit or director id throws ServiceException before validation, and
            // the new id reaches the audit only after creation succeeds.
            OrganizationalUnit organizationalUnit = new OrganizationalUnit(unit.getOrganizationalUnitName(),
                    unit.getOrganizationalUnitSymbol());
            addHigherOrganizationalUnitAndDirector(unit, organizationalUnit);
            structureService.validateOrganizationalUnit(organizationalUnit);
            Long orgUnitId = structureService.createOrganizationalUnit(organizationalUnit);
            auditBuilder.params(auditParamsBuilder.param("orgUnitId", orgUnitId).build());
            auditBuilder.buildSuccess(request);
            return new RestResult(true);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }
    }

    @ApiOperation(value = "(Admin) Editing organizational unit",
            notes = "Edits organizational unit with given id")
    @PatchMapping("/{id}")
    @ResponseBody
    public RestResult changeOrganizationalUnit(HttpServletRequest request,
                                               @ApiParam(value = "Id of the organizational unit", required = true)
                                               @PathVariable Long id,
                                               @ApiParam(value = "The executed query edits organizational unit. " +
                                                       "The query is a JSON object with the following fields" +
                                                       "\n- **organizationalUnitName** - name of the organizational unit" +
                                                       "\n- **organizationalUnitSymbol** - symbol of the organizational unit" +
                                                       "\n- **directorPositionId** - id of the higher position" +
                                                       "\n- **higherOrganizationalUnitId** - id of the organizational unit", required = true)
                                               @RequestBody AddOrganizationalUnitDto unit)
            throws OrganizationalUnitAlreadyExistException {
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
                .param("orgUnitId", id);
        AuditBuilder auditBuilder = AuditBuilder
                .getInstance()
                .type(AuditTypes.AUDIT_UPDATE_ORG_UNIT)
                .params(auditParamsBuilder.build());
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));
        // The two extra arguments name the associations that updateOrgUnitAuditParams reads as the
        // old higher unit and director.
        OrganizationalUnit organizationalUnit = structureService.getOrganizationalUnit(id, "directorPosition", "higherOrganizationalUnit");
        if (organizationalUnit == null) {
            auditBuilder.buildFailure(request);
            // Unlike delete, a missing unit here is reported through ServiceException, so the
            // response is 400, not 404.
            throw new ServiceException(messageHelper.getMessage("Jednostka_organizacyjna_nie_istnieje", id));
        }
        try {
            // collected before the unit is modified, so the old values are still available
            Map<String, Object> updateAuditParams = updateOrgUnitAuditParams(unit, organizationalUnit);
            // Name and symbol are overwritten with the request values even when null. Any
            // rejection is left to validateOrganizationalUnit.
            organizationalUnit.setName(unit.getOrganizationalUnitName());
            organizationalUnit.setSymbol(unit.getOrganizationalUnitSymbol());
            // A null higher unit or director id in the request removes an existing link, because
            // the helper sets the reference to null in that case.
            addHigherOrganizationalUnitAndDirector(unit, organizationalUnit);
            structureService.validateOrganizationalUnit(organizationalUnit);
            structureService.changeOrganizationalUnit(organizationalUnit);
            // The old-to-new audit values are attached only on success. A failure audit from the
            // catch block carries only the unit id.
            auditBuilder.params(auditParamsBuilder.params(updateAuditParams).build());
            auditBuilder.buildSuccess(request);
            return new RestResult(true);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }
    }

    @ApiOperation(value = "(Admin) Exporting a list of organizational units",
            notes = "Exports a list of system organizational units")
    @GetMapping("export/{extension}")
    public void export(HttpServletResponse response,
                       @ApiParam(value = "Extension", required = true)
                       @PathVariable String extension,
                       OrganizationalUnitSearchFilters filters,
                       @ApiParam(value = "Sort by", defaultValue = "name")
                       @RequestParam(required = false, defaultValue = "name") String sortBy,
                       @ApiParam(value = "Sort direction", allowableValues = "ASC,DESC", defaultValue = "ASC")
                       @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) throws IOException {
        // The empty callback means a refused export leaves no audit entry, and a permitted one is
        // not audited either.
        authorizationHelper.assertFullAdministrationRights(() -> {});
        // start and limit are passed as null, unlike the list endpoint, which takes them from the
        // request. The result's data is copied into a list that the export columns share.
        List<OrganizationalUnit> organizationalUnitDtos = new ArrayList<>(structureService.getOrganizationalUnits(
                filters.getName(), filters.getSymbol(), filters.getHighOuName(), filters.getHighOuSymbol(),
                filters.getDirectorName(), filters.getDirectorSymbol(),
                Pagination.create(new Sorter(sortBy, sortDirection), null, null)
        ).getData());
        // Each column applies its function to every unit in the same list. The name column asks
        // the service for the NAME translation once per unit. The higher-unit and director columns
        // print "symbol - name", or "" when the reference is absent.
        List<ExportColumn> columns = Arrays.asList(buildExportColumn(
                        messageHelper.getMessage("Nazwa"), organizationalUnitDtos,
                        organizationalUnit -> structureService.getOrganizationalUnitTranslation(organizationalUnit.getId(), TranslatedFieldType.NAME)),
                buildExportColumn(
                        messageHelper.getMessage("Symbol"), organizationalUnitDtos,
                        OrganizationalUnit::getSymbol),
                buildExportColumn(
                        messageHelper.getMessage("Jednostka_nadrzedna"), organizationalUnitDtos,
                        structureOrganizationalUnitDto -> Optional.ofNullable(structureOrganizationalUnitDto.getHigherOrganizationalUnit())
                                .map(this::formatOrganizationalUnitNameAndSymbol)
                                .orElse("")),
                buildExportColumn(
                        messageHelper.getMessage("Stanowisko_kierownicze"), organizationalUnitDtos,
                        structureOrganizationalUnitDto -> Optional.ofNullable(structureOrganizationalUnitDto.getDirectorPosition())
                                .map(this::formatPositionNameAndSymbol)
                                .orElse("")));
        ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Jednostki_organizacyjne"))
                .columns(columns)
                .build();
        // The path segment is upper-cased before valueOf, so "xlsx" and "XLSX" match the same
        // constant. A name with no matching constant throws IllegalArgumentException, which none
        // of this class's handlers catch.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
        // The headers are set before the output stream is handed to the export service so they
        // precede the body. The download name is "export." plus the enum's own extension string.
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition",
                String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
        exportService.export(model, extensionEnum, response.getOutputStream());
    }

    /**
     * Pairs a localized header with the full unit list and a per-unit value function that the
     * export builder applies row by row.
     */
    private ExportColumn buildExportColumn(String name, List<OrganizationalUnit> data, Function<OrganizationalUnit, String> supplier) {
        return ExportColumnBuilder.create()
                .name(name)
                .data(data)
                .by(supplier)
                .build();
    }

    /**
     * Resolves the DTO's ids into entities on the target unit. A null id clears the reference, and
     * an id the service cannot find throws ServiceException with a localized message. Callers
     * invoke it before validation so validation sees the final references.
     */
    private void addHigherOrganizationalUnitAndDirector(AddOrganizationalUnitDto unit, OrganizationalUnit organizationalUnit) {
        if (unit.getHigherOrganizationalUnitId() != null) {
            organizationalUnit.setHigherOrganizationalUnit(Optional.ofNullable(structureService.getOrganizationalUnit(unit.getHigherOrganizationalUnitId()))
                    .orElseThrow(() -> new ServiceException(messageHelper.getMessage("Jednostka_organizacyjna_nie_istnieje", unit.getHigherOrganizationalUnitId()))));
        } else {
            organizationalUnit.setHigherOrganizationalUnit(null);
        }
        if (unit.getDirectorPositionId() != null) {
            organizationalUnit.setDirectorPosition(Optional.ofNullable(structureService.getPosition(unit.getDirectorPositionId()))
                    .orElseThrow(() -> new ServiceException(messageHelper.getMessage("Stanowisko_nie_istnieje", unit.getDirectorPositionId()))));
        } else {
            organizationalUnit.setDirectorPosition(null);
        }
    }

    /**
     * Builds the audit map shared by add and delete. Ids are stored as strings and labels as
     * "symbol - name", with "" when a reference is absent. An id the service cannot resolve also
     * yields "" here instead of throwing. Example: a higher unit with id 5, symbol "FIN" and name
     * "Finance" gives orgUnitHigherOrgUnit "5" and orgUnitHigherOrgUnitName "FIN - Finance".
     */
    private Map<String, Object> createAddAndDeleteOrgUnitAuditParams(AddOrganizationalUnitDto unit) {
        Map<String, Object> auditParams = new HashMap<>();
        OrganizationalUnit higherOrgUnit = Optional.ofNullable(unit.getHigherOrganizationalUnitId())
                .map(structureService::getOrganizationalUnit)
                .orElse(null);
        Position director = Optional.ofNullable(unit.getDirectorPositionId())
                .map(structureService::getPosition)
                .orElse(null);
        String higherOuId = Optional.ofNullable(higherOrgUnit)
                .map(OrganizationalUnit::getId)
                .map(String::valueOf)
                .orElse("");
        String directorId = Optional.ofNullable(director)
                .map(Position::getId)
                .map(String::valueOf)
                .orElse("");
        String higherUnitName = Optional.ofNullable(higherOrgUnit)
                .map(this::formatOrganizationalUnitNameAndSymbol)
                .orElse("");
        String directorName = Optional.ofNullable(director)
                .map(this::formatPositionNameAndSymbol)
                .orElse("");
        auditParams.put("orgUnitName", unit.getOrganizationalUnitName());
        auditParams.put("orgUnitSymbol", unit.getOrganizationalUnitSymbol());
        auditParams.put("orgUnitHigherOrgUnit", higherOuId);
        auditParams.put("orgUnitHigherOrgUnitName", higherUnitName);
        auditParams.put("orgUnitDirector", directorId);
        auditParams.put("orgUnitDirectorName", directorName);
        return auditParams;
    }

    /**
     * The symbol comes first, e.g. symbol "HD" and name "Head" give "HD - Head". String.formatted
     * needs Java 15 or later.
     */
    private String formatPositionNameAndSymbol(Position position) {
        return "%s - %s".formatted(position.getSymbol(), position.getName());
    }

    private String formatOrganizationalUnitNameAndSymbol(OrganizationalUnit organizationalUnit) {
        return "%s - %s".formatted(organizationalUnit.getSymbol(), organizationalUnit.getName());
    }

    /**
     * Builds the edit audit, pairing the stored values with the requested ones. Name and symbol
     * are joined with " > ", references with ";". Renaming "Finance" to "Accounts" gives "Finance
     * > Accounts", and removing a higher unit "FIN - Finance" gives "FIN - Finance;". A null old
     * name appears as the text "null" through string concatenation.
     */
    private Map<String, Object> updateOrgUnitAuditParams(AddOrganizationalUnitDto unit, OrganizationalUnit oldUnit) {
        Map<String, Object> auditParams = new HashMap<>();
        OrganizationalUnit higherOrgUnit = Optional.ofNullable(unit.getHigherOrganizationalUnitId())
                .map(structureService::getOrganizationalUnit)
                .orElse(null);
        Position director = Optional.ofNullable(unit.getDirectorPositionId())
                .map(structureService::getPosition)
                .orElse(null);
        String oldOrgUnitHigherOrgUnitName = Optional.ofNullable(oldUnit.getHigherOrganizationalUnit())
                .map(this::formatOrganizationalUnitNameAndSymbol)
                .orElse("");
        String oldOrgUnitDirectorName = Optional.ofNullable(oldUnit.getDirectorPosition())
                .map(this::formatPositionNameAndSymbol)
                .orElse("");
        String orgUnitDirectorName = Optional.ofNullable(director)
                .map(this::formatPositionNameAndSymbol)
                .orElse("");
        String orgUnitHigherOuName = Optional.ofNullable(higherOrgUnit)
                .map(this::formatOrganizationalUnitNameAndSymbol)
                .orElse("");
        // oldUnit must still hold the stored values here, which is why the caller builds this map
        // before the setters run.
        auditParams.put("orgUnitName", oldUnit.getName() + " > " + unit.getOrganizationalUnitName());
        auditParams.put("orgUnitSymbol", oldUnit.getSymbol() + " > " + unit.getOrganizationalUnitSymbol());
        auditParams.put("orgUnitHigherOrgUnit", oldOrgUnitHigherOrgUnitName + ";" + orgUnitHigherOuName);
        auditParams.put("orgUnitDirector", oldOrgUnitDirectorName + ";" + orgUnitDirectorName);
        return auditParams;
    }

    /**
     * Also receives the ServiceException that deleteOrganizationalUnit wraps around delete
     * failures and that addHigherOrganizationalUnitAndDirector throws for unknown ids. The client
     * gets the exception message with status 400.
     */
    @ExceptionHandler({OrganizationalUnitAlreadyExistException.class, ServiceException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleBadRequest(Exception e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * Maps an empty required property to 206 Partial Content rather than a 4xx status, with the
     * exception's message in the body.
     */
    @ExceptionHandler(EmptyPropertyException.class)
    @ResponseStatus(HttpStatus.PARTIAL_CONTENT)
    @ResponseBody
    public RestResult handleEmptyPropertyException(EmptyPropertyException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    @ExceptionHandler(OrganizationalUnitNotFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    @ResponseBody
    public RestResult handleOrganizationalUnitNotFoundException(OrganizationalUnitNotFoundException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * The exception's own message is ignored, and the client always gets the localized no-rights
     * text with status 403.
     */
    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ResponseBody
    public RestResult handleNotFullRightsException(NotFullRightsException e) {
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }
}
