/*
 * Builds the parameter maps recorded when an administrator deletes, edits or adds a document view.
 * The delete map holds only the view id and process definition id. The add map holds each new
 * value from the request DTO. The edit map pairs the stored row's value with the DTO's value for
 * each field. Names, descriptions, user, amount and regex are joined as "old > new"; the other
 * fields use "old;new". An empty process definition id is shown as the "Kazdy" message rather than
 * left blank.
 */
package com.valdador.pwfl.web.controller.api.administration.processes.documentViews;

import com.google.common.collect.ImmutableMap;
import com.talrarex.database.documentViews.DocumentViewsTable;
import com.talrarex.database.documentViews.dto.AddDocumentViewsTableDto;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class DocumentViewsAuditHelper {

    /**
     * ImmutableMap rejects null values, so both entries must be non-null. A null id becomes the
     * text "null", because String.valueOf never returns null and defaultString leaves that text
     * unchanged.
     */
    public Map<String, Object> createDeleteDocumentViewAuditParams(Long id, String procDefId) {
        return ImmutableMap.<String, Object>builder()
                .put("procDefId", StringUtils.defaultString(procDefId))
                .put("documentViewId", StringUtils.defaultString(String.valueOf(id)))
                .build();
    }

    public Map<String, Object> createEditDocumentViewAuditParams(AddDocumentViewsTableDto addDocumentViewsTableDto, DocumentViewsTable documentViewsTable) {
        // Both doc class ids are converted up front so that a missing one shows as an empty side,
        // for example ";12", instead of the word "null".
        String docId = (documentViewsTable.getDoc_class_id() != null) ?
                String.valueOf(documentViewsTable.getDoc_class_id()) : "";
        String addDocClassId = (addDocumentViewsTableDto.getDocClassId() != null) ?
                String.valueOf(addDocumentViewsTableDto.getDocClassId()) : "";

        // A mutable HashMap, unlike the immutable map used for deletes.
        Map<String, Object> auditParameters = new HashMap<>();
        auditParameters.put("documentViewId", StringUtils.defaultString(String.valueOf(documentViewsTable.getId())));
        // Each side is replaced by the "Kazdy" message when it is null or empty, before joining.
        // For example, a stored null and a new "P1" give "<Kazdy text>;P1".
        auditParameters.put("proc_def_id", StringUtils.defaultIfEmpty(
                String.format("%s;%s",
                StringUtils.defaultIfEmpty(documentViewsTable.getProc_def_id(), MessageHelper.getMessage("Kazdy")),
                StringUtils.defaultIfEmpty(addDocumentViewsTableDto.getProcDefId(), MessageHelper.getMessage("Kazdy")))
                , ""));
        // String.format prints a null argument as "null", so a name missing on either side appears
        // literally as "null" in the "old > new" text.
        auditParameters.put("document_view_name", StringUtils.defaultIfEmpty(
                String.format("%s > %s",
                documentViewsTable.getDocument_view_name(),
                addDocumentViewsTableDto.getDocumentViewName()), ""));
        auditParameters.put("document_view_desc", StringUtils.defaultIfEmpty(
                String.format("%s > %s",
                documentViewsTable.getDocument_view_desc(),
                addDocumentViewsTableDto.getDocumentViewDesc()), ""));
        auditParameters.put("user_id", StringUtils.defaultIfEmpty(
                String.format("%s > %s",
                documentViewsTable.getUser_id(),
                addDocumentViewsTableDto.getUserId()), ""));
        // Task definition ids are joined with ";" and not " > ", and nulls again print as "null".
        auditParameters.put("task_def_id", StringUtils.defaultIfEmpty(
                String.format("%s;%s",
                documentViewsTable.getTask_def_id(),
                addDocumentViewsTableDto.getTaskDefId()), ""));
        // Uses the pre-converted ids from above, so nulls appear here as empty text rather than
        // "null".
        auditParameters.put("doc_class_id", StringUtils.defaultIfEmpty(
                String.format("%s;%s", docId, addDocClassId), ""));
        auditParameters.put("showOn", StringUtils.defaultIfEmpty(
                String.format("%s;%s",
                documentViewsTable.getShowOn(),
                addDocumentViewsTableDto.getShowOn()), ""));
        auditParameters.put("is_descending", StringUtils.defaultIfEmpty(
                String.format("%s;%s",
                documentViewsTable.getIs_descending(),
                addDocumentViewsTableDto.getDescending()), ""));
        // Amount is formatted with %s, so it appears as the object's text form on each side.
        auditParameters.put("amount", StringUtils.defaultIfEmpty(
                String.format("%s > %s",
                documentViewsTable.getAmount(),
                addDocumentViewsTableDto.getAmount()), ""));
        auditParameters.put("regex", StringUtils.defaultIfEmpty(
                String.format("%s > %s",
                documentViewsTable.getRegex(),
                addDocumentViewsTableDto.getRegex()), ""));
        auditParameters.put("displayByOffice365", StringUtils.defaultIfEmpty(
                String.format("%s;%s",
                documentViewsTable.getDisplayByOffice365(),
                addDocumentViewsTableDto.getDisplayByOffice365()), ""));
        auditParameters.put("displayByGoogleDocs", StringUtils.defaultIfEmpty(
                String.format("%s;%s",
                documentViewsTable.getDisplayByGoogleDocs(),
                addDocumentViewsTableDto.getDisplayByGoogleDocs()), ""));

        return auditParameters;
    }

    public Map<String, Object> createAddDocumentViewAuditParams(AddDocumentViewsTableDto addDocumentViewsTableDto) {
        Map<String, Object> auditParameters = new HashMap<>();
        // Only the new value is recorded; a null or empty process definition id is replaced by the
        // "Kazdy" message, the same fallback the edit map uses.
        auditParameters.put("proc_def_id", StringUtils.defaultIfEmpty(
                addDocumentViewsTableDto.getProcDefId(), MessageHelper.getMessage("Kazdy")));
        // A null string field is stored as empty text, so every key is present in the map.
        auditParameters.put("document_view_name", StringUtils.defaultString(
                addDocumentViewsTableDto.getDocumentViewName()));
        auditParameters.put("document_view_desc", StringUtils.defaultString(
                addDocumentViewsTableDto.getDocumentViewDesc()));
        auditParameters.put("user_id", StringUtils.defaultString(
                addDocumentViewsTableDto.getUserId()));
        auditParameters.put("task_def_id", StringUtils.defaultString(
                addDocumentViewsTableDto.getTaskDefId()));
        // A null doc class id is stored as empty text; any other value is stored as its decimal
        // text.
        auditParameters.put("doc_class_id", StringUtils.defaultString((addDocumentViewsTableDto.getDocClassId() != null) ?
                String.valueOf(addDocumentViewsTableDto.getDocClassId()) : ""));
        auditParameters.put("showOn", StringUtils.defaultString(addDocumentViewsTableDto.getShowOn()));
        // String.valueOf runs before defaultString, so defaultString cannot substitute empty text
        // here: a null object would be stored as "null". The same holds for amount and both
        // display flags.
        auditParameters.put("is_descending", StringUtils.defaultString(
                String.valueOf(addDocumentViewsTableDto.getDescending())));
        auditParameters.put("amount", StringUtils.defaultString(
                String.valueOf(addDocumentViewsTableDto.getAmount())));
        auditParameters.put("regex", StringUtils.defaultString(addDocumentViewsTableDto.getRegex()));
        auditParameters.put("displayByOffice365", StringUtils.defaultString(
                String.valueOf(addDocumentViewsTableDto.getDisplayByOffice365())));
        auditParameters.put("displayByGoogleDocs", StringUtils.defaultString(
                String.valueOf(addDocumentViewsTableDto.getDisplayByGoogleDocs())));

        return auditParameters;
    }
}
