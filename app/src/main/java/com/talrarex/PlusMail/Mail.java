/*
 * fetchMail opens the inbox for reading and writing and passes each unread message to
 * storeMessage. storeMessage gathers the message's file parts through the recursive attachments,
 * copies them to a fresh temporary directory, builds their index values and lets the extension
 * drop or extend them. A message's documents are added only after any process for it is created,
 * each bound to that process, and the process is started last. The temporary files are deleted in
 * every case, and a message that fails stays unread, so the next call reads it again.
 */
package com.talrarex.PlusMail;

import com.talrarex.PlusEFaktura.util.form.PlusEFaktura;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessDefinition;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeUtility;
import javax.mail.search.FlagTerm;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Reads a mailbox of the mail module's configuration (MailConfigIniParser's sections): the server
 * of section SerwerParams (Host, Port, Protocol: imap by default), the mailbox's own section, named
 * as the mailbox, with DocumentClass (the archive's class of the attachments), Extension (a
 * PlusEFaktura class that accepts them and adds indexes), ProcessDefId (the process each message
 * starts with its attachments) and User (who adds them and starts the process). Each unread
 * message's attachments are stored with their file's extension as the index "Typ pliku"; the
 * message is marked read once stored.
 */
public class Mail {

	private static final Logger log = Logger.getLogger(Mail.class);

	public void fetchMail(String email, String password, String name, HashMap<String, HashMap<String, String>> config) {
		Map<String, String> server = config.get("SerwerParams");
		Map<String, String> mailbox = config.get(name);
		if (mailbox == null) {
			log.error("No section [" + name + "] for the mailbox " + email);
			return;
		}
		String protocol = StringUtils.defaultIfEmpty(server.get("Protocol"), "imap");
		try {
			Store store = Session.getInstance(new Properties()).getStore(protocol);
			// Without a Port, the value -1 makes JavaMail use the protocol's default port.
			store.connect(server.get("Host"), Integer.parseInt(StringUtils.defaultIfEmpty(server.get("Port"), "-1")), email, password);
			try {
				Folder inbox = store.getFolder("INBOX");
				inbox.open(Folder.READ_WRITE);
				for (Message message : inbox.search(new FlagTerm(new Flags(Flags.Flag.SEEN), false))) {
					try {
						storeMessage(message, mailbox);
						// Marked read only after storeMessage returns. A failure is logged, the
						// message stays unread, and the loop goes on with the next message.
						message.setFlag(Flags.Flag.SEEN, true);
					} catch (Exception e) {
						log.error("Message '" + message.getSubject() + "' of " + email + " not stored: " + e.getMessage(), e);
					}
				}
				// With false, messages marked deleted are not expunged on close.
				inbox.close(false);
			} finally {
				store.close();
			}
		} catch (Exception e) {
			log.error("Cannot read the mailbox " + email + ": " + e.getMessage(), e);
		}
	}

	private void storeMessage(Message message, Map<String, String> mailbox) throws Exception {
		DocumentClass documentClass = ServiceFactory.getDocumentClassService().getDocumentClass(mailbox.get("DocumentClass"),
				new String[] { "indexes" });
		if (documentClass == null) {
			throw new IllegalStateException("No document class " + mailbox.get("DocumentClass"));
		}
		// A new extension instance is made for each message through its no-argument constructor.
		// When no class is named, every attachment is accepted.
		PlusEFaktura extension = StringUtils.isBlank(mailbox.get("Extension")) ? null
				: (PlusEFaktura) Class.forName(mailbox.get("Extension").trim()).getDeclaredConstructor().newInstance();
		String user = mailbox.get("User");
		File directory = Files.createTempDirectory("mail").toFile();
		List<DocumentDefinition> documents = new ArrayList<DocumentDefinition>();
		try {
			for (Part attachment : attachments(message)) {
				// Only the last path element of the decoded file name is used, so the copy lands
				// in this message's own directory.
				File file = new File(directory, new File(MimeUtility.decodeText(attachment.getFileName())).getName());
				try (InputStream in = attachment.getInputStream()) {
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				Set<String> indexes = new LinkedHashSet<String>();
				for (DocumentClassIndex index : documentClass.getIndexes()) {
					if (index.getName().equals("Typ pliku")) {
						// Only an index named exactly "Typ pliku" is filled; e.g. "Faktura.PDF"
						// gives "pdf", and a name without a dot gives an empty value.
						indexes.add(index.getId() + ";" + FilenameUtils.getExtension(file.getName()).toLowerCase());
					}
				}
				if (extension != null) {
					// Anything but the exact text "true", null included, skips the attachment. The
					// set the extension returns replaces the indexes.
					if (!"true".equals(extension.analyzeMailContent(message, indexes, file))) {
						continue;
					}
					indexes = extension.setMoreIndexesForFile(message, indexes, file);
				}
				DocumentDefinition definition = new DocumentDefinition();
				definition.setDocumentClassId(documentClass.getId());
				definition.setFileName(file.getName());
				definition.setDescription(message.getSubject());
				definition.setUserName(user);
				Map<Long, Object> values = new HashMap<Long, Object>();
				for (String index : indexes) {
					// Split at the first ';'. The id must be a number or the message fails, and
					// the value keeps any later ';', so "12;a;b" maps 12 to "a;b". A repeated id
					// keeps its last value.
					values.put(Long.valueOf(index.substring(0, index.indexOf(';'))), index.substring(index.indexOf(';') + 1));
				}
				definition.setIndexes(values);
				definition.setInputStream(new FileInputStream(file));
				documents.add(definition);
			}
			String processId = null;
			// A process is made only when some document was accepted and ProcessDefId is set. It
			// is created unstarted, so the documents can be bound to its id first.
			if (!documents.isEmpty() && StringUtils.isNotBlank(mailbox.get("ProcessDefId"))) {
				ProcessService processService = ServiceFactory.getProcessService();
				ProcessDefinition processDefinition = processService.getProcessDefinition(mailbox.get("ProcessDefId").trim());
				ProcessBuilderDefinition builder = new ProcessBuilderDefinition(processDefinition.getProcessDefinitionId(), user,
						processDefinition.getPackageId());
				builder.setAutoStart(false);
				processId = processService.createProcess(builder);
			}
			for (DocumentDefinition definition : documents) {
				definition.setProcessId(processId);
				// Each stream is closed as soon as its document is added.
				try (InputStream in = definition.getInputStream()) {
					ServiceFactory.getDocumentService().addDocument(definition);
				}
			}
			if (processId != null) {
				ServiceFactory.getProcessService().startProcess(processId);
			}
		} finally {
			// Closes again any stream that an earlier failure left open, then removes the copies.
			for (DocumentDefinition definition : documents) {
				IOUtils.closeQuietly(definition.getInputStream());
			}
			FileUtils.deleteQuietly(directory);
		}
	}

	/** The parts of the message that carry a file. */
	private static List<Part> attachments(Part part) throws Exception {
		List<Part> found = new ArrayList<Part>();
		// Nested multiparts are walked depth-first, so the attachments keep the message's order.
		// Any other part with a file name counts, inline ones included. A message without such a
		// part adds nothing but is still marked read.
		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				found.addAll(attachments(multipart.getBodyPart(i)));
			}
		} else if (part.getFileName() != null) {
			found.add(part);
		}
		return found;
	}
}
