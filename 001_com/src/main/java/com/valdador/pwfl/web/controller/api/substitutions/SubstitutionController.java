/*
 * Exposes the substitution (delegation) REST API for searching, adding, deleting and exporting
 * substitutions for the logged-in user. Search and export share getDisplayType, which widens
 * visibility to ALL for admins or when no delegation type is configured. Adding checks that the
 * caller either adds for themselves or holds system admin rights. When substitution hooks exist
 * and no single process is chosen, adding expands into one substitution per hook-filtered process
 * type. Substitution, service and rights exceptions are turned into 400 responses by the handler
 * at the end.
 */
package com.valdador.pwfl.web.controller.api.substitutions;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemPropertiesBean;
import com.valdador.pwfl.administration.substitution.Substitution;
import com.valdador.pwfl.administration.substitution.SubstitutionAddingType;
import com.valdador.pwfl.administration.substitution.SubstitutionDto;
import com.valdador.pwfl.administration.substitution.SubstitutionFormDto;
import com.valdador.pwfl.administration.substitution.SubstitutionHook;
import com.valdador.pwfl.administration.substitution.SubstitutionService;
import com.valdador.pwfl.administration.substitution.SubstitutionType;
import com.valdador.pwfl.administration.substitution.exception.SubstitutionException;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.ExportColumn;
import com.valdador.pwfl.export.model.ExportColumnBuilder;
import com.valdador.pwfl.export.model.ExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.hook.HookRegistry;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.security.exception.NoRightsException;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.ProcessType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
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
@RequestMapping("substitutions")
@Api(tags = "substitutions")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class SubstitutionController {

    /**
     * Performs the searches, inserts and deletes that every endpoint delegates to.
     */
    private final SubstitutionService substitutionService;
    /**
     * Supplies the configured delegation type read by getDisplayType.
     */
    private final SystemPropertiesBean systemProperties;
    private final ExportService exportService;
    private final MessageHelperBean messageHelper;
    /**
     * Converts the submitted form into a Substitution entity before it is saved.
     */
    private final SubstitutionMapper substitutionMapper;
    /**
     * Checked for registered SubstitutionHook implementations, which decide whether an "all
     * processes" substitution is split per process type.
     */
    private final HookRegistry hookRegistry;
    /**
     * Provides every process type for the hook to filter when such a split happens.
     */
    private final ProcessService processService;

    @ApiOperation(
            value = "Downloading a list of system substitutions",
            notes = "Retrieves a list of substitutions for logged-in user"
    )
    @GetMapping
    @ResponseBody
    public CountedResult<SubstitutionDto> getSubstitutions(HttpServletRequest request,
                                                           SubstitutionFormDto substitutionFormDto,
                                                           @ApiParam(
                                                            value = "Result number from which results are to be returned",
                                                            required = true
                                                           ) @RequestParam Integer start,
                                                           @ApiParam(
                                                            value = "Number of returned results",
                                                            required = true
                                                           ) @RequestParam Integer limit,
                                                           @ApiParam(
                                                            value = "Sort by",
                                                            defaultValue = "lStartDate"
                                                           ) @RequestParam(required = false, defaultValue = "lStartDate") String sortBy,
                                                           @ApiParam(
                                                            value = "Sort direction",
                                                            defaultValue = "DESC",
                                                            allowableValues = "ASC,DESC"
                                                           ) @RequestParam(required = false, defaultValue = "DESC") SortDirection sortDirection
    ) {
        // The search is always scoped to the logged-in user, whatever the form contains.
        String username = UserContext.current().getUser().getUserName();

        // defaultString replaces only null while defaultIfEmpty also replaces "". For example, a
        // null process becomes "*", but an empty start date "" also becomes "*". Null usernames
        // are recorded as "".
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
                .param("processName", StringUtils.defaultString(substitutionFormDto.getProcessDefId(), "*"))
                .param("participantName", StringUtils.defaultString(substitutionFormDto.getRoleId(), "*"))
                .param("usernameId", StringUtils.defaultString(substitutionFormDto.getSubstitutedUsername()))
                .param("delegatedUserName", StringUtils.defaultString(substitutionFormDto.getSubstituteUsername()))
                .param("startDate", StringUtils.defaultIfEmpty(substitutionFormDto.getStartDate(), "*"))
                .param("finishDate", StringUtils.defaultIfEmpty(substitutionFormDto.getFinishDate(), "*"));
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_SEARCH_SUBSTITUTIONS)
                .params(auditParamsBuilder.build());

        // The audit is written as successful before the search runs, so a failing search still
        // leaves a success entry.
        auditBuilder.buildSuccess(request);
        return substitutionService.findSubstitutionsByFilters(username, getDisplayType(username), substitutionFormDto, start, limit, sortBy, sortDirection, substitutionFormDto.getOnlyActive());
    }

    /**
     * Falls back to ALL when DELEGATION_TYPE is unset or the user is an admin; otherwise it
     * returns the configured value unchanged.
     */
    private String getDisplayType(String username) {
        String displayType = systemProperties.getString(DefinedSystemParameter.DELEGATION_TYPE);
        if (null == displayType || Authorization.checkIsUserAdmin(username)) {
            displayType = SubstitutionType.ALL.toString();
        }
        return displayType;
    }

    @ApiOperation(
            value = "Adding a new substitution",
            notes = "Adds a new substitution"
    )
    @PostMapping
    @ResponseBody
    public RestResult addSubstitution(@ApiParam(
                                        value = "The executed query saves new calendar share. " +
                                                "The query is a JSON object with the following fields\n" +
                                                "- **processDefId** - Name of the process definition\n" +
                                                "- **roleId** - Id of the role in that process\n" +
                                                "- **substitutedUsername** - Name of the substituted user\n" +
                                                "- **substituteUsername** - Name of the substitute\n" +
                                                "- **startDate** - Start date\n" +
                                                "- **finishDate** - Finish date",
                                        required = true
                                      ) @RequestBody SubstitutionFormDto substitutionFormDto) throws ParseException {
        String username = UserContext.current().getUser().getUserName();
        // Adding a substitution for oneself needs no further check. Because of short-circuit
        // evaluation, the admin rights query runs only when the substituted user is someone else.
        if (!substitutionFormDto.getSubstitutedUsername().equals(username) && !loggedUserHasAdminRights()) {
            throw new NoRightsException(messageHelper.getMessage("Brak_uprawnien_do_dodania_zastepstwa_dla_innego_uzytkownika"));
        }

        // When all processes are selected and substitution hooks are registered, the substitution is
        // split into one substitution per process type left after filtering by the SubstitutionHook;
        // otherwise the substitution is added as given
        if (hookRegistry.hasHooks(SubstitutionHook.class) && StringUtils.defaultString(substitutionFormDto.getProcessDefId(), "*").equals("*")) {
            List<Substitution> substitutions = new LinkedList<>();

            // The mapped entity only serves as a template; it is not saved itself.
            Substitution substitution = substitutionMapper.toEntity(substitutionFormDto);
            List<ProcessType> userProcessesTypes = hookRegistry.invoke(SubstitutionHook.class)
                    .filterProcesses(substitutionFormDto.getSubstitutedUsername(), processService.getAllProcessTypes(false));

            for (ProcessType processType : userProcessesTypes) {
                // Each copy has a null id and takes the template's role, users and dates with its
                // own process. For example, if the hook keeps two process types A and B, two
                // substitutions are saved that differ only in process.
                Substitution toAdd = new Substitution(null,
                        processType.getProcessDefId(), substitution.getRole(),
                        substitution.getSubstituted(), substitution.getSubstitute(), null, null);
                toAdd.setFinishDate(substitution.getFinishDate());
                toAdd.setStartDate(substitution.getStartDate());

                substitutions.add(toAdd);
            }

            substitutionService.addSubstitutions(substitutions);
            // The split path always reports SUBSTITUTION_NEW instead of a per-item result from the
            // service.
            return new RestResult(true, SubstitutionAddingType.SUBSTITUTION_NEW.toString());
        } else {
            Substitution substitution = substitutionMapper.toEntity(substitutionFormDto);
            // In the single-substitution path, the service decides the adding type that is passed
            // back to the client.
            SubstitutionAddingType substitutionAddingType = substitutionService.addSubstitution(substitution);
            return new RestResult(true, substitutionAddingType.toString());
        }
    }

    @ApiOperation(
            value = "Deleting substitution",
            notes = "Deletes substitution with given id"
    )
    @DeleteMapping("{id}")
    @ResponseBody
    public RestResult deleteSubstitution(@ApiParam(
                                            value = "Id of the substitution",
                                            required = true
                                         ) @PathVariable Long id) {
        // Takes the id from the URL path and returns a plain success result once the service call
        // returns without throwing.
        substitutionService.deleteSubstitution(id);
        return new RestResult(true);
    }

    @ApiOperation(
            value = "Exporting a list of system substitutions",
            notes = "Exports a list of substitutions for logged-in user"
    )
    @GetMapping("export/{extension}")
    public void exportSubstitutions(HttpServletResponse response, SubstitutionFormDto substitutionFormDto,
                                    @ApiParam(
                                            value = "Extension",
                                            required = true
                                    ) @PathVariable String extension,
                                    @ApiParam(
                                            value = "Sort by",
                                            defaultValue = "substitute"
                                    ) @RequestParam(required = false, defaultValue = "substitute") String sortBy,
                                    @ApiParam(
                                            value = "Sort direction",
                                            defaultValue = "ASC",
                                            allowableValues = "ASC,DESC"
                                    ) @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) throws IOException {
        String username = UserContext.current().getUser().getUserName();
        List<SubstitutionDto> substitutions;
        // Either branch fetches every row by starting at 0 with Integer.MAX_VALUE as the limit,
        // sorted by the requested column and direction.
        if (substitutionFormDto != null) {
            substitutions = substitutionService.findSubstitutionsByFilters(username, getDisplayType(username), substitutionFormDto, 0, Integer.MAX_VALUE, sortBy, sortDirection, substitutionFormDto.getOnlyActive()).getData();
        } else {
            substitutions = substitutionService.findSubstitutions(UserContext.current().getUser().getUserName(), getDisplayType(username), 0, Integer.MAX_VALUE, sortBy, sortDirection).getData();
        }

        // Each column receives the full list and pulls its own field from every row through the
        // given getter, with headers taken from the message bundle.
        List<ExportColumn> columns = Arrays.asList(
                buildExportColumn(messageHelper.getMessage("Proces"), substitutions, SubstitutionDto::getProcessDefName),
                buildExportColumn(messageHelper.getMessage("Uczestnik"), substitutions, SubstitutionDto::getRoleName),
                buildExportColumn(messageHelper.getMessage("Uzytkownik"), substitutions, SubstitutionDto::getSubstitutedFullName),
                buildExportColumn(messageHelper.getMessage("Zastepca"), substitutions, SubstitutionDto::getSubstituteFullName),
                buildExportColumn(messageHelper.getMessage("Od"), substitutions, SubstitutionDto::getStartDate),
                buildExportColumn(messageHelper.getMessage("Do"), substitutions, SubstitutionDto::getFinishDate)
        );

        ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Zastepstwa"))
                .columns(columns)
                .build();

        // The path segment is upper-cased before the enum lookup, so "xlsx" and "XLSX" resolve
        // alike. A name that matches no constant throws IllegalArgumentException.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());

        response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);
        // The download is always named "export" with the extension supplied by the enum, e.g.
        // export.xlsx.
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
        exportService.export(model, extensionEnum, response.getOutputStream());
    }

    /**
     * Wraps ExportColumnBuilder so each column is defined by a header, the shared data list and a
     * getter.
     */
    private ExportColumn buildExportColumn(String name, List<SubstitutionDto> data, Function<SubstitutionDto, String> supplier) {
        return ExportColumnBuilder
                .create()
                .name(name)
                .data(data)
                .by(supplier)
                .build();
    }

    private boolean loggedUserHasAdminRights() {
        String username = UserContext.current().getUser().getUserName();

        try {
            // A return value of 0 from checkRight is treated as holding the system admin right;
            // any other value counts as not holding it.
            return Authorization.checkRight(
                    RightTreeBuilder.builder().system().admin().build(),
                    username, false, false) == 0;
        } catch (SQLException e) {
            // A database error during the check becomes a ServiceException, which the handler
            // below answers with 400.
            throw new ServiceException(messageHelper.getMessage("Blad_przy_sprawdzaniu_uprawnien_dla_uzytkownika", username), e);
        }
    }

    /**
     * All three exception types produce HTTP 400 with a failed RestResult carrying the exception
     * message, logged only at info level.
     */
    @ExceptionHandler({SubstitutionException.class, ServiceException.class, NoRightsException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleBadRequest(Exception e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }
}
