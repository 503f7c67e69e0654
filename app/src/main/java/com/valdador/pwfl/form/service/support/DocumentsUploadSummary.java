package com.valdador.pwfl.form.service.support;

import com.valdador.pwfl.archive.WfDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * What an upload did: the documents it stored and the messages for the files it refused.
 */
public class DocumentsUploadSummary {

	private final List<WfDocument> documents = new ArrayList<>();
	private final List<String> messages = new ArrayList<>();

	public void addDocument(WfDocument document) {
		documents.add(document);
	}

	public void addMessage(String message) {
		messages.add(message);
	}

	public List<WfDocument> getDocuments() {
		return documents;
	}

	public List<String> getMessages() {
		return messages;
	}

	public boolean hasMessages() {
		return !messages.isEmpty();
	}

}
