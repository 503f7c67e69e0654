/*
 * Builds an acceptance-confirmation PDF for a workflow activity, stores it as a document attached
 * to the process, and sends it to a printer. execute gathers data in a fixed order: optional PZ
 * index values, the process comment history, then the template and document class. It passes these
 * with both context maps to the PDF generator. The stored file's path then goes to selectPrinter,
 * which resolves the accountant's printer by name, and to print, which renders the PDF as
 * landscape A4 pages. A missing printer only skips printing, while missing configuration aborts
 * before anything is stored.
 */
package com.valdador.pwfl.client.processes.obieg_faktur.documents;

import com.talrarex.database.DocumentTemplateTable;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPrintPage;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.IndexInfo;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.client.util.extension.documents.GeneratePdfFromXml;
import com.valdador.pwfl.client.util.extension.documents.IndexesUtil;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

public class OFGenerateAndPrintDynamicPDF
{
	private static Logger log = Logger.getLogger(OFGenerateAndPrintDynamicPDF.class);
	
	
	/**
	 * Takes both ids from Shark tool-agent parameters. The activity context must hold konta_obieg,
	 * Initiator and, when PZ is needed, lista_pz, and the process context must hold ksiegowa,
	 * since calling toString on a missing value throws NullPointerException.
	 */
	public static void execute(AppParameter processId, AppParameter activityId) throws Exception
	{
        String sProcessId = (String) processId.the_value;
        String sActivityId = (String) activityId.the_value;

		// hmAllPz collects merged PZ index values plus an lp entry, and hmComments holds the
		// comment text; both reach the generator as the nested maps pz and com.
		Map<String, Object> hmAllPz = new HashMap<String, Object>();
		Map<String, Object> hmComments = new HashMap<String, Object>();
		
        ProcessService processService = ServiceFactory.getProcessService();
        Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);
		
        ActivityService activityService = ServiceFactory.getActivityService();
        Map<String, Object> activityContextMap = activityService.getActivityContext(sProcessId, sActivityId);

        DocumentService documentService = ServiceFactory.getDocumentService();
        DocumentClassService dcs = ServiceFactory.getDocumentClassService();
        
        //przygotowanie PZ
        String sAccounts = activityContextMap.get("konta_obieg").toString();
        // The same case-insensitive test later picks the template, so gathering PZ data and
        // choosing the with-PZ template always go together.
        if(sAccounts.toLowerCase().contains("pz")) //test czy wymagane jest zalaczenie PZ
        {
			String allPz = "";
			String sPzList = activityContextMap.get("lista_pz").toString();

			if (StringUtils.isNotBlank(sPzList))
			{
				allPz = sPzList;

		        // Only checks that the PZ class exists; if it is missing, execution stops before
		        // any PDF is made.
		        DocumentClass docClass = dcs.getDocumentClass("PZ", new String[0]);
		        if (docClass == null)
		            throw new NullPointerException("DocClass don't exist: PZ");

	            // Ids are comma-separated numbers; an entry that Long.valueOf cannot parse, such
	            // as one with a surrounding space, throws NumberFormatException and ends execute.
	            String[] asPzIds = allPz.split(",");
				String lp = "";
	            for(int i=0; i<asPzIds.length; i++) {
	            	Long fileId =  Long.valueOf(asPzIds[i]);
	            	
	            	WfDocument doc = documentService.getDocument(fileId);
	            	
	            	if (doc != null)
	            	{
	            		List<IndexInfo> indexes = doc.getIndexes();
	            		for (IndexInfo indexInfo : indexes)
	            		{
	            			// Spaces are removed from index names, so an index called "Numer PZ"
	            			// is stored under "NumerPZ".
	            			String indexName = indexInfo.getName().replaceAll("[ ]", "");
	            			String indexValue = indexInfo.getValue() == null ? "" : indexInfo.getValue().toString();
	            	
	            			// Values for the same index name are joined with ';' in document
	            			// order, with no leading separator; a null value still keeps its slot,
	            			// so values A, null, C give "A;;C".
	            			String tempVal = (String)hmAllPz.get(indexName);
	            			if (tempVal == null)
								tempVal = "";
	            			else
								tempVal += ";";

	            			tempVal += indexValue;
	            			hmAllPz.put(indexName, tempVal);
						}
	            		
						if(!lp.equals(""))
							lp += ";";
						
						// lp records the 1-based position of each found document in the id list,
						// so with ids "5,6,7" and document 6 missing it ends as "1;3".
						lp += (i + 1);
					}
	            	else
	            	{
	            		log.error("Cannot find DocumentData for PZ fileId: " + fileId);
	            	}
				}
	            
	            log.info("lp: " + lp);
	            // Stored even when empty, for example when none of the listed documents was found.
	            hmAllPz.put("lp", lp);
			}	                	
        }
      
        
        CommentService comments = ServiceFactory.getCommentService();
        List<Comment> allComments = comments.getCommentsForProcess(sProcessId);
        StringBuffer sb = new StringBuffer("");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Each comment becomes author name, a space, the yyyy-MM-dd date, a newline, the text and
        // a blank line; the buffer itself, not a String, is put into hmComments.
        for(Comment comment : allComments)
        {
        	sb.append(comment.getUserFullName());
        	sb.append(" ");
        	sb.append(sdf.format(comment.getCommentDate()));
        	sb.append(String.format("\n%s\n\n", comment.getComment()));
        }
        
        hmComments.put("comments", sb);
        
        //przygotowanie szablonu
        String templateName = "";
        if(sAccounts.toLowerCase().contains("pz")) //test czy wymagane jest zalaczenie PZ
        	templateName = "OFPotwierdzenieZPZ";
        else
        	templateName = "OFPotwierdzenieBezPZ";
        
        //pobranie document classy
        String docClassName = "Potwierdzenie akceptacji";
        // Requested with its indexes; a missing class or template aborts execute before the PDF is
        // generated.
        DocumentClass docClass = dcs.getDocumentClass(docClassName, new String[] { "indexes" });
        if (docClass == null)
            throw new NullPointerException("Document class does not exist: " + docClassName);
        
        DocumentTemplateService dts = ServiceFactory.getDocumentTemplateService();

        DocumentTemplateTable template = dts.getByName(templateName, new String[0]);
        if (template == null)
            throw new NullPointerException("Template does not exist: " + templateName);

        //generowanie PDFa
        Map<String, Object> additionalMap = new HashMap<String, Object>();
        additionalMap.put("pz", hmAllPz);
        additionalMap.put("com", hmComments);
        
        // The generator receives the activity and process contexts plus additionalMap, whose pz
        // and com entries carry the data gathered above.
        InputStream is = GeneratePdfFromXml.generate(docClass, template, activityContextMap, processContextMap, additionalMap, true);
        
        // The stored file is named after the template, owned by the process initiator and tied to
        // this process and activity.
        DocumentDefinition newDoc = new DocumentDefinition();
        newDoc.setDocumentClassId(docClass.getId());
        newDoc.setFileName(templateName + ".pdf");
        newDoc.setDescription(docClass.getDescription() + " - Plik PDF utworzony automatycznie.");
        newDoc.setUserName(activityContextMap.get("Initiator").toString());
        newDoc.setInputStream(is);
        newDoc.setProcessId(sProcessId);
        newDoc.setActivityId(sActivityId);
        newDoc.setIndexes(IndexesUtil.generateIndexesFromProcess(docClass, activityContextMap, sProcessId));
        

        WfDocument wfDocument = documentService.addDocument(newDoc);

        // Attaching happens before printing, so a later printing failure leaves the document
        // stored and attached.
        documentService.attachDocumentToProcess(wfDocument, activityContextMap.get("Initiator").toString(), sProcessId, sActivityId);
        
        // Printing reads this stored file from disk, not the generated stream.
        String sPdfFile = wfDocument.getFile().getFullPath();
        
        //drukowanie dokumentu
        String sAccountant = processContextMap.get("ksiegowa").toString();
        log.info("Begin of printing the file");
        String sPrinterName = "";
        //domyslna nazwa drukarki
        if(sAccountant.equalsIgnoreCase("examplegroup/exampleuser"))
        	sPrinterName = "\\\\printhost.example\\printer-03";
        else
        	sPrinterName = "\\\\printhost.example\\printer-02";
        log.debug(String.format("Pobranie przypisanej drukarki do uzytkownika: %s" , sAccountant));


        // Apostrophes in the login are doubled so they stay inside the quoted literal; only the
        // first returned row is used.
        String sQuery = String.format("SELECT printer FROM pm_cust_printerassignment WHERE userlogin='%s'", sAccountant.replace("'", "''"));
        SQLFinder finder = FinderFactory.getSQLFinder();
        SQLBuilder builder = new SQLBuilder(sQuery);
        builder.addScalar("printer", StandardBasicTypes.STRING);
        List<Map<String, Object>> data = finder.find(builder);
        if(data.size() > 0)
        {
        	sPrinterName = data.get(0).get("printer").toString();
        	log.debug(String.format("Prawidlowo pobrano drukarke dla: %s. Nazwa drukarki: %s" , sAccountant, sPrinterName));
        }     
        else
        {
        	log.debug(String.format("Brak przypisania drukarki do ksiegowej: %s. Wydruk na drukarce: %s" , sAccountant, sPrinterName));
        }
        
        log.info("Printer name: " + sPrinterName);
        
        // A null job, from no installed or no matching printer, ends execute without an error
        // after the document is already stored.
        PrinterJob printer = selectPrinter(sPrinterName);
        if (printer != null)
        {
        	log.info("Document printing: " + sPdfFile);        	
        	print(printer, sPdfFile);
        }
	}
	
    /**
     * Matches the name case-insensitively against services that accept auto-sensed input streams.
     * On no match it logs every visible name and returns null, and it also returns null if
     * setPrintService fails.
     */
    private static PrinterJob selectPrinter(String sPrinterName)
    {
        PrinterJob pjob = PrinterJob.getPrinterJob();

        PrintService pss[] = PrintServiceLookup.lookupPrintServices
        (DocFlavor.INPUT_STREAM.AUTOSENSE, null);
        if (pss.length == 0)
        {
        	log.error("Printer not installed in system");
        	return null;
        }

        PrintService ps = null;
        for (int i = 0; i < pss.length; i++)
        {
            if (pss[i].getName().compareToIgnoreCase(sPrinterName) == 0)
            {
                ps = pss[i];
                break;
            }
        }
        if (ps == null)
        {
        	log.error("Printer not found. Writing down all visible: ");
            for (int i = 0; i < pss.length; i++)
            	log.debug("Printer name: " + pss[i].getName());
            
            return null;
        }

        try
        {
        	log.info("Chosen printer: " + ps.getName());
            pjob.setPrintService(ps);

            return pjob;
        }
        catch (Exception e1)
        {
        	log.error(e1.getLocalizedMessage(), e1);
        }

        return null;
    }
    
    /**
     * Memory-maps the file read-only and wraps it for PDF rendering; every page shares one
     * landscape A4 format, and any exception is rethrown after the stream and channel are closed.
     */
    private static void print(PrinterJob printer, String pdfFilePath) throws Exception {
    	
		FileInputStream fis = null;
		FileChannel fc = null;
        ByteBuffer bb = null;
        File file = new File(pdfFilePath);

        try
        {
            fis = new FileInputStream(file);
            fc = fis.getChannel();
            bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            PDFFile pdfFile = new PDFFile(bb);

            PDFPrintPage pages = new PDFPrintPage(pdfFile);

            /* set the page format */
            PageFormat pf = PrinterJob.getPrinterJob().defaultPage();
            pf.setOrientation(PageFormat.LANDSCAPE); // PORTRAIT or LANDSCAPE

            // Sizes are in points at 72 per inch, so A4 is about 594.7 by 841.7. Margins are zero,
            // and the imageable width is scaled by 1.33 to about 791.0 points.
            Paper p = new Paper();          //papier A4 (w calach)
            double paperWidth = 8.26d;
            double paperHeight = 11.69d;
            p.setSize(paperWidth * 72, paperHeight * 72);
            double leftMargin = 0.00d;
            double rightMargin = 0.00d;
            double topMargin = 0.00d;
            double bottomMargin = 0.00d;

            p.setImageableArea(leftMargin * 72, topMargin * 72,
                    ((paperWidth - leftMargin - rightMargin) * 72 * 1.33),
                    (paperHeight - topMargin - bottomMargin) * 72);

            pf.setPaper(p);            

            Book book = new Book();

            // One book entry covers all pages, so each page prints with the same format.
            book.append(pages, pf, pdfFile.getNumPages());
            printer.setJobName(file.getName());
            printer.setPageable(book);
            printer.print();
        }
        catch (Exception e)
        {
        	throw e;
        }
        finally
        {
            // clear only resets the buffer's position and limit; the channel and stream are closed
            // afterwards.
            if (bb != null)
                bb.clear();

            if (fc != null)
                fc.close();

            if (fis != null)
                fis.close();
        }
    }
}
