package com.valdador.pwfl.web.dto.archive;

/**
 * Where an asynchronous document upload stands.
 */
public enum DocumentUploadProcessingState {
    PROCESSING,
    FINISHED,
    ERROR
}
