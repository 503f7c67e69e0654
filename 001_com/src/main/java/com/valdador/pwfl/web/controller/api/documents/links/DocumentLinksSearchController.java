/*
 * Runs searches over documents reached through an archive link, audits each search, and builds PDF
 * print bundles and tabular exports in two steps. Each POST handler searches or probes, stores
 * either file ids or the export request in a cache under a UUID, and returns a URI carrying that
 * id. The matching GET handler reads and invalidates that entry, then streams the result to the
 * response. Every handler first checks rights on the link's right path. Sort parameters map the
 * same way everywhere: orderBy 0 stays 0 and any other value goes up by one, while DESC becomes 1
 * and anything else becomes 2.
 */
package com.valdador.pwfl.web.controller.api.documents.links;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocsMerger.DocsMerger;
import com.talrarex.util.DocumentData;
import com.talrarex.util.IndexData;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.archive.documentclass.model.DocumentSearchVariableSearchModel;
import com.valdador.pwfl.archive.links.mapper.DocumentLinkSearchModelMapper;
import com.valdador.pwfl.archive.links.model.DocumentLinkDocumentClassSearchModel;
import com.valdador.pwfl.archive.links.model.DocumentLinkSearchModel;
import com.valdador.pwfl.archive.links.service.DocumentLinksSearchService;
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

import io.swagger.annotations.Api;

import javax.annotation.PostConstruct;

import java.io.IOException;
import java.net.URI;
import java.sql.SQLException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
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

@Slf4j
@RestController
@RequestMapping("documents/links/search")
@Api(hidden = true)
@RequiredArgsConstructor(onConstructor_ = @Autowired)
public class DocumentLinksSearchController {

    private final DocumentLinksSearchService documentLinksSearchService;
    private final AuthorizationHelper authorizationHelper;
    private final DocumentClassService documentClassService;
    private final DocumentLinkSearchModelMapper documentLinkSearchModelMapper;
    /**
     * Right path for links with a %d placeholder; each handler fills it with the link id, so link
     * 12 gives the path for custom node 12.
     */
    private final String rightLevelPattern = RightTreeBuilder.builder().system().archive().links().custom("%d").build();
    private final ExportService exportService;
    private final LinkService linkService;
    private final MessageHelperBean messageHelper;
    private final CacheFactory cacheFactory;

    private PlusWorkflowTempFileCache exportCache;
    /**
     * Keyed by the random UUID handed back to the client; it holds what the GET export needs to
     * rerun the search.
     */
    private PlusWorkflowCache<UUID, DocumentLinkExportRequest> exportRequestCache;

    /**
     * Stores orderBy and sortDirection already mapped to the service's numeric codes, so the GET
     * export passes them through unchanged.
     */
    private record DocumentLinkExportRequest(Long linkId, DocumentLinkSearchModel searchModel, Long orderBy, Long sortDirection) {
    }

    @PostConstruct
    private void init() {
        exportCache = cacheFactory.createTempFileCache(SystemCacheId.DOCUMENT_LINKS_SEARCH_EXPORT_CACHE, TempFileCacheConfig.builder().build());
        // Entries expire ten minutes after being written, with at most 1000 kept. A GET export
        // that arrives later finds nothing and fails with the no-documents message.
        exportRequestCache = cacheFactory.createCache(SystemCacheId.DOCUMENT_LINKS_SEARCH_EXPORT_REQUEST_CACHE, DefaultCacheConfig.builder().expireAfterWrite(Duration.ofMinutes(10)).maximumSize(1000L).build());
    }

    /**
     * Wyniki wyszukiwania archiwum zwiazane konkretnym linkiem archiwum
     *
     * @param linkId                  - id linku
     * @param documentLinkSearchModel - obiekt zapytania wyszukiwania
     * @param start                   - indeks strony
     * @param limit                   - limit na stronie
     * @param orderBy,                - sortowanie ze wzgledu...
     * @param orderDirection          - kierunek sortownia
     * @return - zbior dokumentow
     */

    @PostMapping("{linkId}/results")
    public CountedResult<DocumentData> searchDocumentsFromLink(HttpServletRequest request,
                                                               @PathVariable Long linkId,
                                                               @RequestBody DocumentLinkSearchModel documentLinkSearchModel,
                                                               @RequestParam(name = "start", required = false) Long start,
                                                               @RequestParam(name = "limit", required = false) Long limit,
                                                               @RequestParam(name = "orderBy", required = false, defaultValue = "0") Long orderBy,
                                                               @RequestParam(name = "orderDirection", required = false, defaultValue = "ASC") SortDirection orderDirection) {
        // Every endpoint formats the link id into the right path and asserts full or partial
        // rights before any other work; the callback passed here is empty.
        authorizationHelper.assertFullOrPartRights(String.format(rightLevelPattern, linkId), () -> {
        });
        // Joins the requested class ids for the audit record; for example, classes 3 and 7 give
        // "3,7".
        String searchedDocumentClasses = documentLinkSearchModel.documentClasses().stream().map(documentClass -> documentClass.id().toString()).collect(Collectors.joining(","));
        DocumentSearchVariableSearchModel addToArchiveDate = documentLinkSearchModel.addToArchiveDate();
        // Reads both bounds of the archive-date range, so the model must carry addToArchiveDate
        // with a value.
        String dateFinish = addToArchiveDate.value().getTo();
        String dateStart = addToArchiveDate.value().getFrom();
        Map<String, Object> auditParams = new HashMap<>();
        auditParams.put("lines[0].varValue", linkId);
        auditParams.put("searchedDocumentClasses", searchedDocumentClasses);
        auditParams.put("dateStart", dateStart);
        auditParams.put("dateFinish", dateFinish);
        // Filter entries are added after the fixed keys, so a filter key equal to one of them
        // overwrites it.
        auditParams.putAll(documentLinkSearchModelMapper.getFiltersMap(documentLinkSearchModel.linkFilters()));
        // Drops null and empty-string values, so the audit record lists only the criteria that
        // were actually given.
        auditParams.entrySet().removeIf(entry -> entry.getValue() == null || (entry.getValue() instanceof String && ((String) entry.getValue()).isEmpty()));
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_SEARCH_LINK).params(auditParams);
        try {
            // Example of the sort mapping: orderBy 2 with DESC becomes sort 3 and direction 1, and
            // the default orderBy 0 with ASC becomes 0 and 2. intValue keeps only the low 32 bits
            // of orderBy.
            CountedResult<DocumentData> result = documentLinksSearchService.search(linkId, documentLinkSearchModel, start, limit, (long) (orderBy.intValue() == 0 ? 0 : orderBy.intValue() + 1), "DESC".equals(orderDirection.name()) ? 1L : 2L);
            // Success is audited only after the search returns. A failure is audited in the catch
            // and the exception is rethrown unchanged.
            auditBuilder.buildSuccess(request);
            return result;
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }
    }

    /**
     * Answers whether printing would skip some classes. It returns true with the translated names
     * of classes whose print right is -1, and false when every class has some right.
     */
    @PostMapping("{linkId}/results/rights/print")
    public RestResult canPrintSearchedDocuments(@PathVariable Long linkId,
                                                @RequestBody List<Long> documentClasses) throws SQLException {
        authorizationHelper.assertFullOrPartRights(String.format(rightLevelPattern, linkId), () -> {
        });

        Map<Long, Long> rightMap = getRightMap(documentClasses);
        if (rightMap.containsValue(-1L)) {
            List<String> documentClassesWithNoRights = new ArrayList<>();
            // Collects the class ids whose print right came back as -1; each name is then looked
            // up one by one through the class service.
            for (Long id : rightMap.entrySet().stream().filter(entry -> entry.getValue().equals(-1L)).map(Map.Entry::getKey).toList()) {
                documentClassesWithNoRights.add(documentClassService.getDocumentClassTranslation(id, TranslatedFieldType.NAME));
            }
            return new RestResult(true, String.join(", ", documentClassesWithNoRights));
        } else {
            return new RestResult(false);
        }
    }

    /**
     * Runs one print-right check per class id for the current user; duplicate ids collapse to one
     * map entry.
     */
    private Map<Long, Long> getRightMap(List<Long> documentClasses) throws SQLException {
        String username = UserContext.current().getUser().getUserName();
        Map<Long, Long> rightMap = new HashMap<>();
        for (Long id : documentClasses) {
            long printRights = Authorization.checkRight(RightTreeBuilder.builder().system().archive().docClasses().custom(id).printing().build(), username, false, false);
            rightMap.put(id, printRights);
        }
        return rightMap;
    }

    @PostMapping("{linkId}/results/print")
    public URI printSearchedDocumentsFromLink(HttpServletRequest request, @PathVariable Long linkId,
                                              @RequestBody DocumentLinkSearchModel documentLinkSearchModel,
                                              @RequestParam(name = "orderBy", required = false, defaultValue = "0") Long orderBy,
                                              @RequestParam(name = "orderDirection", required = false, defaultValue = "ASC") SortDirection orderDirection) throws SQLException {
        authorizationHelper.assertFullOrPartRights(String.format(rightLevelPattern, linkId), () -> {
        });
        // Print rights are checked only for the classes named in the search model; the document
        // filter below looks up each document's class in this map.
        Map<Long, Long> rightMap = getRightMap(documentLinkSearchModel.documentClasses().stream().map(DocumentLinkDocumentClassSearchModel::id).toList());
        // Runs the search with start and limit both 0 and the mapped sort. It keeps only documents
        // whose class print right is 0 or 1, so classes at -1 are left out of the PDF.
        List<DocumentData> documentData = documentLinksSearchService.search(linkId, documentLinkSearchModel, 0L, 0L, (long) (orderBy.intValue() == 0 ? 0 : orderBy.intValue() + 1),
                "DESC".equals(orderDirection.name()) ? 1L : 2L).getData().stream().filter(document -> {
            Long right = rightMap.get(document.getLDocClassId());
            return right.equals(0L) || right.equals(1L);
        }).toList();
        // Each document's file id is parsed with Long.valueOf, and the search order is kept for
        // the merge.
        List<Long> filesToConvert = new LinkedList<>();
        for (DocumentData document : documentData) {
            filesToConvert.add(Long.valueOf(document.getLFileId()));
        }

        // The cache returns the UUID under which the id list is stored; the GET below uses it to
        // fetch the list.
        UUID id = exportCache.putDto(filesToConvert);

        // Builds the redirect from the request path and appends the id with "&" when the URI
        // already has a query, otherwise with "?".
        URI redirectUri = URI.create(request.getRequestURI());
        if (redirectUri.getQuery() != null) {
            redirectUri = URI.create(request.getRequestURI() + String.format("&id=%s", id));
        } else {
            redirectUri = URI.create(request.getRequestURI() + String.format("?id=%s", id));
        }
        return redirectUri;
    }

    @GetMapping("{linkId}/results/print")
    public void printSearchedDocumentsFromLink(HttpServletResponse response, @RequestParam UUID id, @PathVariable Long linkId) throws IOException {
        authorizationHelper.assertFullOrPartRights(String.format(rightLevelPattern, linkId), () -> {
        });

        List<Long> filesToConvert = exportCache.getDtoList(id, Long.class).orElseThrow();
        exportCache.invalidate(id);

        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", "attachment; filename=\"Documents.pdf\"");

        try {
            // Merges the listed files straight into the response stream; an IOException is logged
            // and then rethrown.
            DocsMerger.merge(filesToConvert, response.getOutputStream());
        } catch (IOException e) {
            log.error("Wystąpił błąd podczas łączenia dokumentów", e);
            throw e;
        }
    }

    @PostMapping("{linkId}/results/export/{extension}")
    public URI exportDocumentsFromLink(HttpServletRequest request, @PathVariable Long linkId, @RequestBody DocumentLinkSearchModel documentLinkSearchModel, @PathVariable String extension, @RequestParam(name =
            "orderBy", required = false, defaultValue = "0") Long orderBy,
                                       @RequestParam(name = "orderDirection", required = false, defaultValue = "ASC") SortDirection orderDirection
    ) {
        authorizationHelper.assertFullOrPartRights(String.format(rightLevelPattern, linkId), () -> {
        });

        // Same sort mapping as the search endpoint; the results are stored in the cached request.
        Long sortBy = (long) (orderBy.intValue() == 0 ? 0 : orderBy.intValue() + 1);
        Long sortDirection = "DESC".equals(orderDirection.name()) ? 1L : 2L;
        // Probes one row at offset 0 so that an empty result fails now, with a message, before a
        // request is cached and a download URI is returned.
        List<DocumentData> firstPage = documentLinksSearchService.searchPage(linkId, documentLinkSearchModel, 0L, 1L, sortBy, sortDirection);
        if (firstPage.isEmpty()) {
            throw new ServiceException(messageHelper.getMessage("Brak_dokumentow_do_eksportu"));
        }

        UUID id = UUID.randomUUID();
        // Only the link, the model and the sort are stored. The extension is not stored, so the
        // GET reads it from its own path.
        exportRequestCache.put(id, new DocumentLinkExportRequest(linkId, documentLinkSearchModel, sortBy, sortDirection));
        return getRedirectUri(request, id);
    }


    @GetMapping("{linkId}/results/export/{extension}")
    public void exportDocumentsFromLink(HttpServletResponse response, @PathVariable Long linkId, @PathVariable String extension, @RequestParam UUID id) throws IOException {
        authorizationHelper.assertFullOrPartRights(String.format(rightLevelPattern, linkId), () -> {
        });
        // Reads and invalidates the entry in one go, so each id serves one download. A missing or
        // expired entry, or one made for another link, is rejected.
        DocumentLinkExportRequest exportRequest = exportRequestCache.getIfPresent(id);
        exportRequestCache.invalidate(id);
        if (exportRequest == null || !exportRequest.linkId().equals(linkId)) {
            throw new ServiceException(messageHelper.getMessage("Brak_dokumentow_do_eksportu"));
        }

        // The page size comes from a system parameter read as a long and narrowed with intValue.
        int packSize = SystemProperties.getLong(DefinedSystemParameter.PACK_SIZE_IN_ADVANCE_SEARCH_EXPORT).intValue();
        // The iterator calls the search page by page with the stored criteria as the stream is
        // consumed, so the export pulls rows in batches of packSize instead of loading them all at
        // once.
        LoadingPageIterator<DocumentData> pageIterator = new LoadingPageIterator<>(
                (offset, pageSize) -> documentLinksSearchService.searchPage(
                        exportRequest.linkId(),
                        exportRequest.searchModel(),
                        offset,
                        pageSize,
                        exportRequest.orderBy(),
                        exportRequest.sortDirection()
                ),
                packSize
        );

        List<StreamExportColumn<DocumentData>> columns = prepareStreamColumns(exportRequest.searchModel());
        Stream<DocumentData> dataStream = pageIterator.asStream();

        // Upper-cases the path segment before the enum lookup, so "excel" matches EXCEL. A name
        // that matches no constant makes valueOf throw IllegalArgumentException.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
        boolean excelExport = extensionEnum == ExportExtension.EXCEL;
        // The Excel 2007 format allows 1,048,576 rows; one less gives a limit of 1,048,575 data
        // rows.
        int excelMaxRows = SpreadsheetVersion.EXCEL2007.getMaxRows() - 1;
        if (excelExport) {
            dataStream = dataStream.limit(excelMaxRows);
        }

        StreamExportModel<DocumentData> model = StreamExportModel.<DocumentData>builder()
                .title(messageHelper.getMessage("Dokumenty"))
                .columns(columns)
                .dataStream(dataStream)
                .build();

        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
        exportService.export(model, extensionEnum, response.getOutputStream());

        // If rows remain after the export, the limit cut the stream short. This is only logged,
        // and the client still receives the truncated file.
        if (excelExport && pageIterator.hasNext()) {
            log.warn("Excel export for document link {} was truncated to {} rows due to Excel format row limit", linkId, excelMaxRows);
        }
    }

    /**
     * Keeps the original query string and appends the id; for example, "?orderBy=2" becomes
     * "?orderBy=2&id=<uuid>".
     */
    private URI getRedirectUri(HttpServletRequest request, UUID id) {
        if (request.getQueryString() != null) {
            return URI.create(request.getRequestURI() + String.format("?%s&id=%s", request.getQueryString(), id));
        } else {
            return URI.create(request.getRequestURI() + String.format("?id=%s", id));
        }
    }

    /**
     * Builds the export columns. The document class name always comes first, then each link filter
     * marked to show, in request order, then the document date if its filter is marked.
     */
    private List<StreamExportColumn<DocumentData>> prepareStreamColumns(DocumentLinkSearchModel searchModel) {
        List<StreamExportColumn<DocumentData>> columns = new ArrayList<>();
        columns.add(StreamExportColumn.<DocumentData>builder()
                .name(messageHelper.getMessage("Klasa_dokumentow"))
                .valueMapper(DocumentData::getDocClassViewName)
                .build());

        for (DocumentSearchVariableSearchModel linkFilter : searchModel.linkFilters()) {
            if (!linkFilter.value().getExtraValueSearchModel().isShowColumn()) {
                continue;
            }
            // Filter ids arrive as strings, and a non-numeric id throws NumberFormatException
            // here.
            long indexId = Long.parseLong(linkFilter.id());
            columns.add(StreamExportColumn.<DocumentData>builder()
                    .name(linkService.getLinkIndexTranslation(indexId, TranslatedFieldType.NAME))
                    .valueMapper(document -> document.getAlIndecies().stream()
                            .filter(index -> indexId == index.getId())
                            .map(IndexData::getValue)
                            .findFirst()
                            .orElse(""))
                    .build());
        }

        // The date column depends on the show-column flag of the archive-date filter, so that
        // filter must always be present in the model.
        if (searchModel.addToArchiveDate().value().getExtraValueSearchModel().isShowColumn()) {
            columns.add(StreamExportColumn.<DocumentData>builder()
                    .name(messageHelper.getMessage("Data_dokumentu"))
                    .valueMapper(DocumentData::getSDocumentDate)
                    .build());
        }

        return columns;
    }


}
