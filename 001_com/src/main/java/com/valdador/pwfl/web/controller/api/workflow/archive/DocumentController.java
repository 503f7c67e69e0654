/*
 * Exposes a REST API over archive documents: listing and counting files linked to a process or
 * activity, searching by filters, uploading (synchronously, with an HTML-typed response, or on a
 * worker thread polled by UUID), downloading by id, GUID or disk path, detaching, deleting,
 * re-indexing, versioning, and the check-out/check-in editing cycle. Many handlers first check the
 * caller's rights through AuthorizationHelper, Authorization or a right path built with
 * RightTreeBuilder. They then delegate to the injected archive services and fire document-class
 * actions for the matching DocumentEventTypes event. Asynchronous uploads share state only through
 * documentUploadStatusCache, which initCache must create before any request uses it. The two
 * exception handlers at the end turn errors from these handlers into RestResult bodies with status
 * 400 or 403.
 */
package com.valdador.pwfl.web.controller.api.workflow.archive;

import static com.talrarex.util.documents.DocumentEventTypes.NEW_DOCUMENT_IN_ARCHIVE;
import static com.talrarex.util.documents.DocumentEventTypes.NEW_DOCUMENT_IN_PROCESS;
import static com.talrarex.util.documents.handlers.DocumentHandlerTypes.REWRITE_IDX_FROM_DOC_TO_PROCESS;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.database.files.DocumentSearch;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.servlet.ShowFileServlet;
import com.talrarex.util.Authorization;
import com.talrarex.util.documents.DocumentEventTypes;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.archive.ActivityDocumentCount;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.FileAction;
import com.valdador.pwfl.archive.FileFinder;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.ProcessActivity;
import com.valdador.pwfl.archive.ProcessDocumentCount;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.WfFileVersion;
import com.valdador.pwfl.archive.WfFileVersion.State;
import com.valdador.pwfl.archive.exception.FileSizeLimitExceededException;
import com.valdador.pwfl.archive.filetype.FileTypeValidatorService;
import com.valdador.pwfl.archive.util.AddDocumentResultMeta;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.audit.AuditWrapper;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.config.DefaultCacheConfig;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.transaction.TransactionManagerFactory;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.CoreServiceFactory;
import com.valdador.pwfl.util.DtoComparator;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.ShaKey;
import com.valdador.pwfl.util.ThreadPoolExecutor;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.dto.archive.ChangeFileDto;
import com.valdador.pwfl.web.dto.archive.CheckInFileDto;
import com.valdador.pwfl.web.dto.archive.DocumentDto;
import com.valdador.pwfl.web.dto.archive.DocumentFilters;
import com.valdador.pwfl.web.dto.archive.DocumentPreviewDto;
import com.valdador.pwfl.web.dto.archive.DocumentUploadProcessingState;
import com.valdador.pwfl.web.dto.archive.DocumentUploadStatus;
import com.valdador.pwfl.web.dto.archive.FileDto;
import com.valdador.pwfl.web.dto.archive.UploadFileDto;
import com.valdador.pwfl.web.dto.archive.WfFileDto;
import com.valdador.pwfl.web.dto.workflow.summary.DocumentClassDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.DocumentByLinkAccessResult;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.EntityRestResult;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.support.io.DownloadResource;
import com.valdador.pwfl.web.util.SessionUtils;
import com.valdador.pwfl.workflow.CheckProcessAccess;
import com.valdador.pwfl.workflow.activity.ActivityDocument;
import com.valdador.pwfl.workflow.activity.ActivityDocumentDto;
import com.valdador.pwfl.workflow.activity.ActivityDocumentService;
import com.valdador.pwfl.workflow.process.ProcessEntity;
import com.valdador.pwfl.workflow.process.ProcessTranslationService;
import com.valdador.pwfl.workflow.process.ProcessTranslationTable;
import com.valdador.pwfl.workflow.support.DownloadFileEventManager;
import com.valdador.pwfl.workflow.support.OpenedFileContext;
import com.valdador.pwfl.workflow.support.ReadFileEventManager;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.sql.SQLException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.Assert;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

@RestController
@RequestMapping("/documents")
@RequiredArgsConstructor(onConstructor = @__({@Autowired}))
@io.swagger.annotations.Api(tags = "documents")
@Slf4j
public class DocumentController {

    private final FileService fileService;
    private final FileFinder fileFinder;
    private final DocumentFinder documentFinder;
    private final DocumentService documentService;
    private final DocumentClassActionService documentClassActionService;
    private final AuthorizationHelper authorizationHelper;
    private final ActivityDocumentService activityDocumentService;
    private final TransactionWrapper transactionWrapper;
    private final MessageHelperBean messageHelper;
    private final CheckProcessAccess checkProcessAccess;
    private final ProcessTranslationService processTranslationService;
    // Supplies the key returned in each ProcessHistoryLink, computed from the process id in
    // createProcessHistoryLink.
    private final ShaKey processKey;
    private final FileTypeValidatorService fileTypeValidatorService;
    // Same type as messageHelper; this reference supplies the file-type rejection message in both
    // upload paths.
    private final MessageHelperBean messageHelperBean;
    // Shared Jackson mapper used to parse indexesJson into a map keyed by index id; uploadIE
    // builds its own mapper for the response instead.
    private final ObjectMapper mapper = new ObjectMapper();

    private final CacheFactory cacheFactory;
    // Assigned in initCache rather than in the constructor, so it stays null until the
    // @PostConstruct callback has run; keys are the UUIDs handed out by uploadDocumentAsync.
    private PlusWorkflowCache<UUID, DocumentUploadStatus> documentUploadStatusCache;

    @PostConstruct
    public void initCache() {
        // Entries expire two hours after their last write, so a status that is never polled
        // disappears on its own. Each put for the same UUID restarts that clock: PROCESSING
        // written at 10:00 and FINISHED at 10:05 stays readable until 12:05.
        DefaultCacheConfig<UUID, DocumentUploadStatus> cacheConfig = DefaultCacheConfig.<UUID, DocumentUploadStatus>builder()
                .expireAfterWrite(Duration.ofHours(2)).build();
        this.documentUploadStatusCache = cacheFactory.createCache(SystemCacheId.DOCUMENT_UPLOAD_STATUS_CACHE, cacheConfig);
    }

    /**
     * Zwraca listę plików znajdujących się w procesie.
     *
     * @param processId id procesu.
     * @param activityId id aktywności.
     * @return lista plików.
     * @deprecated since 4.2
     */
    @Deprecated(since = "4.2", forRemoval = true)
    @GetMapping("query")
    @ResponseBody
    @ApiOperation(value = "Downloading document information from the process",
            notes = "The answer contains a list of documents")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter")
    })
    public List<WfFileDto> getDocuments(
            @ApiParam(value = "Id of the process for which we want to download documents", required = true)
            @RequestParam String processId,
            @ApiParam(value = "Id of the task for which we want to download documents. If not specified, all documents from the process will be downloaded.", required = false)
            @RequestParam(required = false) String activityId) {
        // getWfFiles has already dropped unreadable files and cleared version back-references, so
        // only the DTO mapping remains here.
        List<WfFile> files = getWfFiles(processId, activityId);
        return files.stream().map(WfFileDto::fromEntity).collect(Collectors.toList());
    }

    /**
     * Zwraca listę dokumentów dołączonych do procesu lub aktywności.
     *
     * @param processId id procesu.
     * @param activityId id aktywności.
     * @return lista dokumentów.
     */
    @GetMapping("activity")
    @ResponseBody
    @ApiOperation(value = "Download information about connected documents to an activity",
            notes = "Information about the documents, i.e. besides the files, also additional information about the document, e.g. by whom it was connected to the archive and by whom it was connected to the process, etc")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter")
    })
    public List<ActivityDocumentDto> getActivityDocuments(
            @ApiParam(value = "Id of the process for which we want to download documents", required = true)
            @RequestParam String processId,
            @ApiParam(value = "Id of the task for which we want to download documents")
            @RequestParam(required = false) String activityId) {
        // The lambda passed here does nothing, so the call serves only as the process access
        // check. It runs before the blank-parameter check below.
        authorizationHelper.assertProcessAccess(processId, () -> {
        });
        // At least one of the two ids must be non-blank; otherwise the IllegalArgumentException is
        // answered with 400 by handleBadRequest.
        if (StringUtils.isBlank(processId) && StringUtils.isBlank(activityId)) {
            throw new IllegalArgumentException(messageHelper.getMessage("Nie_podano_wymaganych_parametrow"));
        }
        // The trailing names match the associations that buildDocumentDto reads next: the file,
        // its document class and the attaching user.
        List<ActivityDocument> documents = activityDocumentService.getActivityDocuments(processId, activityId, "file", "file.documentClass", "user");
        List<ActivityDocumentDto> documentsDtos = new ArrayList<>();
        for (ActivityDocument doc : documents) {
            documentsDtos.add(buildDocumentDto(doc));
        }
        return documentsDtos;
    }

    /**
     * Tworzy obiekt DTO dokumentu dołączonego do aktywności na podstawie obiektu ActivityDocument
     */
    private ActivityDocumentDto buildDocumentDto(ActivityDocument doc) {
        // The DTO id is the file id, not an id of the ActivityDocument link. uploader comes from
        // the file, while attacher is the user stored on the link; the description passes through
        // getStringSilent before it is stored.
        I18NCustom custom = new I18NCustom();
        return ActivityDocumentDto.builder()
                .id(doc.getFile().getId())
                .fileName(doc.getFile().getFileName())
                .description(custom.getStringSilent(doc.getFile().getDescription()))
                .fileDate(doc.getFile().getFileDate())
                .size(doc.getFile().getSize())
                .uploader(doc.getFile().getUploader())
                .documentClass(doc.getFile().getDocumentClass())
                .attacher(doc.getUser().getUserName())
                .build();
    }

    @ApiOperation(value = "", hidden = true)
    @GetMapping("process/count")
    @ResponseBody
    public Long getProcessDocumentsCount(@RequestParam String processId) {
        // Returns only the count from FileFinder; no file list is loaded for this endpoint.
        return fileFinder.getDocumentsFromProcessCount(processId);
    }

    @ApiOperation(value = "", hidden = true)
    @PostMapping("process/count")
    @ResponseBody
    public List<ProcessDocumentCount> getActivityDocumentsCountForProcesses(@RequestBody List<String> processIds) {
        // Takes a JSON array of process ids and returns the count entries DocumentFinder builds
        // for them, so a client needs one request for many processes.
        return documentFinder.getDocumentCountForProcesses(processIds);
    }

    @ApiOperation(value = "", hidden = true)
    @GetMapping("activity/count")
    @ResponseBody
    public Long getActivityDocumentsCount(@RequestParam String processId, @RequestParam String activityId) {
        authorizationHelper.assertProcessAccess(processId, () -> {
        });
        // Same as the process count, narrowed to one activity, after the same no-op-callback
        // access check on the process.
        return fileFinder.getDocumentsFromActivityCount(processId, activityId);
    }

    @ApiOperation(value = "", hidden = true)
    @PostMapping("activity/count")
    @ResponseBody
    public List<ActivityDocumentCount> getActivityDocumentsCountForActivities(@RequestBody List<ProcessActivity> activities) {
        // Batch form of the activity count: the body is a list of ProcessActivity pairs and the
        // result comes straight from DocumentFinder.
        return documentFinder.getDocumentCountForActivities(activities);
    }

    @PostMapping("query")
    @ResponseBody
    @ApiOperation(value = "Search for documents based on filters",
            notes = "The method searches for documents based on the specified filters. User rights are taken into " +
                    "account. You can search by document class (the id of the document class must be specified in the "
                    + "**documentClassId** parameter) or document set (the id of the document set must be specified in the "
                    + "**documentSetId** parameter).<br>"
                    + " You cannot search by document class and document set at the same time (only one parameter can be completed). "
                    + "Currently, the indexes of the document class/document set are still an additional filter. <br>"
                    + "If you do not specify indexes, all documents from the specified document class/document set will be searched. <br>" +
                    " > The maximum number of documents returned in a single call is 100,000")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter")
    })
    public List<DocumentDto> findDocuments(@RequestBody DocumentFilters filters) throws SQLException {
        // DocumentFilters carries its own query logic; the controller only binds the JSON body and
        // returns what resolve() produces.
        return filters.resolve();
    }

    @PostMapping("query/count")
    @ResponseBody
    @ApiOperation(value = "Search for documents based on filters", response = Long.class,
            notes = "The method searches for the number of documents based on the specified filters. User permissions "
                    + "are taken into account. <br>"
                    + "The quantity can be searched by document class "
                    + "(the id of the document class must be specified in the **documentClassId** parameter) or by document set" +
                    " (the id of the document set must be specified in the **documentSetId** parameter). <br>"
                    + "You cannot search by document class and document set at the same time (only one parameter can be completed). " +
                    "Currently, an additional filter is still document class/document set indexes. "
                    + "If you do not specify indexes, the number of all documents from the specified document class/document set will be searched.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter")
    })
    public Long countDocuments(@RequestBody DocumentFilters filters) throws SQLException {
        // Counterpart of findDocuments that returns only the number of matches computed by
        // resolveCount().
        return filters.resolveCount();
    }

    /**
     * Zwraca listę plików znajdujących się w procesie lub w aktywności wraz z dostępnymi akcjami
     *
     * @param processId  id procesu
     * @param activityId id aktywności
     * @return lista plików
     */
    @GetMapping("/view/query")
    @ResponseBody
    @ApiOperation(value = "Downloading extended document information from the process",
            notes = "The answer contains a list of documents")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter")
    })
    public List<FileDto> getDocumentsDto(
            @ApiParam(value = "Id of the process for which we want to download documents", required = true)
            @RequestParam String processId,
            @ApiParam(value = "Id of the task for which we want to download documents. If not specified, all documents from the process will be downloaded.")
            @RequestParam(required = false) String activityId) {
        // Checks process access first, then reuses getWfFiles for the parameter check, rights
        // filtering and version clearing.
        authorizationHelper.assertProcessAccess(processId, () -> {
        });
        List<WfFile> files = getWfFiles(processId, activityId);
        List<FileDto> list = new ArrayList<>();
        for (WfFile wfFile : files) {
            // Each file is paired with the actions FileService offers the logged-in user, so the
            // action lookup runs once per file.
            list.add(new FileDto(wfFile, getActions(wfFile)));
        }
        return list;
    }

    private List<FileAction> getActions(WfFile wfFile) {
        String userName = SessionUtils.getLoggedUserName();
        return fileService.getFileActions(userName, wfFile);
    }

    /**
     * Zwraca posortowaną i stronicowaną listę podglądów plików znajdujących się w procesie lub w aktywności
     *
     * @param processId  id procesu
     * @param activityId id aktywności
     * @return lista plików
     */
    @ApiOperation(value = "", hidden = true)
    @GetMapping("preview")
    @ResponseBody
    public CountedResult<DocumentPreviewDto> getDocumentsForPreview(
            @RequestParam String processId,
            @RequestParam(required = false) String activityId,
            @RequestParam(required = false) Integer start,
            @RequestParam(required = false) Integer limit,
            @RequestParam(required = false, defaultValue = "date") String sortBy,
            @RequestParam(required = false, defaultValue = "DESC") SortDirection sortDirection) {

        authorizationHelper.assertProcessAccess(processId, () -> {
        });
        String userName = SessionUtils.getLoggedUserName();
        // A non-blank activityId narrows the list to that activity; otherwise every file of the
        // process is taken, with the document class requested for the DTO below.
        List<WfFile> files = StringUtils.isNotBlank(activityId) ?
                fileFinder.getDocumentsFromActivity(processId, activityId, "documentClass")
                : fileFinder.getDocumentsFromProcess(processId, "documentClass");

        // Unreadable files are removed before sorting and paging, so the pages are built from
        // readable files only.
        List<DocumentPreviewDto> documents = files.stream()
                .filter(file -> Authorization.hasRightsToReadFile(userName, file.getId()))
                .map(file -> DocumentPreviewDto.builder()
                        .id(file.getId())
                        .name(file.getFileName())
                        .description(file.getDescription())
                        .date(file.getFileDate())
                        .documentClass(DocumentClassDto.fromEntity(file.getDocumentClass()))
                        .build())
                .sorted(DtoComparator.of(DocumentPreviewDto.class, sortBy, sortDirection)
                        .withIgnoreCase(true)
                        .withSupport("translatedName",
                                dto -> dto.getDocumentClass() != null ? dto.getDocumentClass().getTranslatedName() : "")
                )
                .collect(Collectors.toList());

        // start is passed as an offset into the sorted list and limit as the page size.
        return Paginator.forAll(documents).viewPageByOffset(start, limit);
    }

    /**
     * Zapisuje nowy dokument.
     *
     * @param file Plik.
     * @return Zapisany plik.
     */
    @PostMapping(value = "upload", params = "responseAsHtml=true")
    @ResponseBody
    @io.swagger.annotations.ApiOperation(value = "Add document",
            notes = "Allows you to add a document to the system to the selected document class, to a process or to" +
                    " an activity.", response = String.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter")
    })
    public HttpEntity<String> uploadIE(HttpServletRequest request,

                                       @ApiParam("HTML form containing the definition of the document:\n"
                                               + "- If you specify the parameters `activityid` and `processid`, the document will"
                                               + " be added to the archive and connected to the indicated activity.\n"
                                               + "- If you specify only `processId`, the document will be added to the archive "
                                               + "and connected to the indicated process.\n"
                                               + "- If you do **not specify** activityid and processid or specify only "
                                               + "activityId, the document will be added to the archive only.")
                                       UploadFileDto file,
                                       @ApiParam("A flag indicating if the indexes are provided in JSON format")
                                       @RequestParam(required = false) boolean indexesAsJson) throws Exception {

        // Validation, storage and auditing all happen in upload; this variant only changes how the
        // result is delivered.
        WfFile uploaded = upload(request, file, indexesAsJson);

        ObjectMapper mapper = new ObjectMapper();
        String json = mapper.writeValueAsString(uploaded);

        MultiValueMap<String, String> headers = new LinkedMultiValueMap<>();
        // The same JSON is sent with a text/html content type; the mapping selects this handler
        // through the responseAsHtml=true parameter.
        headers.add("Content-Type", "text/html");

        return new HttpEntity<>(json, headers);
    }


    @PostMapping(value = "upload", produces = "application/json")
    @ResponseBody
    @Transactional
    @ApiOperation(value = "Add document",
            notes = "Allows you to add a document to the system to the selected document class, to a process or to" +
                    " an activity.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter")
    })
    public WfFile upload(HttpServletRequest request,

                         @ApiParam("HTML form containing the definition of the document:\n"
                                 + "- If you specify the parameters `activityid` and `processid`, the document will"
                                 + " be added to the archive and connected to the indicated activity.\n"
                                 + "- If you specify only `processId`, the document will be added to the archive "
                                 + "and connected to the indicated process.\n"
                                 + "- If you do **not specify** activityid and processid or specify only "
                                 + "activityId, the document will be added to the archive only.")
                         UploadFileDto file,
                         @ApiParam("A flag indicating if the indexes are provided in JSON format")
                         @RequestParam(required = false) boolean indexesAsJson) throws Exception {
        // success stays false unless the return statement is reached, so the audit built in the
        // finally block records a failure for every thrown exception.
        boolean success = false;
        InputStream is = null;
        try {
            String userName = SessionUtils.getLoggedUserName();
            // Throws NotFullRightsException, answered with 403 by handleForbidden, when checkRight
            // on the release path for the archive or the process returns anything but 0 or 1.
            validateFileReleaseAccess(userName, file);
            Long documentClassId = file.getDocumentClassId();
            String originalFilename = file.getFile().getOriginalFilename();
            // The file type is checked before the stream is opened, so a rejected file never has
            // its content read.
            boolean isFileAllowed = fileTypeValidatorService.isFileAllowed(documentClassId, originalFilename);
            if (!isFileAllowed) {
                throw new ServiceException(messageHelperBean.getMessage("Niedozwolony_typ_pliku"));
            }
            is = file.getFile().getInputStream();
            // With indexesAsJson the indexes are parsed from indexesJson into a map of index id to
            // value, e.g. {"7":"abc"} becomes 7 -> "abc"; otherwise the form-bound map is used. No
            // convertIndexTypes step is applied here, unlike uploadFile.
            Map<Long, Object> indexes = indexesAsJson ? mapper.readValue(file.getIndexesJson(),
                    new TypeReference<Map<Long, Object>>() {
                    })
                    : file.getIndexes();
            DocumentDefinition fd = new DocumentDefinition();
            fd.setDocumentClassId(documentClassId);
            fd.setFileName(originalFilename);
            fd.setDescription(file.getDescription());
            fd.setUserName(userName);
            fd.setInputStream(is);
            fd.setProcessId(file.getProcessId());
            fd.setActivityId(file.getActivityId());
            fd.setIndexes(indexes);
            fd.setSaveAsNewVersion(file.isNewVersion());
            // The result carries both the stored document and whether it was saved as a new
            // version; the flag is passed on to the process actions.
            AddDocumentResultMeta result = documentService.addDocumentWithMetaResult(fd);
            // Actions run after the save; if they throw a ServiceException, the new document is
            // deleted again and the exception propagates out of upload.
            executeNewDocumentAction(result, fd.getProcessId(), fd.getActivityId());
            WfFile wfFile = result.getDocument().getFile();
            // These associations are cleared on the returned entity before it is serialized as the
            // JSON response.
            wfFile.setActivityDocuments(null);
            wfFile.setVersion(null);
            wfFile.setDocumentClass(null);
            success = true;
            return wfFile;
        } finally {
            // Closes the upload stream even when saving fails, then stores the audit record under
            // the request attribute audit rather than writing it here.
            IOUtils.closeQuietly(is);
            request.setAttribute("audit", buildAudit(success, file));
        }
    }

    /**
     * Dodaje dokument do archiwum
     *
     * @param uploadFileDto dto z informacjami o dokumencie do dodania
     * @return rezultat dodawania
     */
    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @PostMapping("uploadFile")
    public RestResult uploadDocument(@ModelAttribute UploadFileDto uploadFileDto,
                                     @RequestParam(required = false) boolean indexesAsJson) {
        // Errors come back inside the RestResult instead of as exceptions, because uploadFile
        // catches them all.
        return uploadFile(uploadFileDto, indexesAsJson);
    }

    /**
     * Metoda asynchronicznie dodająca dokument do archiwum
     *
     * @param uploadFileDto dto z informacjami o dokumencie do dodania
     * @return identyfikator statusu dodawania dokumentu
     */
    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @PostMapping("startDocumentUpload")
    public UUID uploadDocumentAsync(@ModelAttribute UploadFileDto uploadFileDto,
                                    @RequestParam(required = false) boolean indexesAsJson) throws IOException {
        // User name and locale are captured on the request thread because uploadFile reads the
        // user from UserContext and the worker thread must have both set explicitly.
        String userId = SessionUtils.getLoggedUserName();
        Locale locale = LocaleContextHolder.getLocale();
        // the request's file is deleted when the request ends, so the upload below reads a copy kept in memory
        MultipartFile file = uploadFileDto.getFile();
        // A size threshold of Integer.MAX_VALUE with no repository directory keeps the copy in
        // memory, so the whole file stays on the heap until the background upload ends.
        DiskFileItem fileCopy = new DiskFileItem(file.getName(), file.getContentType(), false, file.getOriginalFilename(), Integer.MAX_VALUE, null);
        FileCopyUtils.copy(file.getInputStream(), fileCopy.getOutputStream());
        uploadFileDto.setFile(new CommonsMultipartFile(fileCopy));
        // The random UUID is the only handle the client gets. PROCESSING is stored before the task
        // is queued, so a poll that arrives at once finds an entry instead of 404.
        UUID uuid = UUID.randomUUID();
        documentUploadStatusCache.put(uuid, new DocumentUploadStatus(DocumentUploadProcessingState.PROCESSING));
        ThreadPoolExecutor.execute(() -> {
            try {
                // Activates the captured user for this worker thread so that UserContext.current()
                // inside uploadFile returns that user.
                UserContext.activate(userId);
                LocaleContextHolder.setLocale(locale);
                RestResult result = uploadFile(uploadFileDto, indexesAsJson);
                // A failed RestResult keeps its message for the client; an unexpected exception
                // stores ERROR without a message.
                if (result.isSuccess()) {
                    documentUploadStatusCache.put(uuid,
                            new DocumentUploadStatus(DocumentUploadProcessingState.FINISHED));
                } else {
                    documentUploadStatusCache.put(uuid,
                            new DocumentUploadStatus(DocumentUploadProcessingState.ERROR, result.getMessage()));
                }
            } catch (Exception e) {
                documentUploadStatusCache.put(uuid, new DocumentUploadStatus(DocumentUploadProcessingState.ERROR));
            }
        });
        // Returns immediately; the client then polls getFileUploadStatus with this UUID.
        return uuid;
    }

    /**
     * Metoda zwraca status dodawania dokumentu do archiwum
     *
     * @param documentUploadUUID identyfikator statusu dodawania dokumentu
     * @return status dodawania dokumentu
     */
    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("documentUploadStatus")
    public ResponseEntity<DocumentUploadStatus> getFileUploadStatus(@RequestParam UUID documentUploadUUID) {
        // Null means the UUID was never issued, expired after two hours, or had its final state
        // read already.
        DocumentUploadStatus documentUploadStatus = documentUploadStatusCache.getIfPresent(documentUploadUUID);
        if (documentUploadStatus == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
        // FINISHED and ERROR are removed on first read, so a later poll for the same UUID gets
        // 404; PROCESSING entries stay for further polls.
        if (documentUploadStatus.getProcessingState() != DocumentUploadProcessingState.PROCESSING) {
            documentUploadStatusCache.invalidate(documentUploadUUID);
        }
        return new ResponseEntity<>(documentUploadStatus, HttpStatus.OK);
    }

    // Validates and stores one upload and reports each failure as RestResult(false, message)
    // instead of throwing. The steps run in order: release right, file type, index conversion,
    // then the save with its document-class actions. The user comes from UserContext rather than
    // the session, which lets uploadDocumentAsync call it from a worker thread.
    private RestResult uploadFile(UploadFileDto uploadFileDto, boolean indexesAsJson) {
        String userId = UserContext.current().getUser().getUserName();
        // A blank processId means an archive-only upload; in that case a supplied activityId is
        // ignored further down.
        boolean archiveRelease = StringUtils.isBlank(uploadFileDto.getProcessId());

        Long documentClassId = uploadFileDto.getDocumentClassId();
        try {
            String rightType = archiveRelease ? "archive" : "process";
            // Builds the path system/archive/docClasses/<classId>/release/<archive or process>;
            // e.g. class 12 uploaded into a process is checked under release/process for class 12.
            String rightLevel = RightTreeBuilder.builder()
                    .system()
                    .archive()
                    .docClasses()
                    .custom(documentClassId)
                    .release()
                    .custom(rightType)
                    .build();

            int right = Authorization.checkRight(rightLevel, userId, false, false);

            // Only 0 and 1 from checkRight are accepted; any other value rejects the upload with a
            // message naming the user and the translated right type.
            if ((right != 0) && (right != 1)) {
                return new RestResult(false,
                        messageHelper.getMessage("Brak_uprawnien_do_dodania_dokumentu",
                                userId, messageHelper.getMessage(rightType)));
            }
        } catch (Exception e) {
            return new RestResult(false, e.getMessage());
        }

        MultipartFile uploadFile = uploadFileDto.getFile();
        String originalFilename = uploadFile.getOriginalFilename();
        try {
            boolean isFileAllowed = fileTypeValidatorService.isFileAllowed(documentClassId, originalFilename);
            if (!isFileAllowed) {
                return new RestResult(false, messageHelperBean.getMessage("Niedozwolony_typ_pliku"));
            }
        } catch (Exception e) {
            return new RestResult(false, e.getMessage());
        }

        DocumentDefinition documentDefinition = new DocumentDefinition();
        try {
            Map<Long, Object> indexes = indexesAsJson ? mapper.readValue(uploadFileDto.getIndexesJson(),
                    new TypeReference<Map<Long, Object>>() {
                    })
                    : uploadFileDto.getIndexes();
            // Raw values from JSON or form binding are converted by FileService against the
            // document class before saving; a parsing or conversion error ends the upload with its
            // message.
            documentDefinition.setIndexes(fileService.convertIndexTypes(indexes, documentClassId));
        } catch (Exception e) {
            return new RestResult(false, e.getMessage());
        }

        documentDefinition.setSaveAsNewVersion(uploadFileDto.isNewVersion());
        documentDefinition.setUserName(userId);
        documentDefinition.setDocumentClassId(documentClassId);
        documentDefinition.setFileName(originalFilename);
        documentDefinition.setDescription(uploadFileDto.getDescription());
        documentDefinition.setAttachToClosedActivities(uploadFileDto.isAttachToClosedActivities());

        // Process and activity ids are copied only for process uploads, so an activityId without a
        // processId leaves the document in the archive only.
        if (!archiveRelease) {
            documentDefinition.setActivityId(uploadFileDto.getActivityId());
            documentDefinition.setProcessId(uploadFileDto.getProcessId());
        }

        // try-with-resources closes the stream once the save and the actions finish, whether they
        // succeed or not.
        try (InputStream fileInputStream = uploadFile.getInputStream()) {
            documentDefinition.setInputStream(fileInputStream);
            AddDocumentResultMeta addDocumentResultMeta = documentService.addDocumentWithMetaResult(documentDefinition);
            try {
                // Both branches pass the new-version flag; the process branch also passes the
                // process and activity ids taken from the definition.
                if (archiveRelease) {
                    documentClassActionService.executeArchiveActions(addDocumentResultMeta.getDocument(),
                            NEW_DOCUMENT_IN_ARCHIVE, addDocumentResultMeta.getSavedAsNewVersion());
                } else {
                    documentClassActionService.executeProcessActions(addDocumentResultMeta.getDocument(),
                            NEW_DOCUMENT_IN_PROCESS,
                            documentDefinition.getProcessId(), documentDefinition.getActivityId(), addDocumentResultMeta.getSavedAsNewVersion());
                }
            } catch (ServiceException e) {
                // Undoes the save when a document-class action rejects the document, then rethrows
                // so the outer catch reports the action's message.
                documentService.deleteDocument(addDocumentResultMeta.getDocument());
                throw e;
            }
        } catch (Exception e) {
            return new RestResult(false, e.getMessage());
        }
        return new RestResult(true);
    }

    // Picks the audit type from whether processId is set. The archive branch stores the class id
    // under the key docclassId, while the process branch uses documentClassId, so anything reading
    // these audits must look under both keys.
    private static AuditWrapper buildAudit(boolean success, UploadFileDto dto) {
        Map<String, Object> params = new HashMap<>();
        AuditTypes auditType;
        if (StringUtils.isNotBlank(dto.getProcessId())) {
            auditType = AuditTypes.AUDIT_UPLOAD_FILE_FROM_PROCESS;
            params.put("processId", dto.getProcessId());
            params.put("activityId", dto.getActivityId());
            params.put("description", dto.getDescription());
            params.put("documentClassId", dto.getDocumentClassId());
        } else {
            auditType = AuditTypes.AUDIT_UPLOAD_FILE_FROM_ARCHIVE;
            params.put("description", dto.getDescription());
            params.put("docclassId", dto.getDocumentClassId());
        }
        return AuditBuilder.getInstance()
                .params(params)
                .type(auditType)
                .success(success)
                .build();
    }

    // Throws instead of returning a result, as opposed to the inline check in uploadFile; the path
    // ends in archive when processId is blank and in process otherwise.
    private static void validateFileReleaseAccess(String userName, UploadFileDto file) throws SQLException {
        String rightType;
        if (StringUtils.isBlank(file.getProcessId())) {
            rightType = RightTreeBuilder.builder()
                    .system()
                    .archive()
                    .docClasses()
                    .custom(file.getDocumentClassId())
                    .release()
                    .archive()
                    .build();
        } else {
            rightType = RightTreeBuilder.builder()
                    .system()
                    .archive()
                    .docClasses()
                    .custom(file.getDocumentClassId())
                    .release()
                    .process()
                    .build();
        }
        // Same acceptance rule as uploadFile: only 0 or 1 lets the upload continue.
        int right = Authorization.checkRight(rightType, userName, false, false);
        if ((right != 0) && (right != 1)) {
            throw new NotFullRightsException();
        }
    }

    // Archive actions are run here without the new-version flag, while the process branch passes
    // it.
    private void executeNewDocumentAction(AddDocumentResultMeta result, String processId,
                                          String activityId) {
        try {
            if (StringUtils.isNotBlank(processId)) {
                documentClassActionService.executeProcessActions(result.getDocument(),
                        NEW_DOCUMENT_IN_PROCESS, processId, activityId, result.getSavedAsNewVersion());
            } else {
                documentClassActionService.executeArchiveActions(result.getDocument(),
                        NEW_DOCUMENT_IN_ARCHIVE);
            }
        } catch (ServiceException e) {
            // Deletes through the service obtained from ServiceFactory rather than the injected
            // documentService, then rethrows so upload fails and its audit records the failure.
            ServiceFactory.getDocumentService().deleteDocument(result.getDocument());
            throw e;
        }
    }

    @GetMapping("download/{fileId}")
    @io.swagger.annotations.ApiOperation(value = "Download document",
            notes = "Downloads the document with the specified file id")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter")
    })
    public ResponseEntity<DownloadResource> download(
            @io.swagger.annotations.ApiParam(value = "Id of the file you want to download (parameter passed in the"
                    + " servlet path)", required = true)
            @PathVariable Long fileId, HttpServletRequest request) throws Exception {
        // Access is checked against the newest version of the document that fileId belongs to,
        // while the bytes streamed are those of fileId itself.
        Long newestFileId = fileService.getVersionForFile(fileId).getNewestFile().getId();
        return authorizationHelper.ensureFileAccess(newestFileId, () -> downloadResource(request, fileId));
    }

    @GetMapping("download/guid/{guid}")
    @io.swagger.annotations.ApiOperation(value = "Download document", notes = "Downloads the document with the specified GUID")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter"),
            @ApiResponse(code = 403, message = "Forbidden"),
            @ApiResponse(code = 404, message = "Document not found")
    })
    public ResponseEntity<DownloadResource> downloadByGuid(@ApiParam(value = "GUID of the file you want to download",
            required = true) @PathVariable String guid, HttpServletRequest request) throws Exception {
        String userName = SessionUtils.getLoggedUserName();

        // A failed link check is answered with AuthorizationHelper's response for that result. On
        // success the streamed file is the one the GUID resolved to.
        DocumentByLinkAccessResult accessResult = authorizationHelper.validateDocumentByLinkAccess(guid, userName);
        if (!accessResult.isSuccess()) {
            return authorizationHelper.documentByLinkAccessDenied(accessResult);
        } else {
            return new ResponseEntity<>(downloadResource(request, accessResult.getFile().getId()), HttpStatus.OK);
        }
    }

    /**
     * Zwraca obiekt DownloadResource
     *
     * @param request  HttpServletRequest
     * @param fileId   id pliku
     * @return DownloadResource
     */
    private DownloadResource downloadResource(HttpServletRequest request, Long fileId) throws Exception {
        // Loads the file with its documentClass and version, then runs the read event and the
        // download event in that order; the download step receives, and may replace, the context
        // the read step produced.
        WfFile file = fileService.getFile(fileId, "documentClass", "version");
        OpenedFileContext fileContext = ReadFileEventManager.execute(request, file);
        fileContext = DownloadFileEventManager.execute(fileContext);
        // Characters matched by RESERVED_CHARACTERS become underscores before the extension is
        // appended, e.g. name report:v2 with extension pdf becomes report_v2.pdf.
        String filename = fileContext.getFileName().replaceAll(RESERVED_CHARACTERS, "_")
                + "." + fileContext.getExtension();
        return new DownloadResource(filename, fileContext.getInputStream().available(),
                fileContext.getInputStream());
    }

    @DeleteMapping("{fileId}/{processId}")
    @ResponseBody
    @Transactional
    @ApiOperation(value = "Disconnecting a document from a process",
            notes = "Disconnects the document from the indicated process, but the document is still available"
                    + " in the system")
    @io.swagger.annotations.ApiResponses(value = {
            @io.swagger.annotations.ApiResponse(
                    code = 204,
                    message = "The query was successful"
            ),
            @io.swagger.annotations.ApiResponse(
                    code = 400,
                    message = "Bad input parameter"
            )
    })
    public void detachFromProcess(
            @io.swagger.annotations.ApiParam(value = "Id of the file we want to remove ( parameter passed in the"
                    + " servlet path)", required = true)
            @PathVariable Long fileId,
            @io.swagger.annotations.ApiParam(value = "Id of the process from which we are removing the document",
                    required = true)
            @PathVariable String processId) throws IOException {
        // The empty lambda makes this a pure access check on the process before anything is
        // detached.
        authorizationHelper.assertProcessAccess(processId, () -> {
        });
        fileService.detachFileFromProcess(fileId, processId);
        // Actions fire after the link is removed, with a null activity id because the detach
        // applies to the whole process.
        documentClassActionService.executeProcessActions(documentService.getDocument(fileId),
                DocumentEventTypes.DELETE_DOCUMENT_FROM_PROCESS, processId, null);
    }

    @ApiOperation(value = "", hidden = true)
    @PostMapping("/detach/{processId}/{activityId}")
    @ResponseBody
    @Transactional
    public ResponseEntity<?> detachFromActivity(@RequestParam List<Long> fileIds,
                                                @PathVariable String processId,
                                                @PathVariable String activityId) {
        // Every file is checked before any is detached, so one missing right aborts the whole
        // request with 403 and reload=false and leaves all links in place.
        for (Long fileId : fileIds) {
            if (!hasRightsToDetach(fileId, processId, activityId)) {
                log.error("User has no rights to detach file id: " + fileId);
                return new ResponseEntity<>(ImmutableMap.of("reload", false), HttpStatus.FORBIDDEN);
            }
        }
        // An empty list passes the loop without checks and returns 200 with reload=false, never
        // calling the service.
        if (CollectionUtils.isEmpty(fileIds)) {
            return new ResponseEntity<>(ImmutableMap.of("reload", false), HttpStatus.OK);
        }

        // Computed before detaching; true tells the client that some detached file's class has an
        // action that rewrites indexes into the process.
        Boolean shouldReload = shouldReload(fileIds);
        fileService.detachFilesFromActivity(fileIds, processId, activityId);
        // DELETE_DOCUMENT_FROM_PROCESS actions run once per file after all links are removed, this
        // time with the activity id.
        fileIds.forEach(fileId -> documentClassActionService
                .executeProcessActions(
                        documentService.getDocument(fileId),
                        DocumentEventTypes.DELETE_DOCUMENT_FROM_PROCESS,
                        processId, activityId));
        return new ResponseEntity<>(ImmutableMap.of("reload", shouldReload), HttpStatus.OK);
    }

    private Boolean shouldReload(List<Long> fileIds) {
        // Runs in its own TransactionTemplate on the Hibernate transaction manager so each file's
        // document class and its actions are read inside a transaction. anyMatch stops at the
        // first file whose class has a REWRITE_IDX_FROM_DOC_TO_PROCESS handler.
        return new TransactionTemplate(TransactionManagerFactory.getHibernateTransactionManager())
                .execute(status -> fileIds.stream()
                .anyMatch(fileId -> {
                    WfFile file = fileService.getFile(fileId, "documentClass");
                    DocumentClass documentClass = file.getDocumentClass();
                    return documentClass.getActions().stream()
                            .anyMatch(action -> action.getHandlerType() == REWRITE_IDX_FROM_DOC_TO_PROCESS);
                }));
    }

    @DeleteMapping("{fileId}")
    @ResponseBody
    @Transactional
    @io.swagger.annotations.ApiOperation(value = "Delete document",
            notes = "The method removes the file from the system. If the file to be deleted is version ex 2, and the whole document is version 5, then all versions upwards will be deleted, i.e. only version 1 file will be left, unless the parameter `deleteAllVersions=true`, then all versions will be deleted.")
    @io.swagger.annotations.ApiResponses(value = {
            @io.swagger.annotations.ApiResponse(
                    code = 204,
                    message = "The query was successful"
            ),
            @io.swagger.annotations.ApiResponse(
                    code = 400,
                    message = "Bad input parameter"
            )
    })
    public void deleteFile(HttpServletRequest request,
                           @io.swagger.annotations.ApiParam(value = "Id of the file you want to delete"
                                   + " (parameter passed in the servlet path)", required = true)
                           @PathVariable Long fileId,
                           @io.swagger.annotations.ApiParam(value = "Specifies whether all previous versions "
                                   + "of this document are also to be deleted", defaultValue = "false")
                           @RequestParam(defaultValue = "false") boolean deleteAllVersions) {

        // The audit builder is prepared up front with the file id, so the denied path and the
        // success path record the same parameters.
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder().param("fileId", fileId);

        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_DOCUMENT_FROM_ARCHIVE)
                .params(auditParamsBuilder.build());
        WfFile file = fileService.getFile(fileId);

        // An unknown fileId ends the request with no deletion, no actions and no audit entry.
        if (file != null) {
            // The document is read before deleting so the archive actions below still receive it.
            WfDocument doc = documentService.getDocument(fileId);
            // Needs the delete right on the document's class and a rights-restricted search that
            // finds this file; a failure is audited and answered with 403.
            if (!hasRightToDeleteFile(fileId, doc.getDocumentClassId())) {
                auditBuilder.buildFailure(request);
                throw new NotFullRightsException();
            }
            // deleteAllVersions removes every version through DocumentService; otherwise only this
            // file id is passed to FileService.deleteFile.
            if (deleteAllVersions) {
                documentService.deleteAllDocumentVersions(doc);
            } else {
                fileService.deleteFile(fileId);
            }
            // Takes the action service from CoreServiceFactory instead of the injected field;
            // DELETE_DOCUMENT_FROM_ARCHIVE actions run after the deletion, then success is
            // audited.
            DocumentClassActionService dcActionService = CoreServiceFactory.getDocumentClassActionService();
            dcActionService.executeArchiveActions(
                    doc,
                    DocumentEventTypes.DELETE_DOCUMENT_FROM_ARCHIVE);
            auditBuilder.buildSuccess(request);
        }

    }

    @PutMapping("{fileId}/indexes")
    @ResponseBody
    @io.swagger.annotations.ApiOperation(value = "Change of document index values",
            notes = "The method changes the passed index values in the specified document. The user must have permission to modify the document.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter")
    })
    public void changeIndexes(
            @io.swagger.annotations.ApiParam(value = "Id of the file whose indexes we want to change (parameter "
                    + "passed in the servlet path)", required = true)
            @PathVariable Long fileId,
            @io.swagger.annotations.ApiParam(value = "JSON object containing the indexes to be changed", required = true)
            @RequestBody Map<Long, Object> indexes) {
        // Returns without error and without changes when the file is missing or the user lacks the
        // modify right on its class.
        WfFile file = fileService.getFile(fileId);
        if (file != null && hasRightToModifyFile(fileId, file.getDocumentClass().getId())) {
            fileService.changeFileIndexes(fileId, indexes);
        }
    }

    private boolean hasRightToDeleteFile(Long fileId, Long documentClassId) {
        return hasRightToFile(fileId, documentClassId, "delete");
    }

    private boolean hasRightToModifyFile(Long fileId, Long documentClassId) {
        return hasRightToFile(fileId, documentClassId, "modify");
    }

    // Two-stage check. First, checkRight on system/archive/docClasses/<classId>/<rightLevel> must
    // not return -1. Then a DocumentSearch built with that rights value, restricted to the class
    // and the single file id, must count at least one row. Any exception is logged and counts as
    // no right. Example: deleting file 345 of class 12 checks docClasses/12/delete, then counts
    // class 12 documents with file id 345.
    private boolean hasRightToFile(Long fileId, Long documentClassId, String rightLevel) {
        try {
            String userName = SessionUtils.getLoggedUserName();
            int rights = Authorization.checkRight(
                    RightTreeBuilder.builder()
                            .system()
                            .archive()
                            .docClasses()
                            .custom(documentClassId)
                            .custom(rightLevel)
                            .build(), userName, false, false);


            if (rights == -1) {
                log.info("User [" + userName
                        + "] has no " + rightLevel + " rights to document class: " + documentClassId);
                return false;
            }
            DocumentSearch ds = new DocumentSearch(userName, rights);
            ds.addDocClassRestriction(documentClassId.toString());
            ds.addFileIdInRestriction(fileId);
            return ds.count() > 0;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return false;
        }
    }

    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("get/**")
    public ResponseEntity<DownloadResource> getDocument(@RequestParam(required = false) String fileId,
                                                        @RequestParam(required = false) String guid,
                                                        HttpServletRequest request,
                                                        HttpServletResponse response) {
        // A fileId or guid parameter hands the request to ShowFileServlet, which writes the
        // response itself, and the null return leaves that response as written. Without either,
        // the path after get/ names a file on disk.
        if (StringUtils.isNotBlank(fileId) || StringUtils.isNotBlank(guid)) {
            readDocumentFromArchive(request, response);
            return null;
        }
        return getDocumentFromDisc(request);
    }

    @SneakyThrows
    private void readDocumentFromArchive(HttpServletRequest request, HttpServletResponse response) {
        ShowFileServlet servlet = new ShowFileServlet();
        servlet.doGet(request, response);
    }

    private ResponseEntity<DownloadResource> getDocumentFromDisc(HttpServletRequest request) {
        // The base directory is the files folder under the directory named by a system property;
        // the relative part comes from the request URL.
        String baseFilesPath = FilenameUtils.normalize(System.getProperty("plusworkflow.home") + "/files");
        File baseDir = new File(baseFilesPath);
        File file = new File(baseDir, getNormalizedFileRelativePath(request));
        // Returns 404 for anything that resolves outside the base directory, to the base directory
        // itself, or to a path that does not exist. E.g. base /srv/home/files and relative a/b.txt
        // resolve to /srv/home/files/a/b.txt, which is served if it exists.
        if (!isWithinDirectory(baseDir, file) || !file.exists()) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
        return new ResponseEntity<>(new DownloadResource(file), HttpStatus.OK);
    }

    // Compares absolute, normalized paths. Path.startsWith matches whole name elements, so
    // /srv/files2/x is not inside /srv/files, and an empty relative path yields the directory
    // itself, which the equals check rejects.
    private static boolean isWithinDirectory(File directory, File file) {
        Path directoryPath = directory.toPath().toAbsolutePath().normalize();
        Path filePath = file.toPath().toAbsolutePath().normalize();
        return !filePath.equals(directoryPath) && filePath.startsWith(directoryPath);
    }

    @SneakyThrows
    private String getNormalizedFileRelativePath(HttpServletRequest request) {
        String requestUrl = request.getRequestURL().toString();
        // The relative path is whatever follows the single occurrence of /api/documents/get/. If
        // the marker is missing, repeated, or ends the URL (split drops the empty trailing part),
        // the result is an empty string, which the caller turns into 404.
        String[] urlParts = requestUrl.split("/api/documents/get/");
        if (urlParts.length != 2) {
            return "";
        }
        // Percent escapes are decoded as UTF-8 before normalizing, and URLDecoder also turns +
        // into a space: reports%2Fa+b.pdf becomes reports/a b.pdf.
        return FilenameUtils.normalize(URLDecoder.decode(urlParts[1], "UTF-8"));
    }

    @ApiOperation(value = "", hidden = true)
    @ResponseStatus(HttpStatus.OK)
    @PostMapping("change")
    public void change(ChangeFileDto changeFileDto) {
        // Both steps run inside one doInHibernateTransaction callback, and every exception leaves
        // it unchecked.
        TransactionWrapper.get().doInHibernateTransaction((TransactionWrapper.HibernateRunnable) (Session session) -> {
            try {
                MultipartFile multipartFile = changeFileDto.getFile();
                Long fileId = changeFileDto.getFileId();
                Map<Long, Object> indexes = changeFileDto.getIndexes();
                WfFile file = fileService.getFile(fileId);
                Long documentClassId = file.getDocumentClass().getId();
                // A missing modify right makes Assert throw IllegalArgumentException. The generic
                // catch below wraps it in a RuntimeException, so handleBadRequest answers 400 with
                // a message that starts with the wrapped exception's class name.
                Assert.isTrue(hasRightToModifyFile(fileId, documentClassId), "User must have rights to modify file");
                // Indexes and file are both optional: indexes alone re-index the file, a file
                // alone adds a new version, and both do the two in that order.
                if (indexes != null) {
                    fileService.changeFileIndexes(fileId, indexes);
                }
                if (multipartFile != null) {
                    // The new content is stored in the file's document class with its current
                    // description and the same index map, always requested as a new version; the
                    // assertion below fails if the service did not save it that way.
                    DocumentDefinition definition = new DocumentDefinition();
                    definition.setDocumentClassId(documentClassId);
                    definition.setFileName(multipartFile.getOriginalFilename());
                    definition.setIndexes(indexes);
                    definition.setUserName(SessionUtils.getLoggedUserName());
                    definition.setSaveAsNewVersion(true);
                    try (InputStream inputStream = multipartFile.getInputStream()) {
                        definition.setInputStream(inputStream);
                        definition.setDescription(file.getDescription());
                        AddDocumentResultMeta result = documentService.addDocumentWithMetaResult(definition);
                        Assert.isTrue(result.getSavedAsNewVersion(), "Parameter getSavedAsNewVersion must be true");
                    }
                }
            } catch (ServiceException e) {
                // A ServiceException is rethrown as a new ServiceException carrying its cause's
                // message when there is a cause, and its own message otherwise.
                throw new ServiceException(e.getCause() != null ? e.getCause().getMessage() : e.getMessage(), e);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
    }

    @GetMapping("{fileId}/versions")
    @ResponseBody
    @ApiOperation(value = "Get all versions of the document", notes = "Returns a list of searched documents")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Search results matching criteria"),
            @ApiResponse(code = 400, message = "Bad input parameter")
    })
    public List<WfFileDto> getFileVersions(@ApiParam(value = "Id of the file for which we want to download all "
            + "versions (parameter passed in servlet path)", required = true) @PathVariable("fileId") Long fileId) {
        String userName = SessionUtils.getLoggedUserName();
        // Versions are filtered per file by read rights, and each kept file has its version
        // back-references cleared before it becomes a DTO.
        List<WfFileVersion> allVersions = fileFinder.getAllVersionsForFile(fileId);
        return allVersions.stream()
                .map(WfFileVersion::getFile)
                .filter(file -> Authorization.hasRightsToReadFile(userName, file.getId()))
                .peek(this::clearVersionFromWFfile)
                .map(WfFileDto::fromEntity)
                .collect(Collectors.toList());
    }

    /**
     * Czyści WfFile z pól Version
     *
     * @param files List<WfFile> do wyczyszczenia
     */
    private void clearVersionFromWFfiles(List<WfFile> files) {
        for (WfFile file : files) {
            clearVersionFromWFfile(file);
        }
    }

    /**
     * Metoda czyszcząca wfFile z pól version tak aby po serializacji obiekt nie miał zagnieżdżonych wartości
     *
     * @param wfFile WfFile do wyczyszczenia
     */
    private void clearVersionFromWFfile(WfFile wfFile) {
        // Expects the file to have a version; the three fields pointing back to WfFile objects are
        // nulled on the entity in place.
        wfFile.getVersion().setFile(null);
        wfFile.getVersion().setNewestFile(null);
        wfFile.getVersion().setParentFile(null);
    }

    /**
     * Zmienia dane w bazie dotyczące pobranego dokumentu
     *
     * @param fileId         id pliku
     * @param request        HttpServletRequest
     * @return ResponseEntity<RestResult>
     */
    @PutMapping("{fileId}/checkOut")
    @ResponseBody
    @io.swagger.annotations.ApiOperation(value = "Changes the data in the database regarding the downloaded document",
            notes = "Changes the data in the database regarding the downloaded document to be changed. Sets the appropriate status, date of downloading the document, and downloading user")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 403, message = "Forbidden"),
            @ApiResponse(code = 409, message = "Conflict")
    })
    public ResponseEntity<RestResult> checkOut(@ApiParam(value = "Id of the file (parameter passed in servlet path)",
            required = true) @PathVariable("fileId") Long fileId, HttpServletRequest request) {
        // The user id is read from the session through FormUtils rather than SessionUtils.
        String userId = FormUtils.getUserIdFromSession(request);
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder().param("fileId", fileId);
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_CHECKOUT_FILE_FROM_ARCHIVE)
                .params(auditParamsBuilder.build());
        // A file checked out by someone else is refused with 409 and an audited failure before any
        // access check. A file already checked out by the caller, or one not in STATE_EDIT, goes
        // on.
        if (isFileEditedByOtherUser(fileId, userId)) {
            auditBuilder.buildFailure(request);
            return new ResponseEntity<>(getRestResultForFileEditingByOtherUser(fileId), HttpStatus.CONFLICT);
        }
        try {
            // The private checkOut(fileId, userId) runs through ensureFileAccess; any exception
            // that escapes is audited as a failure and rethrown.
            ResponseEntity<RestResult> result = authorizationHelper.ensureFileAccess(fileId, () -> checkOut(fileId, userId));
            auditBuilder.buildSuccess(request);
            return result;
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }
    }

    // Reports success whenever FileService.checkOut returns without throwing.
    private RestResult checkOut(Long fileId, String userId) {
        fileService.checkOut(fileId, userId);
        return new RestResult(true);
    }

    /**
     * Anuluje dokonywanie zmian w pobranym dokumencie
     *
     * @param fileId         id pliku
     * @param request        HttpServletRequest
     * @return ResponseEntity<RestResult>
     */
    @PutMapping("{fileId}/undoCheckOut")
    @ResponseBody
    @io.swagger.annotations.ApiOperation(value = "Cancels making changes to a downloaded document", notes = "Cancels making changes to the"
            + " document. Sets the appropriate status, resets the document download date and the downloading user.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 409, message = "Conflict")
    })
    public ResponseEntity<RestResult> undoCheckOut(HttpServletRequest request,
                                                   @ApiParam(value = "Id of the file (parameter passed in servlet path)",
                                                           required = true) @PathVariable("fileId") Long fileId) {
        String userId = FormUtils.getUserIdFromSession(request);
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder().param("fileId", fileId);
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_UNDO_CHECKOUT_FILE_FROM_ARCHIVE)
                .params(auditParamsBuilder.build());
        // Unlike checkOut, a user with global archive rights may cancel another user's check-out;
        // anyone else gets 409 in that case.
        if (isFileEditedByOtherUser(fileId, userId) && !Authorization.hasGlobalArchiveRights(userId)) {
            auditBuilder.buildFailure(request);
            return new ResponseEntity<>(getRestResultForFileEditingByOtherUser(fileId), HttpStatus.CONFLICT);
        }
        try {
            ResponseEntity<RestResult> result = authorizationHelper.ensureFileAccess(fileId, () -> {
                fileService.cancelCheckOut(fileId);
                return new RestResult(true);
            });
            auditBuilder.buildSuccess(request);
            return result;
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }

    }

    /**
     * Zapisuje nową wersję pliku, który wcześniej był przygotowywany do zmian
     *
     * @param request        HttpServletRequest
     * @param file           Plik
     * @return ResponseEntity<RestResult>
     */
    @PostMapping(value = "/checkIn", produces = "application/json")
    @ResponseBody
    @io.swagger.annotations.ApiOperation(value = "Saves a new version of the file we previously downloaded to change",
            notes = "Saves a new version of the file we previously downloaded to change")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 400, message = "Bad input parameter")
    })
    public ResponseEntity<RestResult> checkIn(HttpServletRequest request, CheckInFileDto file) throws Exception {
        String userId = FormUtils.getUserIdFromSession(request);
        AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
                .param("fileId", file.getParentFileId())
                .param("comment", file.getComment());
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_CHECK_IN_DOCUMENT_FROM_ARCHIVE)
                .params(auditParamsBuilder.build());
        // A blank comment is refused with an audited failure and a ServiceException, answered with
        // 400 by handleBadRequest.
        if (StringUtils.isBlank(file.getComment())) {
            auditBuilder.buildFailure(request);
            throw new ServiceException(messageHelper.getMessage("Komentarz_nie_moze_byc_pusty"));
        }
        // Check-in works only while the parent file is in STATE_EDIT and only for the user who
        // checked it out; any other state falls through to the 409 at the end.
        if (getFileStatus(file.getParentFileId()).equals(State.STATE_EDIT.toString())) {
            if (!userId.equals(getUserEditingFile(file.getParentFileId()))) {
                auditBuilder.buildFailure(request);
                return new ResponseEntity<>(getRestResultForFileEditingByOtherUser(file.getParentFileId()), HttpStatus.CONFLICT);
            }
            try {
                // Requires the modify right rather than plain access, since a new version is
                // written.
                ResponseEntity<RestResult> result = authorizationHelper.ensureFileModifyAccess(file.getParentFileId(),
                        () -> modifyFile(file, userId));
                auditBuilder.buildSuccess(request);
                return result;
            } catch (FileSizeLimitExceededException e) {
                WfFile parentFile = fileService.getFile(file.getParentFileId(), "documentClass");
                DocumentClass dc = parentFile.getDocumentClass();
                // The size in the message is the document class's maximum divided by 1024, e.g.
                // 5242880 gives 5120; this branch answers 412.
                RestResult result = new RestResult(false, messageHelper.getMessage("Plik_jest_za_duzy_maksymalny_rozmiar_to",
                        file.getFile().getOriginalFilename(), dc.getMaxFileSize() / 1024));
                return new ResponseEntity<>(result, HttpStatus.PRECONDITION_FAILED);
            } catch (Exception exception) {
                // Any other failure is answered with 500 and the exception's toString text.
                RestResult result = new RestResult(false, exception.toString());
                return new ResponseEntity<>(result, HttpStatus.INTERNAL_SERVER_ERROR);
            }
        }
        RestResult result = new RestResult(false, messageHelper.getMessage("Plik_nie_jest_w_stanie_edycji", file.getFile().getOriginalFilename()));
        auditBuilder.buildFailure(request);
        return new ResponseEntity<>(result, HttpStatus.CONFLICT);
    }

    private RestResult modifyFile(CheckInFileDto file, String userId) throws Exception {
        // No document class is set here; fileService.checkIn ties the new content to the parent
        // file and returns the new file id, which becomes the result's entity.
        DocumentDefinition definition = new DocumentDefinition();
        definition.setFileName(file.getFile().getOriginalFilename());
        definition.setDescription(ensureDescriptionNotBlank(file.getParentFileId(), file.getDescription()));
        definition.setUserName(userId);
        try (InputStream inputStream = file.getFile().getInputStream()) {
            definition.setInputStream(inputStream);
            Long fileId = fileService.checkIn(definition, file.getParentFileId(), file.getComment());
            EntityRestResult<Long> result = new EntityRestResult<>(true);
            result.setEntity(fileId);
            return result;
        }
    }

    // Falls back to the parent file's description when the given one is blank; if the parent
    // cannot be found, the blank value is returned unchanged.
    private String ensureDescriptionNotBlank(Long fileId, String desc) {
        if (StringUtils.isNotBlank(desc)) {
            return desc;
        } else {
            WfFile file = fileService.getFile(fileId);
            return (file != null) ? file.getDescription() : desc;
        }
    }

    /**
     * Pobiera aktualny status dokumentu
     *
     * @param fileId         id pliku
     * @param request        HttpServletRequest
     * @return String
     */
    @GetMapping("{fileId}/status")
    @ResponseBody
    @ApiOperation(value = "Download the current status of a document", notes = "Current document status")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 400, message = "Bad input parameter")
    })
    public String getFileStatus(@ApiParam(value = "Id of the file (parameter passed in servlet path)", required = true)
                                @PathVariable("fileId") Long fileId, HttpServletRequest request) {
        // Unlike the private overload, this endpoint first checks that the file exists and answers
        // 400 through a ServiceException otherwise.
        WfFile file = fileFinder.get(fileId);
        if (file == null) {
            throw new ServiceException(messageHelper.getMessage("Plik_o_podanym_id_nie_istnieje"));
        }
        return getFileStatus(fileId);
    }

    private String getFileStatus(Long fileId) {
        // The state is read from the WfFileVersion returned for the file, as is the checked-out
        // user name below.
        return fileService.getVersionForFile(fileId).getState();
    }

    private String getUserEditingFile(Long fileId) {
        return fileService.getVersionForFile(fileId).getCheckOutUserName();
    }

    private boolean isFileEditedByOtherUser(Long fileId, String userId) {
        // Only a file in STATE_EDIT can be edited by someone else; e.g. a file checked out by user
        // A gives true for B and false for A, and any other state gives false.
        if (getFileStatus(fileId).equals(State.STATE_EDIT.toString())) {
            return !userId.equals(getUserEditingFile(fileId));
        }
        return false;
    }

    private RestResult getRestResultForFileEditingByOtherUser(Long fileId) {
        // The message names the file taken from its version entry.
        String fileName = fileService.getVersionForFile(fileId).getFile().getFileName();
        String message = messageHelper.getMessage("Plik_jest_w_trakcie_edycji_inny_uzytkownik", fileName);
        return new RestResult(false, message);
    }

    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("{fileId}/canRead")
    public Map<String, Boolean> hasRightToRead(@PathVariable Long fileId) {
        String userName = SessionUtils.getLoggedUserName();
        Authorization.hasRightsToReadFile(userName, fileId);
        // Answers with a one-entry map, e.g. {"canRead": true}.
        return ImmutableMap.of("canRead", Authorization.hasRightsToReadFile(userName, fileId));
    }

    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("{fileId}/canDetach")
    public boolean canDetach(@PathVariable Long fileId,
                             @RequestParam String processId,
                             @RequestParam String activityId) {
        return hasRightsToDetach(fileId, processId, activityId);
    }

    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("{fileId}/attached-processes")
    public List<ProcessHistoryLink> getProcessHistoryLinksForDocument(@PathVariable Long fileId) {
        String username = UserContext.current().getUser().getUserName();
        if (!Authorization.hasRightsToReadFile(username, fileId)) {
            throw new NotFullRightsException();
        }
        // Starts from every activity link of the file and keeps one entry per process, the first
        // seen. It then drops processes whose history the user may not view and orders the rest by
        // creation time, oldest first.
        return activityDocumentService.getActivityDocuments(fileId, "process").stream()
                .map(ActivityDocument::getProcess)
                .filter(distinctByKey(ProcessEntity::getProcessId))
                .filter(process -> checkProcessAccess.canUserViewProcessHistory(username, process.getProcessId()))
                .sorted(Comparator.comparing(ProcessEntity::getCreatedTime))
                .map(this::createProcessHistoryLink)
                .collect(Collectors.toList());
    }

    private List<WfFile> getWfFiles(String processId, String activityId) {
        if (StringUtils.isBlank(processId) && StringUtils.isBlank(activityId)) {
            throw new IllegalArgumentException(messageHelper.getMessage("Nie_podano_wymaganych_parametrow"));
        }
        String userName = SessionUtils.getLoggedUserName();
        List<WfFile> files;
        // A non-blank activityId selects the activity query, which also receives the process id;
        // otherwise the whole process is queried.
        if (StringUtils.isNotBlank(activityId)) {
            files = fileFinder.getDocumentsFromActivity(processId, activityId, "documentClass");
        } else {
            files = fileFinder.getDocumentsFromProcess(processId, "documentClass");
        }
        // One read-rights check per file for the logged-in user.
        files = files.stream()
                .filter(file -> Authorization.hasRightsToReadFile(userName, file.getId()))
                .collect(Collectors.toList());
        // Version back-references are cleared so the returned entities serialize without nested
        // version data.
        clearVersionFromWFfiles(files);
        return files;
    }

    private <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        // The set is created per call and captured by the returned predicate, so each stream has
        // its own record of seen keys; add returns false for a repeated key, which drops later
        // duplicates.
        Set<Object> seen = ConcurrentHashMap.newKeySet();
        return t -> seen.add(keyExtractor.apply(t));
    }

    private ProcessHistoryLink createProcessHistoryLink(ProcessEntity process) {
        List<ProcessTranslationTable> translations = processTranslationService.getByProcessId(process.getProcessId());
        // Uses the translation whose language code equals the current locale's language, e.g.
        // locale de_DE matches language de; without a match the process's own name is kept.
        String processName = translations.stream()
                .filter(table -> table.getLanguage().equals(LocaleContextHolder.getLocale().getLanguage()))
                .findFirst()
                .map(ProcessTranslationTable::getName)
                .orElse(process.getName());
        return new ProcessHistoryLink(process.getProcessId(), processName, processKey.get(process.getProcessId()));
    }

    private Boolean hasRightsToDetach(Long fileId, String processId, String activityId) {
        // Looks for an activity-level link first and falls back to a link to the process alone;
        // rights are checked against that link and its file's document class.
        return transactionWrapper.doInHibernateTransaction(session -> {
            String userName = SessionUtils.getLoggedUserName();
            ActivityDocument activityDocument = activityDocumentService.getActivityDocument(fileId, activityId);
            if (activityDocument == null) {
                activityDocument = activityDocumentService.getOnlyProcessDocument(fileId, processId);
            }
            DocumentClass docClass = activityDocument.getFile().getDocumentClass();
            boolean hasRights = Authorization
                    .hasRightsToDetachDocument(activityDocument, userName, docClass.getId());
            if (!hasRights) {
                log.info("User [" + userName + "] has no detach rights to document class: "
                        + docClass.getName());
                return false;
            }
            return true;
        });
    }

    // Applies to exceptions from this controller's handlers. Spring picks the closest declared
    // exception type, so an exception matching handleForbidden's NotFullRightsException goes there
    // rather than here.
    @ExceptionHandler({IllegalArgumentException.class, RuntimeException.class, ServiceException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleBadRequest(Exception e) {
        // Logged at info level; the exception's own message is returned to the client.
        log.info(e.getMessage(), e);
        return new RestResult(false, e.getMessage());
    }

    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    @ResponseBody
    public RestResult handleForbidden(Exception e) {
        // The client always gets the same localized message, not the exception's own text.
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"), e);
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }

    // Serialized as the entries of attached-processes: process id, name in the current language,
    // and the key from ShaKey.
    public record ProcessHistoryLink(
            String processId,
            String translatedProcessName,
            String processKey) { }

    // Regex character class matching the characters < > : " / \ | ? *, which downloadResource
    // replaces with underscores in file names.
    public static final String RESERVED_CHARACTERS = "[<>:\"/\\\\|?*]";

}
