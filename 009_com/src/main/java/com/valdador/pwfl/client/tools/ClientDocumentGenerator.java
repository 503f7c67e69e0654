/*
 * Builds a PDF from a named document template for one workflow process and can then attach it to
 * the process under a document class. Before rendering, generateDocument writes a comma-separated
 * summary, taken from the process comments, into the process context under the key
 * "zastepstwa_metryczka". The two Boolean lists filled by addWichTables and addWichHeaders go
 * unchanged into the rendering options as "whichTables" and "whichHeaders", so they must be filled
 * before any generate call. The file id returned by the PDF step is the key used to find the
 * archived document again for attachment and the class actions.
 */
package com.valdador.pwfl.client.tools;

import com.talrarex.CUF.util.extension.DocTemplates2Pdf.PrepeareDoc;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.util.documents.DocumentEventTypes;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ClientDocumentGenerator {

	private String className;
	private String processId;
	private String templateName;
	private String activityId;
	/**
	 * Flags passed as the "whichTables" option; their order is the order of addWichTables calls.
	 */
	List<Boolean> lWhichTables = new ArrayList<Boolean>();
	List<Boolean> lWhichHeaders = new ArrayList<Boolean>();
	private static Logger log = Logger.getLogger(ClientDocumentGenerator.class);

	public ClientDocumentGenerator(String processId, String activityId, String templateName,
			String className) {
		super();
		this.processId = processId;
		this.activityId = activityId;
		this.templateName = templateName;
		this.className = className;
		lWhichTables = new ArrayList<Boolean>();
		lWhichHeaders = new ArrayList<Boolean>();
	}

	/**
	 * Appends one flag and returns the new list size, which is the 1-based position of that flag;
	 * the third call returns 3.
	 */
	public int addWichTables(boolean tablesValue) {
		lWhichTables.add(tablesValue);
		return lWhichTables.size();
	}

	public int addWichHeaders(boolean tablesValue) {
		lWhichHeaders.add(tablesValue);
		return lWhichHeaders.size();
	}

	/**
	 * Generates and archives the PDF, finds the archived document by file id and class id,
	 * attaches it to the process and activity as user "admin", and then runs the class actions for
	 * CHANGE_PROCESS_DATA. Exceptions from any step propagate, and this method does not remove a
	 * document already generated when a later step throws.
	 */
	public Long generateDocumentAndAttachToProcess() throws Exception {

		Long fileId = generateDocument();

		DocumentService documentService = ServiceFactory.getDocumentService();
		DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
		DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();

		log.debug("className: " + className);
		DocumentClass documentClass = documentClassService.getDocumentClass(className, new String[] {});

		// className must name an existing document class, because its id is read directly from the
		// lookup result.
		Long classId = documentClass.getId();

		WfDocument wfDocument =  documentFinder.findByFileId(fileId, classId);
		
		documentService.attachDocumentToProcess(wfDocument, "admin", processId, activityId);
		
		DocumentClassActionService documentClassActionService = ServiceFactory.getDocumentClassActionService();
		
		documentClassActionService.executeProcessActions(wfDocument, DocumentEventTypes.CHANGE_PROCESS_DATA, this.processId, this.activityId);

		return fileId;

	}

	/**
	 * Throws when no template has the given name, refreshes the substitution entry in the process
	 * context, and returns the id from generatePDFFromTemplate, so the initial -1 is never
	 * returned.
	 */
	public Long generateDocument() throws Exception {
		Long fileId = -1L;
		DocumentTemplateService documentTemplateService = ServiceFactory.getDocumentTemplateService();
		DocumentTemplateTable dtt = documentTemplateService.getByName(templateName, new String[] {});
		if (dtt == null)
			throw new Exception("Brak szablonu metryczki: " + templateName);

		// Runs before rendering so that the process context already holds the current substitution
		// text when the PDF step reads the process.
		addSubtitutionCommentsToContext(processId);

		fileId = generatePDFFromTemplate(dtt.getTemplatePath(), className, processId, lWhichTables, lWhichHeaders);
		return fileId;
	}

	/**
	 * Metoda pobiera komentarze na podstawie których tworzony jest string
	 * informujcy czy dany dokument byl na zastępstwie zespołu metryczki.
	 * 
	 * @param processId
	 */
	private void addSubtitutionCommentsToContext(String processId) {
		ProcessService ps = ServiceFactory.getProcessService();
		// Read-modify-write of the whole context map: only the one key is changed, and the map is
		// written back.
		Map<String, Object> context = ps.getProcessContext(processId);
		String substitiutions = getSubstitiutionsInfoFromComments(processId);
		context.put("zastepstwa_metryczka", substitiutions);
		ps.setProcessContext(processId, context);
	}

	/**
	 * Takes each process comment whose text contains "wz" and keeps the trimmed second
	 * ":"-separated field. A HashSet drops duplicates, and the values are joined with ", ". For
	 * example, "wz: A" and "wz:A " both give "A" once, and "wz" with no colon is skipped. The join
	 * order follows HashSet iteration, not comment order. The result is "" when nothing matches.
	 */
	private String getSubstitiutionsInfoFromComments(String processId) {

		Set<String> substitutionsInfo = new HashSet<String>();
		StringBuffer bf = new StringBuffer("");
		int counter = 0;
		CommentService cs = ServiceFactory.getCommentService();
		List<Comment> comments = cs.getCommentsForProcess(processId);

		for (Comment comment : comments) {
			String text = comment.getComment();
			// StringUtils.contains returns false for null text, so comments without text are
			// skipped.
			if (StringUtils.contains(text, "wz")) {
				// StringUtils.split merges adjacent separators, so "wz::A" still yields "A" at
				// index 1.
				String[] separated = StringUtils.split(text, ":");
				if (separated.length > 1) {
					substitutionsInfo.add(separated[1].trim());
				}
			}

		}

		for (String substitution : substitutionsInfo) {

			// The counter only marks the first element, which keeps the output free of a leading
			// separator.
			if (counter == 0) {
				bf.append(substitution);
			} else {
				bf.append(", " + substitution);
			}
			counter++;
		}

		return bf.toString();
	}
	
	
	
	/**
	 * Static, and uses no instance state. It packs both flag lists and the "@" marker into the
	 * options map and returns the id given by createPdfAndSaveInArchive.
	 */
	public static Long generatePDFFromTemplate(String sPath, String sDocClass, String sProcessId,
			List<Boolean> lWhichTables, List<Boolean> lWhichHeaders) {
		Map<String, Object> mOptionalParameters = new HashMap<String, Object>();
		mOptionalParameters.put("whichTables", lWhichTables);
		mOptionalParameters.put("whichHeaders", lWhichHeaders);
		mOptionalParameters.put("variablesMarker", "@");
		Long docId = PrepeareDoc.createPdfAndSaveInArchive(sPath, sDocClass, sProcessId, mOptionalParameters);
		log.debug("docId: " + docId);
		return docId;
	}

}
