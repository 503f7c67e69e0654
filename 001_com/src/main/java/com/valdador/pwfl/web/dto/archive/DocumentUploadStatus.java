/*
 * Mutable holder pairing an upload processing state with a message. The one-argument constructor
 * sets only the state and leaves the message null.
 */
package com.valdador.pwfl.web.dto.archive;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DocumentUploadStatus {

    DocumentUploadProcessingState processingState;

    String message;

    public DocumentUploadStatus(DocumentUploadProcessingState processingState) {
    	this.processingState = processingState;
    }
}
