package com.talrarex.PlusEFaktura.util.form;

import java.io.File;
import java.util.Set;

import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * A mailbox's extension (com.talrarex.PlusMail.Mail): for each attachment of a message read from
 * the mailbox, whether it goes to the archive, and the indexes it gets there. Indexes are
 * "id;value" entries, the id of the document class's index.
 */
public interface PlusEFaktura {

	/** "true" when the attachment of this message goes to the archive. */
	String analyzeMailContent(Message message, Set<String> allIndexes, File file) throws MessagingException;

	/** The attachment's indexes, with those this extension adds. */
	Set<String> setMoreIndexesForFile(Message message, Set<String> allIndexes, File file) throws MessagingException;
}
