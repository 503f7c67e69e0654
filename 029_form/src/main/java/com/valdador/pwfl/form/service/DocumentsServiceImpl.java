/*
 * Handles a workflow form's documents: uploading files into document classes, checking files in
 * and out, listing and searching archived documents, building JSON for form windows and menus, and
 * exporting files to a ZIP stream. Uploads first pass a two-stage authorization: a direct archive
 * right on the document class, then a fallback that needs a matching add-file button on the
 * activity plus an accepted assignment. Each uploaded file is validated, stored and run through
 * the class's process actions, with results gathered in one summary. Searches turn index maps into
 * typed filters and sorters before querying. Export filters files by view rights, makes their
 * names unique and streams each file through read and download event managers into an in-memory
 * archive.
 */
package com.valdador.pwfl.form.service;

import com.google.gson.Gson;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.database.files.DocumentSearch;
import com.talrarex.database.files.ExtendedDocumentData;
import com.talrarex.struts.form.VariableListForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.MimeTypeResolver;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.talrarex.util.documents.DocumentEventTypes;
import com.talrarex.util.exception.AdditionalFileRightsClassNotFoundException;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassIndexFinder;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.DocumentUploadSource;
import com.valdador.pwfl.archive.FileFinder;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.exception.FileSizeLimitExceededException;
import com.valdador.pwfl.archive.filetype.FileTypeValidatorService;
import com.valdador.pwfl.archive.search.GroupIndexFilter;
import com.valdador.pwfl.archive.search.IndexFilter;
import com.valdador.pwfl.archive.search.SimpleIndexFilter;
import com.valdador.pwfl.archive.util.AddDocumentResultMeta;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.archive.util.FileSorter;
import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.DocumentViewAction;
import com.valdador.pwfl.form.component.documents.DocumentViewTabPanelItemContainer;
import com.valdador.pwfl.form.component.documents.builder.ArchiveDocumentsTableActionsMenuBuilder;
import com.valdador.pwfl.form.component.documents.builder.DocumentViewTabPanelItemContainerBuilder;
import com.valdador.pwfl.form.component.documents.builder.DocumentsTableActionsMenuBuilder;
import com.valdador.pwfl.form.component.menu.Menu;
import com.valdador.pwfl.form.component.window.CheckInDocumentWindow;
import com.valdador.pwfl.form.component.window.Window;
import com.valdador.pwfl.form.component.window.builder.AddDocumentFormWindowBuilder;
import com.valdador.pwfl.form.component.window.builder.CheckInDocumentWindowBuilder;
import com.valdador.pwfl.form.component.window.builder.SearchDocumentsInArchiveWindowBuilder;
import com.valdador.pwfl.form.dto.documents.ArchiveDocumentDto;
import com.valdador.pwfl.form.dto.documents.DocumentAttachedToProcessDto;
import com.valdador.pwfl.form.dto.documents.DocumentClassDto;
import com.valdador.pwfl.form.dto.documents.DocumentTemplateDto;
import com.valdador.pwfl.form.dto.documents.TableDocumentDto;
import com.valdador.pwfl.form.dto.documents.builder.ArchiveDocumentDtoBuilder;
import com.valdador.pwfl.form.dto.documents.builder.DocumentAttachedToProcessDtoBuilder;
import com.valdador.pwfl.form.dto.documents.builder.DocumentClassDtoBuilder;
import com.valdador.pwfl.form.dto.documents.builder.DocumentTemplateDtoBuilder;
import com.valdador.pwfl.form.dto.documents.builder.TableDocumentDtoBuilder;
import com.valdador.pwfl.form.exception.NoFilesToExportException;
import com.valdador.pwfl.form.exception.UploadDocumentException;
import com.valdador.pwfl.form.service.support.DocumentsUploadSummary;
import com.valdador.pwfl.form.util.enumeration.AddFileButtonConfig;
import com.valdador.pwfl.form.util.enumeration.DocumentClassRight;
import com.valdador.pwfl.form.util.enumeration.XpdlExtendedAttribute;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.Document;
import com.valdador.pwfl.form.util.object.PagingInfo;
import com.valdador.pwfl.form.util.object.SortInfo;
import com.valdador.pwfl.form.util.object.UploadedDocument;
import com.valdador.pwfl.form.util.object.builder.ActivityInfoBuilder;
import com.valdador.pwfl.form.util.object.builder.DocumentBuilder;
import com.valdador.pwfl.form.util.object.builder.DocumentClassIndexesInfoBuilder;
import com.valdador.pwfl.form.util.object.builder.UploadedDocumentBuilder;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.LogicOperator;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.transaction.support.SharkTransactionCallback;
import com.valdador.pwfl.transaction.support.SharkTransactionTemplate;
import com.valdador.pwfl.util.CoreServiceFactory;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.workflow.activity.ActivityDocument;
import com.valdador.pwfl.workflow.activity.ActivityDocumentService;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;
import com.valdador.pwfl.workflow.form.documentview.actions.DocumentViewActionDto;
import com.valdador.pwfl.workflow.form.documentview.actions.DocumentViewActionsDefinition;
import com.valdador.pwfl.workflow.form.documentview.actions.DocumentViewActionsProvider;
import com.valdador.pwfl.workflow.form.documentview.actions.DocumentViewActionsRegistry;
import com.valdador.pwfl.workflow.form.documentview.actions.DocumentViewDto;
import com.valdador.pwfl.workflow.process.ProcessFinder;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.exception.ProcessNotFoundException;
import com.valdador.pwfl.workflow.support.DownloadFileEventManager;
import com.valdador.pwfl.workflow.support.OpenedFileContext;
import com.valdador.pwfl.workflow.support.ReadFileEventManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nullable;

import lombok.extern.log4j.Log4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring service whose fields are only injected collaborators, so it keeps no per-call state of
 * its own. Several methods still fetch services and finders through static factories instead of
 * these fields.
 */
@Service
@Log4j
public class DocumentsServiceImpl implements DocumentsService {

    @Autowired
    private UploadedDocumentBuilder uploadedDocumentBuilder;
    @Autowired
    private TableDocumentDtoBuilder tableDocumentDtoBuilder;
    @Autowired
    private DocumentBuilder documentBuilder;
    @Autowired
    private DocumentViewTabPanelItemContainerBuilder documentViewTabPanelItemContainerBuilder;
    @Autowired
    private DocumentsTableActionsMenuBuilder documentsTableActionsMenuBuilder;
    /**
     * Document class service, used only in executeUpload to load the class with its indexes so
     * that size-limit messages can show the class's maximum file size.
     */
    @Autowired
    private DocumentClassService dcs;
    @Autowired
    private DocumentClassDtoBuilder documentClassDtoBuilder;
    @Autowired
    private DocumentClassIndexesInfoBuilder documentClassIndexesInfoBuilder;
    @Autowired
    private SearchDocumentsInArchiveWindowBuilder searchDocumentsInArchiveWindowBuilder;
    @Autowired
    private ArchiveDocumentDtoBuilder archiveDocumentDtoBuilder;
    @Autowired
    private ArchiveDocumentsTableActionsMenuBuilder archiveDocumentsTableActionsMenuBuilder;
    @Autowired
    private DocumentTemplateDtoBuilder documentTemplateDtoBuilder;
    @Autowired
    private ActivityInfoBuilder activityInfoBuilder;
    /**
     * Three builders share the AddDocumentFormWindowBuilder type, so each needs a bean-name
     * qualifier to get the disc, archive or template variant.
     */
    @Autowired
    @Qualifier("addDocumentFromDiscFormWindowBuilder")
    private AddDocumentFormWindowBuilder addDocumentFromDiscFormWindowBuilder;
    @Autowired
    @Qualifier("addDocumentFromArchiveFormWindowBuilder")
    private AddDocumentFormWindowBuilder addDocumentFromArchiveFormWindowBuilder;
    @Autowired
    @Qualifier("addDocumentFromTemplateFormWindowBuilder")
    private AddDocumentFormWindowBuilder addDocumentFromTemplateFormWindowBuilder;
    /**
     * Resolves the activity-level or process-level link between a file and a workflow process,
     * used when building the documents table actions menu.
     */
    @Autowired
    @Qualifier("activityDocumentService")
    private ActivityDocumentService activityDocumentService;
    @Autowired
    private CheckInDocumentWindowBuilder checkInDocumentWindowBuilder;
    @Autowired
    private DocumentAttachedToProcessDtoBuilder documentAttachedToProcessDtoBuilder;
    @Autowired
    private ProcessService processService;
    @Autowired
    private DocumentFinder documentFinder;
    /**
     * Injected file finder, used by the process-level exportToZip. getViewJsonsForActivity
     * declares a local variable of the same name taken from FinderFactory.
     */
    @Autowired
    private FileFinder fileFinder;
    @Autowired
    private MessageHelperBean messageHelper;
    /**
     * Holds the document view action definitions, each pairing a provider with a definition
     * source. It is read in registry order by the two document view action methods.
     */
    @Autowired
    private DocumentViewActionsRegistry documentViewActionsRegistry;
    @Autowired
    private FileService fileService;
    /**
     * Decides per document class whether a file name is an allowed type. A refusal there makes
     * executeUpload skip the file with a message instead of failing.
     */
    @Autowired
    private FileTypeValidatorService fileTypeValidatorService;

    /**
     * Passes every argument unchanged to uploadWithResult, so both entry points share the same
     * authorization, validation and stream-closing behaviour.
     */
    @Override
    public DocumentsUploadSummary upload(
        final String processId,
        final String activityId,
        final String userId,
        final List<MultipartFile> files,
        final Long documentClassId,
        final String description,
        final Map<Long, Object> indexes,
        final boolean saveAsNewVersion) throws UploadDocumentException {
        return uploadWithResult(processId, activityId, userId, files, documentClassId, description, indexes, saveAsNewVersion);
    }

    /**
     * Authorizes first, then turns the multipart files into uploaded documents with open streams
     * and stores them. Whatever happens, every stream is closed afterwards.
     */
    @Override
    public DocumentsUploadSummary uploadWithResult(
        final String processId,
        final String activityId,
        final String userId,
        final List<MultipartFile> files,
        final Long documentClassId,
        final String description,
        final Map<Long, Object> indexes,
        final boolean saveAsNewVersion) throws UploadDocumentException {
        // Authorization runs before any multipart stream is opened, so a refused user leaves
        // nothing to close.
        if (!authorizeUploadDocument(processId, activityId, userId, documentClassId)) {
            throw new UploadDocumentException("User [" + userId + "] has not right to upload document");
        }

        // Stream ownership passes to this method here. The finally block below closes every
        // stream, whether the upload succeeds, adds messages or throws.
        List<UploadedDocument> uploadedDocuments = uploadedDocumentBuilder.build(files);
        try {
            if (CollectionUtils.isNotEmpty(uploadedDocuments)) {
                return executeUpload(processId, activityId, userId, uploadedDocuments, documentClassId, description, indexes,
                    saveAsNewVersion);
            }
            // An empty or null file list yields an empty summary rather than an error, once
            // authorization has passed.
            return new DocumentsUploadSummary();
        } catch (UploadDocumentException exception) {
            log.error(exception.getMessage(), exception);
            throw exception;
        } finally {
            // make sure all streams are other way closed
            for (UploadedDocument doc : uploadedDocuments) {
                IOUtils.closeQuietly(doc.getStream());
            }
        }
    }

    /**
     * Grants upload directly when the user holds a suitable archive right on the document class.
     * Otherwise, or if that check fails with any exception, it falls back to the activity-based
     * check.
     */
    private boolean authorizeUploadDocument(final String processId, final String activityId, String userId, Long documentClassId) {
        try {
            Connection connection = null;
            try {
                connection = DBUtils.connectToDB();
                // Builds the right path for process release under this document class in the
                // archive tree. The right value computed from it decides the direct grant.
                String rightLevel = RightTreeBuilder.builder().system().archive().docClasses().custom(documentClassId).release()
                    .process().build();
                int right = Authorization.checkRight(connection, rightLevel, userId, false, false);
                // Only the values 0 and 1 grant upload here. Any other result falls through to the
                // conditional check instead of refusing outright.
                if ((right == 0) || (right == 1)) {
                    return true;
                }
            } finally {
                // The connection is closed in the inner finally, so it is released both on the
                // early return and on exceptions.
                DBUtils.closeConnection(connection);
            }
        } catch (Exception e) {
            // nothing to do, just check next right
        }
        return conditionalUploadAuthorization(processId, activityId, userId, documentClassId);
    }

    /**
     * Runs the conditional check inside a Shark transaction. Any exception, from the workflow
     * engine or from the check itself, makes the answer false.
     */
    private boolean conditionalUploadAuthorization(final String processId, final String activityId, final String userId,
        final Long documentClass) {
        try {
            return new SharkTransactionTemplate().execute(new SharkTransactionCallback<Boolean>() {

                @Override
                public Boolean doInSharkTransaction(SharkTransaction transaction, TransactionStatus status) throws Exception {
                    return conditionalUploadAuthorization(transaction, processId, activityId, userId, documentClass);
                };
            });
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Allows upload only when the current activity's definition has an add-file button configured
     * for this document class and the user holds an accepted assignment on that activity instance.
     */
    private boolean conditionalUploadAuthorization(SharkTransaction tx, final String processId, final String activityId,
        final String userId, final Long documentClass) throws Exception {
        String processType = SharkFunctions.getProcessDefId(tx, processId);
        String activityType = SharkFunctions.getActivityDefId(tx, processId, activityId);

        // The XPDL package is found from the process instance id, then the process and activity
        // definitions are looked up by the definition ids resolved just above.
        org.enhydra.shark.xpdl.elements.Package xpdl = XpdlPackageManager.getInstance().getPackageByProcessId(tx, processId);
        Activity activity = xpdl.getWorkflowProcess(processType).getActivity(activityType);
        // The activity may carry several add-file buttons. The loop below accepts the upload when
        // any one of them targets the requested document class.
        List<ExtendedAttribute> buttons = activity.getExtendedAttributes()
            .getElementsForName(XpdlExtendedAttribute.ADD_FILE_BUTTON.name());
        boolean documentClassMatch = false;
        for (ExtendedAttribute button : buttons) {
            Long buttonDocumentClass = getButtonDocumentClass(button);
            // documentClass is the caller's non-null receiver, so a button whose class cannot be
            // resolved (null) never matches. A null requested class throws here, which the
            // transaction wrapper turns into false.
            if (documentClass.equals(buttonDocumentClass)) {
                documentClassMatch = true;
                break;
            }
        }
        // A class match alone is not enough. The user must also have an assignment on this
        // activity instance, and that assignment must be accepted; an unaccepted one is refused.
        if (documentClassMatch) {
            ExecutionAdministration execution = SharkFunctions.getExecutionAdministration(tx);
            try {
                WfAssignment assignment = execution.getAssignment(tx, processId, activityId, userId);
                return (assignment != null) && assignment.get_accepted_status(tx);
            } finally {
                // The execution administration is disconnected in finally, so the engine handle is
                // released whether the assignment lookup returns or throws.
                execution.disconnect(tx);
            }
        }
        return false;
    }

    /**
     * Reads the button's value as lines of name=value pairs and resolves the first ClassName
     * option to a document class id. It returns null when no such option exists or the named class
     * is not found.
     */
    private Long getButtonDocumentClass(ExtendedAttribute button) {
        DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();

        for (String config : button.getVValue().split("\n")) {
            // The limit of 2 keeps any later '=' in the value; for example "x=a=b" gives name "x"
            // and value "a=b". Lines without '=' are skipped.
            String[] configParts = config.split("=", 2);
            if (configParts.length < 2) {
                continue;
            }
            String name = configParts[0];
            String value = configParts[1];
            // The first ClassName line decides the result. Any later ClassName lines on the same
            // button are never read.
            if (AddFileButtonConfig.getConfigOption(name) == AddFileButtonConfig.ClassName) {
                DocumentClass documentClass = documentClassService.getDocumentClass(value, new String[] {});
                return documentClass != null ? documentClass.getId() : null;
            }
        }
        return null;
    }

    /**
     * Stores each uploaded file as a document of the class and runs the class's new-document
     * process actions on it. Files of a disallowed type or over the size limit only add a message
     * to the summary; any other failure aborts the loop with UploadDocumentException.
     */
    private DocumentsUploadSummary executeUpload(
        final String processId,
        final String activityId,
        final String userId,
        List<UploadedDocument> uploadedDocuments,
        final Long documentClassId,
        final String description,
        final Map<Long, Object> indexes,
        final boolean saveAsNewVersion) throws UploadDocumentException {

        DocumentClassActionService documentClassActionService = CoreServiceFactory.getDocumentClassActionService();
        DocumentService documentService = ServiceFactory.getDocumentService();

        DocumentsUploadSummary summary = new DocumentsUploadSummary();
        // Loaded once before the loop, only to report the class's maximum file size when a file is
        // too large.
        DocumentClass dc = dcs.get(documentClassId, "indexes");

        for (UploadedDocument uploadedDocument : uploadedDocuments) {
            String fileName = uploadedDocument.getName();
            InputStream inputStream = uploadedDocument.getStream();
            try {
                // A disallowed type adds a localized message naming the file, and the loop moves
                // on; no document is created for it.
                if (!fileTypeValidatorService.isFileAllowed(documentClassId, fileName)) {
                    summary.addMessage(
                        String.format("%s: %s", MessageHelper.getMessage("Niedozwolony_typ_pliku"), fileName));
                } else {

                    DocumentDefinition definition = new DocumentDefinition();
                    definition.setDocumentClassId(documentClassId);
                    definition.setFileName(fileName);
                    definition.setDescription(description);
                    definition.setUserName(userId);
                    definition.setInputStream(inputStream);
                    definition.setProcessId(processId);
                    definition.setActivityId(activityId);
                    definition.setIndexes(indexes);
                    definition.setSaveAsNewVersion(saveAsNewVersion);

                    // The result reports whether the file was stored as a new version of an
                    // existing document. That flag is passed on to the process actions below.
                    AddDocumentResultMeta result = documentService.addDocumentWithMetaResult(definition);
                    WfDocument docoument = result.getDocument();
                    try {
                        // If a process action fails with ServiceException, the freshly added
                        // document is deleted before rethrowing. A failed action therefore leaves
                        // no document behind, and the outer catch then decides between a message
                        // and an abort.
                        documentClassActionService.executeProcessActions(docoument, DocumentEventTypes.NEW_DOCUMENT_IN_PROCESS, processId,
                            activityId, result.getSavedAsNewVersion());
                    } catch (ServiceException e) {
                        ServiceFactory.getDocumentService().deleteDocument(docoument);
                        throw e;
                    }
                    summary.addDocument(docoument);
                }
            } catch (ServiceException e) {
                if (e.getCause() instanceof FileSizeLimitExceededException) {
                    summary.addMessage(
                        MessageHelper.getMessage("Plik_jest_za_duzy_maksymalny_rozmiar_to", fileName, dc.getMaxFileSize() / 1024));
                } else {
                    throw new UploadDocumentException(e);
                }
            } catch (Exception exception) {
                throw new UploadDocumentException(exception);
            }
        }
        return summary;
    }

    /**
     * Loads the activity's documents with their class and version fetched, and leaves the
     * history-mode formatting to the table DTO builder.
     */
    @Override
    public List<TableDocumentDto> getAll(final String processId, final String activityId, final boolean isHistory) {
        List<WfDocument> docs = documentFinder.getDocumentsFromActivity(processId, activityId, "documentClass", "version");
        return tableDocumentDtoBuilder.build(docs, isHistory);
    }

    /**
     * Resolves the process from the activity instance and builds view panels from all files
     * attached to that process, ordered by attach date. Each document is serialized to one JSON
     * string.
     */
    @Override
    public List<String> getViewJsonsForActivity(final String processDefId, final String activityDefId, final String activityId,
        final String userId, final ActionUIFragment uiFragment, final String processRightKey) {
        List<String> panels = new ArrayList<>();
        // This local finder comes from FinderFactory and shadows the injected field of the same
        // name.
        FileFinder fileFinder = FinderFactory.getFileFinder();
        ProcessFinder pf = FinderFactory.getProcessFinder();
        String processId = pf.findProcessIdByActivityId(activityId);
        List<WfFile> activityDocuments = fileFinder.getDocumentsFromProcess(processId,
                FileSorter.ATTACH_TO_PROCESS_DATE_SORTER, "documentClass");
        List<Document> documents = documentBuilder.build(activityDocuments, processDefId, activityDefId, userId, uiFragment);
        if (CollectionUtils.isNotEmpty(documents)) {
            Gson gson = new Gson();
            // The panel index is the 0-based position of the document in the built list, so the
            // first panel gets 0, the second 1, and so on.
            int index = 0;
            for (Document document : documents) {
                DocumentViewTabPanelItemContainer container = documentViewTabPanelItemContainerBuilder.build(document, index,
                    processDefId, processId, activityDefId, activityId, processRightKey);
                panels.add(gson.toJson(container));
                index++;
            }
        }
        return panels;
    }

    /**
     * Runs in one transaction covering the link lookup, the process and activity definition reads
     * and the menu build.
     */
    @Override
    @Transactional
    public String getDocumentsTableActionsMenuJson(final Long fileId, final String userId, final Locale locale,
            final String processId, final String activityId) {
        ActivityDocument activityDocument = getActivityDocument(fileId, processId, activityId);
        // fileId must resolve to an activity link or a process-only link; if neither exists,
        // activityDocument is null and this line throws.
        String procDefId = activityDocument.getProcess().getProcessDefinition().getProcessDefinitionId();
        // Documents attached only to the process have no activity, so the activity definition id
        // passed to the menu builder is null for them.
        String actDefId = activityDocument.getActivity() != null ? activityDocument.getActivity().getActivityDefinitionId() : null;
        Menu menu = documentsTableActionsMenuBuilder.build(
            activityDocument,
            procDefId,
            actDefId,
            userId,
            locale);
        Gson gson = new Gson();
        return gson.toJson(menu);
    }

    /**
     * Prefers the link between the file and this activity instance. Only when none exists does it
     * use the file's process-only attachment.
     */
    private ActivityDocument getActivityDocument(final Long fileId,
                                                 final String processId,
                                                 final String activityId) {
        ActivityDocument activityDocument = activityDocumentService.getActivityDocument(fileId, activityId);
        // fall back to a document attached to the process only
        if (activityDocument == null) {
            activityDocument = activityDocumentService.getOnlyProcessDocument(fileId, processId);
        }
        return activityDocument;
    }

    /**
     * The right name selects the lookup: ADD asks the class service with true, READ with false,
     * and any other resolved value gives an empty list.
     */
    @Override
    public List<DocumentClassDto> getDocumentClassesForUser(final String userId, final String documentClassRight) {
        DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
        List<DocumentClass> documentClasses = null;
        switch (DocumentClassRight.getByName(documentClassRight)) {
            case ADD:
                documentClasses = documentClassService.getDocumentClassesForUser(userId, true);
                break;
            case READ:
                documentClasses = documentClassService.getDocumentClassesForUser(userId, false);
                break;
            default:
                documentClasses = new ArrayList<DocumentClass>();
                break;
        }
        return documentClassDtoBuilder.build(documentClasses);
    }

    /**
     * Lets the class service choose the classes by where the upload comes from, instead of by a
     * right name.
     */
    @Override
    public List<DocumentClassDto> getDocumentClassesForUser(final String userId, final DocumentUploadSource uploadSource) {
        DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
        List<DocumentClass> classes = documentClassService.getDocumentClassesForUser(userId, uploadSource);
        return documentClassDtoBuilder.build(classes);
    }

    /**
     * Works like the user-only variant above, with the lookup also limited by process definition.
     * Unmatched right names again give an empty list.
     */
    @Override
    public List<DocumentClassDto> getDocumentClassesForUserAndProcess(final String userId, final String documentClassRight,
            final String processDefId) {
        DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
        List<DocumentClass> documentClasses = null;
        switch (DocumentClassRight.getByName(documentClassRight)) {
            case ADD:
                documentClasses = documentClassService.getDocumentClassesForUserAndProcess(userId, processDefId, true);
                break;
            case READ:
                documentClasses = documentClassService.getDocumentClassesForUserAndProcess(userId, processDefId, false);
                break;
            default:
                documentClasses = new ArrayList<DocumentClass>();
                break;
        }
        return documentClassDtoBuilder.build(documentClasses);
    }

    /**
     * Process-limited lookup with no right filter here; the class service applies its own default.
     */
    @Override
    public List<DocumentClassDto> getDocumentClassesForUserAndProcess(final String userId, final String processDefId) {
        DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
        List<DocumentClass> classes = documentClassService.getDocumentClassesForUserAndProcess(userId, processDefId);
        return documentClassDtoBuilder.build(classes);
    }

    /**
     * Builds the full indexes info for the class but returns only its index item components.
     */
    @Override
    public List<Component> getDocumentClassIndexes(final Long documentClassId, final Locale locale) {
        return documentClassIndexesInfoBuilder.build(documentClassId, false, locale).getIndexesItems();
    }

    /**
     * Serializes the archive search window built for this activity and class, with the given index
     * values, to JSON.
     */
    @Override
    public String getSearchDocumentsInArchiveWindowJson(final String processId, final String activityId, final Long documentClassId,
        final Map<Long, Object> indexes, final String userId, final Locale locale) {
        Window window = searchDocumentsInArchiveWindowBuilder.build(processId, activityId,
            documentClassId, indexes, userId, locale);
        Gson gson = new Gson();
        return gson.toJson(window);
    }

    /**
     * Same as the basic window, but sort settings and the chosen displayed index names are also
     * passed to the builder.
     */
    @Override
    public String getSearchDocumentsInArchiveExtendedWindowJson(String processId, String activityId, Long documentClassId,
        Map<Long, Object> indexes, String sortBy, String sortDirection, List<String> displayedIndexNames, String userId, Locale locale) {

        Window window = searchDocumentsInArchiveWindowBuilder.buildExtendedWindow(processId, activityId, documentClassId, indexes,
            sortBy, sortDirection, displayedIndexNames, userId, locale);
        Gson gson = new Gson();
        return gson.toJson(window);
    }

    /**
     * Searches newest document versions in one class by index values, with optional paging and
     * sorting. It returns the mapped page together with the search's own count.
     */
    @Override
    public CountedResult<ArchiveDocumentDto> searchInArchive(final Long documentClassId, final Map<Long, Object> indexes,
        final PagingInfo pagingInfo, final SortInfo sortInfo) {

        // The user name is read from the HTTP session, so this needs an active request;
        // RequestContextHolder gives null outside one, and the call then fails.
        String username = (String) RequestContextHolder.getRequestAttributes().getAttribute("username", RequestAttributes.SCOPE_SESSION);
        int rights = Authorization.CheckRight(RightTreeBuilder.builder().system().archive().docClasses().custom(documentClassId)
            .read().build(), username, false);
        // no right = user has right neither to document class, nor to document itself
        if (rights == -1) {
            throw new SecurityException("User [" + username + "] has no read rights to document class: " + documentClassId);
        }
        DocumentSearch documentSearch = new DocumentSearch(username, rights);

        // The first criterion pins the class id. It carries a name and value but no index id,
        // unlike the entries added per index below.
        VariableListForm first = new VariableListForm();
        first.setVarName("DocClassId");
        first.setVarValue(documentClassId.toString());

        List<VariableListForm> idx = new ArrayList<VariableListForm>();
        idx.add(first);
        DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
        DocumentClass documentClass = documentClassService.get(documentClassId, "indexes");

        // Raw values are converted to the types the class's indexes declare, so Date values can be
        // recognized and formatted below.
        Map<Long, Object> convertedIndexes = fileService.convertIndexTypes(indexes, documentClassId);
        // One entry is added for every index of the class, with value or not, and each is marked
        // shown with "on".
        for (DocumentClassIndex index : documentClass.getIndexes()) {
            VariableListForm idxEntry = new VariableListForm();
            idxEntry.setVarID(index.getId().toString());
            idxEntry.setVarName(index.getName());
            idxEntry.setVarShow("on");
            idxEntry.setVarType(index.getType().toString());

            Object idxValue = convertedIndexes.get(index.getId());
            // An index without a supplied value still gets an entry, just with no value set.
            if (idxValue != null) {
                String varValue = idxValue.toString();
                // Dates are formatted as a 4-digit year, 2-digit month and 2-digit day joined by
                // hyphens. A new SimpleDateFormat is made each time, since that class is not
                // thread-safe.
                if (idxValue instanceof Date) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    varValue = dateFormat.format(idxValue);
                }
                idxEntry.setVarValue(varValue);
            }

            idx.add(idxEntry);
        }
        documentSearch.addIndexes(idx.toArray(new VariableListForm[idx.size()]));

        List<Sorter> sorters = buildIndexSorters(sortInfo);
        for (Sorter sorter : sorters) {
            // DocumentSearch takes the direction as a number: 1 for descending and 0 for anything
            // else, including ascending.
            documentSearch.addOrder(sorter.getDirection() == SortDirection.DESC ? 1 : 0, sorter.getProperty());
        }
        // Without paging info no limit or offset is added, so the search returns all matches.
        if (pagingInfo != null) {
            documentSearch.addLimitOffset(pagingInfo.getLimit(), pagingInfo.getStart());
        }
        // Limits the results to the newest version of each document, so older versions never show
        // up.
        documentSearch.addOnlyNewestRestriction();

        List<ExtendedDocumentData> docs = documentSearch.list();
        List<ArchiveDocumentDto> documents = new ArrayList<ArchiveDocumentDto>();
        for (ExtendedDocumentData doc : docs) {
            documents.add(archiveDocumentDtoBuilder.build(doc));
        }
        return new CountedResult<ArchiveDocumentDto>(documentSearch.count(), documents);
    }

    /**
     * Finds documents by exact index values plus a case-insensitive text search over string
     * indexes. The page is fixed at start 0 and limit 10000, so callers cannot page further.
     */
    @Override
    public CountedResult<WfDocument> getWfDocumentsByIndexes(Long documentClassId, Map<Long, Object> indexes, SortInfo sortInfo,
        String searchText, List<Long> displayedIndexIds) {

        List<IndexFilter> indexFilters = buildIndexFilters(documentClassId, indexes, searchText, displayedIndexIds);
        PagingInfo maxPageInfo = new PagingInfo();
        maxPageInfo.setStart(0);
        maxPageInfo.setLimit(10000);

        List<Sorter> sorters = buildIndexSorters(sortInfo);
        return documentFinder.findByIndexes(documentClassId, indexFilters, sorters, maxPageInfo.getStart(), maxPageInfo.getLimit());
    }

    /**
     * Builds one equality filter per supplied index value, then adds one OR group. That group
     * matches searchText as a substring in any string index of the class, limited to the displayed
     * indexes when that list is non-empty.
     */
    private List<IndexFilter> buildIndexFilters(Long documentClassId, Map<Long, Object> indexes, String searchText,
        List<Long> displayedIndexIds) {
        // A null conversion result is treated as empty, leaving only the text group.
        Map<Long, Object> convertedIndexes = fileService.convertIndexTypes(indexes, documentClassId);
        List<IndexFilter> filters = Optional.ofNullable(convertedIndexes).orElse(Collections.emptyMap()).entrySet().stream()
            .map(entry -> new SimpleIndexFilter(entry.getKey(), entry.getValue(), FilterOperator.EQ)).collect(Collectors.toList());
        GroupIndexFilter groupIndexFilter = new GroupIndexFilter(LogicOperator.OR);
        DocumentClassIndexFinder documentClassIndexService = FinderFactory.getDocumentClassIndexFinder();
        List<DocumentClassIndex> documentClassIndexes = documentClassIndexService.findByDocumentClass(documentClassId);
        // Wraps the text for ILIKE. For example "abc" becomes "%abc%", which matches "xABCy" in
        // any case.
        String searchTextLikeParameter = "%" + searchText + "%";
        // Null and empty displayedIndexIds both mean every string index is searched; non-string
        // indexes are never included.
        documentClassIndexes.stream().filter(index -> index.getType() == IndexType.STRING
            && (displayedIndexIds == null || (displayedIndexIds.isEmpty() || displayedIndexIds.contains(index.getId()))))
            .forEach(index -> groupIndexFilter
                .addFilter(new SimpleIndexFilter(index.getId(), searchTextLikeParameter, FilterOperator.ILIKE)));
        // The OR group is added even when it holds no filters, for example when the class has no
        // string indexes.
        filters.add(groupIndexFilter);
        return filters;
    }

    /**
     * Turns form sorters into search sorters, keeping their order. sortInfo itself must be
     * non-null, but a null or empty sorter list gives no sorters.
     */
    private List<Sorter> buildIndexSorters(SortInfo sortInfo) {
        List<Sorter> sorters = new ArrayList<Sorter>();
        if (CollectionUtils.isNotEmpty(sortInfo.getSorters())) {
            for (com.valdador.pwfl.form.util.object.Sorter sorter : sortInfo.getSorters()) {
                // The direction is matched by name through valueOf, so a form direction name with
                // no matching SortDirection constant throws IllegalArgumentException.
                sorters.add(new Sorter(sorter.getProperty(), SortDirection.valueOf(sorter.getDirection().getName())));
            }
        }
        return sorters;
    }

    /**
     * The archive actions menu depends only on the locale, so it is the same for every document.
     */
    @Override
    public String getArchiveDocumentsTableActionsMenuJson(Locale locale) {
        Menu menu = archiveDocumentsTableActionsMenuBuilder.build(locale);
        Gson gson = new Gson();
        return gson.toJson(menu);
    }

    /**
     * Maps all templates tied to the process definition to DTOs.
     */
    @Override
    public List<DocumentTemplateDto> getDocumentTemplatesForProcess(final String processDefId) {
        DocumentTemplateService documentTemplateService = ServiceFactory.getDocumentTemplateService();
        List<DocumentTemplateTable> documentTemplates = documentTemplateService.getAllDocumentTemplatesForProcess(processDefId);
        return documentTemplateDtoBuilder.build(documentTemplates);
    }

    /**
     * Checks out the file only when the user may read it; otherwise the call silently does
     * nothing.
     */
    @Override
    public void checkOut(final String userId, final Long fileId) {
        if (Authorization.hasRightsToReadFile(userId, fileId)) {
            fileService.checkOut(fileId, userId);
        }
    }

    /**
     * Hands the cancel to the file service with the file id only; no user is passed.
     */
    @Override
    public void undoCheckOut(final Long fileId) {
        fileService.cancelCheckOut(fileId);
    }

    /**
     * Check-in without process context passes null process and activity ids on to the full
     * variant.
     */
    @Override
    public DocumentsUploadSummary checkIn(final String userId, final MultipartFile file, final Long parentFileId,
        final String description, final String comment) throws UploadDocumentException {
        return checkIn(userId, file, parentFileId, description, comment, null, null);
    }

    /**
     * Stores the uploaded file as a new version under the parent file. Here a size-limit failure
     * is caught directly and turned into a message, while any other failure is logged and wrapped.
     */
    @Override
    public DocumentsUploadSummary checkIn(final String userId, final MultipartFile file, final Long parentFileId,
            final String description, final String comment, final String processId, final String activityId) throws UploadDocumentException {
        DocumentsUploadSummary summary = new DocumentsUploadSummary();
        // The parent is loaded with its class before the try block, so the size message can show
        // the class limit; an error here is not wrapped.
        WfFile parentFile = fileService.getFile(parentFileId, "documentClass");
        DocumentClass dc = parentFile.getDocumentClass();
        try {
            UploadedDocument uploadedDocument = uploadedDocumentBuilder.build(file);
            DocumentDefinition definition = new DocumentDefinition();
            definition.setFileName(uploadedDocument.getName());
            definition.setDescription(description);
            definition.setUserName(userId);
            definition.setInputStream(uploadedDocument.getStream());
            definition.setProcessId(processId);
            definition.setActivityId(activityId);

            fileService.checkIn(definition, parentFileId, comment);
        } catch (FileSizeLimitExceededException e) {
            summary.addMessage(MessageHelper.getMessage("Plik_jest_za_duzy_maksymalny_rozmiar_to", file.getOriginalFilename(),
                dc.getMaxFileSize() / 1024));
        } catch (Exception exception) {
            log.error(exception.getMessage(), exception);
            throw new UploadDocumentException(exception);
        }
        return summary;
    }

    /**
     * The disc, archive and template form methods share one pattern: build simple activity info,
     * let the qualified builder make the window, then serialize it through a JSON tree.
     */
    @Override
    public String getAddDocumentsFromDiscFormJson(final String processId, final String activityId, final String userId,
        final Locale locale) {
        ActivityInfo activityInfo = activityInfoBuilder.buildSimple(processId, activityId, userId, locale);
        Window window = addDocumentFromDiscFormWindowBuilder.build(activityInfo);
        Gson gson = new Gson();
        return gson.toJson(gson.toJsonTree(window));
    }

    @Override
    public String getAddDocumentsFromArchiveFormJson(final String processId, final String activityId, final String userId,
        final Locale locale) {
        ActivityInfo activityInfo = activityInfoBuilder.buildSimple(processId, activityId, userId, locale);
        Window window = addDocumentFromArchiveFormWindowBuilder.build(activityInfo);
        Gson gson = new Gson();
        return gson.toJson(gson.toJsonTree(window));
    }

    @Override
    public String getAddDocumentsFromTemplateFormJson(final String processId, final String activityId, final String userId,
        final Locale locale) {
        ActivityInfo activityInfo = activityInfoBuilder.buildSimple(processId, activityId, userId, locale);
        Window window = addDocumentFromTemplateFormWindowBuilder.build(activityInfo);
        Gson gson = new Gson();
        return gson.toJson(gson.toJsonTree(window));
    }

    /**
     * The check-in window is built from the locale alone and serialized the same way as the
     * add-document forms.
     */
    @Override
    public String getSendDocumentsFromDiscFormJson(final Long fileId, final String processId, final String activityId,
        final String userId, final Locale locale) {
        CheckInDocumentWindow window = checkInDocumentWindowBuilder.build(locale);
        Gson gson = new Gson();
        return gson.toJson(gson.toJsonTree(window));
    }

    /**
     * Lists every document of an existing process. Documents the user may not read stay in the
     * list, but their indexes are set to null before the DTOs are built.
     */
    @Override
    public List<DocumentAttachedToProcessDto> getDocumentsAttachedToProcess(final String processId, final String userId) {
        com.valdador.pwfl.workflow.process.Process process = processService.getProcess(processId);
        // An unknown process id gives ProcessNotFoundException with a localized message instead of
        // an empty list.
        if (process == null) {
            throw new ProcessNotFoundException(MessageHelper.getMessage("Proces_nie_istnieje"));
        }

        List<WfDocument> documents = documentFinder.getDocumentsFromProcess(processId);
        documents.stream().filter(document -> !Authorization.hasRightsToReadFile(userId, document.getFile().getId()))
                .forEach(document -> document.setIndexes(null));

        return documentAttachedToProcessDtoBuilder.build(documents, processId);
    }

    /**
     * Exports the process's files, or one activity's when activityId is not blank, after dropping
     * files without a document class and files the user may not view. The right check uses the
     * newest version of each file.
     */
    @Override
    public InputStream exportToZip(final String processId, @Nullable final String activityId, final String username,
                                   final String processRightKey) {
        List<WfFile> beforeFilterDocumentList = StringUtils.isBlank(activityId) ?
            fileFinder.getDocumentsFromProcess(processId) :
            fileFinder.getDocumentsFromActivity(processId, activityId, "documentClass");

        List<WfFile> activityDocuments = beforeFilterDocumentList.stream()
            .filter(file -> file.getDocumentClass() != null)
            .filter(file -> {
                try {
                    return Authorization.hasRightsToViewDocument(
                        username,
                        file.getId(),
                        file.getVersion().getNewestFile().getId(),
                            processId,
                            processRightKey);
                } catch (AdditionalFileRightsClassNotFoundException | IllegalArgumentException e) {
                    log.info(e.getMessage());
                    return false;
                } catch (Exception e) {
                    throw new ServiceException(e);
                }
            })
            .collect(Collectors.toList());

        // When files existed but none passed the filters, a message about missing rights is
        // raised. With no files at all, the other overload raises its own no-files error.
        if (beforeFilterDocumentList.size() != 0 && activityDocuments.size() == 0) {
            throw new NoFilesToExportException(messageHelper.getMessage("Brak_plikow_do_eksportu_z_powodu_braku_uprawnien"));
        }
        return exportToZip(activityDocuments, processId, activityId, username);
    }

    /**
     * Gives each file a unique name within the archive, then writes the files in list order. The
     * given WfFile objects are renamed in place.
     */
    @Override
    public InputStream exportToZip(
        final List<WfFile> files,
        @Nullable final String processId,
        @Nullable final String activityId,
        final String username) {
        if (files.size() == 0) {
            throw new NoFilesToExportException(messageHelper.getMessage("Brak_plikow_do_eksportu"));
        }

        // Counts how many times each target name has been taken, keyed case-sensitively.
        Map<String, Integer> fileCounts = new HashMap<>();
        String copyTranslation = messageHelper.getMessage("Kopia");

        files.forEach(file -> {
            String fileName = file.getFileName();
            // getBaseName also drops any directory part, so the stored name may differ from the
            // original.
            String baseName = FilenameUtils.getBaseName(fileName);
            String extension = FilenameUtils.getExtension(fileName);
            // A name with no dot gets no extension suffix. A trailing dot, as in "a.", keeps the
            // dot with an empty extension.
            String dotExtension = FilenameUtils.indexOfExtension(fileName) == -1 ? "" : "." + extension;

            String targetFileName = baseName + dotExtension;
            int count = fileCounts.getOrDefault(targetFileName, 0);
            fileCounts.put(targetFileName, count + 1);
            // The first file with a given name keeps it. For three files named a.pdf, the first
            // stays a.pdf, the second becomes "a (1. <copy word>).pdf", and the third "a (2. <copy
            // word>).pdf", since the count rises with each repeat.
            if (count == 0) {
                file.setFileName(targetFileName);
                return;
            }

            String copyAppending = String.format(" (%s. %s)", count, copyTranslation);
            String newTargetFileName = baseName + copyAppending + dotExtension;
            // Skips numbers whose generated name is already taken, for example by an earlier file
            // that already carried that name.
            while (fileCounts.containsKey(newTargetFileName)) {
                count++;
                copyAppending = String.format(" (%s. %s)", count, copyTranslation);
                newTargetFileName = baseName + copyAppending + dotExtension;
            }
            file.setFileName(newTargetFileName);
            // Records the generated name, so later files can neither reuse it nor collide with it.
            fileCounts.put(newTargetFileName, 1);
        });

        // The whole archive is built in memory, so its size grows with the total size of the
        // exported files.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try (ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutputStream, StandardCharsets.UTF_8)) {
            for (WfFile workflowFile : files) {
                ZipEntry entry = new ZipEntry(workflowFile.getFileName());
                zipOutputStream.putNextEntry(entry);

                // The stored stream first passes through the read event manager, then the download
                // manager. The bytes written are those of the final context's stream, which may
                // differ from the stored ones.
                OpenedFileContext fileContext = ReadFileEventManager.execute(
                        fileService.getFileInputStream(workflowFile.getId()),
                        workflowFile,
                        MimeTypeResolver.resolve(workflowFile.getFileName()),
                        processId,
                        activityId,
                        username);
                fileContext = DownloadFileEventManager.execute(fileContext);

                // Each file's stream is closed after copying, before the entry is closed, so only
                // one source stream is open at a time.
                try (BufferedInputStream bufferedInputStream = new BufferedInputStream(fileContext.getInputStream())) {
                    IOUtils.copy(bufferedInputStream, zipOutputStream);
                }
                zipOutputStream.closeEntry();
                zipOutputStream.flush();
            }
        } catch (Exception e) {
            // Any failure while reading or zipping is wrapped as ServiceException, and no partial
            // archive is returned.
            throw new ServiceException(e);
        }
        // This runs after try-with-resources has closed the zip stream, which writes the archive's
        // central directory. Reading the bytes earlier would give an incomplete archive.
        return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
    }

    /**
     * Collects the actions of every registered provider for this document, in registry order, and
     * tags each with its definition's source.
     */
    @Override
    public List<DocumentViewAction> getAllDocumentViewActions(String procDefId, String actDefId, DocumentViewDto document) {
        List<DocumentViewAction> allDocumentViewActions = new ArrayList<DocumentViewAction>();
        List<DocumentViewActionsDefinition> documentViewActionsDefinitions = documentViewActionsRegistry.getAllDefinitions();
        for (DocumentViewActionsDefinition definition : documentViewActionsDefinitions) {
            List<DocumentViewActionDto> documentViewActions = definition.getProvider().getDocumentViewActions(procDefId,
                actDefId, document);
            for (DocumentViewActionDto documentViewActionDto : documentViewActions) {
                DocumentViewAction documentViewAction = new DocumentViewAction(definition.getDefinitionSource(),
                    documentViewActionDto);
                allDocumentViewActions.add(documentViewAction);
            }
        }
        return allDocumentViewActions;
    }

    /**
     * Joins, with no separator, the scripts for this action id from every provider registered
     * under the button source. Each provider's stream is closed after reading.
     */
    @Override
    public String getDocumentViewActionJS(String buttonSource, String actionId) throws IOException {
        List<DocumentViewActionsProvider> documentViewActionsProviders = documentViewActionsRegistry
            .getDefinitionsForButtonSource(buttonSource).stream().map(DocumentViewActionsDefinition::getProvider)
            .collect(Collectors.toList());
        StringBuilder allScripts = new StringBuilder("");
        for (DocumentViewActionsProvider provider : documentViewActionsProviders) {
            try (InputStream stream = provider.getDocumentViewActionJS(actionId)) {
                String script = IOUtils.toString(stream, StandardCharsets.UTF_8);
                allScripts.append(script);
            }
        }
        return allScripts.toString();
    }

    /**
     * Matches eight extensions case-insensitively by suffix, including the OpenDocument text and
     * spreadsheet forms; the name is lower-cased without a locale argument.
     */
    @Override
    public boolean isMSOfficeDocument(String fileName) {
        return fileName.toLowerCase().endsWith(".docx") ||
                fileName.toLowerCase().endsWith(".doc") ||
                fileName.toLowerCase().endsWith(".odt") ||
                fileName.toLowerCase().endsWith(".xlsx") ||
                fileName.toLowerCase().endsWith(".xls") ||
                fileName.toLowerCase().endsWith(".ods") ||
                fileName.toLowerCase().endsWith(".pptx") ||
                fileName.toLowerCase().endsWith(".ppt");
    }
}
