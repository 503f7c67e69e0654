package com.talrarex.util.documents.handlers;

import com.talrarex.enhydra.shark.transaction.WfActivityTransaction;
import com.talrarex.util.documents.DocumentEvent;

/**
 * A class that a document class action of type "runScript" names to handle the class's document events; the
 * actions' administration lists the classes that implement it. The action makes it with the id of the
 * document's process (null for an event in the archive) and hands it each event.
 */
public interface DocumentEventHandler {

	void handleEvent(WfActivityTransaction transaction, DocumentEvent documentEvent) throws Exception;
}
