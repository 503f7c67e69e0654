/*
 * A REST controller for custom translations, served under both a lowercase and an uppercase
 * "custom" path. Admin callers can list, overwrite or reset one locale's stored custom
 * translations, and can export chosen keys to Excel or JSON with one value column per known
 * locale. They can also import translations from Excel bytes or a JSON tree and record an audit
 * entry on the request. Every handler except the locale listing first runs the full-administration
 * check. Errors are turned into RestResult bodies by the exception handlers at the end.
 */
package com.valdador.pwfl.web.controller.api.translations;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.configuration.dto.translations.TranslationType;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.ExportColumn;
import com.valdador.pwfl.export.model.ExportColumnBuilder;
import com.valdador.pwfl.export.model.ExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.translation.CustomTranslationProvider;
import com.valdador.pwfl.translation.CustomTranslationService;
import com.valdador.pwfl.translation.ImportCustomTranslationsService;
import com.valdador.pwfl.translation.ImportTranslationsResult;
import com.valdador.pwfl.translation.dto.CustomModifiedTranslationDto;
import com.valdador.pwfl.translation.dto.CustomTranslationDto;
import com.valdador.pwfl.util.exception.LocalizedServiceException;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_IMPORT_TRANSLATIONS;

@Slf4j
@RestController
@AllArgsConstructor(onConstructor = @__(@Autowired))
@RequestMapping(value = {"/i18n/types/custom", "/i18n/types/CUSTOM"})
@Api(tags = "translations")
public class CustomTranslationsController {

    // Used at the start of each mutating or exporting handler, before any service call, so no work
    // is done for a caller whose check fails.
    private final AuthorizationHelper authorizationHelper;
    // Reads the stored custom translations for one locale; the exports call it once per known
    // locale to build a lookup list.
    private final CustomTranslationProvider translationProvider;
    // Gives the list of known locales and performs updates and resets. That locale list also sets
    // which value columns or fields an export contains.
    private final CustomTranslationService translationService;
    private final ExportService exportService;
    private final ImportCustomTranslationsService importTranslationsService;
    // Turns message keys into column names, the export title and the text of the rights error.
    private final MessageHelperBean messageHelper;

    @ResponseBody
    @ApiOperation(value = "", hidden = true)
    @GetMapping("locales")
    public List<String> getTypeLocales() {
        // No administration check is made here, unlike the other handlers.
        return translationService.getLocales();
    }

    @ResponseBody
    @ApiOperation(value = "", hidden = true)
    @GetMapping("locales/{locale}/translations/custom")
    public List<CustomTranslationDto> getModifiedTranslations(@PathVariable String locale) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // The path segment is parsed as a BCP 47 language tag, for example "de-DE", before the
        // provider is asked for that locale's translations.
        return translationProvider.getCustomTranslations(Locale.forLanguageTag(locale));
    }

    @ResponseBody
    @ApiOperation(value = "", hidden = true)
    @PutMapping("locales/{locale}/translations/custom")
    public void updateTranslations(@PathVariable String locale,
                                   @RequestBody List<CustomModifiedTranslationDto> modifiedTranslations) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // Passes the whole request list and the parsed locale to the service in one call. How
        // entries are matched and saved is decided there.
        translationService.updateTranslations(modifiedTranslations, Locale.forLanguageTag(locale));
    }

    @ApiOperation(value = "", hidden = true)
    @DeleteMapping("locales/{locale}/translations/custom")
    @ResponseStatus(HttpStatus.OK)
    public void resetAllTranslations(@PathVariable String locale) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // Resets every custom translation of the one locale given in the path. HttpStatus.OK makes
        // the empty response return 200.
        translationService.resetTranslations(Locale.forLanguageTag(locale));
    }

    @ApiOperation(value = "", hidden = true)
    @PostMapping("export/excel")
    @ResponseBody
    public void exportCustomTranslationsToExcel(HttpServletResponse response,
                                                @RequestBody List<CustomTranslationDto> translationsToExport) throws IOException {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // Loads every stored translation for every locale into one flat list up front, so the
        // per-cell lookups below search memory and do not call the provider again.
        List<String> locales = translationService.getLocales();
        List<CustomTranslationDto> allCustomTranslations = new ArrayList<>();
        for (String locale : locales) {
            allCustomTranslations.addAll(translationProvider.getCustomTranslations(Locale.forLanguageTag(locale)));
        }
        // From the request body only the key of each entry is used; the values in the export
        // always come from the stored translations. The first column has the constant
        // "custom-messages" on every row, and the second holds the key.
        List<ExportColumn> columns = new ArrayList<>(Arrays.asList(ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Zrodlo"))
                        .data(translationsToExport)
                        .by(customTranslation -> "custom-messages")
                        .build(),
                ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Klucz"))
                        .data(translationsToExport)
                        .by(CustomTranslationDto::getKey)
                        .build()));
        // Adds one value column per locale, in the order getLocales returns them. With locales
        // ["en", "pl"] the sheet gets four columns: source, key, then the "Wartosc" message with
        // "_en" and with "_pl" appended.
        for (String locale : locales) {
            columns.add(
                    ExportColumnBuilder.create()
                            .name(String.format("%s_%s", messageHelper.getMessage("Wartosc"), locale))
                            .data(translationsToExport)
                            .by(translationToExport -> getTranslatedValueForLocale(allCustomTranslations, translationToExport, locale))
                            .build()
            );
        }
        // The title comes from a message key, so it follows the current message locale and not the
        // locales being exported.
        ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Tlumaczenia_niestandardowe"))
                .columns(columns)
                .build();
        ExportExtension extensionEnum = ExportExtension.EXCEL;
        // A generic binary content type and an attachment header make browsers download the file.
        // The file extension is taken from ExportExtension.EXCEL, so header and format stay in
        // step.
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", String.format("attachment; filename=export_custom-translations.%s", extensionEnum.getExtension()));
        // The export service writes straight to the servlet output stream. Headers must be set
        // first because they cannot change once the body has started.
        exportService.export(model, extensionEnum, response.getOutputStream());
    }

    @ApiOperation(value = "Exporting custom translations to JSON.",
            notes = "The body contains a JSON array containing translations to export.\n" +
                    "- **key** - the key of the custom translation for which you want to retrieve the translated values")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Exported translations (JSON array)"),
            @ApiResponse(code = 400, message = "Bad request"),
            @ApiResponse(code = 403, message = "Unauthorized")
    })
    @PostMapping("export/json")
    @ResponseBody
    public void exportCustomTranslationsToJson(HttpServletResponse response,
                                               @ApiParam(
                                                       value = "A JSON array containing translations to export",
                                                       required = true
                                               ) @RequestBody List<CustomTranslationDto> translationsToExport) throws IOException {
        // Same rights check as the Excel export, made before any translations are read.
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // Builds the same flat all-locales lookup list as the Excel export, so both formats give
        // equal values for equal input.
        List<String> locales = translationService.getLocales();
        List<CustomTranslationDto> allCustomTranslations = new ArrayList<>();
        for (String locale : locales) {
            allCustomTranslations.addAll(translationProvider.getCustomTranslations(Locale.forLanguageTag(locale)));
        }
        // A fresh ObjectMapper is created for each request. It is used only to build plain
        // ObjectNodes and to serialise them, with no custom configuration.
        ObjectMapper objectMapper = new ObjectMapper();
        List<ObjectNode> translationNodes = new ArrayList<>();
        // Produces one JSON object per requested entry, keeping request order and any duplicates.
        // An empty body produces an empty array.
        for (CustomTranslationDto translation : translationsToExport) {
            ObjectNode translationNode = objectMapper.createObjectNode();
            translationNode.put("source", "custom-messages");
            translationNode.put("key", translation.getKey());
            for (String locale : locales) {
                // Field names are "value_" plus the locale string as returned by getLocales, for
                // example "value_en". A locale with no stored value gets an empty string, not
                // null, so every object has the same fields.
                translationNode.put("value_" + locale, getTranslatedValueForLocale(allCustomTranslations, translation, locale));
            }
            translationNodes.add(translationNode);
        }
        String json = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(translationNodes);
        // The charset is stated in the header to match the UTF-8 bytes written below, so non-ASCII
        // translations decode correctly.
        response.setContentType(MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8");
        response.setHeader("Content-Disposition", "attachment; filename=export_custom-translations.json");
        // The JSON is written as raw bytes rather than returned as a body, and the flush pushes it
        // to the client before the method returns.
        response.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        response.getOutputStream().flush();
    }

    // Linear search: returns the value of the first stored translation whose key equals the
    // requested key exactly and whose locale matches case-insensitively, or "" if none match. For
    // example, a stored entry (key "a", locale "EN", value "Hi") matches key "a" and locale "en".
    // Each cell rescans the whole list, so cost grows with rows × locales × stored entries.
    private String getTranslatedValueForLocale(List<CustomTranslationDto> customTranslations, CustomTranslationDto translationToExport, String locale) {
        return customTranslations.stream()
                .filter(customTranslation ->
                        customTranslation.getKey().equals(translationToExport.getKey()) &&
                                customTranslation.getLocale().equalsIgnoreCase(locale))
                .map(CustomTranslationDto::getValue)
                .findFirst()
                .orElse("");
    }

    @ApiOperation(value = "", hidden = true)
    @PostMapping("import/excel")
    @ResponseBody
    public ImportTranslationsResult importCustomTranslationsFromExcel(HttpServletRequest request,
                                                                      @RequestBody byte[] excelFileData) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // Format and translation type go into the audit parameters before the import runs, so they
        // are present on both success and failure records.
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AUDIT_IMPORT_TRANSLATIONS);
        Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("fileFormat", "Excel");
        auditParams.put("translationType", TranslationType.CUSTOM.name());
        try {
            // Added and modified counts exist only after a successful import; a failure record
            // carries just the format and type.
            ImportTranslationsResult result = importTranslationsService.importTranslationsFromExcel(excelFileData);
            auditParams.put("addedCount", result.getAddedCount());
            auditParams.put("modifiedCount", result.getModifiedCount());
            auditBuilder.params(auditParams);
            // The audit record is stored as the request attribute "audit" instead of being written
            // here.
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return result;
        } catch (Exception e) {
            auditBuilder.params(auditParams);
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @ApiOperation(value = "", hidden = true)
    @PostMapping("import/json")
    @ResponseBody
    public ImportTranslationsResult importCustomTranslationsFromJson(HttpServletRequest request,
                                                                     @RequestBody JsonNode jsonData) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // Mirrors the Excel import; only the "fileFormat" value and the service method differ.
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AUDIT_IMPORT_TRANSLATIONS);
        Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("fileFormat", "JSON");
        auditParams.put("translationType", TranslationType.CUSTOM.name());
        try {
            // The request body arrives already parsed as a Jackson tree, so malformed JSON fails
            // before this method and no audit record is stored for it here.
            ImportTranslationsResult result = importTranslationsService.importTranslationsFromJson(jsonData);
            auditParams.put("addedCount", result.getAddedCount());
            auditParams.put("modifiedCount", result.getModifiedCount());
            auditBuilder.params(auditParams);
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return result;
        } catch (Exception e) {
            // Failure path: parameters without counts, a failure record, then the original
            // exception rethrown.
            auditBuilder.params(auditParams);
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }


    // IllegalArgumentException and ServiceException both become a 400 whose RestResult carries the
    // exception's own message, logged at info level.
    @ExceptionHandler({IllegalArgumentException.class, ServiceException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleBadRequestExceptions(Exception e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    @ExceptionHandler(LocalizedServiceException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleLocalizedServiceException(LocalizedServiceException e) {
        // Uses the exception's localized message for both the log entry and the response text.
        log.info(e.getLocalizedMessage());
        return new RestResult(false, e.getLocalizedMessage());
    }

    // Returns 401 with a fixed message looked up from a message key, not the exception's text, so
    // callers get the same wording on every rights failure.
    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    @ResponseBody
    public RestResult handleNotFullRightsException(NotFullRightsException e) {
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }

}
