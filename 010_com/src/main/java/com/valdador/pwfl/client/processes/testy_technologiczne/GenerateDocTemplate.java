/*
 * Fills a DOCX template from a workflow process's context, archives the filled file and attaches
 * it to the process, then sends email notifications. execute reads the process context and adds
 * semicolon-joined summaries of the process comments and attached documents, built by the two
 * Return... helpers. It then hands a copy of that map to prepeareWordDocument. That method reads
 * marker rows in the template tables to choose which tables to fill, rebuilds those tables from
 * header variables, substitutes variables across the whole document, and saves a new DOCX next to
 * the template. Template paths and the document class name are read once from Shark properties
 * into static fields that every call shares.
 */
package com.valdador.pwfl.client.processes.testy_technologiczne;

import com.talrarex.CUF.util.extension.ArchiveServices;
import com.talrarex.CUF.util.extension.DocTemplates2Pdf.PrepeareDoc;
import com.talrarex.CUF.util.extension.SharkClientFunctions;
import com.talrarex.util.Tools;
import com.talrarex.util.workflowData.ProcessData;
import com.valdador.cuf.mail.MailConfiguration;
import com.valdador.cuf.mail.MailSender;
import com.valdador.cuf.mail.SendReport;
import com.valdador.cuf.mail.SystemMailConfiguration;
import com.valdador.cuf.mail.TemplateMailContent;
import com.valdador.cuf.util.CufComponentFactory;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.transaction.support.SharkTransactionCallback;
import com.valdador.pwfl.transaction.support.SharkTransactionTemplate;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.bind.JAXBElement;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.docx4j.XmlUtils;
import org.docx4j.openpackaging.io.SaveToZipFile;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.Document;
import org.docx4j.wml.P;
import org.docx4j.wml.PPr;
import org.docx4j.wml.Tbl;
import org.docx4j.wml.Tc;
import org.docx4j.wml.Tr;
import org.docx4j.wml.TrPr;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.springframework.transaction.TransactionStatus;

public class GenerateDocTemplate {

	    /**
	     * Read once when the class loads. If the property is missing this stays null, and execute
	     * then fails when it derives a path from it; that failure is only logged.
	     */
	    public static String sDOCXTemplate = Shark.getInstance().getProperties().getProperty("DOCXTemplatePATH");
	/**
	 * HTML mail template path used by SendEmail. When it is empty, SendEmail logs that fact and
	 * still sends with it.
	 */
	public static String sHTMLTemplate = Shark.getInstance().getProperties().getProperty("HTMLTemplatePath");
	/**
	 * Names the archive document class that execute looks up. It is also the description given to
	 * the archived file.
	 */
	public static String DOCUMENT_CLASS_NAME =Shark.getInstance().getProperties().getProperty("DOCUMENT_CLASS_NAME");
	
	public static Logger log = Logger.getLogger(GenerateDocTemplate.class);
	
	/**
	 * Tool-agent entry point. Only the two casts before the try can throw out of this method.
	 * Everything after them, including the explicit missing-document-class exception, is caught
	 * and logged, so a failed run returns normally without email or a context write.
	 */
	public static void execute(AppParameter processId, AppParameter activityId,	AppParameter transaction) throws Exception {
		
		String sProcessId = (String)processId.the_value;
		String sActivityId = (String)activityId.the_value;
		try{
			log.debug( "************************************************** Rozpoczynam dzialanie zadania automatycznego GenerateDocTemplate ************************************************** ");
			log.debug("*************************Pobieranie mapy kontekstowej procesu*************************");
			ProcessService processService =  ServiceFactory.getProcessService();
			// This map is mutated in place through the rest of the run and written back at the
			// end, after SendEmail.
			Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);
			log.debug("*************************Pobieranie mapy kontekstowej powiodlo sie*************************");
			
			// Returns the same map instance with eight string entries added: three for comments
			// and five for attached documents.
			processContextMap = AddInformationsAboutCommentsAndAttachedDocsIntoPCM(processContextMap,sProcessId,sActivityId);
			
		    Map<String, Object> optionalParameters = new HashMap<String, Object>();
		    // bList is passed below as lWhichTables, so it overrides any table markers. Only the
		    // second of the template's tables is filled, and the template must contain exactly
		    // three tables or prepeareWordDocument returns null.
		    ArrayList<Boolean> bList = new ArrayList<Boolean>();
		    
		    optionalParameters.put("variablesMarker", "@");
		    bList.add(false);
		    bList.add(true);
		    bList.add(false);
		    optionalParameters.put("whichTables", bList);
	
		    log.debug( "*************************Rozpoczynam przygotowanie wypelnionego pliku docx*************************");
		    log.debug( "*********Przy generowaniu wypełnionego pliku docx uzywam :" + sDOCXTemplate + ", DOCUMENT CLASS NAME : "+ DOCUMENT_CLASS_NAME +"*********");
		    log.debug( "*********processContextMap : " + processContextMap + ", sProcessid : " + sProcessId + " optionalParameters " + optionalParameters +"*********");
		    DocumentClassService dcs = ServiceFactory.getDocumentClassService();
			DocumentClass docClass = dcs.getDocumentClass(DOCUMENT_CLASS_NAME, new String[] {"indexes"});
			// The exception thrown here is caught at the end of execute, so a missing class stops
			// the run with only a log entry.
			if(docClass == null ){
				throw new Exception("Nie znaleziono klasy dokumentów:" + DOCUMENT_CLASS_NAME);
			}
	
		    // Zero doubles as "nothing archived". It stays 0 unless the archive call below returns
		    // a value.
		    Long archivePdfFileId = 0L;
		    SecureRandom random = new SecureRandom();
		
			Calendar c = Calendar.getInstance();
		
			String sOutputFilePathPdf = sDOCXTemplate.replace(".docx", "_" + String.valueOf(c.getTimeInMillis()) + Math.abs(random.nextInt()) + ".pdf");
			
        log.debug("processContextMap before:" + processContextMap);
        // prepeareWordDocument rewrites entries of the map it receives, turning table header
        // variables into labels. Passing a copy keeps processContextMap holding the real values
        // that are saved at the end and used by the mail.
        Map<String,Object> tmpProcessContextMap = new HashMap<String,Object>();
        tmpProcessContextMap.putAll(processContextMap);
            
        // Table values and header flags are null here, so header flags come from marker rows. The
        // non-empty process id makes tables fill from header variables rather than from supplied
        // lists.
        File f = prepeareWordDocument(sDOCXTemplate, sOutputFilePathPdf, tmpProcessContextMap, null, "@", sProcessId, bList, null);
        log.debug("processContextMap after:" + processContextMap);
        log.debug("tmpProcessContextMap after:" + tmpProcessContextMap);
		
        // A null or zero-length result counts as a failed generation.
        if(f != null && f.length()>0) 
        {
            log.debug( "Dokumentu wygenerował się.");

           
            String documentNewVersion = "FALSE";
            String documentDescription = DOCUMENT_CLASS_NAME;
            String[] asIndices = new String[]{};
        
            log.debug( "Podłączanie dokumentu do archiwum.");
            try {

            // Archives the returned file with no index values, the class name as description, the
            // version flag string "FALSE" and uploader "admin".
            archivePdfFileId = new Long((ArchiveServices.AddFileToArchive(DOCUMENT_CLASS_NAME, asIndices, f, 
                    documentDescription, documentNewVersion,"admin" )));
            // A negative id is logged as a problem. An id of 0 is logged as success here, but the
            // attachment step below needs an id greater than 0.
            if (archivePdfFileId >= 0L) {
                log.debug( "Podłączenie dokumentu powiodło się. Id = ".concat(String.valueOf(archivePdfFileId)));
            }
            else
                log.error( "Problem z podłączeniem dokumentu do archiwum (id < 0)");
            } finally {

            // Runs in finally, so the local file is removed whether archiving succeeded or threw.
            // A failed delete is only logged.
            if (!f.delete()) {
                log.error( "BŁĄD - Problem z usunięciem pliku - może jest otwarty");
           }
            }

        } else {
            log.error( "BŁĄD - Nie utworzył się plik .pdf");
            // Removes a zero-length file so it is not left next to the template.
            if(f!=null)
                f.delete();
        }
		    
            // Attaching happens only for a strictly positive archive id; the initial 0 skips it.
            if (archivePdfFileId > 0L) {
            DocumentService docService = ServiceFactory.getDocumentService();
            WfDocument document = docService.getDocument(archivePdfFileId);
                	     
        DocumentService documentService = ServiceFactory.getDocumentService(); 
        // The attaching user comes from the DEFAULT_ADMINISTRATOR_USERNAME property, falling back
        // to "admin".
        documentService.attachDocumentToProcess(document, Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME", "admin"), sProcessId, sActivityId);	         			        	
	    // This flag reaches storage only through the setProcessContext call below, and only when
	    // the attachment step was reached.
	    processContextMap.put("wygenerowano_szablon", "Tak");
            }
		// SendEmail reads and writes the context through the Shark transaction on its own. The map
		// built here is written after it returns, so these values are the later write.
		SendEmail(processId, activityId, transaction);
		processService.setProcessContext(sProcessId, processContextMap);
		log.debug( "************************************************** Zakonczylem dzialanie zadania automatycznego GenerateDocTemplate ************************************************** ");
		
		}
		catch (Exception e){
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Metoda dodająca nowe zmienne procesu, które zawierają opisy komentarzy w procesie
	 * @param processContextMap
	 */
	public static Map<String, Object>  AddInformationsAboutCommentsAndAttachedDocsIntoPCM(Map<String,Object> processContextMap , String sProcessId , String sActivityId) 
	{
		// The comment and document lists are loaded here, turned into parallel semicolon-joined
		// strings, and stored on the given map, which is also returned.
		log.debug("Rozpoczęcie działania funkcji dodającej informacje o komentarzach w procesie");
		ArrayList<List<WfDocument>> allAtachedDocumentsForProcessList = new ArrayList<List<WfDocument>>();
		List<Comment> commentsForProcess = ServiceFactory.getCommentService().getCommentsForProcess(sProcessId);
		List<WfDocument> lListOfDocumentsInProcess = FinderFactory.getDocumentFinder().getDocumentsFromProcess(sProcessId, new String[0]);
		// The document helper takes a list of lists, so the single list of process documents is
		// wrapped in one outer list.
		allAtachedDocumentsForProcessList.add(lListOfDocumentsInProcess);
		HashMap<String,String> sFinalCommentsStringsForPCM = ReturnStringsWithCommentsContent(commentsForProcess);
		HashMap<String,String> sFinalAttachedDocumentsStringsForPCM = ReturnStringsWithcAttachedDocuments(allAtachedDocumentsForProcessList);

		// String.valueOf would turn a missing key into the text "null". Both helpers put every
		// key, so each value is a joined string, empty when there are no items.
		processContextMap.put("commentDateForPCM",String.valueOf(sFinalCommentsStringsForPCM.get("commentDateForPCM")));
		processContextMap.put("commentContentForPCM",String.valueOf(sFinalCommentsStringsForPCM.get("commentContentForPCM")));
		processContextMap.put("commentAuthorForPCM",String.valueOf(sFinalCommentsStringsForPCM.get("commentAuthorForPCM")));
		
		processContextMap.put("attachedDocumentName",String.valueOf(sFinalAttachedDocumentsStringsForPCM.get("attachedDocumentName")));
		processContextMap.put("attachedDocumentClass",String.valueOf(sFinalAttachedDocumentsStringsForPCM.get("attachedDocumentClass")));
		processContextMap.put("attachedDocumentDate",String.valueOf(sFinalAttachedDocumentsStringsForPCM.get("attachedDocumentDate")));
		processContextMap.put("attachedDocumentSize",String.valueOf(sFinalAttachedDocumentsStringsForPCM.get("attachedDocumentSize")));
		processContextMap.put("attachedDocumentOwner",String.valueOf(sFinalAttachedDocumentsStringsForPCM.get("attachedDocumentOwner")));

		return processContextMap;
	}
	
	/**
	 * Builds five parallel strings, one value per document in each and separated by ";". Entry n
	 * of each string describes the same document. For two files a.pdf and b.pdf,
	 * attachedDocumentName becomes "a.pdf;b.pdf". A value that itself contains ";" shifts every
	 * later position.
	 */
	public static HashMap<String,String>  ReturnStringsWithcAttachedDocuments(ArrayList<List<WfDocument>> lListOfDocumentsInProcess) {
		
		StringBuilder attachedDocumentName = new StringBuilder();
		StringBuilder attachedDocumentClass = new StringBuilder();
		StringBuilder attachedDocumentDate = new StringBuilder();
		StringBuilder attachedDocumentSize = new StringBuilder();
		StringBuilder attachedDocumentOwner = new StringBuilder();
	
		HashMap<String,String> hAttachedDocumentsMap = new HashMap<String, String>();
		
		for (List<WfDocument> currentList: lListOfDocumentsInProcess) {
			for ( WfDocument currentAttachedDocument : currentList ) {
				// One document class service call per document. A null class or null file here
				// raises an exception that propagates up to execute's catch.
				DocumentClass docClass = ServiceFactory.getDocumentClassService().get(currentAttachedDocument.getDocumentClassId());
				// The value is concatenated with ";" before String.valueOf, so a null file name
				// shows up as the text "null". The comment helper writes an empty entry instead.
				attachedDocumentName.append(String.valueOf(currentAttachedDocument.getFile().getFileName() +";"));
				attachedDocumentClass.append(String.valueOf(docClass.getName() +";"));
				attachedDocumentDate.append(String.valueOf(currentAttachedDocument.getFile().getFileDate() +";"));
				attachedDocumentSize.append(String.valueOf(currentAttachedDocument.getFile().getSize() +";"));
				attachedDocumentOwner.append(String.valueOf(currentAttachedDocument.getFile().getUploader() +";"));
			}
		}
        // Drops only the single trailing separator added by the loop, so "a.pdf;b.pdf;" becomes
        // "a.pdf;b.pdf". With no documents the string stays empty.
        String sAttachedDocumentName = attachedDocumentName.toString();
        if(sAttachedDocumentName.endsWith(";")) {
        	sAttachedDocumentName = sAttachedDocumentName.substring(0, sAttachedDocumentName.length() - 1);
        }
        String sAttachedDocumentClass = attachedDocumentClass.toString();
        if(sAttachedDocumentClass.endsWith(";")) {
        	sAttachedDocumentClass = sAttachedDocumentClass.substring(0, sAttachedDocumentClass.length() - 1);
        }
        String sAttachedDocumentDate = attachedDocumentDate.toString();
        if(sAttachedDocumentDate.endsWith(";")) {
        	sAttachedDocumentDate = sAttachedDocumentDate.substring(0, sAttachedDocumentDate.length() - 1);
        }
        String sAttachedDocumentSize = attachedDocumentSize.toString();
        if(sAttachedDocumentSize.endsWith(";")) {
        	sAttachedDocumentSize = sAttachedDocumentSize.substring(0, sAttachedDocumentSize.length() - 1);
        }
        String sAttachedDocumentOwner = attachedDocumentOwner.toString();
        if(sAttachedDocumentOwner.endsWith(";")) {
        	sAttachedDocumentOwner = sAttachedDocumentOwner.substring(0, sAttachedDocumentOwner.length() - 1);
        }
        hAttachedDocumentsMap.put("attachedDocumentName", sAttachedDocumentName);
        hAttachedDocumentsMap.put("attachedDocumentClass", sAttachedDocumentClass);
        hAttachedDocumentsMap.put("attachedDocumentDate", sAttachedDocumentDate);
        hAttachedDocumentsMap.put("attachedDocumentSize", sAttachedDocumentSize);
        hAttachedDocumentsMap.put("attachedDocumentOwner", sAttachedDocumentOwner);

		return hAttachedDocumentsMap;
	}
	
	/**
	 * Joins the date, text and author of each comment into three parallel ";"-separated strings,
	 * in the order the comment service returned them.
	 */
	public static HashMap<String,String>  ReturnStringsWithCommentsContent(List<Comment> comments) {
		HashMap<String,String> hCommentsDataMap = new HashMap<String, String>();
		StringBuilder commentDate = new StringBuilder();
		StringBuilder commentContent = new StringBuilder();
		StringBuilder commentAuthor = new StringBuilder();
				
		// A null field is joined as an empty entry, so positions stay aligned across the fields.
		for ( Comment ct : comments ) {
			commentDate.append(Objects.toString(ct.getCommentDate(), "") +";");
			commentContent.append(Objects.toString(ct.getComment(), "") + ";");
			commentAuthor.append(Objects.toString(ct.getUserId(), "") + ";");		
		}
		
        // Stripping only one trailing ";" keeps positions when the last field is empty. Dates "d1"
        // and null give "d1;;", which becomes "d1;" and still holds two entries.
        String sCommentDate = commentDate.toString();
    	if(sCommentDate.endsWith(";")) {
    		sCommentDate = sCommentDate.substring(0, sCommentDate.length() - 1);
    	}

        String sCommentContent = commentContent.toString();
    	if(sCommentContent.endsWith(";")) {
    		sCommentContent = sCommentContent.substring(0, sCommentContent.length() - 1);
    	}

        String sCommentAuthor = commentAuthor.toString();
    	if(sCommentAuthor.endsWith(";")) {
    		sCommentAuthor = sCommentAuthor.substring(0, sCommentAuthor.length() - 1);
    	}

    	hCommentsDataMap.put("commentDateForPCM", sCommentDate);
        hCommentsDataMap.put("commentContentForPCM", sCommentContent);
        hCommentsDataMap.put("commentAuthorForPCM", sCommentAuthor);
    	    	
	return hCommentsDataMap;
	}
		
	/**
	 * Notifies each user returned by EmailNotificationTools.getPersonsFromProcess, using the HTML
	 * template and the process context as template variables. Failures for one user are logged and
	 * do not stop the others.
	 */
	public static void SendEmail(AppParameter processId, AppParameter activityId, AppParameter transaction) throws Exception
	{
		String sEmailSubject = "Powiadomienie mailowe o statusie wniosku";
		String sProcessId = (String) processId.the_value;
		SharkTransaction st = (SharkTransaction)transaction.the_value;
		// Reads the context through the caller's Shark transaction rather than through
		// ProcessService. The same transaction is used for the write-back at the end.
		Map<String, Object> processContextMap = SharkClientFunctions.getProcessContextMap(st,	sProcessId);
	
		try {
			// An empty template path only produces a debug entry; the sending loop still runs with
			// that path.
			if (StringUtils.isEmpty(sHTMLTemplate)) {
				log.debug("Brak zdefiniowanego pola sHTMLTemplate w pliku konfiguracyjnym shark");
			}
			log.trace("************** **************  Rozpoczynam dzialanie zadania automatycznego rozsyłającego "
					+ "powiadomienia meilowe do osób informowanych************* ************** "); 
			
			ArrayList<String> PersonsToNotice = EmailNotificationTools.getPersonsFromProcess(processContextMap);
			
	        MailSender sender = CufComponentFactory.getMailSender();
	                
	        MailConfiguration cfg = SystemMailConfiguration.getInstance();
	    

		        
		        // Each user has their own try block, so a user lookup or send failure skips only
		        // that user.
		        for(String userLogin  : PersonsToNotice)
		        {		         		        	
					try {
					// A login with no matching user makes getUser's result unusable. The resulting
					// exception lands in the per-user catch.
					String sEmail = ServiceFactory.getUserService().getUser(userLogin, new String[0]).getEmail();
					if(StringUtils.isNotEmpty(sEmail))
					{
				            // The variable map is rebuilt from the same context for each
				            // recipient, so every mail gets identical variables.
				            HashMap<String,String> emailContentMap = new HashMap<String,String>();
				            emailContentMap.putAll(EmailNotificationTools.convertHashMap(processContextMap));

					            log.debug( "************** Rozpoczynam dzialanie funkcji przesyłającej powiadomienia e-mail***************");
				            log.debug( "sHTMLTemplate:" + sHTMLTemplate);
				         
				            TemplateMailContent content = new TemplateMailContent();
				            content.setSubject(sEmailSubject);
				            content.setTemplatePath(sHTMLTemplate);
				            content.setVariables(emailContentMap);
				            // One send per address, so the report's failed list refers only to
				            // this recipient.
				            SendReport status = sender.send(cfg, content, Arrays.asList(sEmail));            

				            // An empty failed-email list is treated as success. Any entry is only
				            // logged as a warning.
				            if(status.getFailedEmails().size() == 0)
				            	log.debug( "************ Email zostanie wysłany na adres : "+ sEmail);
				            else
				            	log.warn("Wystapił problem podczas wysyłania maila:." + sEmail);

					     }

					} catch (Exception e) {
						log.error("Blad podczas wysylki powiadomienia do uzytkownika: " + userLogin, e);
					}
		        }
	
		        // Writes back the map read at the start of the method, through the same
		        // transaction.
		        SharkClientFunctions.setProcessContextMap(st,sProcessId,processContextMap);
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
		/**
		 * Metoda wypełniająca plik szablonu wartościami.
		 * @param sInputFilePathOldDocx - plik szablonu .docx.
		 * @param sOutputFilePathPdf - plik wyjściowy .pdf.
		 * @param mMappings - mapa ze znacznikami szablonu i wartościami.
		 * @param lTables - lista list z wartościami tabel. (Lista elementów: lista wartości tabel) - o ile istnieją tabele w szablonie.
		 * @param sVariablesMarker - string ze znacznikiem zmiennych.
		 * @param sProcessId - id procesu (jeśli znane).
		 * @param lWhichTables - lista z wartościami true, false, true, ..., o ile true przetwarzane są tabele. 
		 * @param lWhichHeaders - lista z wartościami true, false, true, ..., o ile true przetwarzany jest nagłówek w tabeli.
		 * @return wypełniony plik wyjściowy .docx.
		 */
	public static File prepeareWordDocument
					(String sInputFilePathOldDocx,
					String sOutputFilePathPdf,
					Map<String,Object> mMappings,
					List<Map<String,String>> lTables,
					String sVariablesMarker,
					String sProcessId,
					List<Boolean> lWhichTables,
					List<Boolean> lWhichHeaders)
	{
		// Returns the filled DOCX file, or null on any failure. In both cases the template file
		// itself is not modified.
		log.trace("************************* prepeareWordDocument() ********************");
		String sOutputFilePathNewDocx = "";
		try {
		
		//Pobieranie pliku 
		log.debug( "Pobieranie WMLPackage dla pliku: ".concat(sInputFilePathOldDocx));
		// Loads the whole template package into memory. All later edits apply to this in-memory
		// copy until it is saved under a new name.
		WordprocessingMLPackage wordMLPackage = WordprocessingMLPackage.load(new File(sInputFilePathOldDocx));
		log.debug( "Pobieranie WMLPackage powiodlo sie.");
		
		//Pobieranie obiektu MainDocumentPart
		log.debug( "Pobieranie MainDocumentPart.");
		MainDocumentPart documentPart = wordMLPackage.getMainDocumentPart();
		log.debug( "Pobieranie MainDocumentPart powiodlo sie.");
			
		//Pobieranie klasy dokumentu docx
		log.debug( "Pobieranie JAXBElement - DocumentElement.");
		// Root JAXB element of the document. After table edits it is marshalled to text, and a
		// replaced copy is set back at the end.
		Document wmlDocumentEl = documentPart.getJaxbElement();
		log.debug( "Pobieranie JAXBElement powiodlo sie.");
		
		//Pobieranie wezlow z tabelami
		log.debug( "Pobieranie wezlow table z dokumentu.");
		// A null node list ends the method before any change is made.
		List<Object> lNodes = documentPart.getJAXBNodesViaXPath("//w:tbl", false);
		if(lNodes == null) {
			return null;
		}
		log.debug( "Pobieranie wezlow z tabelami powiodlo sie.");
		
		List<Tbl> lTbls = new ArrayList<Tbl>();
		List<Boolean> lWhichTablesTmp = new ArrayList<Boolean>();
		List<Boolean> lWhichHeadersTmp = new ArrayList<Boolean>();
		List<String> lTableValues = null;
		
		// The XPath matches only w:tbl, so each node is expected to be a JAXB-wrapped table. Any
		// other node leaves elem null, and the resulting exception ends in the outer catch, which
		// returns null.
		for(int i = 0; i < lNodes.size(); i++)
		{
		    log.debug( "Pobieranie węzła dla i = ".concat(String.valueOf(i)));
		    JAXBElement jaxbeTmp = (JAXBElement)lNodes.get(i);
		    JAXBElement<Tbl> elem = null;
		    //jezeli wezel jest tabela
		    if(jaxbeTmp!=null && jaxbeTmp.getDeclaredType().toString().equalsIgnoreCase("class org.docx4j.wml.Tbl")) {
		    	log.debug( "Wezel jest tabela.");
		    	elem = (JAXBElement)lNodes.get(i);
		    }
		    log.debug( "Pobieranie wartosci wezla tabeli.");
		    Tbl tbl = elem.getValue();
		    lTbls.add(tbl);
		    log.debug( "Pobieranie wezla tabeli powiodlo sie.");
		}
		
		//Dla kazdej tabeli
		for(int i = 0; i < lTbls.size(); i++)
		{
			// One null placeholder per table in each flag list, so index i of both lists belongs
			// to table i while markers are read.
			lWhichTablesTmp.add(null);
			lWhichHeadersTmp.add(null);
			//Pobieranie wierszy
		    log.debug( "Pobranie wierszy z tabeli.");
			List<Object> lCurrentTableRows = lTbls.get(i).getContent();
		    // Tables with fewer than two rows are not scanned for markers, so their flags stay
		    // null here.
		    if ( (lCurrentTableRows == null) || (lCurrentTableRows.size() <= 0) )
		    {
		    	log.debug( "BŁĄD - Problem z pobieraniem wierszy tabeli.");
		    }
		    else if (lCurrentTableRows.size() < 2)
		    {
		    	log.debug( "Tabela posiada tylko jeden wiersz.");
		    }
		    else {
		    	log.debug( "Pobieranie wierszy z tabeli powiodło się, liczba wierszy = ".concat(String.valueOf(lCurrentTableRows.size())));
		    	log.debug( "Liczba wierszy >= 2.");
		    	// Only the first two rows can hold markers. This lets a table carry both a
		    	// processing marker and a header marker.
		    	for(int j = 0; j < 2; j++)
		    	{
		    		Tr tr = null;	
		    		try {
		    			log.debug("Pobieranie obiektu Tr dla wiersza j = ".concat(String.valueOf(j)));
				    	// A row that is not a Tr leaves tr null and is skipped rather than
				    	// aborting the scan.
				    	tr = (Tr) lCurrentTableRows.get(j);
		    		} catch(ClassCastException e) {}
			    		if(tr==null) {
			    			log.debug( "Problem z pobraniem obiektu Tr dla wiersza.");
			    			continue;
			    		}
			    		log.debug( "Pobieranie obiektu Tr powiodło się.");
			    		log.debug("Pobieranie wartości komórek dla wiersza j = ".concat(String.valueOf(j)));
			    		List<Object> cells = tr.getContent();
			    		// A marker row must have exactly one cell. Rows with more cells are
			    		// ordinary content.
			    		if(cells.size()!=1 || cells.get(0) == null) {
			    			log.debug( "Pierwszy wiersz posiada więcej niż jedną kolumnę, nie jest znacznikiem.");
			    			continue;
			    		}
			    		log.debug( "Pierwszy wiersz posiada tylko jedną kolumnę, może być znacznikiem.");
		    			log.debug( "Pobieranie elementu komórki.");
			    		JAXBElement<Tc> tcElem = (JAXBElement<Tc>)cells.get(0);
		    			Tc tc = null;
		    			if(tcElem!=null) {
		    				log.debug( "Pobieranie elementu komórki powiodło się.");
		    				log.debug( "Pobieranie listy wartości komórki.");
		    				tc = tcElem.getValue();
		    			}
		    			else {
		    				log.debug( "BŁĄD - Problem z pobraniem elementu komórki.");
		    			}
			    		String sCellValue = null;
		    			if(tc!=null) {
		    				log.debug( "Pobieranie listy wartości komórki powiodło się.");
		    				List<Object> lCellValues = tc.getContent();
		    				if(lCellValues==null || lCellValues.size() <= 0 || lCellValues.get(0)==null) {
		    					log.debug( "BŁĄD - problem z pobraniem pierwszej wartości z listy.");
		    					continue;
		    				}
		    				log.debug( "Pobieranie pierwszej wartości z listy powiodło się.");
		    				// The string form of the cell's first content object must equal a
		    				// marker name exactly; the comparison is case-sensitive.
		    				sCellValue = String.valueOf(lCellValues.get(0));
		    				log.debug("sCellValue = ".concat(sCellValue));
	
		    				if(sCellValue.compareTo("TABLE_TO_PROCESS_MARKER")==0) {
			    				log.debug( "sCellValue to znacznik przetwarzania tabeli.");
			    				// Replacing the last element updates table i's slot, because
			    				// exactly one placeholder was added for each table.
			    				lWhichTablesTmp.remove(lWhichTablesTmp.size()-1);
			    				lWhichTablesTmp.add(true);
		    				}
		    				
		    				if(sCellValue.compareTo("TABLE_NOT_TO_PROCESS_MARKER")==0) {
			    				log.debug( "sCellValue to znacznik wyłączający domyślne przetwarzanie tabeli.");
			    				lWhichTablesTmp.remove(lWhichTablesTmp.size()-1);
			    				lWhichTablesTmp.add(false);
		    				}
	
		    				if(sCellValue.compareTo("TABLE_WITHOUT_HEADERS_MARKER")==0) {
			    				log.debug( "sCellValue to znacznik usunięcia nagłówka.");
		    					lWhichHeadersTmp.remove(lWhichHeadersTmp.size()-1);
			    				lWhichHeadersTmp.add(false);
		    				}
		    			}
		    			else {
		    				log.debug( "BŁĄD - Problem z pobraniem wartości komórki.");
		    			}
		    	}
		    }
		    //jesli dla i-tej tabeli ustawiono znacznik przetwarzania, usuwam wiersz znacznikowy
		    log.debug( "Usuwanie wierszy znacznikowych.");
		    // A processing marker of either kind occupies row 0, so that row is dropped from the
		    // table.
		    if(lWhichTablesTmp.get(i) != null)
		    {
		        	log.debug( "Wiersz znacznikowy przetwarzania tabeli - usunięty.");
		        	lCurrentTableRows.remove(0);
		    }
		    //jesli w pierwszym wierszu dla i-tej tabeli bylo wstawione false, usuwam je
		    if((lWhichHeadersTmp.get(i) != null) && (lWhichHeadersTmp.get(i) == false))
		    {
	        	log.debug( "Wiersz znacznikowy usunięcia nagłówka tabeli - usunięty.");
		        // Removing row 0 again drops the header marker, which moved up to index 0 after
		        // the first removal. Example: row 0 TABLE_TO_PROCESS_MARKER and row 1
		        // TABLE_WITHOUT_HEADERS_MARKER lose both rows.
		        lCurrentTableRows.remove(0);
		    }
		    log.debug( "Usuwanie wierszy znacznikowych powiodło się.");
		}
		log.debug( "Ustawianie flag wszystkich tabel.");
		//jesli nie przyjąłem zadnej flagi
		boolean bTablesToProcessMarkers = true;
		// Without a caller list, unmarked tables get a default. If any table carried a processing
		// marker, unmarked ones become false; otherwise all become true. Three tables with only
		// the second marked TABLE_TO_PROCESS_MARKER give [false, true, false].
		if(lWhichTables==null)
		{
        	log.debug( "lWhichTables = null.");
		    //jesli bylo cos wstawione
		    if (lWhichTablesTmp.contains(true) || lWhichTablesTmp.contains(false)) {
		    	bTablesToProcessMarkers = false;
		    }
		    for(int i = 0; i < lNodes.size(); i++)
		    {
		        if(lWhichTablesTmp.get(i)==null)
		        {
		        	// Remove followed by add at the same index acts as a set of slot i.
		        	lWhichTablesTmp.remove(i);
		        	lWhichTablesTmp.add(i, bTablesToProcessMarkers);
		        }
		    }
		}
		else {
        	log.debug( "lWhichTables != null.");
			log.debug( "Przepisanie wartości z lWhichTables do lWhichTablesTmp.");
			lWhichTablesTmp.clear();
			// A caller list replaces the marker results entirely. Marker rows have already been
			// removed above, whatever the list says.
			lWhichTablesTmp.addAll(lWhichTables);
			log.debug( "Przepisanie wartości powiodło się.");
		}
		
		if(lWhichHeaders==null)
		{
        	log.debug( "lWhichHeaders = null.");
		    for(int i = 0; i < lNodes.size(); i++)
		    {
		        // Tables without TABLE_WITHOUT_HEADERS_MARKER keep their header by default.
		        if(lWhichHeadersTmp.get(i)==null)
		        {
		        	lWhichHeadersTmp.remove(i);
		        	lWhichHeadersTmp.add(i, true);
		        }
		    }
		}
		else {
			log.debug( "lWhichHeaders != null.");
			log.debug( "Przepisanie wartości z lWhichHeaders do lWhichHeadersTmp.");
			lWhichHeadersTmp.clear();
			lWhichHeadersTmp.addAll(lWhichHeaders);
			log.debug( "Przepisanie wartości powiodło się.");			
		}
		log.debug( "Ustawianie flag powiodlo sie.");
		log.debug( "lWhichTablesTmp: ");
		log.debug( lWhichTablesTmp);
		log.debug( "lWhichHeadersTmp: ");
		log.debug( lWhichHeadersTmp);
		
		// Both flag lists need one entry per table. For example, execute's three-entry list makes
		// any template that does not have exactly three tables return null.
		if(lWhichTablesTmp.size()!=lNodes.size())
		{
		    log.error( "BŁĄD - liczba tabel do uzupelnienia na liscie lWhichTables jest różna od liczby tabel w dokumencie");
		    return null;
		}
		if(lWhichHeadersTmp.size()!=lNodes.size())
		{
		    log.error( "BŁĄD - liczba tabel na liscie lWhichHeaders jest różna od liczby tabel w dokumencie");
		    return null;
		}
		
		log.debug( "Przygotowanie wartosci do uzpelnienia tabel.");

		for(int i = 0; i < lTbls.size(); i++)
		{
			// Unboxes the flag. A null entry in a caller-supplied list would throw and end in the
			// outer catch.
			if(lWhichTablesTmp.get(i))
			{
				log.debug( "Ustawianie formatowania wierszy w tabeli.");
		
				List<Map<String,Object>> lParagraphsProperties = new ArrayList<Map<String,Object>>();
				TrPr rowProperties = null;
				log.debug("Pobieranie wierszy z tabeli i = ".concat(String.valueOf(i)));
				List<Object> lCurrentTableRows = lTbls.get(i).getContent();
				log.debug( "Pobieranie wierszy z tabeli powiodło się.");
				
				if(lCurrentTableRows == null || lCurrentTableRows.size()<=0) {
					log.error( "BŁĄD - tabela nr".concat(String.valueOf(i+1)).concat(" w szablonie ").concat(sInputFilePathOldDocx).concat(" nie zawiera wierszy."));
				}
				else {
					
					//Pobieranie wartosci wzorca - nie naglowka, dla szukania kolumn z wartosciami tabeli
					//jezeli wiecej niz 1 wiersz
					log.debug( "Tabla nie jest pusta.");
					int whichRow = 0;
					// Number of template rows kept before values are added: 1 keeps the header
					// row, 0 keeps none.
					int iDefaultRowNo = 1;
					// Row 1, the first row after the header, defines the formatting. Its paragraph
					// and row properties are passed to the table builder.
					if(lCurrentTableRows.size()>1)
					{
						log.debug( "Formatowanie wierszy jest pobierane z drugiego wiersza tabeli (nie z nagłówka).");
						whichRow = 1;
						log.debug( "Pobieranie paragrafów tekstowych(kolumn) z wiersza definiujacego formatowanie.");
						// The XPath is evaluated relative to that row. It yields one paragraph per
						// w:p in cell order, and one pPr entry is recorded for each.
						List<Object> lParagraphs = documentPart.getJAXBNodesViaXPath("./w:tc/w:p", lCurrentTableRows.get(whichRow), false);
		    			if(lParagraphs != null && lParagraphs.size() > 0) {
		    				log.debug( "Pobieranie paragrafów tekstowych (kolumn) powiodlo sie. Liczba kolumn: ".concat(String.valueOf(lParagraphs.size())));
		    				log.debug( "Pobieranie formatowania poszczegolnych kolumn.");
		    				for (int j=0;j<lParagraphs.size();j++) {
		    					Map<String,Object> mParagraphProperties = new HashMap<String,Object>();
		    					P pParagraph = (P)lParagraphs.get(j);
		    					PPr paragraph_pPr = pParagraph.getPPr();
		    					mParagraphProperties.put("pPr",paragraph_pPr);
		    					lParagraphsProperties.add(mParagraphProperties);
		    				}
		    				log.debug( "Pobieranie formatowania dla poszczegolnych kolumn powiodlo sie.");
		    				log.debug( lParagraphsProperties);
		    			}
		    			log.debug( "Pobieranie właściwości wiersza z wiersza definiujacego formatowanie.");
		    			rowProperties = ((Tr)lCurrentTableRows.get(whichRow)).getTrPr();
					}
					
					//Pobieranie wartosci do uzupelnienia tabeli
					log.debug( "Pobieranie wartosci do uzpelnienia tabeli.");
					//jesli sProcessId nie jest puste
					if(!Tools.isNullOrEmpty(sProcessId))
					{
					    log.debug( "sProcessId rozne od null i nie jest puste.");
					    log.debug( "Pobieranie wezlow z wartosciami komorek z tabeli, dla wiersza: ".concat(String.valueOf(i)));
		    			log.debug( "Pobieranie wezlow z wartosciami komorek powiodlo sie.");
					    String sTableHeaders = "";
					    
					    // Header variables are read from row 0 before any rows are trimmed below.
					    Tr tr = (Tr) lCurrentTableRows.get(0);
					    //Pobieranie zawartosci wiersza
					    List<Object> lTcElements = tr.getContent();
					    int iColumnsCount = 0;
					    log.debug( "Pobieranie naglowkow.");
					    for(int j = 0; j < lTcElements.size(); j++) {

					    	Tc tc = null;
					    	try{
								//Pobieranie j-tej komorki nagłówka
								JAXBElement<Tc> tcElem = (JAXBElement<Tc>)lTcElements.get(j);
								tc = tcElem.getValue();
								// Counts only cells that unwrap to Tc. This count caps how many
								// header variables are used.
								iColumnsCount++;
							} catch(ClassCastException e) {
							}
							if( tc != null) {
								// Uses the string form of the first block element of each header
								// cell. An empty cell throws here and the outer catch returns
								// null.
								sTableHeaders = sTableHeaders.concat(String.valueOf(tc.getEGBlockLevelElts().get(0)));
							}
					    }
					    log.debug( "Pobieranie naglowkow powiodlo sie.");
						log.debug( sTableHeaders);
						log.debug( "lWhichHeadersTmp dla i = ".concat(String.valueOf(i).concat(" = ").concat(String.valueOf(lWhichHeadersTmp.get(i)))));
						// With the header flag false, every row is removed, so the builder starts
						// from an empty table.
						if(lWhichHeadersTmp.get(i) == false)
						{
							log.debug( "W tabeli o indeksie ".concat(String.valueOf(i)).concat(" nagłówek ma zostać usunięty."));
							iDefaultRowNo = 0;
						}
						
					    //usuwanie wierszy z nagłówkiem
						log.debug( "Usuwanie wiersza z nagłówkiem.");
					    // Trims from the end until iDefaultRowNo rows remain, which discards the
					    // formatting row read above.
					    while(lCurrentTableRows.size() > iDefaultRowNo)
					    		lCurrentTableRows.remove(lCurrentTableRows.size()-1);
				    	log.debug( "Usuwanie wierszy powiodlo sie.");
					    
					    // The process definition id is fetched in its own Shark transaction. It is
					    // needed to look up entries of the process variable map below.
					    String sProcDefId = new SharkTransactionTemplate().execute(new SharkTransactionCallback<String>() {
							@Override
							public String doInSharkTransaction(SharkTransaction transaction, TransactionStatus status) throws Exception {
								return Shark.getInstance().getAdminInterface().getAdminMisc().getProcessDefinitionId(transaction, sProcessId);
							}
						});
					    ProcessData  processData = new ProcessData ();
					    //rozdzielanie nagłówków
					    sTableHeaders = sTableHeaders.substring(1,sTableHeaders.length()-1);

					    log.debug( "Usuniecie nadmiarowych znacznikow zmiennych.");
					    log.debug( sTableHeaders);
					    sTableHeaders = sTableHeaders.replace(sVariablesMarker.concat(sVariablesMarker),sVariablesMarker);
					    log.debug( "Usuniecie nadmiarowych znacznikow zmiennych powiodlo sie.");
					    log.debug( sTableHeaders);
					    
					    log.debug( "Splitowanie zmiennych.");
					    // split treats the marker as a regular expression. A marker containing
					    // regex metacharacters would not split literally.
					    String[] saTableHeadersAsProcessVariables = sTableHeaders.split(sVariablesMarker);
					    log.debug( "Splitowanie zmiennych powiodlo sie.");
					    log.debug( saTableHeadersAsProcessVariables);
					    log.debug( "Ustawianie naglowkow.");
					    try{
							lTableValues = new ArrayList<String>();
							// Tokens beyond the counted header cells are ignored, so lTableValues
							// holds at most one value per cell.
							for(int j = 0; j < saTableHeadersAsProcessVariables.length; j++)
							{
								if(j<iColumnsCount)
								{
									//jesli pole tekstowe 
									if(saTableHeadersAsProcessVariables[j].contains("|")) {
										// A "name|label" token adds the value of name and maps the
										// whole token to label, so the header shows the label
										// after replacement. For "kwota|Amount" the cell gets
										// kwota's value and the header gets "Amount". A token with
										// nothing after "|" throws and returns null.
										String[] tmp = saTableHeadersAsProcessVariables[j].split("\\|");
										Object o = mMappings.get(tmp[0]);
										if(o != null) {
											lTableValues.add(mMappings.get(tmp[0]).toString());
											// This overwrites the caller's map, which is why
											// execute passes a copy.
											mMappings.put(saTableHeadersAsProcessVariables[j], tmp[1]);
										} else {
											lTableValues.add("");
										}
									}
									//normalne pola
									else if(mMappings.get(saTableHeadersAsProcessVariables[j])!=null) {
										lTableValues.add(mMappings.get(saTableHeadersAsProcessVariables[j]).toString());
										// The value is recorded first, then the variable's key is
										// re-mapped to its entry in getProcessVariableIdNameMap.
										// That makes every later replacement of this placeholder,
										// anywhere in the document, show that entry. A missing
										// entry throws and the method returns null.
										mMappings.put(saTableHeadersAsProcessVariables[j], processData.getProcessVariableIdNameMap(sProcDefId).get(saTableHeadersAsProcessVariables[j]).toString());
									} else {
										lTableValues.add("");
									}
								}
							}
					    }
            		    catch (Exception e) {
            		    	log.debug( "BŁĄD - problem z ustawianiem nagłówków.");
            		    	log.error(e.getMessage(), e);
            		    	// A header failure abandons the whole document, not just this table.
            		    	return null;
            		    }
					    log.debug( "Ustawianie naglowkow powiodlo sie.");
					    log.debug( mMappings);
					    
					    log.debug( "Tworzenie tabel z wypelnionymi wartosciami.");
					    //tworzenie tabel z wypelnionymi wartosciami
				    	PrepeareDoc.createTableWithValues(documentPart, lTbls.get(i), lTableValues, lParagraphsProperties, rowProperties);	
				    	log.debug( "Tworzenie tabel z wypelnionymi wartosciami powiodlo sie.");
					}
					else
					{
    					log.debug( "sProcessId = null");
					    
    					log.debug( "Tworzenie tabel z wypelnionymi wartosciami.");
    					//tworzenie tabel z wypelnionymi wartosciami
				    	PrepeareDoc.createTableWithValues(documentPart, i, lTbls.get(i), lTables.get(i), lParagraphsProperties);	
				    	log.debug( "Tworzenie tabel z wypelnionymi wartosciami powiodlo sie.");
					}
				}
		    }
			else {
				log.debug( "Tabla o indeksie: ".concat(String.valueOf(i)).concat(" nie ma byc uzupelniana"));
			}
		}
		log.debug( "MarshalToString.");
		// Table rows are already rebuilt in the JAXB tree. Replacing on the marshalled XML text
		// therefore also covers the header tokens re-mapped above and every placeholder outside
		// tables.
		String xml = XmlUtils.marshaltoString(wmlDocumentEl, true);
        log.debug( "MarshalToString powiodlo sie.");
        log.debug( "Uzupełnianie zmiennych w szablonie.");
        String tmp = PrepeareDoc.replaceVariablesInTemplate(xml, mMappings, sVariablesMarker);
        log.debug( "Uzupelnianie zmiennych w szablonie powiodlo sie.");

        log.debug( "UnmarshalString");
        // The replaced text must still parse as a WordprocessingML document; otherwise the outer
        // catch returns null.
        Object obj = XmlUtils.unmarshalString(tmp);
        log.debug( "UnmarshalString powiodlo sie.");

        log.debug( "Ustawianie elementu JAXB na uzupelniony wartosciami.");
        documentPart.setJaxbElement((Document) obj);
        log.debug( "Ustawianie elementu JAXB powiodlo sie.");
		
        log.debug( "Zapis to pliku docx.");
		SaveToZipFile saver = null; 
		//Zapis to pliku 
		saver = new SaveToZipFile(wordMLPackage);
		
		Calendar c = Calendar.getInstance();
		SecureRandom random = new SecureRandom();
		
		// Every ".docx" in the path is replaced, so a directory name containing it changes too.
		// Math.abs of Integer.MIN_VALUE stays negative, so the suffix can hold a minus sign.
		sOutputFilePathNewDocx = sInputFilePathOldDocx.replace(
				".docx", "_" + String.valueOf(c.getTimeInMillis())
						+ Math.abs(random.nextInt()) + ".docx");

		// Saving to a new name keeps the template reusable by later calls.
		saver.save(sOutputFilePathNewDocx);
		
		log.debug( "Zapis do pliku docx powiodl sie: " + sOutputFilePathNewDocx);
		
		File f = new File(sOutputFilePathNewDocx);
		log.debug( f.getAbsolutePath());
        // The caller owns the returned file; execute deletes it after archiving.
        return f;
		}
		catch (Exception e) {
			// Any failure in loading, table handling, replacement or saving ends here with null.
			// Nothing is saved, because the save step comes last.
			log.error(e.getMessage(), e);
			log.debug( "BŁĄD - przy pobieraniu węzłów z tabelami (z pliku XML - XPath)");
			return null;
		}
	}
	
	
}
