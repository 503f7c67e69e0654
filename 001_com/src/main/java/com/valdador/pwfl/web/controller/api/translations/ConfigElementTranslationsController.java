/*
 * Serves REST endpoints under /i18n/types/config_element (in either letter case) that list, edit,
 * reset, export and import translations of configuration elements. Every mapped endpoint except
 * the locales listing first calls the authorization helper's full-administration check. It then
 * hands off to the translation provider for reads, to the translation service for locales,
 * sources, updates and resets, or to the import service. Both exports gather default and
 * per-locale modified translations and resolve one value per requested row and locale through
 * getTranslatedValueForLocale. Imports store a success or failure audit object on the request, and
 * class-level exception handlers turn argument, service and rights errors into RestResult bodies.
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
import com.valdador.pwfl.translation.ConfigElementTranslationProvider;
import com.valdador.pwfl.translation.ConfigElementTranslationService;
import com.valdador.pwfl.translation.ImportConfigElementTranslationsService;
import com.valdador.pwfl.translation.ImportTranslationsResult;
import com.valdador.pwfl.translation.dto.ConfigElementModifiedTranslationDto;
import com.valdador.pwfl.translation.dto.ConfigElementTranslationDto;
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

import java.beans.ConstructorProperties;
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
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Both path variants map to the same handlers, so clients may send the type segment in lower or
 * upper case.
 */
@RestController
@RequestMapping(
        value = {"/i18n/types/config_element", "/i18n/types/CONFIG_ELEMENT"}
)
@Api(
        tags = "translations"
)
@Slf4j
public class ConfigElementTranslationsController {
   // All collaborators are final and set only by the constructor at the end of the class; the
   // controller keeps no other state between requests.
   private final AuthorizationHelper authorizationHelper;
   private final ConfigElementTranslationProvider translationProvider;
   private final ConfigElementTranslationService translationService;
   private final ExportService exportService;
   private final ImportConfigElementTranslationsService importTranslationsService;
   private final MessageHelperBean messageHelper;

   @ApiOperation(
           value = "",
           hidden = true
   )
   @ResponseBody
   @GetMapping({"sources"})
   public List<String> getTranslationTypeSources() {
      // The rights check runs before the sources are read, so nothing is fetched when it fails.
      this.authorizationHelper.assertFullAdministrationRights(() -> {
      });
      return this.translationService.getTranslationSources();
   }

   @ResponseBody
   @ApiOperation(
           value = "",
           hidden = true
   )
   @GetMapping({"locales"})
   public List<String> getTypeLocales() {
      // This list also drives the export endpoints, which add one value column or property per
      // entry, in the order returned here.
      return this.translationService.getLocales();
   }

   @ApiOperation(
           value = "",
           hidden = true
   )
   @ResponseBody
   @GetMapping({"locales/{locale}/translations"})
   public List<ConfigElementTranslationDto> getDefaultTranslations(@PathVariable String locale) {
      this.authorizationHelper.assertFullAdministrationRights(() -> {
      });
      // Defaults come from the provider without any argument, unlike the custom listing below,
      // which turns the path segment into a Locale.
      return this.translationProvider.getDefaultTranslations();
   }

   @ResponseBody
   @ApiOperation(
           value = "",
           hidden = true
   )
   @GetMapping({"locales/{locale}/translations/custom"})
   public List<ConfigElementTranslationDto> getModifiedConfigTranslations(@PathVariable String locale) {
      this.authorizationHelper.assertFullAdministrationRights(() -> {
      });
      // Locale.forLanguageTag does not throw on a malformed tag; it keeps whatever it can parse.
      // For example, "pl-PL" gives language pl and country PL.
      return this.translationProvider.getModifiedTranslations(Locale.forLanguageTag(locale));
   }

   @ResponseBody
   @ApiOperation(
           value = "",
           hidden = true
   )
   @PutMapping({"locales/{locale}/translations/custom"})
   public void updateConfigTranslations(@PathVariable String locale, @RequestBody List<ConfigElementModifiedTranslationDto> modifiedTranslations) {
      this.authorizationHelper.assertFullAdministrationRights(() -> {
      });
      // The whole body list is passed in one call, together with the Locale parsed from the path.
      this.translationService.updateTranslations(modifiedTranslations, Locale.forLanguageTag(locale));
   }

   @ApiOperation(
           value = "",
           hidden = true
   )
   @DeleteMapping({"locales/{locale}/translations/custom"})
   @ResponseStatus(HttpStatus.OK)
   public void resetAllConfigTranslations(@PathVariable String locale, @RequestBody(required = false) List<String> sources) {
      this.authorizationHelper.assertFullAdministrationRights(() -> {
      });
      // With required = false, a DELETE that has no body binds null here, so the service gets an
      // empty list instead of null.
      if (sources == null) {
         sources = Collections.emptyList();
      }

      this.translationService.resetTranslations(sources, Locale.forLanguageTag(locale));
   }

   @ApiOperation(
           value = "",
           hidden = true
   )
   @PostMapping({"export/excel"})
   @ResponseBody
   public void exportConfigElementTranslationsToExcel(HttpServletResponse response, @RequestBody List<ConfigElementTranslationDto> translationsToExport) throws IOException {
      this.authorizationHelper.assertFullAdministrationRights(() -> {
      });
      // Locales are read once and reused for both lookup lists and for the value columns, so each
      // locale yields exactly one value column.
      List<String> locales = this.translationService.getLocales();
      List<ConfigElementTranslationDto> allDefaultConfigElementTranslations = new ArrayList<>();

      // The defaults are gathered here; the lookup later matches them without regard to locale.
      for (String locale : locales) {
         allDefaultConfigElementTranslations.addAll(this.translationProvider.getDefaultTranslations());
      }

      List<ConfigElementTranslationDto> allModifiedConfigElementTranslations = new ArrayList<>();

      // Modified translations are gathered per locale, so the lookup can pick the entry whose
      // locale matches the column being filled.
      for (String locale : locales) {
         allModifiedConfigElementTranslations.addAll(this.translationProvider.getModifiedTranslations(Locale.forLanguageTag(locale)));
      }

      // Four fixed columns come first, and each reads from translationsToExport in request order.
      // Header texts are message-helper lookups for the keys shown, and the first column writes
      // the source enum name.
      List<ExportColumn> columns = new ArrayList<>(Arrays.asList(ExportColumnBuilder.create().name(this.messageHelper.getMessage("Zrodlo")).data(translationsToExport).by((configElementTranslation) -> {
         return configElementTranslation.getSource().name();
      }).build(), ExportColumnBuilder.create().name(this.messageHelper.getMessage("Identyfikator")).data(translationsToExport).by((configElementTranslationDto) -> {
         // The entity id is written through toString, so a null id in the request body would throw
         // here.
         return configElementTranslationDto.getTranslatedEntityId().toString();
      }).build(), ExportColumnBuilder.create().name(this.messageHelper.getMessage("Typ_pola")).data(translationsToExport).by((configElementTranslation) -> {
         return configElementTranslation.getTranslatedFieldType().name();
      }).build(), ExportColumnBuilder.create().name(this.messageHelper.getMessage("Klucz")).data(translationsToExport).by((configElementTranslation) -> {
         // Builds the readable key from three parts: the source label (message key
         // "TranslatedConfigElementType_" + source name), the entity name, and the field type
         // label (message key "TranslatedFieldType_" + field type name). These are joined as "a ->
         // b -> c".
         return String.format("%s -> %s -> %s", this.messageHelper.getMessage("TranslatedConfigElementType_" + configElementTranslation.getSource().name()), configElementTranslation.getTranslatedEntityName(), this.messageHelper.getMessage("TranslatedFieldType_" + configElementTranslation.getTranslatedFieldType().name()));
      }).build()));

      for (String locale : locales) {
         // Adds one value column per locale, named from message key "Wartosc" plus "_" plus the
         // locale, so locale "en" gives "<message>_en". Each lambda captures its own loop locale.
         columns.add(ExportColumnBuilder.create().name(String.format("%s_%s", this.messageHelper.getMessage("Wartosc"), locale)).data(translationsToExport).by((translationToExport) -> {
            return this.getTranslatedValueForLocale(allDefaultConfigElementTranslations, allModifiedConfigElementTranslations, translationToExport, locale);
         }).build());
      }

      // The workbook title comes from a message key, and the column list keeps the fixed columns
      // before the locale columns.
      ExportModel model = ExportModel.builder().title(this.messageHelper.getMessage("Elementy_konfiguracyjne_systemu")).columns(columns).build();
      ExportExtension extensionEnum = ExportExtension.EXCEL;
      // Content type and disposition headers must be set before the export service writes to the
      // output stream, because a servlet response may commit its headers once the body starts.
      response.setContentType("application/octet-stream");
      response.setHeader("Content-Disposition", String.format("attachment; filename=export_config-element-translations.%s", extensionEnum.getExtension()));
      this.exportService.export(model, extensionEnum, response.getOutputStream());
   }

   @ApiOperation(
           value = "Exporting configuration elements translations to JSON.",
           notes = "The body contains a JSON array containing translations to export.\n" +
                   "- **source** - system element to translate (for example: DOCUMENT_CLASS)\n" +
                   "- **translatedEntityId** - identifier of the translated element\n" +
                   "- **translatedEntityName** - name of the translated element\n" +
                   "- **translatedFieldType** - type of the translated field"
   )
   @ApiResponses(
           value = {@ApiResponse(
                   code = 200,
                   message = "Exported translations (JSON array)"
           ), @ApiResponse(
                   code = 400,
                   message = "Bad request"
           ), @ApiResponse(
                   code = 403,
                   message = "Unauthorized"
           )}
   )
   @PostMapping({"export/json"})
   @ResponseBody
   public void exportConfigElementTranslationsToJson(HttpServletResponse response, @ApiParam(value = "A JSON array containing translations to export", required = true) @RequestBody List<ConfigElementTranslationDto> translationsToExport) throws IOException {
      this.authorizationHelper.assertFullAdministrationRights(() -> {
      });
      List<String> locales = this.translationService.getLocales();
      List<ConfigElementTranslationDto> allDefaultConfigElementTranslations = new ArrayList<>();
      List<ConfigElementTranslationDto> allModifiedConfigElementTranslations = new ArrayList<>();

      // Gathers the same two lookup lists as the Excel export, but in a single loop.
      for (String locale : locales) {
         allDefaultConfigElementTranslations.addAll(this.translationProvider.getDefaultTranslations());
         allModifiedConfigElementTranslations.addAll(this.translationProvider.getModifiedTranslations(Locale.forLanguageTag(locale)));
      }

      // A fresh ObjectMapper with default settings builds and serializes the nodes, so any mapper
      // settings configured elsewhere do not apply to this output.
      ObjectMapper objectMapper = new ObjectMapper();
      List<ObjectNode> translationNodes = new ArrayList<>();

      for (ConfigElementTranslationDto translation : translationsToExport) {
         ObjectNode translationNode = objectMapper.createObjectNode();
         translationNode.put("source", translation.getSource().name());
         // The key comes from the import service rather than the readable "a -> b -> c" form built
         // for Excel.
         translationNode.put("key", this.importTranslationsService.getConfigElementTranslationKey(translation));
         translationNode.put("translatedFieldType", translation.getTranslatedFieldType().name());

         for (String locale : locales) {
            // Adds one property per locale, for example "value_en", which uses the same override
            // rule as the Excel value columns.
            translationNode.put("value_" + locale, this.getTranslatedValueForLocale(allDefaultConfigElementTranslations, allModifiedConfigElementTranslations, translation, locale));
         }

         translationNodes.add(translationNode);
      }

      // The nodes are written as one pretty-printed JSON array; an empty request body list gives
      // an empty array.
      String json = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(translationNodes);
      response.setContentType("application/json;charset=UTF-8");
      response.setHeader("Content-Disposition", "attachment; filename=export_config-element-translations.json");
      // The body is encoded as UTF-8 to match the charset declared in the content type.
      response.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
      response.getOutputStream().flush();
   }

   // A modified translation for the given locale wins; otherwise the default value is used, or "" if there is none.
   private String getTranslatedValueForLocale(List<ConfigElementTranslationDto> defaultConfigElementTranslations, List<ConfigElementTranslationDto> modifiedConfigElementTranslations, ConfigElementTranslationDto translationToExport, String locale) {
      // Linear scan of the modified list matching source, entity id and field type by equals, and
      // locale ignoring case. For example, an entry with locale "EN" matches the column for "en".
      // If the matching entry's value is null, map yields an empty Optional, so the default is
      // used instead.
      Optional<String> translatedValue = modifiedConfigElementTranslations.stream().filter((configElementTranslation) -> {
         return configElementTranslation.getSource().equals(translationToExport.getSource()) && configElementTranslation.getTranslatedEntityId().equals(translationToExport.getTranslatedEntityId()) && configElementTranslation.getTranslatedFieldType().equals(translationToExport.getTranslatedFieldType()) && configElementTranslation.getLocale().equalsIgnoreCase(locale);
      }).map(ConfigElementTranslationDto::getValue).findFirst();
      // The fallback scan matches the same three fields but not the locale, and takes the first
      // default found. If no default matches, the result is "" and never null.
      return translatedValue.isPresent() ? translatedValue.get() : defaultConfigElementTranslations.stream().filter((configElementTranslation) -> {
         return configElementTranslation.getSource().equals(translationToExport.getSource()) && configElementTranslation.getTranslatedEntityId().equals(translationToExport.getTranslatedEntityId()) && configElementTranslation.getTranslatedFieldType().equals(translationToExport.getTranslatedFieldType());
      }).map(ConfigElementTranslationDto::getValue).findFirst().orElse("");
   }

   @ApiOperation(
           value = "",
           hidden = true
   )
   @PostMapping({"import/excel"})
   @ResponseBody
   public ImportTranslationsResult importConfigElementTranslationsFromExcel(HttpServletRequest request, @RequestBody byte[] excelFileData) {
      this.authorizationHelper.assertFullAdministrationRights(() -> {
      });
      // The audit type and base parameters are set before the import runs, so a failure audit
      // still records the format and translation type.
      AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_IMPORT_TRANSLATIONS);
      Map<String, Object> auditParams = new HashMap<>();
      auditParams.put("fileFormat", "Excel");
      auditParams.put("translationType", TranslationType.CONFIG_ELEMENT.name());

      ImportTranslationsResult result;
      try {
         // Import counts are added only after the service returns successfully.
         result = this.importTranslationsService.importTranslationsFromExcel(excelFileData);
         auditParams.put("addedCount", result.getAddedCount());
         auditParams.put("modifiedCount", result.getModifiedCount());
         auditBuilder.params(auditParams);
         // The audit object is stored as the "audit" request attribute on both paths; nothing in
         // this class reads it.
         request.setAttribute("audit", auditBuilder.buildSuccess());
         return result;
      } catch (Exception e) {
         auditBuilder.params(auditParams);
         request.setAttribute("audit", auditBuilder.buildFailure());
         throw e;
      }
   }

   @ApiOperation(
           value = "",
           hidden = true
   )
   @PostMapping({"import/json"})
   @ResponseBody
   public ImportTranslationsResult importConfigElementTranslationsFromJson(HttpServletRequest request, @RequestBody JsonNode jsonData) {
      this.authorizationHelper.assertFullAdministrationRights(() -> {
      });
      // Same audit flow as the Excel import, with fileFormat "JSON" and the parsed JsonNode passed
      // straight to the service.
      AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_IMPORT_TRANSLATIONS);
      Map<String, Object> auditParams = new HashMap<>();
      auditParams.put("fileFormat", "JSON");
      auditParams.put("translationType", TranslationType.CONFIG_ELEMENT.name());

      ImportTranslationsResult result;
      try {
         result = this.importTranslationsService.importTranslationsFromJson(jsonData);
         auditParams.put("addedCount", result.getAddedCount());
         auditParams.put("modifiedCount", result.getModifiedCount());
         auditBuilder.params(auditParams);
         request.setAttribute("audit", auditBuilder.buildSuccess());
         return result;
      } catch (Exception e) {
         // As in the Excel import, the failure audit is stored before rethrowing, so it carries
         // only the format and translation type.
         auditBuilder.params(auditParams);
         request.setAttribute("audit", auditBuilder.buildFailure());
         throw e;
      }
   }

   // Answers 400 with the exception message in a RestResult marked unsuccessful, and logs the
   // message at info level.
   @ExceptionHandler({IllegalArgumentException.class, ServiceException.class})
   @ResponseStatus(HttpStatus.BAD_REQUEST)
   @ResponseBody
   public RestResult handleBadRequestExceptions(Exception e) {
      log.info(e.getMessage());
      return new RestResult(false, e.getMessage());
   }

   // Same 400 response, but the body uses getLocalizedMessage, while the log line uses getMessage.
   @ExceptionHandler({LocalizedServiceException.class})
   @ResponseStatus(HttpStatus.BAD_REQUEST)
   @ResponseBody
   public RestResult handleLocalizedServiceException(LocalizedServiceException e) {
      log.info(e.getMessage());
      return new RestResult(false, e.getLocalizedMessage());
   }

   // Answers 401 with a fixed message from the message helper rather than the exception's own
   // text. The key is resolved twice, once for the log and once for the body.
   @ExceptionHandler({NotFullRightsException.class})
   @ResponseStatus(HttpStatus.UNAUTHORIZED)
   @ResponseBody
   public RestResult handleNotFullRightsException(NotFullRightsException e) {
      log.info(this.messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
      return new RestResult(false, this.messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
   }

   // The constructor properties list the fields in parameter order; Spring injects all six
   // collaborators through this constructor.
   @ConstructorProperties({"authorizationHelper", "translationProvider", "translationService", "exportService", "importTranslationsService", "messageHelper"})
   @Autowired
   public ConfigElementTranslationsController(final AuthorizationHelper authorizationHelper, final ConfigElementTranslationProvider translationProvider, final ConfigElementTranslationService translationService, final ExportService exportService, final ImportConfigElementTranslationsService importTranslationsService, final MessageHelperBean messageHelper) {
      this.authorizationHelper = authorizationHelper;
      this.translationProvider = translationProvider;
      this.translationService = translationService;
      this.exportService = exportService;
      this.importTranslationsService = importTranslationsService;
      this.messageHelper = messageHelper;
   }

}
