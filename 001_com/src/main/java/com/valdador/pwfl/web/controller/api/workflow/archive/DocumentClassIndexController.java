/*
 * A REST controller under the documents path that manages the indices of a document class: listing
 * them with translations, paged or singly, checking whether one can be edited, listing index
 * types, adding, updating, deleting, moving one up and exporting them to a file. The read
 * endpoints require full or partial rights on the class's node in the rights tree. Edits, the edit
 * check and export require full administration rights. Add, update and delete build an audit entry
 * and attach it to the request under the attribute audit. The two exception handlers at the end
 * turn argument and service errors into 400 responses and rights errors into 403 responses.
 */
package com.valdador.pwfl.web.controller.api.workflow.archive;

import com.google.common.collect.ImmutableMap;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassIndexFinder;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.IndexPattern;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.ExportColumn;
import com.valdador.pwfl.export.model.ExportColumnBuilder;
import com.valdador.pwfl.export.model.ExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.dto.archive.DocumentClassIndexDto;
import com.valdador.pwfl.web.dto.archive.search.IndexModelDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NoRightsException;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.DocumentClassIndexMapper;
import com.valdador.pwfl.web.support.ajax.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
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

/**
 * Several endpoints list two paths, one spelled indexes and one spelled indices, so both spellings
 * reach the same method.
 */
@Slf4j
@RestController
@RequestMapping("documents")
@Api(tags = "document classes")
public class DocumentClassIndexController {

    /**
     * The finder handles all lookups of indices. The service below performs changes, translation
     * lookups and the edit validation.
     */
    @Autowired
    private DocumentClassIndexFinder documentClassIndexFinder;

    @Autowired
    private DocumentClassService documentClassService;

    @Autowired
    private DocumentClassIndexMapper documentClassIndexMapper;

    @Autowired
    private ExportService exportService;

    /**
     * Resolves message keys into localized text for error messages, export column headers, the
     * export title and index type labels.
     */
    @Autowired
    private MessageHelperBean messageHelper;

    @Autowired
    private AuthorizationHelper authorizationHelper;

    @ResponseBody
    @GetMapping({"indexes/{documentClassId}", "classes/{documentClassId}/indexes"})
    @ApiOperation(value = "(Admin) Downloading document class indices", notes = "Retrieves a list of document class indices")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter")
    })
    public List<DocumentClassIndex> getDocumentClassesIndexes(@ApiParam(value = "Id of document class (parameter passed in servlet path)", required = true) @PathVariable Long documentClassId) {
        // Delegates to the private one-argument overload, which checks rights and attaches
        // translations. It is told apart from the public paged method only by its parameter count.
        return getDocumentClassIndices(documentClassId);
    }

    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("search/classes/{documentClassId}/indexes")
    public List<IndexModelDto> getDocumentClassesSearchIndexes(@PathVariable Long documentClassId) {
        // Same rights check and translation step as the admin listing, after which each entity is
        // converted to the search model.
        List<DocumentClassIndex> documentClassIndices = getDocumentClassIndices(documentClassId);
        return documentClassIndices.stream().map(IndexModelDto::fromDocumentClassIndexEntity).toList();
    }

    /**
     * Checks that the caller has full or partial rights on the class, then returns every index of
     * the class as a TranslatedDocumentClassIndex that carries its translated name and
     * description.
     */
    @NotNull
    private List<DocumentClassIndex> getDocumentClassIndices(Long documentClassId) {
        // The rights path is system, archive, document classes, then this class id. The lambda is
        // the callback the helper receives and does nothing here, whereas the write endpoints pass
        // one that builds a failure audit on the request.
        authorizationHelper.assertFullOrPartRights(RightTreeBuilder.builder()
                .system()
                .archive()
                .docClasses()
                .custom(documentClassId)
                .build(), () -> {
        });

        List<DocumentClassIndex> docClassIndexes = documentClassIndexFinder.findByDocumentClass(documentClassId);
        return docClassIndexes.stream().map(dci -> {
            // A new subclass instance is created per index, so the finder's entities themselves
            // are not given the translated fields.
            TranslatedDocumentClassIndex tdci = new TranslatedDocumentClassIndex();
            // Copies bean properties by name from the entity. Because the target extends
            // DocumentClassIndex, every inherited property has a matching target.
            BeanUtils.copyProperties(dci, tdci);
            // Each index costs two service lookups, one for the name and one for the description,
            // so ten indices make twenty translation calls.
            final String tName = documentClassService.getDocumentClassIndexTranslation(dci.getId(), TranslatedFieldType.NAME);
            tdci.setNameTranslated(tName);
            // The same translated name goes into both the subclass's nameTranslated and the
            // inherited translatedName, so clients reading either property get the same value. The
            // description below is handled the same way.
            tdci.setTranslatedName(tName);
            final String tDesc = documentClassService.getDocumentClassIndexTranslation(dci.getId(), TranslatedFieldType.DESCRIPTION);
            tdci.setDescriptionTranslated(tDesc);
            tdci.setTranslatedDescription(tDesc);
            return tdci;
        }).collect(Collectors.toList());
    }

    /**
     * Paged listing for the admin view. The start and limit parameters are optional and are passed
     * to the finder as given. Sorting defaults to orderId ascending.
     */
    @ApiOperation(value = "", hidden = true)
    @GetMapping("classes/{documentClassId}/indices")
    @ResponseBody
    public CountedResult<DocumentClassIndexDto> getDocumentClassIndices(@PathVariable Long documentClassId,
                                                                        @RequestParam(required = false) Integer start,
                                                                        @RequestParam(required = false) Integer limit,
                                                                        @RequestParam(required = false, defaultValue = "orderId") String sortBy,
                                                                        @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) {
        authorizationHelper.assertFullOrPartRights(RightTreeBuilder.builder()
                .system()
                .archive()
                .docClasses()
                .custom(documentClassId)
                .build(), () -> {
        });

        // The same finder call is used by export, which passes null for both start and limit.
        CountedResult<DocumentClassIndex> docClassIndexes = documentClassIndexFinder.findByDocumentClass(documentClassId, start, limit, sortBy, sortDirection);
        List<DocumentClassIndexDto> result = docClassIndexes.getData().stream().map(documentClassIndexMapper::toDocumentClassIndexDto).collect(Collectors.toList());
        // The total from the finder is passed through unchanged. Only the data items are mapped to
        // DTOs.
        return new CountedResult<>(docClassIndexes.getTotal(), result);
    }

    /**
     * Returns one index. The class id in the path is used both for the rights check and to confirm
     * that the index belongs to that class.
     */
    @ApiOperation(value = "(Partial rights to document class) Downloading document class index", notes = "Retrieves document class index with specified id")
    @GetMapping("classes/{documentClassId}/indices/{documentClassIndexId}")
    @ResponseBody
    public DocumentClassIndexDto getDocumentClassIndex(@ApiParam(value = "Document class id", required = true) @PathVariable Long documentClassId,
                                                       @ApiParam(value = "Document class index id", required = true) @PathVariable Long documentClassIndexId) {
        authorizationHelper.assertFullOrPartRights(RightTreeBuilder.builder()
                .system()
                .archive()
                .docClasses()
                .custom(documentClassId)
                .build(), () -> {
        });

        // A missing id and an index of another class both end in the same
        // IllegalArgumentException. The handler below turns it into a 400 with the localized
        // not-found message.
        DocumentClassIndex documentClassIndex = documentClassIndexFinder.get(documentClassIndexId);
        // Rights were checked against the class in the path, so the membership check stops an
        // index of a different class from being read under this class's rights.
        if (documentClassIndex == null || !isIndexOfDocumentClass(documentClassId, documentClassIndexId)) {
            throw new IllegalArgumentException(messageHelper.getMessage("Nie_znaleziono_indeksu_klasy_dokumentow", new Object[]{documentClassIndexId}));
        }
        return documentClassIndexMapper.toDocumentClassIndexDto(documentClassIndex);
    }

    /**
     * Loads every index of the class and scans for a matching id. The cost therefore grows with
     * the number of indices in the class.
     */
    private boolean isIndexOfDocumentClass(Long documentClassId, Long documentClassIndexId) {
        return documentClassIndexFinder.findByDocumentClass(documentClassId).stream()
                .anyMatch(index -> documentClassIndexId.equals(index.getId()));
    }

    /**
     * Answers whether an index may be edited. It requires full administration rights, not rights
     * on the class. The class id from the path is not used in the check.
     */
    @ApiOperation(value = "", hidden = true)
    @GetMapping("classes/{documentClassId}/indices/{documentClassIndexId}/canBeEdited")
    @ResponseBody
    public RestResult canDocumentClassIndexBeEdited(@PathVariable Long documentClassId,
                                                    @PathVariable Long documentClassIndexId) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        DocumentClassIndex documentClassIndex = documentClassIndexFinder.get(documentClassIndexId);
        if (documentClassIndex == null) {
            throw new IllegalArgumentException(messageHelper.getMessage("Nie_znaleziono_indeksu_klasy_dokumentow", new Object[]{documentClassIndexId}));
        }

        // A ServiceException from validation is turned into a normal response with success false
        // and the service's message, instead of reaching the 400 handler. Any other exception
        // still propagates.
        try {
            documentClassService.validateDocumentClassIndexCanBeEdited(documentClassIndex);
        } catch (ServiceException e) {
            return new RestResult(false, e.getMessage());
        }

        return new RestResult(true);
    }


    /**
     * Lists the available index types for the admin UI.
     */
    @ApiOperation(value = "(Admin) Downloading document class indices types", notes = "Retrieves a list of available document class indices types")
    @GetMapping("classes/{documentClassId}/indices/types")
    @ResponseBody
    public List<String> getIndexTypes(@ApiParam(value = "Document class id", required = true) @PathVariable Long documentClassId) {

        // Produces one string per IndexType constant, in declaration order, using each constant's
        // toString.
        return Arrays.asList(IndexType.values()).stream()
                .map(IndexType::toString)
                .collect(Collectors.toList());
    }

    @ApiOperation(value = "(Admin) Adding document class index", notes =
            "The query contains a JSON object containing index parameters. " +
                    "The definition should include the following field \n" +
                    "- **name** - name of the index\n" +
                    "- **descripton** - description of the index\n" +
                    "- **type** - type of the index\n" +
                    "- **indexPatterns** - list of objects described below (for type 'String')\n" +
                    "  - pattern - pattern of replacement\n" +
                    "  - replace - value of replacement\n" +
                    "  - isRegex - is pattern regular expression")
    @ResponseBody
    @PostMapping({"classes/{documentClassId}/indexes/add", "classes/{documentClassId}/indices/add"})
    public ResponseEntity<RestResult> addDocumentClassIndex(HttpServletRequest request,
                                                            @ApiParam(value = "Document class id", required = true) @PathVariable Long documentClassId,
                                                            @ApiParam(value = "The query contains a JSON object containing logging parameters", required = true) @RequestBody DocumentClassIndexDto docClassIndexDto) {
        // Mutable map: the index details are added to it after mapping, once the DTO has been
        // converted.
        Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("docclassId", StringUtils.defaultIfEmpty(documentClassId.toString(), ""));
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ADD_DOC_CLASS_INDEX)
                .params(auditParams);
        // The rights check runs before the try block. A rights failure therefore does not reach
        // the catch below, and its failure audit is built only through this callback with the
        // request.
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        try {
            // Mapping happens inside the try, so a conversion error is also audited as a failure.
            DocumentClassIndex documentClassIndex = documentClassIndexMapper.toEntity(docClassIndexDto);
            // The index fields are merged in and the map is passed to the builder again, so the
            // audit entry carries the class id together with the index's name, description, type,
            // values and patterns.
            auditParams.putAll(createAddIndexAuditParams(documentClassIndex));
            auditBuilder.params(auditParams);

            // Only after a successful add is the success audit attached. The response body is then
            // just a RestResult with success true.
            documentClassService.addIndexToDocumentClass(documentClassId, documentClassIndex);
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new ResponseEntity<>(new RestResult(true), HttpStatus.OK);
        } catch (Exception ex) {
            // Any failure in mapping, in building the audit parameters or in the service call
            // attaches a failure audit and rethrows. The exception handlers then choose the HTTP
            // status.
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw ex;
        }
    }

    /**
     * Updates an index. The index to change is identified by the id in the request body, not by a
     * path variable, and the class id comes from the path.
     */
    @ApiOperation(value = "(Admin) Updating document class index", notes =
            "Updates document class indiex with given id")
    @ResponseBody
    @PostMapping({"classes/{documentClassId}/indexes/update", "classes/{documentClassId}/indices/update"})
    public ResponseEntity<?> updateDocumentClassIndex(HttpServletRequest request,
                                                      @ApiParam(value = "The query contains a JSON object containing index parameters. " +
                                                              "The definition should include the following field \n" +
                                                              "- **name** - name of the index\n" +
                                                              "- **descripton** - description of the index\n" +
                                                              "- **type** - type of the index\n" +
                                                              "- **indexPatterns** - list of objects described below (for type 'String')\n" +
                                                              "  - pattern - pattern of replacement\n" +
                                                              "  - replace - value of replacement\n" +
                                                              "  - isRegex - is pattern regular expression", required = true) @RequestBody DocumentClassIndexDto docClassIndexDto,
                                                      @ApiParam(value = "Document class id", required = true) @PathVariable(name = "documentClassId") Long documentClassId) {
        Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("docclassId", StringUtils.defaultIfEmpty(documentClassId.toString(), ""));
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_UPDATE_DOC_CLASS_INDEX)
                .params(auditParams);
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));
        // The existence check comes before the try, so an unknown id is rejected with a 400 and no
        // failure audit is attached to the request.
        if (documentClassIndexFinder.get(docClassIndexDto.getId()) == null) {
            throw new IllegalArgumentException(messageHelper.getMessage("Indeks_klasy_dokumentu_nie_istnieje", new Object[]{docClassIndexDto.getId()}));
        }

        try {
            DocumentClassIndex documentClassIndex = documentClassIndexMapper.toEntity(docClassIndexDto);
            // The audit parameters are built before the update call because they read the stored
            // index to record old versus new values. Built afterwards, they could show the new
            // values on both sides.
            auditParams.putAll(createUpdateIndexAuditParams(documentClassIndex));
            auditBuilder.params(auditParams);

            DocumentClassIndex updatedIndex = documentClassService.updateIndexInDocumentClass(documentClassId, documentClassIndex);
            request.setAttribute("audit", auditBuilder.buildSuccess());
            // Unlike add, the response carries the updated index, mapped from what the service
            // returned.
            return new ResponseEntity<>(documentClassIndexMapper.toDocumentClassIndexDto(updatedIndex), HttpStatus.OK);
        } catch (Exception ex) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw ex;
        }
    }

    @ApiOperation(value = "(Admin) Deleting document class index", notes = "Deletes document class index")
    @DeleteMapping({"classes/{documentClassId}/indexes/{documentClassIndexId}", "classes/{documentClassId}/indices/{documentClassIndexId}"})
    @ResponseBody
    public RestResult deleteDocumentClassIndex(HttpServletRequest request,
                                               @ApiParam(value = "Document class id", required = true) @PathVariable Long documentClassId,
                                               @ApiParam(value = "Document class index id", required = true) @PathVariable Long documentClassIndexId) {
        // The audit parameters are fixed when the builder is created: the class id and index id as
        // Long values. ImmutableMap.of would reject a null, but path variables are always present
        // here.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_DOC_CLASS_INDEX)
                .params(ImmutableMap.of("docclassId", documentClassId, "indexId", documentClassIndexId));
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        // The service receives only the index id. The class id from the path appears only in the
        // audit parameters.
        documentClassService.deleteDocumentClassIndex(documentClassIndexId);

        request.setAttribute("audit", auditBuilder.buildSuccess());
        return new RestResult(true);
    }

    /**
     * Moves an index up one position in its class's order through a GET request. Only the index id
     * is passed to the service.
     */
    @ApiOperation(value = "(Admin) Moving up document class index", notes = "Moves up document class index")
    @GetMapping({"classes/{documentClassId}/indexes/{documentClassIndexId}/moveUp", "classes/{documentClassId}/indices/{documentClassIndexId}/moveUp"})
    @ResponseBody
    public void moveUpDocumentClassIndex(@ApiParam(value = "Document class id", required = true) @PathVariable Long documentClassId,
                                         @ApiParam(value = "Document class index id", required = true) @PathVariable Long documentClassIndexId) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        documentClassService.moveUpDocumentClassIndex(documentClassIndexId);
    }

    /**
     * Exports all indices of a class as a downloadable file in the format named by the last path
     * segment, sorted like the paged listing.
     */
    @ApiOperation(value = "", hidden = true)
    @GetMapping("classes/{documentClassId}/indices/export/{extension}")
    @ResponseBody
    public void exportDocumentClassIndices(HttpServletResponse response,
                                           @PathVariable Long documentClassId,
                                           @PathVariable String extension,
                                           @RequestParam(required = false, defaultValue = "orderId") String sortBy,
                                           @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) throws IOException {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        // Null start and limit ask the finder for the full list rather than one page. Sorting
        // follows the request, defaulting to orderId ascending.
        List<DocumentClassIndexDto> docClassIndexes = documentClassIndexFinder
                .findByDocumentClass(documentClassId, null, null, sortBy, sortDirection)
                .getData().stream()
                .map(documentClassIndexMapper::toDocumentClassIndexDto)
                .map(docClassIndex -> {
                    // Replaces the raw type with a localized label looked up under the key
                    // IndexType_ plus the type, so a type value X becomes the message key
                    // IndexType_X. This changes only the exported DTOs.
                    docClassIndex.setType(messageHelper.getMessage("IndexType_" + docClassIndex.getType()));
                    return docClassIndex;
                })
                .collect(Collectors.toList());

        // Three columns, in order: translated name, translated description and localized type.
        // Each column receives the same list together with the getter that extracts its cell
        // values.
        List<ExportColumn> columns = Arrays.asList(
                ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Nazwa_indeksu"))
                        .data(docClassIndexes)
                        .by(DocumentClassIndexDto::getTranslatedName)
                        .build(),
                ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Opis_indeksu"))
                        .data(docClassIndexes)
                        .by(DocumentClassIndexDto::getTranslatedDescription)
                        .build(),
                ExportColumnBuilder.create()
                        .name(messageHelper.getMessage("Typ_indeksu"))
                        .data(docClassIndexes)
                        .by(DocumentClassIndexDto::getType)
                        .build()
        );

        ExportModel model = ExportModel.builder()
                .title(messageHelper.getMessage("Indeksy"))
                .columns(columns)
                .build();

        // The segment is upper-cased and resolved with valueOf, so abc becomes ABC. An unknown
        // name throws IllegalArgumentException, which the handler below turns into a 400 before
        // anything is written.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
        response.setContentType("application/octet-stream");
        // The filename uses the enum's own extension string, not the raw path segment. Both
        // headers are set before the output stream is written, because headers cannot change once
        // the body has begun.
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));

        // The export service writes the file directly to the response stream, so this method
        // returns nothing.
        exportService.export(model, extensionEnum, response.getOutputStream());
    }

    /**
     * Audit values for a newly added index. ImmutableMap refuses null values, so each text field
     * is defaulted to an empty string when it is null or empty.
     */
    private Map<String, Object> createAddIndexAuditParams(DocumentClassIndex index) {
        return ImmutableMap.<String, Object>builder()
                .put("indexName", StringUtils.defaultIfEmpty(index.getName(), ""))
                .put("indexDescription", StringUtils.defaultIfEmpty(index.getDescription(), ""))
                .put("indexType", StringUtils.defaultIfEmpty(index.getType().toString(), ""))
                .put("indexValue", StringUtils.defaultIfEmpty(index.getValues(), ""))
                .put("indexPattern", buildIndexPatternAuditParam(index.getPatterns()))
                .build();
    }

    /**
     * Each pattern becomes pattern->replacement(regex=flag), and the entries are joined with a
     * semicolon and space. Patterns a to b without regex and x to y with regex give
     * a->b(regex=false); x->y(regex=true). An empty list gives an empty string.
     */
    private String buildIndexPatternAuditParam(List<IndexPattern> patterns) {
        return patterns.stream().map(pattern -> pattern.getPattern() + "->" + pattern.getReplacement() + "(regex=" + pattern.getIsRegex() + ")")
                .collect(Collectors.joining("; "));
    }

    /**
     * Builds audit values that pair the stored index, looked up by the incoming entity's id, with
     * the incoming values.
     */
    private Map<String, Object> createUpdateIndexAuditParams(DocumentClassIndex index) {
        DocumentClassIndex oldIndex = documentClassIndexFinder.findById(index.getId());
        return ImmutableMap.<String, Object>builder()
                .put("indexName", buildIndexAuditParam(oldIndex.getName(), index.getName()))
                .put("indexDescription", buildIndexAuditParam(oldIndex.getDescription(), index.getDescription()))
                .put("indexType", oldIndex.getType() + ";" + index.getType())
                .put("indexValue", buildIndexAuditParamChange(oldIndex.getValues(), index.getValues()))
                .put("indexPattern", buildIndexAuditParamChange(buildIndexPatternAuditParam(oldIndex.getPatterns()),
                        buildIndexPatternAuditParam(index.getPatterns())))
                .build();
    }

    /**
     * Joins old and new with a semicolon after turning null or empty into an empty string. An old
     * null and a new Invoice give ;Invoice.
     */
    private String buildIndexAuditParam(String oldValue, String newValue) {
        return StringUtils.defaultIfEmpty(oldValue, "") + ";" + StringUtils.defaultIfEmpty(newValue, "");
    }

    /**
     * Same as the method above but separated by a spaced greater-than sign, used for values and
     * patterns. Old a and new b give a > b.
     */
    private String buildIndexAuditParamChange(String oldValue, String newValue) {
        return StringUtils.defaultIfEmpty(oldValue, "") + " > " + StringUtils.defaultIfEmpty(newValue, "");
    }

    /**
     * Inner subclass of the entity that adds two translated fields alongside the copied entity
     * state. Instances are built only by the private listing helper above.
     */
    private class TranslatedDocumentClassIndex extends DocumentClassIndex {
        @Getter
        @Setter
        private String nameTranslated;

        @Getter
        @Setter
        private String descriptionTranslated;
    }

    /**
     * Turns both exception types thrown by this controller into a 400 response whose body is a
     * RestResult with success false and the exception's message. The message is also logged at
     * info level.
     */
    @ExceptionHandler({IllegalArgumentException.class, ServiceException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public @ResponseBody
    RestResult handleBadRequests(Exception e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * Both rights exceptions lead to a 403 response. The body always carries the same localized
     * no-rights message, whatever text the exception held.
     */
    @ExceptionHandler({NotFullRightsException.class, NoRightsException.class})
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public @ResponseBody
    RestResult handleNotFullRightsException(Exception e) {
        // The message key is resolved twice, once for the log and once for the response body.
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }
}
