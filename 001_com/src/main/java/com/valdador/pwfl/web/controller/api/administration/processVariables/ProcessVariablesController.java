/*
 * Serves the administration endpoints for process variables: a paged, sorted list of one process
 * definition's variables, the distinct data-chooser values for one variable, and a file export of
 * the same sorted list. The list and export handlers call the authorization helper's
 * full-administration-rights assertion before reading any data. Both then fetch the variables from
 * the administration service and sort them in memory with a case-insensitive DtoComparator built
 * from orderBy and orderDirection. The list handler cuts a page from the sorted list by offset,
 * while the export turns the whole list into localized columns and streams a file through
 * ExportService. A NotFullRightsException raised in this controller's handlers becomes a 403
 * response carrying a localized RestResult.
 */
package com.valdador.pwfl.web.controller.api.administration.processVariables;

import com.valdador.pwfl.administration.processVariables.ProcessVariableDto;
import com.valdador.pwfl.administration.processVariables.ProcessVariablesService;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.ExportColumn;
import com.valdador.pwfl.export.model.ExportColumnBuilder;
import com.valdador.pwfl.export.model.ExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.process.variables.ProcessVariableService;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.DtoComparator;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.RestResult;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Slf4j
@Controller
@RequestMapping("/processVariables")
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class ProcessVariablesController {

    /**
     * Two services with near-identical names: processVariablesService supplies the variable list
     * for listing and export, and processVariableService supplies the distinct data-chooser
     * values.
     */
    private final ProcessVariablesService processVariablesService;
    private final ProcessVariableService processVariableService;
    private final ExportService exportService;

    /**
     * Resolves message keys into text for the export title, column headers, boolean cell values
     * and the forbidden-access message.
     */
    private final MessageHelperBean messageHelper;

    private final AuthorizationHelper authorizationHelper;

    /**
     * start and limit are optional and go unchanged, possibly null, to the paginator;
     * orderDirection falls back to ASC when the parameter is absent.
     */
    @ResponseBody
    @RequestMapping(method = RequestMethod.GET)
    public CountedResult<ProcessVariableDto> getProcessVariables(
            @RequestParam String processDefId,
            @RequestParam(required = false) Integer start,
            @RequestParam(required = false) Integer limit,
            @RequestParam(required = false) String orderBy,
            @RequestParam(required = false, defaultValue = "ASC") SortDirection orderDirection
    ) {
        // Runs before the service is asked for variables, so a failed check stops the request
        // without loading any data.
        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        // The whole list is sorted before paging, so each page is a slice of the global order
        // rather than of an unsorted page sorted on its own.
        List<ProcessVariableDto> variableDtos =
                processVariablesService.getProcessVariables(processDefId).stream()
                        .sorted(DtoComparator
                                .of(ProcessVariableDto.class, orderBy, orderDirection)
                                .withIgnoreCase(true))
                        .collect(Collectors.toList());

        // Returns only the requested slice of the sorted list, wrapped in a CountedResult.
        return Paginator.forAll(variableDtos).viewPageByOffset(start, limit);
    }

    @ResponseBody
    @RequestMapping(value = "{processDefId}/dataChooser/{variableId}/distinctValues", method = RequestMethod.GET)
    public List<String> getDistinctDataChooserValues(@PathVariable String processDefId,
                                                     @PathVariable String variableId, @RequestParam(required = false) String value) {
        // The optional value filter goes to the service as-is, possibly null; this handler makes
        // no rights check of its own.
        return processVariableService.getDistinctDataChooserValues(processDefId, variableId, value);
    }

    /**
     * Declared void, so the file is written straight to the servlet output stream; no returned
     * body is serialized.
     */
    @RequestMapping(value = "export/{extension}", method = RequestMethod.GET)
    @ResponseBody
    public void exportProcessVariables(
            HttpServletResponse response,
            @PathVariable String extension,
            @RequestParam String processDefId,
            @RequestParam(required = false) String orderBy,
            @RequestParam(required = false, defaultValue = "ASC") SortDirection orderDirection
    ) throws IOException {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        // Uses the same sort as the list endpoint, so for equal orderBy and direction the file has
        // the list's order; no paging is applied, so every variable is exported.
        List<ProcessVariableDto> variableDtos =
                processVariablesService.getProcessVariables(processDefId).stream()
                        .sorted(DtoComparator
                                .of(ProcessVariableDto.class, orderBy, orderDirection)
                                .withIgnoreCase(true))
                        .collect(Collectors.toList());

        // Each column reads the same sorted list through its own extractor, so row i in every
        // column belongs to the same variable.
        List<ExportColumn> columns = Arrays.asList(
                buildExportColumn("Nazwa", variableDtos, ProcessVariableDto::getVariableName),
                buildExportColumn("Identyfikator", variableDtos, ProcessVariableDto::getVariableId),
                buildExportColumn("Typ", variableDtos, ProcessVariableDto::getType),
                buildExportColumn("Typ_tablicowy", variableDtos, varDto -> messageHelper.getMessage(varDto.getIsArray() ? "Tak" : "Nie"))
        );

        ExportModel exportModel = ExportModel.builder()
                .title(messageHelper.getMessage("Zmienne_procesu"))
                .columns(columns)
                .build();

        // The path segment is upper-cased and matched to an enum constant: for example, "abc" is
        // looked up as "ABC". If no constant has that name, Enum.valueOf throws
        // IllegalArgumentException before any header or byte is written.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());

        // Headers must be set before the export service writes to the output stream, because
        // writing may commit the response.
        response.setContentType("application/octet-stream");
        // The download name is always "export." followed by the enum's own extension text, not the
        // raw path segment.
        response.setHeader("Content-Disposition",
                String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
        exportService.export(exportModel, extensionEnum, response.getOutputStream());
    }

    /**
     * name is a message key resolved here; the supplier turns each row of data into its cell text.
     */
    private ExportColumn buildExportColumn(String name, List<ProcessVariableDto> data, Function<ProcessVariableDto, String> supplier) {
        return ExportColumnBuilder.create()
                .name(messageHelper.getMessage(name))
                .data(data)
                .by(supplier)
                .build();
    }

    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ResponseBody
    public RestResult handleNotFullRightsException(NotFullRightsException e) {
        // The same localized message is logged at info level and returned in the body with success
        // set to false.
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }
}
