/*
 * Serves searches over the documents of one document class, and lets users delete every match,
 * print the matches as one merged PDF, or export them as a file. Each endpoint first asserts a
 * right built by filling rightLevelPattern with the class id and a right sub-path. Printing and
 * exporting take two requests on the same path. The POST validates the request, stores data in a
 * cache under a fresh UUID and returns the path with that id appended. The matching GET reads the
 * entry, invalidates it and streams the output. Both caches are created in init, so they are
 * usable only after the bean has been constructed and initialised.
 */
package com.valdador.pwfl.web.controller.api.documents.docclass;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.database.files.ExtendedDocumentData;
import com.talrarex.util.DocsMerger.DocsMerger;
import com.talrarex.util.DocumentData;
import com.talrarex.util.IndexData;
import com.valdador.pwfl.administration.archive.DocumentClassProtectionService;
import com.valdador.pwfl.administration.archive.DocumentClassRightInfo;
import com.valdador.pwfl.administration.archive.DocumentClassRightType;
import com.valdador.pwfl.administration.archive.DocumentRightType;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.documentclass.mapper.DocumentClassSearchModelMapper;
import com.valdador.pwfl.archive.documentclass.model.DocumentClassSearchModel;
import com.valdador.pwfl.archive.documentclass.model.DocumentSearchVariableSearchModel;
import com.valdador.pwfl.archive.documentclass.service.DocumentClassSearchService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowCache;
import com.valdador.pwfl.cache.PlusWorkflowTempFileCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.config.DefaultCacheConfig;
import com.valdador.pwfl.cache.config.TempFileCacheConfig;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.stream.StreamExportColumn;
import com.valdador.pwfl.export.model.stream.StreamExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.util.list.LoadingPageIterator;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.util.SessionUtils;

import io.swagger.annotations.Api;

import javax.annotation.PostConstruct;

import java.io.IOException;
import java.net.URI;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.poi.ss.SpreadsheetVersion;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Lombok generates a constructor that injects every final field. The two cache fields are not
 * final, so they are left out of it and are assigned in init instead.
 */
@RestController
@RequiredArgsConstructor(onConstructor_ = @Autowired)
@Slf4j
@RequestMapping("documents/class/search")
@Api(hidden = true)
public class DocumentClassSearchController {

    private final AuthorizationHelper authorizationHelper;
    private final DocumentClassSearchService documentClassSearchService;
    private final DocumentClassSearchModelMapper documentClassSearchModelMapper;
    private final FileService fileService;
    private final MessageHelperBean messageHelper;
    /**
     * The builder appends two custom segments, "%d" and "%s". Each endpoint fills them with
     * String.format, passing the class id for %d and a DocumentClassRightType sub-path such as
     * READ, DELETE or PRINTING for %s.
     */
    private final String rightLevelPattern = RightTreeBuilder.builder()
            .system()
            .archive()
            .docClasses()
            .custom("%d").custom("%s")
            .build();
    private final ExportService exportService;
    private final DocumentClassService documentClassService;
    private final DocumentClassProtectionService documentClassProtectionService;
    private final UserService userService;
    private final CacheFactory cacheFactory;
    /**
     * Holds the list of file ids that the print POST collects. The print GET reads that list and
     * removes it.
     */
    private PlusWorkflowTempFileCache exportCache;
    /**
     * Holds the parameters of an export between its POST and its GET. Entries expire 10 minutes
     * after they are written, and the cache keeps at most 1000 of them.
     */
    private PlusWorkflowCache<UUID, DocumentClassExportRequest> exportRequestCache;

    @PostConstruct
    private void init() {
        // cacheFactory is an injected field, so the caches can only be built once injection is
        // done. Until init runs, both cache fields are null.
        this.exportCache = cacheFactory.createTempFileCache(SystemCacheId.DOCUMENT_CLASS_SEARCH_EXPORT_CACHE, TempFileCacheConfig.builder().build());
        this.exportRequestCache = cacheFactory.createCache(SystemCacheId.DOCUMENT_CLASS_SEARCH_EXPORT_REQUEST_CACHE,
                DefaultCacheConfig.builder()
                        .expireAfterWrite(Duration.ofMinutes(10))
                        .maximumSize(1000L)
                        .build());
    }

    /**
     * start and limit are optional and may reach the service as null. orderBy defaults to 0 and
     * the direction defaults to ASC.
     */
    @PostMapping("{docClassId}/results")
    public CountedResult<ExtendedDocumentData> searchDocumentsFromClass(HttpServletRequest request,
                                                                        @PathVariable Long docClassId, @RequestBody DocumentClassSearchModel documentClassSearchModel,
                                                                        @RequestParam(name = "start", required = false) Long start,
                                                                        @RequestParam(name = "limit", required = false) Long limit,
                                                                        @RequestParam(name = "orderBy", required = false, defaultValue = "0") Long orderBy,
                                                                        @RequestParam(name = "orderDirection", required = false, defaultValue = "ASC") SortDirection orderDirection) {
        // This requires the READ right on this class. The check happens before any audit
        // parameters are gathered or the search is run.
        authorizationHelper.assertFullRights(String.format(rightLevelPattern, docClassId, DocumentClassRightType.READ.getSubPath()), () -> {
        });

        // A LinkedHashMap keeps the audit parameters in insertion order. The class id therefore
        // comes first, under the key "lines[0].varValue", and the index, author, date and
        // additional filters follow.
        Map<String, Object> auditParams = new LinkedHashMap<>();
        auditParams.put("lines[0].varValue", docClassId);
        auditParams.putAll(documentClassSearchModelMapper.getIndexFiltersAsMap(docClassId, documentClassSearchModel.indexFilters()));
        auditParams.putAll(documentClassSearchModelMapper.getAuthorFilters(documentClassSearchModel.owner()));
        auditParams.putAll(documentClassSearchModelMapper.getDateFilters(documentClassSearchModel.addToArchiveDate()));
        auditParams.putAll(documentClassSearchModelMapper.getAdditionalFilters(documentClassSearchModel.additionalFilters()));
        // Drops entries whose value is null or exactly the empty string. A string of spaces, or
        // any non-string value, is kept.
        auditParams.entrySet().removeIf(entry ->
                entry.getValue() == null || ((entry.getValue() instanceof String) && ((String) entry.getValue()).isEmpty()));

        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_SEARCH_DOCCLASS)
                .params(auditParams);

        // A success audit is recorded only after the search returns. Any exception records a
        // failure audit and then rethrows that same exception.
        try {
            // The direction is passed to the service as a number: DESC maps to 1L and every other
            // value maps to 2L. For example, ASC gives 2L.
            CountedResult<ExtendedDocumentData> result = documentClassSearchService.search(docClassId, documentClassSearchModel, start, limit, orderBy, "DESC".equals(orderDirection.name()) ? 1L : 2L);
            auditBuilder.buildSuccess(request);
            return result;
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }
    }

    /**
     * Deletes all documents that match the search, but only when the user holds both the DELETE
     * right on the class and a DELETE right on every matching document.
     */
    @PostMapping("{docClassId}/results/delete")
    public RestResult deleteSearchedDocumentsFromClass(@PathVariable Long docClassId, @RequestBody DocumentClassSearchModel documentClassSearchModel) {
        authorizationHelper.assertFullRights(String.format(rightLevelPattern, docClassId, DocumentClassRightType.DELETE.getSubPath()), () -> {
        });
        // Every argument after the search model is 0L, and the whole data list of the result is
        // used for deletion.
        List<ExtendedDocumentData> documentData = documentClassSearchService.search(docClassId, documentClassSearchModel, 0L, 0L, 0L, 0L).getData();

        // Sorts the matches by ascending file version, so that, for example, version 1 is deleted
        // before version 2.
        documentData.sort(Comparator.comparing(o -> o.getFileVersions().getVersion()));

        String userName = SessionUtils.getLoggedUserName();
        Set<UserGroup> userGroups = userService.getUser(userName, "groups").getGroups();
        DocumentClass documentClass = documentClassService.get(docClassId);
        List<DocumentClassRightInfo> documentClassProtections = documentClassProtectionService.getDocumentClassRights(docClassId);
        // The check is all or nothing. If even one document fails it, nothing is deleted, and the
        // message lists the original names of the failing documents joined with ", ".
        List<String> documentsWithoutRightsToDelete = getDocumentsWithoutRightsToDeleteForUser(documentData, documentClass, documentClassProtections, userName, userGroups);
        if (documentsWithoutRightsToDelete.size() > 0) {
            return new RestResult(false, messageHelper.getMessage("documents_delete_no_rights") + ": "
                    + documentsWithoutRightsToDelete.stream().collect(Collectors.joining(", ")));
        }

        // When deleteFile throws, the exception is ignored and the document is not counted. The
        // result still reports success, and its count can be lower than the number of matches; for
        // example, 3 deleted out of 5.
        long deletedCount = 0;
        for (ExtendedDocumentData document : documentData) {
            try {
                fileService.deleteFile(document.getLFileId());
                deletedCount++;
            } catch (Exception ignored) {
            }
        }
        return new RestResult(true, messageHelper.getMessage("Znalezione_dokumenty_zostaly_usuniete") + ". "
                + messageHelper.getMessage("Liczba_usunietych_dokumentow") + ": " + deletedCount);
    }

    /**
     * Asks the protection service for each document's effective right, using the class rights
     * loaded once by the caller. Only a right equal to DocumentRightType.DELETE passes. Every
     * other result adds the document's original name, so equal names can appear twice.
     */
    private List<String> getDocumentsWithoutRightsToDeleteForUser(List<ExtendedDocumentData> documentData, DocumentClass documentClass, List<DocumentClassRightInfo> documentClassProtections, String userName, Set<UserGroup> userGroups) {
        List<String> documentsWithoutRightsToDelete = new ArrayList<>();
        for (ExtendedDocumentData document : documentData) {
            DocumentRightType right = documentClassProtectionService.getDocumentRightForUser(documentClass, documentClassProtections, document.getLFileId(), userName, userGroups);
            if (right != DocumentRightType.DELETE) {
                documentsWithoutRightsToDelete.add(document.getOrg_name());
            }
        }
        return documentsWithoutRightsToDelete;
    }

    /**
     * Requires the PRINTING right. It runs the full search with the requested order and stores the
     * file ids in result order. It returns the request path with the cache id added, and the GET
     * below expects that id.
     */
    @PostMapping("{docClassId}/results/print")
    public URI printSearchedDocumentsFromClass(HttpServletRequest request,
                                               @PathVariable Long docClassId, @RequestBody DocumentClassSearchModel documentClassSearchModel,
                                               @RequestParam(name = "orderBy", required = false, defaultValue = "0") Long orderBy,
                                               @RequestParam(name = "orderDirection", required = false, defaultValue = "ASC") SortDirection orderDirection) {
        authorizationHelper.assertFullRights(String.format(rightLevelPattern, docClassId, DocumentClassRightType.PRINTING.getSubPath()), () -> {
        });
        List<ExtendedDocumentData> documentData = documentClassSearchService.search(docClassId, documentClassSearchModel, 0L, 0L, orderBy, "DESC".equals(orderDirection.name()) ? 1L : 2L).getData();

        List<Long> filesToConvert = new LinkedList<>();
        for (ExtendedDocumentData document : documentData) {
            filesToConvert.add(Long.valueOf(document.getLFileId()));
        }

        UUID id = exportCache.putDto(filesToConvert);
        URI redirectUri = URI.create(request.getRequestURI());
        // The query is read from a URI built from request.getRequestURI(). When that URI has one,
        // the id is added with "&"; otherwise it is added with "?". For example,
        // ".../5/results/print" becomes ".../5/results/print?id=<uuid>".
        if (redirectUri.getQuery() != null) {
            redirectUri = URI.create(request.getRequestURI() + String.format("&id=%s", id));
        } else {
            redirectUri = URI.create(request.getRequestURI() + String.format("?id=%s", id));
        }

        return redirectUri;
    }

    /**
     * Requires the PRINTING right again, because it is a separate request that can be called
     * directly with any id.
     */
    @GetMapping("{docClassId}/results/print")
    public void printSearchedDocumentsFromClass(HttpServletResponse response, @RequestParam UUID id, @PathVariable Long docClassId) throws IOException {
        authorizationHelper.assertFullRights(String.format(rightLevelPattern, docClassId, DocumentClassRightType.PRINTING.getSubPath()), () -> {
        });
        // orElseThrow throws NoSuchElementException when the id is absent. The entry is
        // invalidated right after it is read, so each id can be printed only once.
        List<Long> filesToConvert = exportCache.getDtoList(id, Long.class).orElseThrow();
        exportCache.invalidate(id);

        // Both headers are set before DocsMerger starts writing to the output stream. The file
        // name is always Documents.pdf.
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", "attachment; filename=\"" + "Documents" + ".pdf\"");

        // An IOException while merging is logged and passed on to the caller.
        try {
            DocsMerger.merge(filesToConvert, response.getOutputStream());
        } catch (IOException e) {
            log.error("Wyst\u0105pi\u0142 b\u0142\u0105d podczas \u0142\u0105czenia dokument\u00f3w", e);
            throw e;
        }
    }

    /**
     * Requires the READ right. Only the request parameters are stored here; the search itself runs
     * again, page by page, in the GET. The extension is not checked at this point; the GET parses
     * it.
     */
    @PostMapping("{docClassId}/results/export/{extension}")
    public URI exportDocumentsFromClass(HttpServletRequest request,
                                        @PathVariable Long docClassId, @RequestBody DocumentClassSearchModel documentClassSearchModel,
                                        @PathVariable String extension,
                                        @RequestParam(name = "orderBy", required = false, defaultValue = "0") Long orderBy,
                                        @RequestParam(name = "orderDirection", required = false, defaultValue = "ASC") SortDirection orderDirection) {
        authorizationHelper.assertFullRights(String.format(rightLevelPattern, docClassId, DocumentClassRightType.READ.getSubPath()), () -> {
        });
        Long sortDirection = "DESC".equals(orderDirection.name()) ? 1L : 2L;

        // Check if there are any documents to export (fail-fast validation)
        List<ExtendedDocumentData> firstPage = documentClassSearchService.searchPage(docClassId, documentClassSearchModel, 0L, 1L, orderBy, sortDirection);
        // A one-row page (offset 0, size 1) is enough to tell whether there are any results. When
        // there are none, the POST fails with ServiceException and no id is issued.
        if (firstPage.isEmpty()) {
            throw new ServiceException(messageHelper.getMessage("Brak_dokumentow_do_eksportu"));
        }

        UUID id = UUID.randomUUID();
        exportRequestCache.put(id, new DocumentClassExportRequest(docClassId, documentClassSearchModel, orderBy, sortDirection));
        // Unlike the print POST, this keeps the incoming query string. For example, "?orderBy=2"
        // becomes "?orderBy=2&id=<uuid>".
        return getRedirectUri(request, id);
    }

    @GetMapping("{docClassId}/results/export/{extension}")
    public void exportDocumentsFromClass(HttpServletResponse response,
                                         @PathVariable Long docClassId, @PathVariable String extension,
                                         @RequestParam UUID id) throws IOException {
        authorizationHelper.assertFullRights(String.format(rightLevelPattern, docClassId, DocumentClassRightType.READ.getSubPath()), () -> {
        });
        // The entry is fetched and then invalidated, so each id works once. A missing entry, an
        // expired one (older than 10 minutes) or one stored for a different class id all end in
        // the same ServiceException.
        DocumentClassExportRequest exportRequest = exportRequestCache.getIfPresent(id);
        exportRequestCache.invalidate(id);

        if (exportRequest == null || !exportRequest.docClassId().equals(docClassId)) {
            throw new ServiceException(messageHelper.getMessage("Brak_dokumentow_do_eksportu"));
        }

        // The pack size comes from a system parameter held as a long and is narrowed to int. The
        // iterator receives it as its page size.
        int packSize = SystemProperties.getLong(DefinedSystemParameter.PACK_SIZE_IN_ADVANCE_SEARCH_EXPORT).intValue();
        // The iterator calls this lambda with an offset and a page size. Each call reruns the
        // stored search with the stored order and direction, so documents are fetched as the
        // export consumes the stream.
        LoadingPageIterator<ExtendedDocumentData> pageIterator = new LoadingPageIterator<>(
                (offset, pageSize) -> documentClassSearchService.searchPage(
                        exportRequest.docClassId(),
                        exportRequest.searchModel(),
                        offset,
                        pageSize,
                        exportRequest.orderBy(),
                        exportRequest.sortDirection()),
                packSize
        );

        List<StreamExportColumn<ExtendedDocumentData>> columns = prepareStreamColumns(exportRequest.searchModel());
        Stream<ExtendedDocumentData> dataStream = pageIterator.asStream();

        // The path value is upper-cased before the lookup, so "excel" matches EXCEL. A name with
        // no matching constant makes valueOf throw IllegalArgumentException before the response
        // headers are set.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
        boolean excelExport = extensionEnum == ExportExtension.EXCEL;
        // For the Excel format, EXCEL2007 allows 1,048,576 rows. The data stream is limited to one
        // fewer, 1,048,575 rows.
        int excelMaxRows = SpreadsheetVersion.EXCEL2007.getMaxRows() - 1;
        if (excelExport) {
            dataStream = dataStream.limit(excelMaxRows);
        }

        StreamExportModel<ExtendedDocumentData> model = StreamExportModel.<ExtendedDocumentData>builder()
                .title(messageHelper.getMessage("Dokumenty"))
                .columns(columns)
                .dataStream(dataStream)
                .build();

        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));

        exportService.export(model, extensionEnum, response.getOutputStream());

        // After the export has been written, a remaining element means rows were cut off at the
        // limit. That case is only logged, because the response has already been sent.
        if (excelExport && pageIterator.hasNext()) {
            log.warn("Excel export for document class {} was truncated to {} rows due to Excel format row limit",
                    docClassId, excelMaxRows);
        }
    }

    /**
     * Adds the id after any existing query string with "&", and otherwise starts a new query with
     * "?".
     */
    private URI getRedirectUri(HttpServletRequest request, UUID id) {
        if (request.getQueryString() != null) {
            return URI.create(request.getRequestURI() + String.format("?%s&id=%s", request.getQueryString(), id));
        } else {
            return URI.create(request.getRequestURI() + String.format("?id=%s", id));
        }
    }

    /**
     * Builds the export columns in a fixed order. Index filters come first, in request order, then
     * the document date, then the owner, then the additional filters. A column is added only when
     * its filter has showColumn set.
     */
    private List<StreamExportColumn<ExtendedDocumentData>> prepareStreamColumns(DocumentClassSearchModel searchModel) {
        List<StreamExportColumn<ExtendedDocumentData>> columns = new ArrayList<>();
        for (DocumentSearchVariableSearchModel indexFilter : searchModel.indexFilters()) {
            if (!indexFilter.value().getExtraValueSearchModel().isShowColumn()) continue;
            // The index filter id must parse as a long; a non-numeric id throws
            // NumberFormatException. For each document, the cell holds the value of the first
            // index with that id, or "" when the document has none.
            long indexId = Long.parseLong(indexFilter.id());
            columns.add(StreamExportColumn.<ExtendedDocumentData>builder()
                    .name(documentClassService.getDocumentClassIndexTranslation(indexId, TranslatedFieldType.NAME))
                    .valueMapper(document -> document.getAlIndecies()
                            .stream()
                            .filter(index -> indexId == index.getId())
                            .map(IndexData::getValue)
                            .findFirst()
                            .orElse(""))
                    .build());
        }
        if (searchModel.addToArchiveDate().value().getExtraValueSearchModel().isShowColumn()) {
            columns.add(StreamExportColumn.<ExtendedDocumentData>builder()
                    .name(messageHelper.getMessage("Data_dokumentu"))
                    .valueMapper(DocumentData::getSDocumentDate)
                    .build());
        }
        if (searchModel.owner().value().getExtraValueSearchModel().isShowColumn()) {
            columns.add(StreamExportColumn.<ExtendedDocumentData>builder()
                    .name(messageHelper.getMessage("Wlasciciel"))
                    .valueMapper(ExtendedDocumentData::getOwner)
                    .build());
        }
        // showAllVersions is never a column, even when showColumn is set. Every other id is
        // resolved now, so an unknown id fails with IllegalStateException while the columns are
        // being built, before any data is written.
        searchModel.additionalFilters().stream()
                .filter(filter -> filter.value().getExtraValueSearchModel().isShowColumn())
                .filter(filter -> !filter.id().equals("showAllVersions"))
                .forEach(filter -> columns.add(StreamExportColumn.<ExtendedDocumentData>builder()
                        .name(filter.name())
                        .valueMapper(getAdditionalFilterSupplier(filter.id()))
                        .build()));

        return columns;
    }

    /**
     * Maps an additional filter id to the function that reads its cell value. The version and
     * checkout date are converted to text, and the other values are returned as they are.
     */
    private Function<ExtendedDocumentData, String> getAdditionalFilterSupplier(String id) {
        return switch (id) {
            case "version" ->
                    extendedDocumentData -> extendedDocumentData.getFileVersions().getVersion().toString();
            case "documentState" -> ExtendedDocumentData::getState;
            case "checkoutDate" ->
                    extendedDocumentData -> convertDateToString(extendedDocumentData.getFileVersions().getCheckout_date());
            case "checkOutUser" ->
                    extendedDocumentData -> extendedDocumentData.getFileVersions().getCheckout_user();
            case "comment" -> extendedDocumentData -> extendedDocumentData.getFileVersions().getComment();
            case "orgFileName" -> ExtendedDocumentData::getOrg_name;
            case "attachedStatus" -> ExtendedDocumentData::getAttached_status;
            default -> throw new IllegalStateException("Unexpected value: " + id);
        };
    }

    /**
     * A null date gives an empty cell. A new SimpleDateFormat is created on each call because the
     * class is not thread-safe. The text uses the year-month-day pattern yyyy-MM-dd.
     */
    private String convertDateToString(Date date) {
        if (date == null) {
            return "";
        }
        Format dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    /**
     * Holds what the export GET needs to rerun the search. sortDirection has already been mapped
     * to 1L or 2L by the POST.
     */
    private record DocumentClassExportRequest(Long docClassId, DocumentClassSearchModel searchModel, Long orderBy,
                                              Long sortDirection) {
    }
}
