/*
 * Serves the administration REST API for system translations under both /i18n/types/system and
 * /i18n/types/SYSTEM. It lists sources and locales, reads default and customised values per
 * locale, saves or resets customisations, exports chosen keys to Excel or JSON and imports them
 * back. Every endpoint except the locale list first calls assertFullAdministrationRights. Both
 * exports share one lookup that prefers a customised value over the default, and both imports
 * leave an audit record on the request before returning or rethrowing.
 */
package com.valdador.pwfl.web.controller.api.translations;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.configuration.dto.translations.TranslationType;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.ExportColumn;
import com.valdador.pwfl.export.model.ExportColumnBuilder;
import com.valdador.pwfl.export.model.ExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.translation.ImportSystemTranslationsService;
import com.valdador.pwfl.translation.ImportTranslationsResult;
import com.valdador.pwfl.translation.SystemTranslationProvider;
import com.valdador.pwfl.translation.SystemTranslationService;
import com.valdador.pwfl.translation.dto.SystemModifiedTranslationDto;
import com.valdador.pwfl.translation.dto.SystemTranslationDto;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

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
 * Both path spellings are mapped because Spring matches path segments case-sensitively, so either
 * form of the type name reaches the same handlers.
 */
@Slf4j
@RestController
@RequestMapping({"/i18n/types/system", "/i18n/types/SYSTEM"})
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
@Api(tags = "translations")
public class SystemTranslationsController {

    private final AuthorizationHelper authorizationHelper;
    // Supplies the per-locale lists of default and customised translations used by the read
    // endpoints and by both exports.
    private final SystemTranslationProvider translationProvider;
    // Supplies the locale and source lists and receives updates and resets of customised values.
    private final SystemTranslationService translationService;
    private final ExportService exportService;
    private final ImportSystemTranslationsService importTranslationsService;
    private final MessageHelperBean messageHelper;

    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("sources")
    public List<String> getTranslationTypeSources() {
        // The empty lambda is only the argument of the rights check. If this check ends in a
        // NotFullRightsException, the handler at the bottom of this class answers with status 401.
        authorizationHelper.assertFullAdministrationRights(
                () -> {}
        );
        return translationService.getTranslationSources();
    }

    @ResponseBody
    @ApiOperation(value = "", hidden = true)
    @GetMapping("locales")
    public List<String> getTypeLocales() {
        return translationService.getLocales();
    }

    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("locales/{locale}/translations")
    public List<SystemTranslationDto> getDefaultTranslations(@PathVariable String locale) {
        authorizationHelper.assertFullAdministrationRights(
                () -> {}
        );
        // Locale.forLanguageTag does not throw on a malformed tag; it keeps only the well-formed
        // leading part, so "en-US" yields en_US.
        return translationProvider.getDefaultTranslations(Locale.forLanguageTag(locale));
    }

    @ResponseBody
    @ApiOperation(value = "", hidden = true)
    @GetMapping("locales/{locale}/translations/custom")
    public List<SystemTranslationDto> getModifiedSystemTranslations(@PathVariable String locale) {
        authorizationHelper.assertFullAdministrationRights(
                () -> {}
        );
        // These entries take precedence over the default list when getTranslatedValueForLocale
        // resolves export cells.
        return translationProvider.getModifiedTranslations(Locale.forLanguageTag(locale));
    }

    @ResponseBody
    @ApiOperation(value = "", hidden = true)
    @PutMapping("locales/{locale}/translations/custom")
    public void updateSystemTranslations(
            @PathVariable String locale,
            @RequestBody List<SystemModifiedTranslationDto> modifiedTranslations) {
        authorizationHelper.assertFullAdministrationRights(
                () -> {}
        );
        // The whole request list is handed to the service in one call, together with the parsed
        // locale.
        translationService.updateTranslations(modifiedTranslations, Locale.forLanguageTag(locale));
    }

    @ApiOperation(value = "", hidden = true)
    @DeleteMapping("locales/{locale}/translations/custom")
    @ResponseStatus(HttpStatus.OK)
    public void resetAllSystemTranslations(
            @PathVariable String locale,
            @RequestParam(required = false) List<String> sources
	) {
        authorizationHelper.assertFullAdministrationRights(
                () -> {}
        );
        // A missing sources parameter is replaced by an empty list, so resetTranslations never
        // receives null. What an empty list resets is decided by that service.
        if (sources == null) {
			sources = Collections.emptyList();
		}
		translationService.resetTranslations(sources, Locale.forLanguageTag(locale));
    }

    @ApiOperation(value = "", hidden = true)
    @PostMapping("export/excel")
    @ResponseBody
    public void exportSystemTranslationToExcel(
            HttpServletResponse response,
            @RequestBody List<SystemTranslationDto> translationsToExport) throws IOException {
        authorizationHelper.assertFullAdministrationRights(
                () -> {}
        );
        // Values for every configured locale are preloaded once into two flat lists, so each cell
        // lookup below scans memory instead of calling the provider per row. The cost still grows
        // with rows times locales times the size of these lists.
        List<String> locales = translationService.getLocales();
        List<SystemTranslationDto> allDefaultSystemTranslations = new ArrayList<>();
        for (String locale : locales) {
            allDefaultSystemTranslations.addAll(translationProvider.getDefaultTranslations(Locale.forLanguageTag(locale)));
        }
        List<SystemTranslationDto> allModifiedSystemTranslations = new ArrayList<>();
        for (String locale : locales) {
            allModifiedSystemTranslations.addAll(translationProvider.getModifiedTranslations(Locale.forLanguageTag(locale)));
        }
        // The three fixed columns come first and all read the same request list. As a result, row
        // i of every column describes translationsToExport.get(i), and scope is written as its
        // enum name.
        List<ExportColumn> columns = new ArrayList<>(Arrays.asList(
                ExportColumnBuilder.create().name(messageHelper.getMessage("Zrodlo")).data(translationsToExport).by(SystemTranslationDto::getSource).build(),
                ExportColumnBuilder.create().name(messageHelper.getMessage("Typ")).data(translationsToExport).by(translation -> translation.getScope().name()).build(),
                ExportColumnBuilder.create().name(messageHelper.getMessage("Klucz")).data(translationsToExport).by(SystemTranslationDto::getKey).build()
        ));
        // One value column per locale follows, headed by the localised label plus "_" and the
        // locale. For example, locales [pl, en] give two columns ending in _pl and _en.
        for (String locale : locales) {
            columns.add(ExportColumnBuilder.create()
                    .name(String.format("%s_%s", messageHelper.getMessage("Wartosc"), locale))
                    .data(translationsToExport)
                    .by(translationToExport -> getTranslatedValueForLocale(allDefaultSystemTranslations, allModifiedSystemTranslations, translationToExport, locale))
                    .build()
            );
        }
        ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Tlumaczenia_systemowe"))
                .columns(columns).build();
        ExportExtension extensionEnum = ExportExtension.EXCEL;
        // The attachment name takes its suffix from ExportExtension.EXCEL, and the export service
        // writes the workbook straight into the response output stream.
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", String.format("attachment; filename=export_system-translations.%s", extensionEnum.getExtension()));
        exportService.export(model, extensionEnum, response.getOutputStream());
    }

    @ApiOperation(
            value = "Exporting system translations to JSON.",
            notes = "The body contains a JSON array containing translations to export.\n"
                    + "- **source** - system element to translate (plusworkflow, plugin id)\n"
                    + "- **scope** - translation type: SERVER/BROWSER\n"
                    + "- **key** - translation key")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Exported translations (JSON array)"),
            @ApiResponse(code = 400, message = "Bad request"),
            @ApiResponse(code = 403, message = "Unauthorized")
    })
    @PostMapping("export/json")
    @ResponseBody
    public void exportSystemTranslationToJson(
            HttpServletResponse response,
            @ApiParam(value = "A JSON array containing translations to export", required = true)
            @RequestBody List<SystemTranslationDto> translationsToExport) throws IOException {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        List<String> locales = translationService.getLocales();
        List<SystemTranslationDto> allDefaultSystemTranslations = new ArrayList<>();
        List<SystemTranslationDto> allModifiedSystemTranslations = new ArrayList<>();
        // Unlike the Excel export, defaults and customisations are gathered in a single pass per
        // locale, but the resulting lists are the same.
        for (String locale : locales) {
            allDefaultSystemTranslations.addAll(translationProvider.getDefaultTranslations(Locale.forLanguageTag(locale)));
            allModifiedSystemTranslations.addAll(translationProvider.getModifiedTranslations(Locale.forLanguageTag(locale)));
        }

        // Each exported object has source, scope and key fields plus one value_<locale> field per
        // configured locale. For example, locales [pl, en] give value_pl and value_en, each filled
        // by the same lookup as the Excel cells.
        ObjectMapper objectMapper = new ObjectMapper();
        List<ObjectNode> translationNodes = new ArrayList<>();
        for (SystemTranslationDto translation : translationsToExport) {
            ObjectNode translationNode = objectMapper.createObjectNode();
            translationNode.put("source", translation.getSource());
            translationNode.put("scope", translation.getScope().name());
            translationNode.put("key", translation.getKey());
            for (String locale : locales) {
                translationNode.put("value_" + locale, getTranslatedValueForLocale(
                        allDefaultSystemTranslations,
                        allModifiedSystemTranslations,
                        translation,
                        locale));
            }
            translationNodes.add(translationNode);
        }
        // The whole array is pretty-printed into one string in memory. It is then written as UTF-8
        // bytes to match the declared charset, and flushed.
        String json = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(translationNodes);

        response.setContentType("application/json;charset=UTF-8");
        response.setHeader("Content-Disposition", "attachment; filename=export_system-translations.json");
        response.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        response.getOutputStream().flush();
    }

    // Resolves one export cell: a customised entry wins, otherwise the default entry's value is
    // used, otherwise an empty string. Entries match on source, key and scope exactly and on
    // locale ignoring case. For example, if key K has a customised pl value "A" and only a default
    // en value "B", the pl cell gets "A" and the en cell gets "B". A locale with neither gets "".
    private String getTranslatedValueForLocale(List<SystemTranslationDto> defaultSystemTranslations, List<SystemTranslationDto> modifiedSystemTranslations, SystemTranslationDto translationToExport, String locale) {
        Optional<String> translatedValue = modifiedSystemTranslations.stream()
                .filter(systemTranslation ->
                        systemTranslation.getSource().equals(translationToExport.getSource())
                                && systemTranslation.getKey().equals(translationToExport.getKey())
                                && systemTranslation.getScope().equals(translationToExport.getScope())
                                && systemTranslation.getLocale().equalsIgnoreCase(locale)
                ).map(SystemTranslationDto::getValue).findFirst();
        // Only the first match in list order is taken from each list, so any later duplicates are
        // ignored.
        return translatedValue.isPresent() ? translatedValue.get() :
                defaultSystemTranslations.stream().filter(
                        systemTranslation -> systemTranslation.getKey().equals(translationToExport.getKey())
                                && systemTranslation.getSource().equals(translationToExport.getSource())
                                && systemTranslation.getScope().equals(translationToExport.getScope())
                                && systemTranslation.getLocale().equalsIgnoreCase(locale)
                ).map(SystemTranslationDto::getValue).findFirst().orElse("");
    }

    @ApiOperation(value = "", hidden = true)
    @PostMapping("import/excel")
    @ResponseBody
    public ImportTranslationsResult importSystemTranslationsFromExcel(
            HttpServletRequest request, @RequestBody byte[] excelFileData) {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        // Audit parameters are collected before the import so that format and translation type are
        // recorded even when it fails. The added and modified counts are added only on success.
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_IMPORT_TRANSLATIONS);
        Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("fileFormat", "Excel");
        auditParams.put("translationType", TranslationType.SYSTEM.name());

        try {
            ImportTranslationsResult result = importTranslationsService.importTranslationsFromExcel(excelFileData);
            auditParams.put("addedCount", result.getAddedCount());
            auditParams.put("modifiedCount", result.getModifiedCount());
            auditBuilder.params(auditParams);
            // The built audit record is stored as the request attribute "audit"; the failure path
            // sets the same attribute.
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return result;
        } catch (Exception e) {
            auditBuilder.params(auditParams);
            request.setAttribute("audit", auditBuilder.buildFailure());
            // The original exception is rethrown after auditing, so the handlers below still map
            // it to a response status.
            throw e;
        }
    }

    @ApiOperation(value = "", hidden = true)
    @PostMapping("import/json")
    @ResponseBody
    public ImportTranslationsResult importSystemTranslationsFromJson(
            HttpServletRequest request, @RequestBody JsonNode jsonData) {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        // Same audit flow as the Excel import, differing only in the fileFormat parameter and the
        // service method called.
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_IMPORT_TRANSLATIONS);
        Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("fileFormat", "JSON");
        auditParams.put("translationType", TranslationType.SYSTEM.name());

        try {
            ImportTranslationsResult result = importTranslationsService.importTranslationsFromJson(jsonData);
            auditParams.put("addedCount", result.getAddedCount());
            auditParams.put("modifiedCount", result.getModifiedCount());
            auditBuilder.params(auditParams);
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return result;
        } catch (Exception e) {
            auditBuilder.params(auditParams);
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    // The raw exception message is logged at info level and returned in a failed RestResult with
    // status 400.
    @ExceptionHandler({ IllegalArgumentException.class, ServiceException.class })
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
        // For localised service errors, the localised message is both logged and returned, again
        // with status 400.
        log.info(e.getLocalizedMessage());
        return new RestResult(false, e.getLocalizedMessage());
    }

    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    @ResponseBody
    public RestResult handleNotFullRightsException(NotFullRightsException e) {
        // The text comes from a message key rather than the exception, so the caller always gets
        // the same localised rights message with status 401.
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }

}
