/*
 * Serves the admin REST API under "positions": paged search, create, edit, delete, file export, a
 * lookup of available positions, and attaching a user to a position or detaching one. Most
 * handlers start the same way. They build an AuditBuilder with an audit type and params, pass a
 * failure callback to assertFullAdministrationRights, call StructureService, and then record
 * success or failure on that same builder. Create and edit both use
 * addDirectorAndOrganizationalUnit to turn the higher position and unit ids into entities before
 * validatePosition runs. The local @ExceptionHandler methods map thrown exceptions to HTTP
 * statuses and return RestResult(false, message).
 */
package com.valdador.pwfl.web.controller.api.administration.position;

import com.google.common.collect.ImmutableMap;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleService;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.administration.structure.exception.PositionAlreadyExistException;
import com.valdador.pwfl.administration.structure.exception.PositionNotFoundException;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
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
import com.valdador.pwfl.util.CollatorInstance;
import com.valdador.pwfl.util.exception.EmptyPropertyException;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.dto.administration.RoleDto;
import com.valdador.pwfl.web.dto.administration.structure.position.AddPositionDto;
import com.valdador.pwfl.web.dto.administration.structure.position.PositionDto;
import com.valdador.pwfl.web.dto.administration.structure.position.StructurePositionDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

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

import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_ADD_POSITION;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_ASSIGN_POSITION_TO_USER;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_DELETE_POSITION;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_DETACH_POSITION;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_SEARCH_POSITION;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_UPDATE_POSITION;
import static com.valdador.pwfl.translation.configElements.TranslatedFieldType.NAME;

/**
 * Every dependency is a final field set through the Lombok-generated constructor, so the
 * controller keeps no per-request state between calls. Each handler builds its own audit builder
 * locally.
 */
@RestController
@RequestMapping("positions")
@AllArgsConstructor(onConstructor = @__(@Autowired))
@Api(tags = {"positions"})
@Slf4j
public class PositionController {

    private final PositionFinder positionFinder;
    private final StructureService structureService;

    private final UserService userService;
    private final AuthorizationHelper authorizationHelper;
    private final ExportService exportService;
    private final RoleService roleService;
    // Turns message keys into localized text, which is used for exception messages, export column
    // headings and the export title.
    private final MessageHelperBean messageHelper;

    // positionSearchFilters has no annotation, so Spring binds it from request parameters named
    // after the record components. The result is one page of mapped DTOs plus the total reported
    // by the service.
    @ApiOperation(
            value = "(Admin) Downloading a list of positions",
            notes = "Retrieves a list of system positions"
    )
    @GetMapping
    public @ResponseBody
    CountedResult<StructurePositionDto> getPositions(HttpServletRequest request,
                                                     @ApiParam(
                                                             value = "Name of the position"
                                                     )
                                                     PositionSearchFilters positionSearchFilters,
                                                     @ApiParam(
                                                             value = "Result number from which results are to be returned",
                                                             defaultValue = "0"
                                                     ) @RequestParam(required = false) Integer start,
                                                     @ApiParam(
                                                             value = "Number of returned results",
                                                             defaultValue = "20"
                                                     ) @RequestParam(required = false) Integer limit,
                                                     @ApiParam(
                                                             value = "Sort by",
                                                             defaultValue = "name"
                                                     ) @RequestParam(required = false, defaultValue = "name") String sortBy,
                                                     @ApiParam(
                                                             value = "Sort direction",
                                                             defaultValue = "ASC"
                                                     ) @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) {

        // The audit params come from the filters before the rights check, so a refused search
        // still records what was asked for.
        val auditBuilder = AuditBuilder.getInstance()
                .type(AUDIT_SEARCH_POSITION)
                .params(createSearchAudit(positionSearchFilters));

        // The lambda writes a failure audit entry. It is handed to the rights check so a refusal
        // can be audited with the search params gathered above.
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        // start and limit are optional and may be null; they reach Pagination.create unchanged, so
        // the 0 and 20 shown in the API docs are not applied in this method. The filter components
        // are passed in the order the service signature expects.
        val positions = structureService.getPositions(positionSearchFilters.name(), positionSearchFilters.symbol(),
                positionSearchFilters.overName(), positionSearchFilters.overSymbol(),
                positionSearchFilters.orgName(), positionSearchFilters.orgSymbol(), positionSearchFilters.role(),
                positionSearchFilters.userName(), Pagination.create(new Sorter(sortBy, sortDirection), start, limit));

        // The total comes from positions.getTotal() and not from positionDtos.size(), so a client
        // paging with start and limit still sees the full match count.
        List<StructurePositionDto> positionDtos = positions.getData().stream()
                .map(StructurePositionDto::from)
                .collect(Collectors.toList());

        // Success is recorded only after every entity has been mapped, so an exception in
        // StructurePositionDto.from leaves no success entry.
        auditBuilder.buildSuccess(request);
        return new CountedResult<>(positions.getTotal(), positionDtos);
    }

    @ApiOperation(
            value = "(Admin) Adding new position",
            notes = "Adds new position to the system"
    )
    @PostMapping
    @ResponseStatus(value = HttpStatus.CREATED)
    public @ResponseBody
    RestResult addPosition(
            HttpServletRequest request,
            @ApiParam(
                    value = "The executed query saves new position." +
                            " The query is a JSON object with the following fields\n" +
                            "- **positionName** - name of the position\n" +
                            "- **positionSymbol** - symbol of the position\n" +
                            "- **higherPositionId** - id of the higher position\n" +
                            "- **organizationalUnitId** - id of the organizational unit\n" +
                            "- **rolesId** - ids of the roles",
                    required = true) @RequestBody AddPositionDto position) {

        // The params builder is kept apart from auditBuilder so that params known only after
        // creation (roles, new id) can be added and re-applied later. The initial params look up
        // the higher position and unit by id before the rights check.
        val auditParamsBuilder = new AuditParamsBuilder().params(initAddPositionAuditParams(position));

        val auditBuilder = AuditBuilder.getInstance()
                .type(AUDIT_ADD_POSITION)
                .params(auditParamsBuilder.build());

        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        try {
            // The order is construct, link the higher position and unit, validate, persist. A
            // missing referenced id or a validation error throws before createPosition, and the
            // catch below audits it.
            Position newPosition = new Position(position.getPositionName(), position.getPositionSymbol());
            addDirectorAndOrganizationalUnit(position, newPosition);
            structureService.validatePosition(newPosition);

            Long positionId;
            // The roles overload of createPosition is used only when the id list is non-null and
            // non-empty; otherwise the single-argument overload runs. For rolesId [3, 7] the audit
            // gets "3;7" as positionRoles.
            if (position.getRolesId() != null && !position.getRolesId().isEmpty()) {
                positionId = structureService.createPosition(newPosition, position.getRolesId());
                auditParamsBuilder.param("positionRoles", position.getRolesId().stream()
                        .map(String::valueOf)
                        .collect(Collectors.joining(";")));
                // Each role id is fetched again through roleService to read its name, one call per
                // id, and the names are joined with ", ". For example, two roles give "Admin,
                // Viewer".
                auditParamsBuilder.param("positionRolesName", position.getRolesId().stream()
                        .map(roleService::getRole)
                        .map(Role::getRoleName)
                        .collect(Collectors.joining(", ")));
            } else {
                positionId = structureService.createPosition(newPosition);
            }
            auditParamsBuilder.param("positionId", positionId);
            // The params are re-applied because auditBuilder only holds the snapshot built at
            // creation. Without this the success entry would lack positionId and the role params.
            auditBuilder.params(auditParamsBuilder.build());
            auditBuilder.buildSuccess(request);
            return new RestResult(true);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw new ServiceException(e);
        }
    }

    @ApiOperation(
            value = "(Admin) Editing position",
            notes = "Edits position with given id"
    )
    @PatchMapping(value = "/{id}")
    public @ResponseBody
    RestResult changePosition(
            HttpServletRequest request,
            @ApiParam(
                    value = "Id of the position",
                    required = true) @PathVariable Long id,
            @ApiParam(
                    value = "The executed query edits position. The query is a JSON object with the following fields\n" +
                            "- **positionName** - name of the position\n" +
                            "- **positionSymbol** - symbol of the position\n" +
                            "- **higherPositionId** - id of the higher position\n" +
                            "- **organizationalUnitId** - id of the organizational unit",
                    required = true) @RequestBody AddPositionDto positionDto) {
        // Only the id is known before the position is loaded; the before and after values are
        // added at 236.
        val auditParamsBuilder = new AuditParamsBuilder()
                .param("positionId", StringUtils.defaultString(String.valueOf(id)));

        val auditBuilder = AuditBuilder.getInstance()
                .type(AUDIT_UPDATE_POSITION)
                .params(auditParamsBuilder.build());

        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        // The two named associations are loaded with the position so that its current higher
        // position and unit are available for the before/after audit params.
        val position = structureService.getPosition(id, "organizationalUnit", "higherPosition");

        // An unknown id is audited and reported as a ServiceException, so this path answers 400
        // through handleBadRequest, while deletePosition answers 404 for the same case.
        if (Objects.isNull(position)) {
            auditBuilder.buildFailure(request);
            throw new ServiceException(messageHelper.getMessage("Stanowisko_o_podanym_id_nie_istnieje", id));
        }

        // This must run before the setters below, because it reads the old name, symbol, higher
        // position and unit straight from the entity that is about to be changed.
        auditParamsBuilder.params(updatePositionAuditParams(positionDto, position));

        try {
            // The loaded entity is changed in place and then validated before changePosition
            // persists it. A null higherPositionId or organizationalUnitId in the DTO clears that
            // link.
            position.setName(positionDto.getPositionName());
            position.setSymbol(positionDto.getPositionSymbol());
            addDirectorAndOrganizationalUnit(positionDto, position);
            structureService.validatePosition(position);
            structureService.changePosition(position);
            auditBuilder.params(auditParamsBuilder.build());
            auditBuilder.buildSuccess(request);
            return new RestResult(true);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw new ServiceException(e);
        }
    }


    // Builds before/after audit pairs as "old;new". Renaming "Clerk" to "Senior Clerk" gives
    // positionName "Clerk;Senior Clerk". positionSymbol uses " > " as its separator instead.
    private Map<String, Object> updatePositionAuditParams(AddPositionDto positionDto, Position oldPosition) {
        final Map<String, Object> params = new HashMap<>();

        // If the id is given but the lookup returns null, Optional.map yields empty. The new side
        // then becomes "" here, and addDirectorAndOrganizationalUnit later throws for that id.
        Optional<OrganizationalUnit> organizationalUnit = Optional.ofNullable(positionDto.getOrganizationalUnitId())
                .map(structureService::getOrganizationalUnit);

        Optional<Position> higherPosition = Optional.ofNullable(positionDto.getHigherPositionId())
                .map(structureService::getPosition);

        // A position without a unit or higher position gives "" for the old side. Adding a unit to
        // such a position gives a value like ";HR - Human Resources".
        String oldOrgUnitName = Optional.ofNullable(oldPosition.getOrganizationalUnit())
                .map(this::formatOrganizationalUnitNameAndSymbol)
                .orElse("");

        String oldHigherPositionName = Optional.ofNullable(oldPosition.getHigherPosition())
                .map(this::formatPositionNameAndSymbol)
                .orElse("");

        String higherPositionName = higherPosition
                .map(this::formatPositionNameAndSymbol)
                .orElse("");

        String orgUnitName = organizationalUnit
                .map(this::formatOrganizationalUnitNameAndSymbol)
                .orElse("");

        params.put("positionName", oldPosition.getName() + ";" + positionDto.getPositionName());
        params.put("positionSymbol", oldPosition.getSymbol() + " > " + positionDto.getPositionSymbol());
        params.put("positionHigherPosition", oldHigherPositionName + ";" + higherPositionName);
        params.put("positionOrganizationalUnit", oldOrgUnitName + ";" + orgUnitName);

        return params;
    }

    // Shared by create and edit. A non-null id must resolve, or a ServiceException with a
    // localized message is thrown. A null id sets the link to null, so on edit an omitted field
    // removes an existing link.
    private void addDirectorAndOrganizationalUnit(AddPositionDto positionDto, Position position) {
        if (positionDto.getHigherPositionId() != null) {
            // The lookup may return null; map turns that into an empty Optional, which orElseThrow
            // converts into the exception.
            position.setHigherPosition(Optional.ofNullable(positionDto.getHigherPositionId())
                    .map(structureService::getPosition)
                    .orElseThrow(() ->
                            new ServiceException(messageHelper.getMessage("Stanowisko_o_podanym_id_nie_istnieje", positionDto.getHigherPositionId()))));
        } else {
            position.setHigherPosition(null);
        }

        if (positionDto.getOrganizationalUnitId() != null) {
            position.setOrganizationalUnit(Optional.ofNullable(positionDto.getOrganizationalUnitId())
                    .map(structureService::getOrganizationalUnit)
                    .orElseThrow(() ->
                            new ServiceException(messageHelper.getMessage("Jednostka_organizacyjna_nie_istnieje", positionDto.getOrganizationalUnitId()))));
        } else {
            position.setOrganizationalUnit(null);
        }
    }

    @ApiOperation(
            value = "(Admin) Deleting position",
            notes = "Deletes position with given id"
    )
    @DeleteMapping(value = "/{id}")
    public @ResponseBody
    RestResult deletePosition(HttpServletRequest request,
                              @ApiParam(
                                      value = "Id of the position",
                                      required = true) @PathVariable Long id) throws PositionNotFoundException {

        // Only the id is known at this point; name and symbol are added once the position has been
        // found.
        val auditParamsBuilder = new AuditParamsBuilder().param("positionId", id);

        val auditBuilder = AuditBuilder.getInstance()
                .type(AUDIT_DELETE_POSITION)
                .params(auditParamsBuilder.build());

        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        val positionToDelete = structureService.getPosition(id);
        // On this path the failure entry is produced by buildFailure() without the request and
        // stored in the request attribute "audit" before throwing. The exception goes to
        // handlePositionNotFoundException, giving 404.
        if (Objects.isNull(positionToDelete)) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw new PositionNotFoundException(messageHelper.getMessage("Stanowisko_o_podanym_id_nie_istnieje", id));
        }

        // The translated name and the symbol are read before deletePosition runs, while the entity
        // is still available, so the audit entry can describe what was removed.
        auditParamsBuilder.param("positionName",
                structureService.getPositionTranslation(positionToDelete.getId(), NAME));
        auditParamsBuilder.param("positionSymbol", positionToDelete.getSymbol());

        auditBuilder.params(auditParamsBuilder.build());
        try {
            structureService.deletePosition(id);
            auditBuilder.buildSuccess(request);
            return new RestResult(true);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }
    }

    @ApiOperation(
            value = "(Admin) Exporting a list of positions",
            notes = "Exports a list of system positions"
    )
    @GetMapping("export/{extension}")
    public void export(HttpServletResponse response,
                       @ApiParam(
                               value = "Extension",
                               required = true) @PathVariable String extension,
                       @ApiParam(
                               value = "Name of the position"
                       ) @RequestParam(required = false) String name,
                       @ApiParam(
                               value = "Symbol of the position"
                       ) @RequestParam(required = false) String symbol,
                       @ApiParam(
                               value = "Name of the overriding position"
                       ) @RequestParam(required = false) String overName,
                       @ApiParam(
                               value = "Symbol of the overriding position"
                       ) @RequestParam(required = false) String overSymbol,
                       @ApiParam(
                               value = "Name of the organizational unit"
                       ) @RequestParam(required = false) String orgName,
                       @ApiParam(
                               value = "Symbol of the organizational unit"
                       ) @RequestParam(required = false) String orgSymbol,
                       @ApiParam(
                               value = "Id of the role"
                       ) @RequestParam(required = false) Long role,
                       @ApiParam(
                               value = "Login of the user"
                       ) @RequestParam(required = false) String userName,
                       @ApiParam(
                               value = "Sort by",
                               defaultValue = "name"
                       ) @RequestParam(required = false, defaultValue = "name") String sortBy,
                       @ApiParam(
                               value = "Sort direction",
                               defaultValue = "ASC"
                       ) @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection)
            throws IOException {

        // The callback is empty, so a refused export records no audit entry, and a successful
        // export records none either.
        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        // Passing null start and limit to Pagination.create asks for all matching rows at once,
        // sorted by sortBy and sortDirection. The filters mirror getPositions, but here they are
        // separate query params.
        List<StructurePositionDto> positionDtos =
                structureService.getPositions(name, symbol, overName, overSymbol, orgName,
                                orgSymbol, role, userName, Pagination.create(new Sorter(sortBy, sortDirection), null, null))
                        .getData().stream()
                        .map(StructurePositionDto::from)
                        .collect(Collectors.toList());

        // Each column gets the same full DTO list and a function that extracts that column's cell.
        // Headings are resolved through messageHelper, and the column order here is the order in
        // the exported file.
        List<ExportColumn> columns = Arrays.asList(
                buildExportColumn(messageHelper.getMessage("Nazwa"), positionDtos, StructurePositionDto::getPositionName),
                buildExportColumn(messageHelper.getMessage("Symbol"), positionDtos, StructurePositionDto::getPositionSymbol),
                buildExportColumn(messageHelper.getMessage("Stanowisko_nadrzedne"), positionDtos,
                        structurePositionDto -> !Objects.isNull(structurePositionDto.getHigherPosition())
                                ? structurePositionDto.getHigherPosition().getSymbol() + " - " + structurePositionDto.getHigherPosition().getName()
                                : ""
                ),
                buildExportColumn(messageHelper.getMessage("Jednostka_organizacyjna"), positionDtos,
                        structurePositionDto -> !Objects.isNull(structurePositionDto.getOrganizationalUnit())
                                ? structurePositionDto.getOrganizationalUnit().getSymbol() + " - "
                                + structurePositionDto.getOrganizationalUnit().getName()
                                : ""
                ),
                buildExportColumn(messageHelper.getMessage("Role"), positionDtos,
                        structurePositionDto -> {
                            // getRoles() must not be null, since size() is called on it. Roles
                            // with ids "3" and "7" become "3,7", and an empty list becomes "".
                            if (structurePositionDto.getRoles().size() != 0) {
                                return structurePositionDto.getRoles().stream()
                                        .map(RoleDto::getRoleId)
                                        .collect(Collectors.joining(","));
                            } else return "";
                        }),
                buildExportColumn(messageHelper.getMessage("Uzytkownik"), positionDtos,
                        structurePositionDto -> !Objects.isNull(structurePositionDto.getUser())
                                ? structurePositionDto.getUser().getUserName()
                                : ""
                )
        );

        ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Positions"))
                .columns(columns)
                .build();

        // The path variable is upper-cased and then matched to an ExportExtension constant. A
        // value that names no constant makes valueOf throw IllegalArgumentException, which none of
        // this class's handlers catch.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());

        // The headers are set before the output stream is written, because the servlet response
        // ignores header changes once it is committed. The download name is "export." plus the
        // enum's extension.
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"",
                extensionEnum.getExtension()));
        exportService.export(model, extensionEnum, response.getOutputStream());
    }

    // Unlike getPositions, start and limit are required here. Empty name and symbol queries are
    // passed to getAvailablePositions as empty strings.
    @ApiOperation(
            value = "",
            hidden = true
    )
    @GetMapping(value = "available")
    public @ResponseBody
    CountedResult<PositionDto> getAllIlike(
            @RequestParam(required = false, defaultValue = "") String nameQuery,
            @RequestParam(required = false, defaultValue = "") String symbolQuery,
            @RequestParam Integer start,
            @RequestParam Integer limit,
            @RequestParam(required = false, defaultValue = "name") String sortBy,
            @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection
    ) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        CountedResult<Position> foundPositions = structureService
                .getAvailablePositions(nameQuery, symbolQuery, Pagination.create(new Sorter(sortBy, sortDirection), start, limit));

        // Each row's name is fetched separately through getPositionTranslation, which means one
        // extra service call per returned position.
        List<PositionDto> positions = foundPositions.getData().stream()
                .map(position -> PositionDto.builder()
                        .id(position.getId())
                        .name(structureService.getPositionTranslation(position.getId(), NAME))
                        .symbol(position.getSymbol())
                        .build())
                .collect(Collectors.toList());
        return new CountedResult<>(foundPositions.getTotal(), positions);
    }

    @ApiOperation(
            value = "(Admin) Assigning position",
            notes = "Assigns position to the user"
    )
    @PostMapping("assign")
    @ResponseStatus(HttpStatus.OK)
    public void assignUserToPosition(HttpServletRequest request,
                                     @ApiParam(
                                             value = "Id of the user"
                                     ) @RequestParam Long userId,
                                     @ApiParam(
                                             value = "Id of the position"
                                     ) @RequestParam Long positionId) {
        // The user is loaded with "groups" and the position with "user", so the occupancy check
        // below can read position.getUser(). Either id not resolving throws a ServiceException,
        // which gives 400.
        User user = Optional.ofNullable(userService.getUser(userId, "groups")).orElseThrow(() ->
                new ServiceException(messageHelper.getMessage("Uzytkownik_o_podanym_id_nie_istnieje", userId)));
        Position position = Optional.ofNullable(structureService.getPosition(positionId, "user")).orElseThrow(() ->
                new ServiceException(messageHelper.getMessage("Stanowisko_o_podanym_id_nie_istnieje", positionId)));

        // The audit key "userId" holds the user name, not the numeric id.
        val builder = AuditBuilder.getInstance()
                .type(AUDIT_ASSIGN_POSITION_TO_USER)
                .params(ImmutableMap.of("userId", user.getUserName(), "positionName", position.getName()));

        authorizationHelper.assertFullAdministrationRights(() -> builder.buildFailure(request));

        User positionUser = position.getUser();
        // An occupied position is refused before addPositionToUser runs. The message differs
        // depending on whether the occupant is this same user (compared by user name) or someone
        // else, and both cases are audited as failures.
        if (positionUser != null) {
            if (positionUser.getUserName().equals(user.getUserName())) {
                builder.buildFailure(request);
                throw new ServiceException(messageHelper.getMessage("Stanowisko_jest_zajete_przez_tego_uzytkownika"));
            } else {
                builder.buildFailure(request);
                throw new ServiceException(messageHelper.getMessage("Stanowisko_jest_zajete"));
            }
        }

        try {
            // The service is given the user name rather than userId. Any exception is audited and
            // rethrown unchanged.
            structureService.addPositionToUser(user.getUserName(), positionId);
            builder.buildSuccess(request);
        } catch (Exception ex) {
            builder.buildFailure(request);
            throw ex;
        }
    }

    @ApiOperation(
            value = "(Admin) Detaching position",
            notes = "Detaches position from the user"
    )
    @PostMapping("detach")
    @ResponseStatus(HttpStatus.OK)
    public void detachUserFromPosition(HttpServletRequest request,
                                       @ApiParam(
                                               value = "Id of the position"
                                       ) @RequestParam Long positionId) {
        Position position = Optional.ofNullable(structureService.getPosition(positionId, "user")).orElseThrow(() ->
                new ServiceException(messageHelper.getMessage("Stanowisko_o_podanym_id_nie_istnieje", positionId)));

        // A position with no user cannot be detached. This throws a ServiceException before any
        // audit entry is built.
        User user = Optional.ofNullable(position.getUser()).orElseThrow(() ->
                new ServiceException(messageHelper.getMessage("Nie_znaleziono_uzytkownika_dla_stanowiska", positionId)));

        val builder = AuditBuilder.getInstance()
                .type(AUDIT_DETACH_POSITION)
                .params(ImmutableMap.of("positionName", position.getName(), "userId", user.getUserName()));

        authorizationHelper.assertFullAdministrationRights(() -> builder.buildFailure(request));

        // detachPositionFromUser is keyed by the position alone. A failure is audited and rethrown
        // as is.
        try {
            structureService.detachPositionFromUser(positionId);
            builder.buildSuccess(request);
        } catch (Exception ex) {
            builder.buildFailure(request);
            throw ex;
        }

    }

    @ApiOperation(
            value = "",
            hidden = true
    )
    @GetMapping("user")
    @ResponseBody
    public List<PositionDto> getPositionsFromUser(@RequestParam Long userId) {
        // The empty callback means a refused lookup records no audit entry.
        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        // The user is loaded with its "positions" association. The positions are mapped to DTOs
        // and sorted by name with the comparator from CollatorInstance.get(), not by plain String
        // order.
        return Optional.ofNullable(userService.getUser(userId, "positions")).orElseThrow(() ->
                        new ServiceException(messageHelper.getMessage("Uzytkownik_o_podanym_id_nie_istnieje", userId)))
                .getPositions().stream()
                .map(PositionDto::fromDomain)
                .sorted(Comparator.comparing(PositionDto::getName, CollatorInstance.get()))
                .collect(Collectors.toList());
    }

    // Combines each name/symbol filter pair into one audit value. If the name is empty, only the
    // symbol is kept; otherwise the result is "name - symbol". For overName "Director" with no
    // overSymbol this gives "Director - ", and both absent gives "".
    private Map<String, Object> createSearchAudit(PositionSearchFilters filters) {
        Map<String, Object> auditParams = new HashMap<>();

        String higherPosition = StringUtils.defaultString(filters.overName());
        if (higherPosition.isEmpty()) {
            higherPosition += StringUtils.defaultString(filters.overSymbol());
        } else {
            higherPosition += " - " + StringUtils.defaultString(filters.overSymbol());
        }
        String organizationalUnit = StringUtils.defaultString(filters.orgName());
        if (organizationalUnit.isEmpty()) {
            organizationalUnit = StringUtils.defaultString(filters.orgSymbol());
        } else {
            organizationalUnit += " - " + StringUtils.defaultString(filters.orgSymbol());
        }
        auditParams.put("positionName", StringUtils.defaultString(filters.name()));
        auditParams.put("positionSymbol", StringUtils.defaultString(filters.symbol()));
        auditParams.put("positionHigherPosition", higherPosition);
        auditParams.put("positionOrganizationalUnit", organizationalUnit);

        return auditParams;
    }

    // Bundles a heading, the full row list and a per-row cell extractor into one ExportColumn.
    private ExportColumn buildExportColumn(String name, List<StructurePositionDto> data,
                                           Function<StructurePositionDto, String> supplier) {
        return ExportColumnBuilder.create()
                .name(name)
                .data(data)
                .by(supplier)
                .build();
    }

    // Collects audit params for a new position before anything is created. Ids are stored as
    // strings, and an id that is absent or fails to resolve is stored as "". Name and symbol are
    // trimmed for the audit only; the Position at 175 receives the untrimmed DTO values.
    private Map<String, Object> initAddPositionAuditParams(AddPositionDto position) {
        final Map<String, Object> params = new HashMap<>();

        Optional<Position> higherPosition = Optional.ofNullable(position.getHigherPositionId())
                .map(structureService::getPosition);

        params.put("positionHigherPosition", higherPosition.map(Position::getId)
                .map(String::valueOf)
                .orElse(""));

        params.put("positionHigherPositionName", higherPosition.map(this::formatPositionNameAndSymbol)
                .orElse(""));

        Optional<OrganizationalUnit> organizationalUnit = Optional.ofNullable(position.getOrganizationalUnitId())
                .map(structureService::getOrganizationalUnit);

        params.put("positionOrganizationalUnit", organizationalUnit.map(OrganizationalUnit::getId)
                .map(String::valueOf)
                .orElse(""));

        params.put("positionOrganizationalUnitName", organizationalUnit.map(this::formatOrganizationalUnitNameAndSymbol)
                .orElse(""));

        params.put("positionName", Optional.ofNullable(position.getPositionName())
                .map(String::trim)
                .orElse(""));

        params.put("positionSymbol", Optional.ofNullable(position.getPositionSymbol())
                .map(String::trim)
                .orElse(""));

        return params;
    }

    // The output puts the symbol first, for example "IT - Information Technology". The export
    // columns and the audit params use the same format.
    private String formatOrganizationalUnitNameAndSymbol(OrganizationalUnit organizationalUnit) {
        return organizationalUnit.getSymbol() + " - " + organizationalUnit.getName();
    }

    private String formatPositionNameAndSymbol(Position position) {
        return position.getSymbol() + " - " + position.getName();
    }

    // Covers ServiceException, which most failure paths here throw or wrap, and
    // PositionAlreadyExistException. Both answer 400 with the exception message in the body and
    // log it at info level.
    @ExceptionHandler({PositionAlreadyExistException.class, ServiceException.class})
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    public @ResponseBody
    RestResult handleBadRequest(Exception e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    // An EmptyPropertyException is answered with 206 PARTIAL_CONTENT and its message, not with an
    // error status.
    @ExceptionHandler(EmptyPropertyException.class)
    @ResponseStatus(value = HttpStatus.PARTIAL_CONTENT)
    public @ResponseBody
    RestResult handleEmptyPropertyException(EmptyPropertyException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    // Used by deletePosition for an unknown id, giving 404 with the message from messageHelper.
    @ExceptionHandler(PositionNotFoundException.class)
    @ResponseStatus(value = HttpStatus.NOT_FOUND)
    public @ResponseBody
    RestResult handlePositionNotFoundException(PositionNotFoundException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    // Answers 403 with a fixed localized message; the exception's own message is neither logged
    // nor returned.
    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(value = HttpStatus.FORBIDDEN)
    public @ResponseBody
    RestResult handleNotFullRightsException(NotFullRightsException e) {
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }

    // Components are bound by name from query parameters. role is a numeric id and the rest are
    // text filters, any of which may be null. getPositions passes them to the service in
    // declaration order.
    record PositionSearchFilters(
            String name,
            String symbol,
            String overName,
            String overSymbol,
            String orgName,
            String orgSymbol,
            Long role,
            String userName
    ) {
    }
}
