/*
 * Names the handler actions that document events may allow, each constant paired with a camel-case
 * string value held in a public final field.
 */
package com.talrarex.util.documents.handlers;

public enum DocumentHandlerTypes {
    CREATE_NEW_PROCESS("createNewProcess"),
    ADD_DOC_TO_PROCESS("addDocToProcess"),
    REWRITE_IDX_FROM_DOC_TO_PROCESS("rewriteIdxFromDocToProcess"),
    REWRITE_IDX_FROM_PROCESS_TO_DOC("rewriteIdxFromProcessToDoc"),
    RUN_SCRIPT("runScript"),
    DELETE_DOCUMENT("deleteDocument");
    
    public final String value;
    
    private DocumentHandlerTypes(String value) {
        this.value = value;
    }
}
