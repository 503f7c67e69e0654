/*
 * Workflow step for electronic invoice processes. It classifies each document attached to the
 * process as pdf, xml or efaktura by its "Typ pliku" index. When only one non-efaktura file is
 * attached, it searches the archive for the counterpart file with the same invoice number. With
 * both pdf and xml present, it parses the xml using an ini file named in the Shark properties,
 * fills the process context with amounts, dates, currency, tax id and a supplier number from a
 * Movex query, and checks for duplicate processes. The efaktura path reuses values already in the
 * context instead of parsing a file. Every path that completes writes a routing value under
 * "akcja" and saves the context.
 */
package com.valdador.pwfl.client.processes.faktury_elektroniczne;

import com.talrarex.util.xmlparser.XMLParser;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.client.util.extension.mvxintegration.UniversalTableManager;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessFinder;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

@SuppressWarnings("unchecked")
public class ProcessElectronicInvoice {

	private static Logger logger = Logger.getLogger(ProcessElectronicInvoice.class);
	
	/**
	 * The result is not returned; it goes into the process context under "akcja" as
	 * "brak_odpowiedzialnego", "duplikat" or "brak_plikow". The ids are taken from each
	 * parameter's the_value field.
	 */
	public static void execute(AppParameter processId, AppParameter activityId) throws Exception
	{
		String sProcessId = (String) processId.the_value;
		String sActivityId = (String) activityId.the_value;
		String sAction = "blad";

		ProcessService processService=ServiceFactory.getProcessService();
		// The context is read once here, changed in place and written back only at the end by
		// setProcessContext, so nothing is saved if an exception is thrown first.
		Map<String, Object> processContext = processService.getProcessContext(sProcessId);

		boolean bPdfFile = false;
		boolean bXmlFile = false;
		boolean bEfaktura = false;

		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
		// The "indexes" association is requested so that getIndexId can walk docClass.getIndexes()
		// when building the archive search.
		DocumentClass docClass = dcs.getDocumentClass("Faktury elektroniczne", new String[] {"indexes"});

		if (docClass == null) {
			throw new NullPointerException("Nie ma w archiwum dokumentow klasy 'Faktury elektroniczne'");
		}	

		DocumentFinder documentFinder = FinderFactory.getDocumentFinder();

		List<WfDocument> currentDocuments = documentFinder.getDocumentsFromProcess(sProcessId);

		if (currentDocuments.size() == 0)
			throw new NullPointerException("Nie dołączono dokumentu!");

		// These values are overwritten on each pass, so after the loop they hold the last
		// document's data. The duplicate check later uses this sInvoiceNr, taken from the document
		// index rather than from the xml.
		String sInvoiceNr = "";
		String sType = "";
		String sXmlFilePath = "";
		WfDocument pairDocument = null;
		for (WfDocument wfDocument : currentDocuments) {

			sInvoiceNr = (String) wfDocument.getIndexValue("Nr faktury");
			sType = (String) wfDocument.getIndexValue("Typ pliku");

			logger.debug("Numer faktury: " + sInvoiceNr);
			logger.debug("Typ: " + sType);

			// The match is case-insensitive. The flags accumulate across documents, so a process
			// with a pdf and an xml attached sets both flags without searching the archive.
			if (sType.length() > 0 && sType.equalsIgnoreCase("pdf")) {
				bPdfFile = true;
				
			} else if (sType.length() > 0 && sType.equalsIgnoreCase("xml")) {
				bXmlFile = true;
				// Only the xml path is kept, because only the xml file is parsed.
				sXmlFilePath = wfDocument.getFile().getFullPath();
				
			} else if  (sType.length() > 0 && sType.equalsIgnoreCase("efaktura")) {
				bEfaktura = true;
			} 

			// Only one file attached: look up its counterpart (pdf/xml) in the archive by invoice number
			if (currentDocuments.size() == 1 && bEfaktura == false) {

				List<Sorter> sorters = new ArrayList<Sorter>();

				Map<Long, Object> indexCriteria = new HashMap<Long, Object>();

				Long indId = getIndexId("Nr faktury", docClass);
				logger.debug("getIndexId:" + indId);

				indexCriteria.put(indId, sInvoiceNr);
				// The search matches on invoice number only, unsorted, and returns at most the
				// first 100 hits (offset 0, count 100).
				CountedResult<WfDocument> documents =
						documentFinder.findByIndexes(docClass.getId(), indexCriteria, sorters, 0, 100);

				if (documents != null) {

					for (WfDocument nextDocument : documents.getData()) {

						// The document already attached turns up in its own search, so it is
						// skipped by comparing ids.
						if (wfDocument.getId().compareTo(nextDocument.getId()) != 0) {
							logger.debug("found doc:" + nextDocument.getId());

							String sNextDocumentType = (String) nextDocument.getIndexValue("Typ pliku");
							logger.debug("sNextDocumentType:" + sNextDocumentType);

							// If several hits match, pairDocument ends as the last pdf or xml hit.
							// For example, hits [xml A, pdf B] leave pairDocument as B, while
							// sXmlFilePath stays A's path.
							if ( sNextDocumentType.length() > 0 && sNextDocumentType.equalsIgnoreCase("pdf")) {
								bPdfFile = true;
								pairDocument = nextDocument;
								
							} else if ( sNextDocumentType.length() > 0 && sNextDocumentType.equalsIgnoreCase("xml")) {
								bXmlFile = true;
								pairDocument = nextDocument;
								sXmlFilePath = nextDocument.getFile().getFullPath();
							}

						} else {
							logger.debug("diff doc:" + nextDocument.getId() + "," + wfDocument.getId());
						}
					}
				} else {
					logger.warn("Nie znaleziono dokumentów z indeksami:" + indexCriteria.toString());
				}
			}
		}

		if (bXmlFile && bPdfFile) { 

			// pairDocument is null when both files were attached directly, and then nothing extra
			// is attached.
			if (pairDocument != null) {
				DocumentService documentService = ServiceFactory.getDocumentService();
				documentService.attachDocumentToProcess(pairDocument, "admin", sProcessId, sActivityId);
			}

			// This is the outcome whenever files are present; only a detected duplicate overrides
			// it.
			sAction = "brak_odpowiedzialnego";

			String sIniFile = Shark.getInstance().getProperties().getProperty("FakturyElektroniczne.iniFile");
			XMLParser xmlParser = new XMLParser();

			logger.debug("sXmlFilePath:" + sXmlFilePath);

			// ParseXML maps field names to lists of values, and the first value of each is used
			// below. A key that is absent yields null, so the following .get(0) throws.
			Map<String, Vector<String>> mapParserResult = xmlParser.ParseXML(sIniFile, sXmlFilePath);

			if (mapParserResult != null) {

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String sDate = sdf.format(new Date());

				for (String sKey : mapParserResult.keySet()) {
					logger.debug(sKey + ":" + mapParserResult.get(sKey));
				}

				String sSumNetto = mapParserResult.get("Razem netto").get(0);
				String sSumBrutto = mapParserResult.get("Razem brutto").get(0);
				String sSumVAT = mapParserResult.get("Razem VAT").get(0);

				// A trailing minus must be moved to the front before Double.valueOf can parse the
				// value, e.g. "100.00-" becomes "-100.00".
				sSumNetto = newValueString(sSumNetto);
				sSumBrutto = newValueString(sSumBrutto);
				sSumVAT = newValueString(sSumVAT);

				String sInvoiceDate = mapParserResult.get("Data wystawienia").get(0);

				// Only 8-character values are reformatted; values of any other length, such as
				// dates already containing separators, pass through unchanged.
				if (StringUtils.isNotBlank(sInvoiceDate) && sInvoiceDate.length() == 8) {
					sInvoiceDate = convertDate(sInvoiceDate);
				}
				
				String sPaymentDeadline = mapParserResult.get("Termin platnosci").get(0);

				if (StringUtils.isNotBlank(sPaymentDeadline) && sPaymentDeadline.length() == 8) {
					sPaymentDeadline = convertDate(sPaymentDeadline);
				}

				String sCurrency = mapParserResult.get("Waluta").get(0);
				String sExchangeRate = mapParserResult.get("Kurs waluty").get(0);
				String sNip = mapParserResult.get("NIP").get(0);

				String sProviderNr = getProviderNrFromMovex(sNip);	

				processContext.put("data_wystawienia_faktury", sInvoiceDate);		
				processContext.put("termin_platnosci", sPaymentDeadline);
				// Net, gross and exchange rate are stored as Double, while VAT is stored as a
				// String. Double.valueOf throws NumberFormatException on a value that uses a comma
				// as the decimal separator.
				processContext.put("kwota_netto", Double.valueOf(sSumNetto));
				processContext.put("kwota_brutto", Double.valueOf(sSumBrutto));
				processContext.put("waluta", sCurrency);
				processContext.put("kurs_waluty", Double.valueOf(sExchangeRate));
				processContext.put("kwota_vat", sSumVAT);
				processContext.put("data_wplywu_dokumentu", sDate);
				processContext.put("nip", sNip);
				processContext.put("nr_dostawcy", sProviderNr);
				
				if (mapParserResult.get("Stawka VAT") != null && mapParserResult.get("Stawka VAT").size()>0){

					String sVatRate = mapParserResult.get("Stawka VAT").get(0);
					// Splitting on a literal dot keeps the integer part, e.g. "23.00" gives "23".
					// A value with no dot is kept whole.
					sVatRate = (sVatRate.split("(\\.)"))[0];

					processContext.put("stawka_vat", sVatRate);

					logger.info("Stawka Vat: " + sVatRate);
				} else {
					processContext.put("stawka_vat", "");
				}

				boolean bDuplicate = checkDuplicate(sProviderNr, sInvoiceNr, sInvoiceDate, sProcessId);

				if (bDuplicate) {
					sAction = "duplikat";
					logger.warn(String.format("Dokument od dostawcy :%s o numerze %s o dacie: %s już istnieje. Nowy proces nie jest tworzony", sProviderNr, sInvoiceNr, sInvoiceDate));
				}
			}
		} else {
			if (bEfaktura ) {
				sAction = "brak_odpowiedzialnego";

				// Unlike the pdf/xml branch, the tax id and dates come from the existing process
				// context, not from a parsed file.
				String sNip = (String) processContext.get("nip");
				String sInvoiceDate = (String) processContext.get("data_wystawienia_faktury");

				if (StringUtils.isNotBlank(sInvoiceDate) && sInvoiceDate.length() == 8) {
					sInvoiceDate = convertDate(sInvoiceDate);
				}

				String sPaymentDeadline = (String) processContext.get("termin_platnosci");

				if (StringUtils.isNotBlank(sPaymentDeadline) && sPaymentDeadline.length() == 8) {
					sPaymentDeadline = convertDate(sPaymentDeadline);
				}

				String sProviderNr = getProviderNrFromMovex(sNip);
	
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String sDate = sdf.format(new Date());
				
				processContext.put("nr_dostawcy", sProviderNr);
				processContext.put("data_wplywu_dokumentu", sDate);
				processContext.put("data_wystawienia_faktury", sInvoiceDate);
				processContext.put("termin_platnosci", sPaymentDeadline);

				boolean bDuplicate = checkDuplicate(sProviderNr, sInvoiceNr, sInvoiceDate, sProcessId);

				if (bDuplicate) {
					sAction = "duplikat";
					logger.warn(String.format("Dokument od dostawcy :%s o numerze %s o dacie: %s już istnieje. Nowy proces nie jest tworzony", sProviderNr, sInvoiceNr, sInvoiceDate));
				}

			} else {
				// Neither a pdf+xml pair nor an efaktura was found, so no context fields besides
				// "akcja" are set.
				sAction = "brak_plikow";
			}
		}

		processContext.put("akcja", sAction);
		processService.setProcessContext(sProcessId, processContext);
	}

	/**
	 * Reads the query text from the Shark property P0008.ProcessElectronicInvoice and throws if it
	 * is empty. It then queries column IDSUNO with the condition nip = sNip and returns the value
	 * from the first row only. Errors from the query are logged and an empty string is returned,
	 * so "nr_dostawcy" can end up empty.
	 */
	private static String getProviderNrFromMovex(String sNip) throws Exception {
		String sQuery = "";
		List<Map<String, Object>> alResult = null;
		Iterator iterator = null;
		Map<String, Object> mapOneResult = null;
		String sProviderNr = "";
		String sNrDostawcy = "";
		Vector<String> vSearchColumnNames = null;
		HashMap<String, String> hmWhereCondition = null;
		
		sQuery = Shark.getInstance().getProperties().getProperty("P0008.ProcessElectronicInvoice");
		if (StringUtils.isEmpty(sQuery)) {
			logger.error("Problem z pobraniem zapytania (P0008.ProcessElectronicInvoice) z Shark.conf.");
			throw new Exception ("Error with getting supplier number.");
		}

		vSearchColumnNames = new Vector<String>();
		vSearchColumnNames.add("IDSUNO");

		hmWhereCondition = new HashMap<String, String>();
		hmWhereCondition.put("nip", sNip);

		try{
			alResult=UniversalTableManager.getDataFromMovexTabale(sQuery, vSearchColumnNames, hmWhereCondition);
			iterator = alResult.iterator();

			if (iterator.hasNext()){
				mapOneResult =(Map<String, Object>) iterator.next();
				sProviderNr = (String) mapOneResult.get("IDSUNO");
				sNrDostawcy = sProviderNr;	
				logger.info("sNrDostawcy:" + sNrDostawcy);
			}		

		} catch (Exception rojEx){
			logger.error(rojEx.getMessage(), rojEx);
		}
		return sNrDostawcy;
	}	

	/**
	 * Looks up "fakt_elektr" processes whose indexes match supplier number, invoice number and
	 * issue date. Any match other than the current process counts as a duplicate; the current
	 * process is excluded because its own context may already hold the same values.
	 */
	private static boolean checkDuplicate(String sProviderNr, String sInvoiceNr, String sInvoiceDate, String sProcessId) {
		boolean bDuplicate = false;
		ProcessFinder processFinder = FinderFactory.getProcessFinder();
		Map<String,Object> processCriteria = new HashMap<String,Object>();
		processCriteria.put("nr_dostawcy", sProviderNr);
		processCriteria.put("nr_faktury", sInvoiceNr);
		processCriteria.put("data_wystawienia_faktury", sInvoiceDate);

		String sTmpProcessId = "";
		Collection<String> cProcesses = processFinder.findProcessIdsByIndexes("fakt_elektr", processCriteria);

		for (Iterator iterator = cProcesses.iterator(); iterator.hasNext();) {
			sTmpProcessId = (String) iterator.next();

			if (!sTmpProcessId.equals(sProcessId)) {
				bDuplicate = true;
				break;
			}

		}

		// Retry with the issue date stored without separators
		if (bDuplicate == false) {
			// Stored dates may lack separators, so '-' and '/' are removed for a second search;
			// yyyy-MM-dd becomes yyyyMMdd.
			sInvoiceDate = sInvoiceDate.replaceAll("(-)", "");
			sInvoiceDate = sInvoiceDate.replaceAll("(/)", "");
			processCriteria.put("data_wystawienia_faktury", sInvoiceDate);

			cProcesses = processFinder.findProcessIdsByIndexes("fakt_elektr", processCriteria);	
			for (Iterator iterator = cProcesses.iterator(); iterator.hasNext();) {
				sTmpProcessId = (String) iterator.next();
				if (!sTmpProcessId.equals(sProcessId)) {
					bDuplicate = true;
					break;
				}
			}
		}

		return bDuplicate;
	}

	// Moves a trailing minus sign to the front (e.g. "12.50-" -> "-12.50")
	private static String newValueString(String value) {
		if (value.endsWith("-")) {
			value = value.substring(0, value.length() - 1);
			value = "-" + value;
		}

		return value;
	}	

	/**
	 * Names are compared exactly and case-sensitively, and the first match is returned. A class
	 * without the index throws NullPointerException, which aborts execute before the context is
	 * saved.
	 */
	private static Long getIndexId(String indexName, DocumentClass docClass) {

		for (DocumentClassIndex index : docClass.getIndexes()) {
			if (index.getName().compareTo(indexName) == 0) {
				return index.getId();
			}
		}
		throw new NullPointerException("Nie ma takiego indeksu");
	}	

	// Converts yyyyMMdd to yyyy-MM-dd
	private static String convertDate(String sDate) {
		// Input shorter than 8 characters would throw StringIndexOutOfBoundsException; callers
		// only pass strings of exactly length 8.
		sDate = String.format("%s-%s-%s", sDate.substring(0, 4), sDate.substring(4, 6), sDate.substring(6, 8));
		return sDate;
	}
}
