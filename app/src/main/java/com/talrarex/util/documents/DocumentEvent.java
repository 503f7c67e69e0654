package com.talrarex.util.documents;

import com.talrarex.util.DocumentData;

/**
 * A document event as a document class's handler (DocumentEventHandler) gets it: the document and
 * what happened to it.
 */
public class DocumentEvent {

	private final DocumentData document;
	private final DocumentEventTypes eventType;

	public DocumentEvent(DocumentData document, DocumentEventTypes eventType) {
		this.document = document;
		this.eventType = eventType;
	}

	public DocumentData getDocument() {
		return document;
	}

	public DocumentEventTypes getEventType() {
		return eventType;
	}
}
