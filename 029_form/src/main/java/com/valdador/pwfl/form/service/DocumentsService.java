/*
 * Declares document operations that work on process and activity ids: uploading multipart files,
 * listing and searching documents, checking documents out and in, exporting them as a ZIP stream,
 * and producing JSON strings for document windows, menus and forms. Upload and check-in calls
 * report their outcome as a DocumentsUploadSummary and signal failure through the checked
 * UploadDocumentException. Listing calls return DTO lists, and archive searches return a
 * CountedResult. The declarations fix no call order and hold no state.
 */
package com.valdador.pwfl.form.service;

import com.valdador.pwfl.archive.DocumentUploadSource;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.DocumentViewAction;
import com.valdador.pwfl.form.dto.documents.ArchiveDocumentDto;
import com.valdador.pwfl.form.dto.documents.DocumentAttachedToProcessDto;
import com.valdador.pwfl.form.dto.documents.DocumentClassDto;
import com.valdador.pwfl.form.dto.documents.DocumentTemplateDto;
import com.valdador.pwfl.form.dto.documents.TableDocumentDto;
import com.valdador.pwfl.form.exception.UploadDocumentException;
import com.valdador.pwfl.form.service.support.DocumentsUploadSummary;
import com.valdador.pwfl.form.util.object.PagingInfo;
import com.valdador.pwfl.form.util.object.SortInfo;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;
import com.valdador.pwfl.workflow.form.documentview.actions.DocumentViewDto;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

public interface DocumentsService {

  /**
   * Accepts several uploaded files in one call and reports them together in one summary. Index
   * values are keyed by Long ids and go with either a numeric document class id or a textual class
   * definition id.
   */
  DocumentsUploadSummary upload(String processId, String activityId, String user, List<MultipartFile> uploads,
      Long documentClassId, String documentClassDefId, Map<Long, Object> indexValues, boolean sendNotification)
      throws UploadDocumentException;

  /**
   * Takes exactly the same arguments and declares the same summary and exception as upload, so a
   * caller can switch between the two without changing its inputs.
   */
  DocumentsUploadSummary uploadWithResult(String processId, String activityId, String user,
      List<MultipartFile> uploads, Long documentClassId, String documentClassDefId, Map<Long, Object> indexValues,
      boolean sendNotification)
      throws UploadDocumentException;

  /**
   * activityDocuments is a plain flag passed with the process id and user name; no activity id is
   * taken here.
   */
  List<TableDocumentDto> getAll(String processId, String userName, boolean activityDocuments);

  /**
   * Returns JSON as a list of strings rather than as one document, selected by the UI fragment
   * type and the process right key.
   */
  List<String> getViewJsonsForActivity(String processId, String activityId, String userName, String sessionId,
      ActionUIFragment uiFragmentType, String processRightKey);

  String getDocumentsTableActionsMenuJson(Long documentId, String userName, Locale locale, String processId,
      String activityId);

  /**
   * Overloaded: the user's classes are filtered either by a free-text condition here or by a
   * DocumentUploadSource value in the next declaration.
   */
  List<DocumentClassDto> getDocumentClassesForUser(String userName, String condition);

  List<DocumentClassDto> getDocumentClassesForUser(String user, DocumentUploadSource documentUploadSource);

  List<DocumentClassDto> getDocumentClassesForUserAndProcess(String userName, String processId, String activityId);

  /**
   * Differs from the previous overload only by omitting the activity id.
   */
  List<DocumentClassDto> getDocumentClassesForUserAndProcess(String userName, String processId);

  /**
   * Index definitions come back as form Components, localised by the given locale.
   */
  List<Component> getDocumentClassIndexes(Long documentClassId, Locale locale);

  String getSearchDocumentsInArchiveWindowJson(String userName, String sessionId, Long documentClassId,
      Map<Long, Object> indexValues, String documentViewType, Locale locale);

  /**
   * Extends the parameters of the plain archive search window with an activity id, a list of
   * expected types and a common context string.
   */
  String getSearchDocumentsInArchiveExtendedWindowJson(String userName, String sessionId, Long documentClassId,
      Map<Long, Object> indexValues, String documentViewType, String activityId, List<String> expectedTypes,
      String commonContextParams, Locale locale);

  /**
   * Paging and sorting are passed in as PagingInfo and SortInfo, and the result comes back as a
   * CountedResult of archive DTOs.
   */
  CountedResult<ArchiveDocumentDto> searchInArchive(Long documentClassId, Map<Long, Object> indexValues,
      PagingInfo pagingInfo, SortInfo sortInfo);

  String getArchiveDocumentsTableActionsMenuJson(Locale locale);

  List<DocumentTemplateDto> getDocumentTemplatesForProcess(String processId);

  /**
   * checkOut takes the document id as a String, while undoCheckOut takes it as a Long, so a caller
   * holding a numeric id must convert it for this call.
   */
  void checkOut(String documentId, Long userId);

  void undoCheckOut(Long documentId);

  DocumentsUploadSummary checkIn(String documentId, MultipartFile uploadedFile, Long userId, String processId,
      String commentText) throws UploadDocumentException;

  /**
   * Same as the five-argument checkIn plus an activity id and a criteria string.
   */
  DocumentsUploadSummary checkIn(String documentId, MultipartFile uploadedFile, Long userId, String processId,
      String commentText, String activityId, String criteria)
      throws UploadDocumentException;

  String getAddDocumentsFromDiscFormJson(String processId, String activityId, String userName, Locale locale);

  String getAddDocumentsFromArchiveFormJson(String processId, String activityId, String userName, Locale locale);

  String getAddDocumentsFromTemplateFormJson(String processId, String activityId, String userName, Locale locale);

  String getSendDocumentsFromDiscFormJson(Long documentClassId, String processId, String activityId, String username,
      Locale locale);

  List<DocumentAttachedToProcessDto> getDocumentsAttachedToProcess(String processId, String activityId);

  /**
   * Both overloads hand the caller an InputStream. This one selects documents by a document class
   * id given as a String, and the other takes an explicit WfFile list.
   */
  InputStream exportToZip(String userName, String processId, String activityId, String documentClassId);

  InputStream exportToZip(List<WfFile> documentsToExport, String userName, String processId, String activityId);

  List<DocumentViewAction> getAllDocumentViewActions(String processId, String activityId, DocumentViewDto form);

  String getDocumentViewActionJS(String contextId, String identifier) throws IOException;

  boolean isMSOfficeDocument(String name);

  /**
   * Takes activity ids as a List of Long even though the parameter name is singular.
   */
  CountedResult<WfDocument> getWfDocumentsByIndexes(Long documentClassId, Map<Long, Object> indexValues,
      SortInfo sortInfo, String processId, List<Long> activityId);
}
