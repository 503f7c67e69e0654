/*
 * Serves the document part of workflow forms under /form/documents: uploading and checking files
 * in and out, listing a process's documents, searching the archive, exporting to ZIP, describing
 * index synchronisation rules, listing document classes and producing preview links to OneDrive,
 * Google Docs and SharePoint. Most handlers take the user id from the session, delegate to
 * DocumentsService or a related service, and wrap the answer in a result object or a JSON string.
 * The only shared mutable state is the export temp-file cache, filled by exportToZip and drained
 * by download, so a client must call them in that order. Upload and check-in handlers leave audit
 * data on request attributes, and three exception handlers turn service failures into 400 or 404
 * bodies.
 */
package com.valdador.pwfl.form.web.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.talrarex.util.Authorization;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.documents.DocumentEventTypes;
import com.talrarex.util.documents.handlers.DocumentHandlerTypes;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassAction;
import com.valdador.pwfl.archive.DocumentClassActionFinder;
import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentSearchCache;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentUploadSource;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.WfFileVersion;
import com.valdador.pwfl.audit.AuditWrapper;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowTempFileCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.TempFileStream;
import com.valdador.pwfl.cache.config.TempFileCacheConfig;
import com.valdador.pwfl.form.component.button.DocumentViewAction;
import com.valdador.pwfl.form.dto.documents.ArchiveDocumentDto;
import com.valdador.pwfl.form.dto.documents.DocumentAttachedToProcessDto;
import com.valdador.pwfl.form.dto.documents.DocumentClassDto;
import com.valdador.pwfl.form.dto.documents.DocumentTemplateDto;
import com.valdador.pwfl.form.dto.documents.TableDocumentDto;
import com.valdador.pwfl.form.dto.documents.builder.ArchiveDocumentDtoBuilder;
import com.valdador.pwfl.form.exception.NoFilesToExportException;
import com.valdador.pwfl.form.exception.UploadDocumentException;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.service.DocumentsService;
import com.valdador.pwfl.form.service.support.DocumentsUploadSummary;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.util.enumeration.DocumentClassRight;
import com.valdador.pwfl.form.util.object.IndexSync;
import com.valdador.pwfl.form.util.object.PagingInfo;
import com.valdador.pwfl.form.util.object.SortInfo;
import com.valdador.pwfl.form.util.object.builder.IndexesSyncBuilder;
import com.valdador.pwfl.form.web.controller.internal.FileMetaData;
import com.valdador.pwfl.form.web.controller.internal.FilesToCheck;
import com.valdador.pwfl.form.web.form.CheckInDocumentForm;
import com.valdador.pwfl.form.web.form.DocumentsUploadForm;
import com.valdador.pwfl.form.web.form.SearchDocumentsInArchiveForm;
import com.valdador.pwfl.form.web.form.SearchDocumentsInArchiveWindowForm;
import com.valdador.pwfl.form.web.result.DataSubmitResult;
import com.valdador.pwfl.form.web.result.JsonSubmitResult;
import com.valdador.pwfl.form.web.result.PreviewLinkResponse;
import com.valdador.pwfl.form.web.result.RefreshDocumentsViewResult;
import com.valdador.pwfl.form.web.result.SubmitResult;
import com.valdador.pwfl.google.drive.GoogleDriveInternalService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.microsoft.graph.onedrive.service.OneDriveInternalService;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.transaction.TransactionManagerFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.util.exception.NotFoundException;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.support.io.DownloadResource;
import com.valdador.pwfl.web.util.SessionUtils;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;
import com.valdador.pwfl.workflow.form.documentview.actions.DocumentViewDto;
import com.valdador.pwfl.workflow.form.documentview.graphapi.sharepoint.SharePointService;
import com.valdador.pwfl.workflow.process.exception.ProcessNotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.naming.NoPermissionException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Spring creates one instance of this controller, so every field below is shared by all concurrent
 * requests; only exportCache is written after startup, and only inside initialize.
 */
@Slf4j
@Controller
@RequestMapping(value = "/form/documents")
public class DocumentFormController {

    /**
     * A single Jackson mapper is reused by upload, uploadJson and checkIn to turn their results
     * into the JSON strings those handlers return.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * These names serve as request parameter names and also as keys in the audit parameter maps,
     * so renaming one changes both the HTTP contract and the audit records.
     */
    private final static String PROCESS_ID = "processId";
    private final static String ACTIVITY_ID = "activityId";
    private final static String FILE_ID = "fileId";
	private final static String DOCUMENT_CLASS_ID = "documentClassId";
	private final static String DOCUMENT_CLASS_NAME = "documentClassName";
	private final static String DOCUMENT_CLASS_RIGHT = "documentClassRight";
	private final static String PROCESS_DEF_ID = "processDefId";
	private final static String IS_HISTORY = "isHistory";
	private final static String UI_FRAGMENT = "uiFragment";
	private final static String SOURCE = "source";
	private final static String TYPE = "type";
	private final static String SEARCH_TEXT = "searchText";
	private final static String PROCESS_RIGHT_KEY = "processRightKey";
	/**
	 * Request attribute that receives a full AuditWrapper from upload and checkIn; nothing in this
	 * class reads it back.
	 */
	private final static String AUDIT_ATTR = "audit";
	/**
	 * Request attribute set to true by uploadJson and checkOut, only after their service call has
	 * returned without throwing.
	 */
	private final static String AUDIT_SUCCESS = "auditSuccess";

	@Autowired
    private DocumentsService documentsService;

	@Autowired
	private ArchiveDocumentDtoBuilder archiveDocumentDtoBuilder;

	@Autowired
	private DocumentClassService documentClassService;

	@Autowired
	private FormTranslator formTranslator;

	@Autowired
	private DocumentClassActionFinder documentActionFinder;

	@Autowired
	private IndexesSyncBuilder indexesSyncBuilder;

	@Autowired
	private DocumentService documentService;
	
	@Autowired
	private DocumentClassActionService documentClassActionService;

	@Autowired
	private FileService fileService;

	@Autowired private DocumentSearchCache documentSearchCache;

	@Autowired
	private OneDriveInternalService oneDriveInternalService;

	@Autowired
	private GoogleDriveInternalService googleDriveInternalService;

	@Autowired
	private SharePointService sharePointService;

	@Autowired
	private CacheFactory cacheFactory;
	/**
	 * Temporary store for exported ZIP streams, keyed by the UUID handed to the client; it stays
	 * null until initialize runs.
	 */
	private PlusWorkflowTempFileCache exportCache;

	/**
	 * Runs after field injection, which is why the cache is built here and not in a field
	 * initializer, where cacheFactory would still be null.
	 */
	@PostConstruct
	private void initialize() {
		this.exportCache = cacheFactory.createTempFileCache(SystemCacheId.DOCUMENTS_CONTROLLER_EXPORT_CACHE, TempFileCacheConfig.builder().build());
	}
	
	/**
	 * Checks the declared sizes of files a client is about to send against the class limit, before
	 * any bytes are uploaded.
	 */
	@RequestMapping(value = "/checkSize", method = RequestMethod.POST)
	public @ResponseBody JsonSubmitResult checkFilesSize(@RequestBody FilesToCheck data) {
		JsonSubmitResult result = new JsonSubmitResult();
		result.setSuccess(true);
		// The class is loaded only to read its limit; a null limit means no check, so the result
		// stays successful.
		DocumentClass documentClass = documentClassService.get(data.getDocumentClassId());
		
		Long maxSize = documentClass.getMaxFileSize();
		if(maxSize == null) {
			return result;
		}
		
		List<FileMetaData> files = data.getFiles();
		
		// Stops at the first oversized file, so the message names only that file; a file exactly
		// at the limit passes, for example a limit of 1024 with a size of 1024.
		for(FileMetaData file : files) {
			if(file.getSize() > maxSize) {
				result.setSuccess(false);
				// The limit is divided by 1024 with integer division, so a limit of 5,242,880 is
				// reported as 5120 and a limit of 1500 as 1.
				result.setMessage(MessageHelper.getMessage("Plik_jest_za_duzy_maksymalny_rozmiar_to", file.getName(), documentClass.getMaxFileSize()/1024));
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the JSON as a text/html string, not as a JSON body; an UploadDocumentException
	 * becomes a failed RestResult, while any other exception propagates.
	 */
	@RequestMapping(value = "/upload", method = RequestMethod.POST, produces="text/html; charset=UTF-8")
	@ResponseBody
	public String upload(HttpServletRequest request, DocumentsUploadForm dataFormModel)
			throws JsonProcessingException {

		String userId = FormUtils.getUserIdFromSession(request);
		boolean success = true;
		String message="";
		try {
			// The service reports problems through summary messages, not exceptions, so a
			// non-empty message list is what turns the result into a failure.
			DocumentsUploadSummary summary = documentsService.upload(dataFormModel.getProcessId(),
					dataFormModel.getActivityId(),
					userId,
					dataFormModel.getFiles(),
					dataFormModel.getDocumentClassId(),
					dataFormModel.getDescription(),
					dataFormModel.getIndexes(),
					dataFormModel.isSaveAsNewVersion());
			
			if(summary.hasMessages()) {
				success = false;
				for(String msg : summary.getMessages()) {
					// Messages are joined with no separator, so ["A", "B"] yields "AB".
					message+=msg;
				}
			}
		} catch(UploadDocumentException e) {
			success = false;
			message = MessageHelper.getMessage("Wystapil_blad_podczas_przesylania_dokumentow");
		}
		// The audit is recorded for both outcomes, carrying the success flag computed above.
		request.setAttribute(AUDIT_ATTR, buildUploadAudit(success, dataFormModel));
		return mapper.writeValueAsString(new RestResult(success, message));
	}

	/**
	 * Unlike upload, an UploadDocumentException is not caught here and reaches the caller, and the
	 * response lists the stored files instead of a success flag.
	 */
	@RequestMapping(value = "/upload/json", method = RequestMethod.POST, produces="text/html; charset=UTF-8")
	@ResponseBody
	public String uploadJson(HttpServletRequest request, DocumentsUploadForm dataFormModel)
			throws UploadDocumentException, JsonProcessingException {

		String userId = FormUtils.getUserIdFromSession(request);
		DocumentsUploadSummary summary = documentsService.uploadWithResult(dataFormModel.getProcessId(),
				dataFormModel.getActivityId(),
				userId,
				dataFormModel.getFiles(),
				dataFormModel.getDocumentClassId(),
				dataFormModel.getDescription(),
				dataFormModel.getIndexes(),
				dataFormModel.isSaveAsNewVersion());
		// Reached only if the service call above returned, so a thrown exception leaves the
		// attribute unset.
		request.setAttribute(AUDIT_SUCCESS, true);
		List<WfFile> files = new ArrayList<>();
		// The nulls are set on the very file objects the summary holds, so any later use of those
		// documents in this request sees them without these links.
		for(WfDocument document : summary.getDocuments()) {
			WfFile file = document.getFile();
			file.setActivityDocuments(null);
			// Additional workaround for JSON serializing need
			file.setVersion(null);
			file.setDocumentClass(null);
			files.add(file);
		}
		return mapper.writeValueAsString(files);
	}

	/**
	 * isHistory is a required parameter; the lookup itself is left entirely to
	 * DocumentsService.getAll.
	 */
	@RequestMapping(value = "/get", method = RequestMethod.GET)
    public @ResponseBody List<TableDocumentDto> get(@RequestParam(PROCESS_ID) String processId,
    									@RequestParam(ACTIVITY_ID) String activityId,
    									@RequestParam(IS_HISTORY) boolean isHistory) {
    	return documentsService.getAll(processId, activityId, isHistory);
    }
    
    /**
     * First half of a two-step export: the ZIP is stored in exportCache and only its UUID is
     * returned, which the client then passes to download/{uuid}.
     */
    @RequestMapping(value = "/exportToZip", method = RequestMethod.POST)
    public @ResponseBody String exportToZip(HttpServletRequest request,
    									@RequestParam(PROCESS_ID) String processId,
    									@RequestParam(value = ACTIVITY_ID, required = false) String activityId,
										@RequestParam(value = "processKey") String processKey) {
		String userId = FormUtils.getUserIdFromSession(request);
    	InputStream inputStream = documentsService.exportToZip(processId, activityId, userId, processKey);
    	// Each export is put under the same file name, so the UUID is the only thing that tells
    	// one export from another.
    	UUID id = exportCache.put("eksport.zip", inputStream);
    	return id.toString();
    }
    
    /**
     * Second half of the export flow; a malformed id makes UUID.fromString throw
     * IllegalArgumentException, and an unknown or already used id raises NotFoundException.
     */
    @RequestMapping(value = "download/{uuid}", method = RequestMethod.GET)
    public  @ResponseBody DownloadResource download(@PathVariable String uuid) throws IOException {
    	UUID id = UUID.fromString(uuid);
    	TempFileStream tempFileStream = exportCache.getStream(id, true)
    			.orElseThrow(() -> new NotFoundException(uuid));

        return new DownloadResource(tempFileStream);
    }
    
    /**
     * uiFragment must match an ActionUIFragment constant exactly, because Enum.valueOf throws
     * IllegalArgumentException for any other name.
     */
    @RequestMapping(value = "/refreshView", method = RequestMethod.POST)
    public @ResponseBody RefreshDocumentsViewResult refreshView(HttpServletRequest request,
							    @RequestParam(PROCESS_DEF_ID) String processDefId,
								@RequestParam("activityDefId") String activityDefId,
    							@RequestParam(ACTIVITY_ID) String activityId,
    							@RequestParam(UI_FRAGMENT) String uiFragment,
								@RequestParam(PROCESS_RIGHT_KEY) String processRightKey) {
    	String userId = FormUtils.getUserIdFromSession(request);
    	List<String> documentViewPanels = documentsService.getViewJsonsForActivity(processDefId, activityDefId, activityId, userId, ActionUIFragment.valueOf(uiFragment), processRightKey);
    	RefreshDocumentsViewResult result = new RefreshDocumentsViewResult();
    	result.setDocumentViewPanels(documentViewPanels);
    	result.setSuccess(true);
    	return result;
    }

    /**
     * Short-circuits to false for files that have no OneDrive item id, so the OneDrive service is
     * asked only about files linked to an item there.
     */
    @RequestMapping(value = "/shouldRefreshDocumentFromOneDrive", method = RequestMethod.GET)
    public @ResponseBody boolean shouldRefreshDocumentFromOneDrive(HttpServletRequest request,
                                                              @RequestParam(FILE_ID) Long fileId,
                                                              @RequestParam("wasModifiedNoMoreThanSecondsAgo") Long wasModifiedNoMoreThanSecondsAgo) {
        WfFile file = fileService.getFile(fileId);

        return file.getOneDriveItemId() != null && oneDriveInternalService.shouldRefreshDocumentFromOneDrive(file, wasModifiedNoMoreThanSecondsAgo);
    }

    /**
     * Builds the action menu for one row of the process document table; the locale comes from
     * Spring's per-thread LocaleContextHolder.
     */
    @RequestMapping(value = "/showDocumentActionsMenu", method = RequestMethod.GET)
    public  @ResponseBody JsonSubmitResult showDocumentActionsMenu(HttpServletRequest request,
															@RequestParam(FILE_ID) Long fileId,
															@RequestParam(ACTIVITY_ID) String activityId,
															@RequestParam(PROCESS_ID) String processId) {
    	Locale locale = LocaleContextHolder.getLocale();
    	String userId = FormUtils.getUserIdFromSession(request);
    	String json = documentsService.getDocumentsTableActionsMenuJson(fileId, userId, locale, processId, activityId);
    	return buildJsonSubmitResult(json);
    }
    
    /**
     * Returns the client-side form definition for sending a document from disk, wrapped by
     * buildJsonSubmitResult.
     */
    @RequestMapping(value = "/showSendFromDiscForm", method = RequestMethod.GET)
    public @ResponseBody JsonSubmitResult showSendFromDiscForm(HttpServletRequest request, 
    													@RequestParam(FILE_ID) Long fileId,
    									 				@RequestParam(ACTIVITY_ID) String activityId,
    									 				@RequestParam(PROCESS_ID) String processId) {
    	String userId = FormUtils.getUserIdFromSession(request);
    	Locale locale = LocaleContextHolder.getLocale();
    	String json = documentsService.getSendDocumentsFromDiscFormJson(fileId, processId, activityId, userId, locale);
    	return buildJsonSubmitResult(json);
    }
    
    /**
     * Picks one of four service queries from the right and the upload source, then filters the
     * result by name when a query is given.
     */
    @RequestMapping(value = "/getDocumentClasses", method = RequestMethod.GET)
    public @ResponseBody List<DocumentClassDto> getDocumentClasses(HttpServletRequest request,
													@RequestParam(DOCUMENT_CLASS_RIGHT) String documentClassRight,
													@RequestParam(defaultValue = "ALL", required = false) DocumentUploadSource uploadSource,
													@RequestParam(PROCESS_DEF_ID) String processDefId,
													@RequestParam(required = false, value = "query") String query) {
    	String userId = FormUtils.getUserIdFromSession(request);
		List<DocumentClassDto> documentClasses;
		// ADD is handled by overloads that take no right argument; every other right name is
		// passed through as a string, for example "READ" with source PROCESS uses the
		// three-argument process query.
		if(DocumentClassRight.getByName(documentClassRight) == DocumentClassRight.ADD) {
			if (uploadSource == DocumentUploadSource.PROCESS) {
				documentClasses = documentsService.getDocumentClassesForUserAndProcess(userId, processDefId);
			} else {
				documentClasses = documentsService.getDocumentClassesForUser(userId, uploadSource);
			}
		} else {
			if(uploadSource == DocumentUploadSource.PROCESS){
				documentClasses = documentsService.getDocumentClassesForUserAndProcess(userId, documentClassRight, processDefId);
			}
			else {
				documentClasses = documentsService.getDocumentClassesForUser(userId, documentClassRight);
			}
		}
        // Case-insensitive substring filter: a query of "Inv" keeps a class named "Invoices"; a
        // blank or missing query returns the list unfiltered.
        return StringUtils.isNotBlank(query) ? documentClasses.stream()
                .filter((documentClass) -> documentClass.getName().toLowerCase().contains(query.toLowerCase()))
                .collect(Collectors.toList()) : documentClasses;
    }
    
    /**
     * Serialised with Gson rather than the shared Jackson mapper; the name-based endpoint below
     * also ends here.
     */
    @ResponseBody
	@RequestMapping(value = "/getIndexes", method = RequestMethod.GET)
	public String getIndexes(@RequestParam(DOCUMENT_CLASS_ID) Long documentClassId) {
		Locale locale = LocaleContextHolder.getLocale();
		Gson gson = new Gson();
			
		return gson.toJson(documentsService.getDocumentClassIndexes(documentClassId, locale));
	}

	@ResponseBody
	@RequestMapping(value = "/getDocumentClassIndexesForDocumentClassName", method = RequestMethod.GET)
	public String getDocumentClassIndexesForDocumentClassName(@RequestParam(DOCUMENT_CLASS_NAME) String documentClassName) {
		// Resolves the class by name and reuses the id-based overload, so both endpoints return
		// the same Gson output.
		Long docClassId = documentClassService.getDocumentClass(documentClassName).getId();
		return getIndexes(docClassId);
	}

	/**
	 * Shared lookup behind the three index endpoints: it seeks the single class action whose class
	 * id, source, type and value all match, with the value compared against the process definition
	 * id.
	 */
	private List<IndexSync> getIndexSyncs(String processDefId, String source, String type, Long id) {
		DetachedCriteria criteria = DetachedCriteria.forClass(DocumentClassAction.class);
    	criteria.add(Restrictions.eq("documentClass.id", id));
    	criteria.add(Restrictions.eq(SOURCE, source));
    	criteria.add(Restrictions.eq(TYPE, type));
    	criteria.add(Restrictions.eq("value", processDefId));
    	DocumentClassAction action = documentActionFinder.findOne(criteria);
		return buildIndexesSync(action);
	}

	@ResponseBody
	@RequestMapping(value = "/indexes", method = RequestMethod.GET)
	public List<IndexSync> getIndexes(@RequestParam(PROCESS_DEF_ID) String processDefId,
			@RequestParam(DOCUMENT_CLASS_ID) Long documentClassId,
			@RequestParam(value = SOURCE, required = false, defaultValue = "newDocumentInProcess") String source,
			@RequestParam(value = TYPE, required = false, defaultValue = "rewriteIdxFromProcessToDoc") String type) {

		return getIndexSyncs(processDefId, source, type, documentClassId);
	}

	@ResponseBody
	@RequestMapping(value = "/indexesForProcessId", method = RequestMethod.GET)
	public List<IndexSync> getIndexesForProcessId(@RequestParam(PROCESS_ID) String processId,
			@RequestParam(DOCUMENT_CLASS_ID) Long documentClassId,
			@RequestParam(value = SOURCE, required = false, defaultValue = "newDocumentInProcess") String source,
			@RequestParam(value = TYPE, required = false, defaultValue = "rewriteIdxFromProcessToDoc") String type) {

		// Callers that know only a process instance id are served by first converting it to its
		// definition id.
		String processDefId = SharkFunctions.getProcessDefId(processId);
		return getIndexSyncs(processDefId, source, type, documentClassId);
	}

	@ResponseBody
	@RequestMapping(value = "/indexesForClassName", method = RequestMethod.GET)
	public List<IndexSync> getIndexesForClassName(@RequestParam(PROCESS_DEF_ID) String processDefId,
			@RequestParam(DOCUMENT_CLASS_NAME) String documentClassName,
			@RequestParam(value = SOURCE, required = false, defaultValue = "newDocumentInProcess") String source,
			@RequestParam(value = TYPE, required = false, defaultValue = "rewriteIdxFromProcessToDoc") String type) {

		// The document class name is resolved to its id first, then the same lookup as the
		// id-based variant runs.
		Long documentClassId = documentClassService.getDocumentClass(documentClassName).getId();
		return getIndexSyncs(processDefId, source, type, documentClassId);
	}
    
    /**
     * Turns an action's value2 into ordered sync rules: a value2 of "a&b" becomes two configs
     * built in that order.
     */
    private List<IndexSync> buildIndexesSync(DocumentClassAction documentAction){
    	if(documentAction != null) {    		
    		String[] syncChain = documentAction.getValue2().split("&");
    		return Arrays.asList(syncChain).stream()
    				.map(syncConfig -> indexesSyncBuilder.build(syncConfig))
    				.collect(Collectors.toList());   		
    	}
    	
    	// No matching action yields an empty, mutable list rather than null, so the index
    	// endpoints always return a JSON array.
    	return new LinkedList<IndexSync>();
    	
    }
    
    
    /**
     * Returns the search window definition, preloaded with the class and indexes sent by the form.
     */
    @RequestMapping(value = "/showSearchInArchiveWindow", method = RequestMethod.POST)
    public @ResponseBody JsonSubmitResult showSearchInArchiveWindow(HttpServletRequest request, SearchDocumentsInArchiveWindowForm dataFormModel) {
    	Locale locale = LocaleContextHolder.getLocale();
    	String userId = FormUtils.getUserIdFromSession(request);
    	String json = documentsService.getSearchDocumentsInArchiveWindowJson(dataFormModel.getProcessId(), dataFormModel.getActivityId(), dataFormModel.getDocumentClassId(), dataFormModel.getIndexes(), userId, locale);
    	return buildJsonSubmitResult(json);
    }

    /**
     * Same as the plain search window, but also forwards sort field, sort direction and the index
     * names to display.
     */
    @RequestMapping(value = "/showSearchInArchiveExtendedWindow", method = RequestMethod.POST)
    public @ResponseBody JsonSubmitResult showSearchInArchiveExtendedWindow(HttpServletRequest request, SearchDocumentsInArchiveWindowForm dataFormModel) {
    	Locale locale = LocaleContextHolder.getLocale();
    	String userId = FormUtils.getUserIdFromSession(request);
    	String json = documentsService.getSearchDocumentsInArchiveExtendedWindowJson(dataFormModel.getProcessId(), dataFormModel.getActivityId(),
				dataFormModel.getDocumentClassId(),
				dataFormModel.getIndexes(),
				dataFormModel.getSortBy(),
				dataFormModel.getSortDirection(),
				dataFormModel.getDisplayedIndexNames(),
				userId, locale);
		return buildJsonSubmitResult(json);
    }
    
    /**
     * Two search paths: with free text the service returns every match and paging is done here in
     * memory; without it the service pages the query itself.
     */
    @RequestMapping(value = "/searchInArchive", method = RequestMethod.GET)
    public @ResponseBody DataSubmitResult<ArchiveDocumentDto> searchInArchive(SearchDocumentsInArchiveForm form, 
    																PagingInfo pagingInfo, 
    																SortInfo sortInfo,
																	@RequestParam(value = SEARCH_TEXT, required = false) String searchText,
																	@RequestParam(value = "displayedIndexIds", required = false) List<Long> displayedIndexIds) {
    	CountedResult<ArchiveDocumentDto> countedResult;
    	if (StringUtils.isNotBlank(searchText)) {
    		CountedResult<WfDocument> documents = documentsService.getWfDocumentsByIndexes(form.getDocumentClassId(),
					form.getIndexes(),
					sortInfo,
					searchText,
					displayedIndexIds);
			// Converts the matched documents into archive DTOs, keeping their order and the total
			// count from the service.
			countedResult = this.convertToArchiveDocumentDtoResult(documents);
			// Keeps only the requested page while total still counts all matches; with start 20,
			// limit 10 and 25 results, rows 20 to 24 are kept and total stays 25.
			countedResult.setData(countedResult.getData().subList(pagingInfo.getStart(), Math.min(pagingInfo.getStart() + pagingInfo.getLimit(), countedResult.getData().size())));
		} else {
			countedResult = documentsService.searchInArchive(form.getDocumentClassId(), form.getIndexes(), pagingInfo, sortInfo);
		}
		DataSubmitResult<ArchiveDocumentDto> result = new DataSubmitResult<ArchiveDocumentDto>();
		result.setData(countedResult.getData());
		result.setTotal(countedResult.getTotal());
		result.setSuccess(true);
		return result;
	}
    
    /**
     * The archive menu depends only on the locale, not on the user or a document, and ignores the
     * request.
     */
    @RequestMapping(value = "/showArchiveDocumentActionsMenu", method = RequestMethod.GET)
    public  @ResponseBody JsonSubmitResult showArchiveDocumentActionsMenu(HttpServletRequest request) {
    	Locale locale = LocaleContextHolder.getLocale();
    	String json = documentsService.getArchiveDocumentsTableActionsMenuJson(locale);
    	return buildJsonSubmitResult(json);
    }
    
    @RequestMapping(value = "/getDocumentTemplates", method = RequestMethod.GET)
    public @ResponseBody List<DocumentTemplateDto> getDocumentTemplates(HttpServletRequest request, 
    																			@RequestParam(PROCESS_DEF_ID) String processDefId) {
    	return documentsService.getDocumentTemplatesForProcess(processDefId);
    }
    
    /**
     * Checks the file out to the session user; the audit flag is set only after the service call
     * returns.
     */
    @RequestMapping(value = "/checkOut", method = RequestMethod.GET)
    public  @ResponseBody SubmitResult checkOut(HttpServletRequest request, 
    													@RequestParam(FILE_ID) Long fileId) {
    	Locale locale = LocaleContextHolder.getLocale();
    	String userId = FormUtils.getUserIdFromSession(request);
    	documentsService.checkOut(userId, fileId);
    	SubmitResult result = new SubmitResult();
    	result.setMessage(formTranslator.translateMessage(locale, "Pobrano_dokument_do_zmiany"));
    	result.setSuccess(true);
		request.setAttribute(AUDIT_SUCCESS, true);
    	return result;
    }
    
    /**
     * Deprecated endpoint; it passes only the file id to the service, with no session user.
     */
    @Deprecated
    @RequestMapping(value = "/undoCheckOut", method = RequestMethod.GET)
    public @ResponseBody SubmitResult undoCheckOut(HttpServletRequest request, 
    													@RequestParam(FILE_ID) Long fileId) {
    	Locale locale = LocaleContextHolder.getLocale();
    	documentsService.undoCheckOut(fileId);
    	SubmitResult result = new SubmitResult();
    	result.setMessage(formTranslator.translateMessage(locale, "Anulowano_zmiany"));
    	result.setSuccess(true);
    	return result;
    }
    
    /**
     * Accepts a new file version only from the user who holds the checkout, with the version in
     * edit state; every outcome is audited.
     */
    @RequestMapping(value = "/checkIn", method = RequestMethod.POST, produces="text/html; charset=UTF-8")
    @ResponseBody
    public String checkIn(HttpServletRequest request, CheckInDocumentForm dataFormModel) throws JsonProcessingException {

    	String userId = null;

		boolean success = true;
		String message="";
		try {
			// Reading the user inside the try leaves userId null only if that call throws, and
			// such an exception propagates.
			userId = FormUtils.getUserIdFromSession(request);
			WfFile file = fileService.getFile(dataFormModel.getParentFileId());
			// Both conditions are checked on the version of the parent file: the state is compared
			// as a string with STATE_EDIT, and the checkout holder with the session user id.
			if(file.getVersion().getState().equals(WfFileVersion.State.STATE_EDIT.toString())
					&& file.getVersion().getCheckOutUserName().equals(userId)) {		
				DocumentsUploadSummary summary = documentsService.checkIn(userId,
						dataFormModel.getFile(),
						dataFormModel.getParentFileId(),
						dataFormModel.getDescription(),
						dataFormModel.getComment(),
						dataFormModel.getProcessId(),
						dataFormModel.getActivityId());

				if(summary.hasMessages()) {
					success = false;
					for(String msg : summary.getMessages()) {
						message+=msg;
					}
				}
			}
			else {
				// A refused check-in returns the same generic upload error as a failed one, so the
				// client cannot tell them apart.
				log.error("User does not have permission to checkIn this file");
				success = false;
				message = MessageHelper.getMessage("Wystapil_blad_podczas_przesylania_dokumentow");
			}

		} catch(UploadDocumentException e) {
			success = false;
			message = MessageHelper.getMessage("Wystapil_blad_podczas_przesylania_dokumentow");
		}
		request.setAttribute(AUDIT_ATTR, buildCheckInAudit(success, dataFormModel));
		return mapper.writeValueAsString(new RestResult(success, message));

	}
    
    /**
     * Returns the add-from-disk form definition for the given process and activity.
     */
    @RequestMapping(value = "/showAddFromDiscForm", method = RequestMethod.GET)
    public @ResponseBody JsonSubmitResult showAddFromDiscForm(HttpServletRequest request, 
    															@RequestParam(PROCESS_ID) String processId,
    									 						@RequestParam(ACTIVITY_ID) String activityId) {
    	Locale locale = LocaleContextHolder.getLocale();
    	String userId = FormUtils.getUserIdFromSession(request);
    	String json = documentsService.getAddDocumentsFromDiscFormJson(processId, activityId, userId, locale);
    	return buildJsonSubmitResult(json);
    }
    
    /**
     * Returns the add-from-archive form definition for the given process and activity.
     */
    @RequestMapping(value = "/showAddFromArchiveForm", method = RequestMethod.GET)
    public @ResponseBody JsonSubmitResult showAddFromArchiveForm(HttpServletRequest request, 
    															@RequestParam(PROCESS_ID) String processId,
    									 						@RequestParam(ACTIVITY_ID) String activityId) {
    	Locale locale = LocaleContextHolder.getLocale();
    	String userId = FormUtils.getUserIdFromSession(request);
    	String json = documentsService.getAddDocumentsFromArchiveFormJson(processId, activityId, userId, locale);
    	return buildJsonSubmitResult(json);
    }
    
    /**
     * Returns the add-from-template form definition for the given process and activity.
     */
    @RequestMapping(value = "/showAddFromTemplateForm", method = RequestMethod.GET)
    public @ResponseBody JsonSubmitResult showAddFromTemplateForm(HttpServletRequest request, 
    															@RequestParam(PROCESS_ID) String processId,
    									 						@RequestParam(ACTIVITY_ID) String activityId) {
    	Locale locale = LocaleContextHolder.getLocale();
    	String userId = FormUtils.getUserIdFromSession(request);
    	String json = documentsService.getAddDocumentsFromTemplateFormJson(processId, activityId, userId, locale);
    	return buildJsonSubmitResult(json);
    }

	/**
	 * Attaches an archived document to a process activity and tells the client whether to reload
	 * the form; without read rights it answers 401 with no body.
	 */
	@ResponseBody
	@RequestMapping(value = "attachFromArchive", method = RequestMethod.POST)
	public ResponseEntity<?> needsReloadAfterAddFromArchive(HttpSession session,
															@RequestParam(FILE_ID) Long fileId,
															@RequestParam(PROCESS_ID) String processId,
															@RequestParam(ACTIVITY_ID) String activityId) {
		// Reads the user name straight from the HttpSession attribute "username", unlike the
		// handlers that use FormUtils or SessionUtils.
		String username = (String) session.getAttribute("username");
		boolean hasRights = Authorization.hasRightsToReadFile(username, fileId);
		if (hasRights) {
			WfDocument document = documentService.getDocument(fileId);
			// Computed before attaching, from the class configuration only, so attaching cannot
			// change the answer.
			Boolean shouldReload = shouldReload(document.getDocumentClassId());
			documentService.attachDocumentToProcess(document, username, processId, activityId);
            // Class actions for the add-to-process event run after the attach, so they see the
            // document already linked to the process.
            documentClassActionService.executeProcessActions(document, DocumentEventTypes.ADD_DOCUMENT_TO_PROCESS, processId, activityId);
			return new ResponseEntity<>(ImmutableMap.of("reload", shouldReload), HttpStatus.OK);
		}
		return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
	}
	
	/**
	 * Filters the attached documents by the logged-in user name from SessionUtils.
	 */
	@RequestMapping("/attachedToProcess")
    public @ResponseBody List<DocumentAttachedToProcessDto> getDocumentsAttachedToProcess(@RequestParam String processId) {
        return documentsService.getDocumentsAttachedToProcess(processId, SessionUtils.getLoggedUserName());
    }

	/**
	 * Returns script text for a document view action, chosen by button source and action id.
	 */
	@RequestMapping(value = "/viewaction/js/", method = RequestMethod.GET)
    public @ResponseBody String getViewActionJS(@RequestParam("buttonSource") String buttonSource, @RequestParam("actionId") String actionId) throws IOException {    		
		return documentsService.getDocumentViewActionJS(buttonSource, actionId);		
	}
	
	/**
	 * Collects the view actions available for one file, from its id, name and class, in the
	 * context of an optional process and activity.
	 */
	@RequestMapping(value = "/documentViewActions", method = RequestMethod.GET)
	public @ResponseBody List<DocumentViewAction> getDocumentViewActions(@RequestParam(FILE_ID) Long fileId,
																		 @RequestParam(required = false, value = PROCESS_ID) String processId,
																		 @RequestParam(required = false, value = ACTIVITY_ID) String activityId) {
		// Loads the file with its document class named, which the builder reads through
		// getDocumentClass().
		WfFile file = fileService.getFile(fileId, "documentClass");
		DocumentViewDto document = DocumentViewDto.builder()
												  .fileId(file.getId())
												  .fileName(file.getFileName())
												  .documentClassId(file.getDocumentClass().getId())
												  .build();
		// Process and activity ids are reduced to definition ids, which the action lookup uses.
		String procDefId = SharkFunctions.getProcessDefId(processId);
		String actDefId = SharkFunctions.getActivityDefId(processId, activityId);

		return documentsService.getAllDocumentViewActions(procDefId, actDefId, document);
	}
	
	/**
	 * Never throws for OneDrive failures: a non-Office file, missing rights, an empty link or any
	 * exception all lead to the same error response at the end.
	 */
	@RequestMapping(value = "/generatePreviewInOneDriveLink", method = RequestMethod.GET)
	public @ResponseBody PreviewLinkResponse generatePreviewInOneDriveLink(@RequestParam(FILE_ID) Long fileId,
                                                     						@RequestParam(required = false, value = PROCESS_RIGHT_KEY) String processRightKey) {
		// Loads the file with its class and version named; the version is needed by the rights
		// check, which reads its newest file.
		WfFile file = fileService.getFile(fileId, "documentClass", "version");
		if (documentsService.isMSOfficeDocument(file.getFileName())) {
			if (userNameHasRightsToFile(file, processRightKey)) {
				try {
					String link = oneDriveInternalService.generateLinkToOneDriveFilePreview(file);
					if (StringUtils.isNotBlank(link)) {
						return new PreviewLinkResponse(link, null);
					}
					// An empty or blank link counts as a failure and falls through to the error
					// response.
					log.warn("Link generated from One Drive for file id {} is empty", file.getId());
				} catch (Exception e) {
					log.warn(String.format("Cannot generate One Drive preview link for file (fileid = %s). Preview unavailable.", fileId), e);
				}
			}
		} else {
			log.warn("Document " + file.getFileName() + " is not MS Office document");
		}

		return new PreviewLinkResponse(null,
				MessageHelper.getMessage("Wystapil_blad_podczas_odswiezania_podgladu_dokumentow") + ". " +
						MessageHelper.getMessage("Skontaktuj_sie_z_administratorem_systemu"));
	}
	
	/**
	 * Unlike the preview variants, failures here throw ServiceException, which
	 * handleServiceException turns into a 400 with the message.
	 */
	@RequestMapping(value = "/generateOneDriveLink", method = RequestMethod.GET)
	public @ResponseBody String generateOneDriveLink(@RequestParam(FILE_ID) Long fileId) throws NoPermissionException {
		String userName = SessionUtils.getLoggedUserName();
		WfFile file = fileService.getFile(fileId, "documentClass");
		if (!documentsService.isMSOfficeDocument(file.getFileName())){
			log.warn("Invalid file format to generate One Drive Link - " + file.getFileName());
			throw new ServiceException(MessageHelper.getMessage("Niepoprawny_format"));
		}

		try {
			return oneDriveInternalService.generateLinkToOneDriveFile(file, userName);
		} catch (Exception e) {
			// Any failure from the OneDrive call, including a ServiceException, is rewrapped into
			// a new one carrying the file id.
			throw new ServiceException(String.format("Cannot generate Microsoft Graph Api preview link for file (fileid = %s). Preview unavailable.", fileId), e);
		}
	}

    /**
     * Same flow as the OneDrive preview: the Office check, the rights check and the fallback
     * error, with the link taken from the Google Drive service.
     */
    @RequestMapping(value = "/generatePreviewInGoogleDocsLink", method = RequestMethod.GET)
    public @ResponseBody PreviewLinkResponse generatePreviewInGoogleDocsLink(@RequestParam(FILE_ID) Long fileId,
                                                                             @RequestParam(required = false, value = PROCESS_RIGHT_KEY) String processRightKey) {
        WfFile file = fileService.getFile(fileId, "documentClass", "version");
        // The Office-document test gates Google Docs previews too, so other file types always get
        // the error response.
        if (documentsService.isMSOfficeDocument(file.getFileName())) {
            if (userNameHasRightsToFile(file, processRightKey)) {
                try {
                    String link = googleDriveInternalService.generateGoogleDriveFileLink(file);
                    if (StringUtils.isNotBlank(link)) {
                        return new PreviewLinkResponse(link, null);
                    }
                    log.warn("Link generated from Google Docs for file id {} is empty", file.getId());
                } catch (Exception e) {
                    log.warn(String.format("Cannot generate Google Docs preview link for file (fileid = %s). Preview unavailable.", fileId), e);
                }
            }
        } else {
            log.warn("Document " + file.getFileName() + " is not MS Office document");
        }

        return new PreviewLinkResponse(null,
                                       MessageHelper.getMessage("Wystapil_blad_podczas_odswiezania_podgladu_dokumentow") + ". " +
                                       MessageHelper.getMessage("Skontaktuj_sie_z_administratorem_systemu"));
    }

    /**
     * No file lookup or rights check runs here; the URL is passed as given, and a blank URL
     * returns the error at once.
     */
    @RequestMapping(value = "/generatePreviewInSharePointLink", method = RequestMethod.GET)
    @ResponseBody
    public PreviewLinkResponse generatePreviewInSharePointLink(@RequestParam("fileUrl") String fileUrl) {
        if (StringUtils.isBlank(fileUrl)) {
            return new PreviewLinkResponse(null, MessageHelper.getMessage("Wystapil_blad_podczas_odswiezania_podgladu_dokumentow") + ". " +
                                           MessageHelper.getMessage("Skontaktuj_sie_z_administratorem_systemu"));
        }
        try {
            // The link comes from SharePointService; a blank result or an exception ends in the
            // same error response.
            String link = sharePointService.generateShortLivePreviewLink(fileUrl);
            if (StringUtils.isNotBlank(link)) {
                return new PreviewLinkResponse(link, null);
            }
            log.warn("Link generated from SharePoint for file url {} is empty", fileUrl);
        } catch (Exception e) {
            log.warn(String.format("Cannot generate SharePoint preview link for file (url = %s). Preview unavailable.", fileUrl), e);
        }

        return new PreviewLinkResponse(null,
                                       MessageHelper.getMessage("Wystapil_blad_podczas_odswiezania_podgladu_dokumentow") + ". " +
                                       MessageHelper.getMessage("Skontaktuj_sie_z_administratorem_systemu"));
    }

	/**
	 * Grants access when the user can read either this file or the newest file of its version
	 * chain, each checked first in the search cache and then through Authorization.
	 */
	private boolean userNameHasRightsToFile(WfFile file, String processRightKey) {
		String userName = SessionUtils.getLoggedUserName();
		boolean hasRights = documentSearchCache.containsFileIdForUser(userName, file.getId()) ||
				Authorization.hasRightsToReadFile(userName, file.getId(), processRightKey);

		// A user allowed to read the newest version but not an older one still gets true when
		// asking about the older file.
		Long newestVersionFileId = file.getVersion().getNewestFile().getId();
		boolean hasRightsToNewestVersion =
				SpringContext.getBean(DocumentSearchCache.class).containsFileIdForUser(userName, newestVersionFileId) ||
				Authorization.hasRightsToReadFile(userName, newestVersionFileId, processRightKey);

		return hasRights || hasRightsToNewestVersion;
	}

	/**
	 * Applies to handlers of this controller, answering 404 with the exception message.
	 */
	@ExceptionHandler(ProcessNotFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    @ResponseBody
	public RestResult handleProcessNotFoundException(ProcessNotFoundException e) {
		log.info(e.getMessage());
		return new RestResult(false, e.getMessage());
	}

	/**
	 * Returns true when any action on the class has the document-to-process index rewrite handler
	 * type, the case in which the client must reload the form.
	 */
	private Boolean shouldReload(Long documentClassId) {
		/*
			Checks whether the document class has any action rewriting indexes
			from the document to the process.
		 */
		return new TransactionTemplate(TransactionManagerFactory.getHibernateTransactionManager())
				.execute(status ->
						documentClassService.get(documentClassId)
								.getActions()
								.stream()
								.anyMatch(action -> action.getHandlerType() == DocumentHandlerTypes.REWRITE_IDX_FROM_DOC_TO_PROCESS)
				);
	}
	
	/**
	 * Always reports success; the handlers that use it never signal failure through this object.
	 */
	private JsonSubmitResult buildJsonSubmitResult(String json) {
		JsonSubmitResult result = new JsonSubmitResult();
		result.setJson(json);
		result.setSuccess(true);
		return result;
	}
	
	/**
	 * Audit type defaults to upload from the archive and becomes upload from the process only when
	 * processId is not blank, so both null and "  " count as archive uploads.
	 */
	private static AuditWrapper buildUploadAudit(boolean success, DocumentsUploadForm form){
		AuditTypes auditType = AuditTypes.AUDIT_UPLOAD_FILE_FROM_ARCHIVE;

		if(StringUtils.isNotBlank(form.getProcessId())){
			auditType = AuditTypes.AUDIT_UPLOAD_FILE_FROM_PROCESS;
		}

		Map<String, Object> params = new HashMap<>();
		params.put(PROCESS_ID, form.getProcessId());
		params.put(ACTIVITY_ID, form.getActivityId());
		params.put("description", form.getDescription());
		params.put(DOCUMENT_CLASS_ID,form.getDocumentClassId());

		return AuditBuilder.getInstance()
				.params(params)
				.type(auditType)
				.success(success)
				.build();
	}
	
	/**
	 * Check-in is always audited as a check-in from an activity, with the parent file id and the
	 * comment added to the parameters.
	 */
	private static AuditWrapper buildCheckInAudit(boolean success, CheckInDocumentForm form){
		Map<String, Object> params = new HashMap<>();
		params.put(PROCESS_ID, form.getProcessId());
		params.put(ACTIVITY_ID, form.getActivityId());
		params.put("parentFileId", form.getParentFileId());
		params.put("description", form.getDescription());
		params.put("comment", form.getComment());

		return AuditBuilder.getInstance()
				.params(params)
				.type(AuditTypes.AUDIT_CHECK_IN_DOCUMENT_FROM_ACTIVITY)
				.success(success)
				.build();
	}
	
	/**
	 * Answers 404 with the exception message, for handlers of this controller only.
	 */
	@ExceptionHandler(NoFilesToExportException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    @ResponseBody
	public RestResult handleNoFilesToExportException(NoFilesToExportException e) {
		log.info(e.getMessage());
		return new RestResult(false, e.getMessage());
	}
	
	/**
	 * Answers 400 with the message, which is how generateOneDriveLink reports its failures.
	 */
	@ExceptionHandler(ServiceException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
	public RestResult handleServiceException(ServiceException e) {
		log.info(e.getMessage());
		return new RestResult(false, e.getMessage());
	}

	/**
	 * Builds one DTO per document in input order and copies the total unchanged, so in-memory
	 * paging later still reports the full count.
	 */
	private CountedResult<ArchiveDocumentDto> convertToArchiveDocumentDtoResult(CountedResult<WfDocument> input) {
		CountedResult<ArchiveDocumentDto> result = new CountedResult<>();

		List<ArchiveDocumentDto> archiveDocumentDtos = new LinkedList<>();
		for(WfDocument wfDoc : input.getData()) {
			archiveDocumentDtos.add(archiveDocumentDtoBuilder.build(wfDoc));
		}
		result.setData(archiveDocumentDtos);
		result.setTotal(input.getTotal());
		return result;
	}

}
