/*
 * Lists the kinds of document events and, for each one, the handler types it permits. Each
 * constant holds a string value and a list of DocumentHandlerTypes, both passed to the private
 * constructor. Both fields are public and final, so callers read them directly.
 */
package com.talrarex.util.documents;

import com.talrarex.util.documents.handlers.DocumentHandlerTypes;

import java.util.Arrays;
import java.util.List;

public enum DocumentEventTypes {
    NEW_DOCUMENT_IN_ARCHIVE(
            "newDocumentInArchive", new DocumentHandlerTypes[]{
        DocumentHandlerTypes.CREATE_NEW_PROCESS,
        DocumentHandlerTypes.ADD_DOC_TO_PROCESS,
        DocumentHandlerTypes.RUN_SCRIPT}),
    
    NEW_DOCUMENT_IN_PROCESS(
            "newDocumentInProcess", new DocumentHandlerTypes[]{
        DocumentHandlerTypes.CREATE_NEW_PROCESS,
        DocumentHandlerTypes.REWRITE_IDX_FROM_PROCESS_TO_DOC,
        DocumentHandlerTypes.RUN_SCRIPT}),
    
    /**
     * This is the only event with a single allowed handler, and it lacks CREATE_NEW_PROCESS and
     * RUN_SCRIPT, which the other six events all list.
     */
    CHANGE_PROCESS_DATA(
            "changeProcessData", new DocumentHandlerTypes[]{
        DocumentHandlerTypes.REWRITE_IDX_FROM_PROCESS_TO_DOC}),
    
    DELETE_DOCUMENT_FROM_ARCHIVE(
            "deleteDocumentFromArchive", new DocumentHandlerTypes[]{
        DocumentHandlerTypes.CREATE_NEW_PROCESS,
        DocumentHandlerTypes.RUN_SCRIPT}),
    
    /**
     * The value attachDocument does not match the constant name, so code working with values must
     * use these strings and not the enum names.
     */
    ADD_DOCUMENT_TO_PROCESS(
            "attachDocument", new DocumentHandlerTypes[]{
        DocumentHandlerTypes.CREATE_NEW_PROCESS,
        DocumentHandlerTypes.REWRITE_IDX_FROM_DOC_TO_PROCESS,
        DocumentHandlerTypes.RUN_SCRIPT}),
    
    DELETE_DOCUMENT_FROM_PROCESS(
            "dettachDocument", new DocumentHandlerTypes[]{
        DocumentHandlerTypes.CREATE_NEW_PROCESS,
        DocumentHandlerTypes.DELETE_DOCUMENT,
        DocumentHandlerTypes.REWRITE_IDX_FROM_DOC_TO_PROCESS,
        DocumentHandlerTypes.RUN_SCRIPT}),
    
    DOCUMENT_EXPIRED(
            "expireDocument", new DocumentHandlerTypes[]{
        DocumentHandlerTypes.CREATE_NEW_PROCESS,
        DocumentHandlerTypes.DELETE_DOCUMENT,
        DocumentHandlerTypes.RUN_SCRIPT});
    
    public final String value;
    public final List<DocumentHandlerTypes> allowedActionTypes;
    
    private DocumentEventTypes(String value, DocumentHandlerTypes[] allowedActions) {
        this.value = value;
        // Arrays.asList returns a fixed-size list backed by the constructor's array, so calling
        // add or remove on allowedActionTypes throws UnsupportedOperationException.
        this.allowedActionTypes = Arrays.asList(allowedActions);
    }
}
