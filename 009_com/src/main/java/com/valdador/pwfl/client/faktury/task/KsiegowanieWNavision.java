/*
 * Books an invoice in Navision over SOAP and records the outcome in the workflow process. execute
 * reads the process context and acts only for companies that book in Navision. It builds a
 * BookInvoice and calls book(). A status starting with "100" stores the register number and adds a
 * link back to the workflow document. Any other status, or any exception, sets the status to
 * accounting acceptance and adds an admin comment. That comment prefers the last error fetched
 * from Navision. The updated context is then saved to both the process and the activity.
 */
package com.valdador.pwfl.client.faktury.task;

import com.valdador.pwfl.client.navision.book.BookInvoice;
import com.valdador.pwfl.client.navision.book.InvoiceError;
import com.valdador.pwfl.client.navision.book.SOAPDataConverter;
import com.valdador.pwfl.client.navision.book.SOAPDataConverterInvoiceImpl;
import com.valdador.pwfl.client.navision.book.SOAPDataParser;
import com.valdador.pwfl.client.navision.book.SOAPDataParserStandardImpl;
import com.valdador.pwfl.client.navision.book.SOAPDecreeDataConverter;
import com.valdador.pwfl.client.navision.book.SOAPDecreeDataConverterInvoiceImpl;
import com.valdador.pwfl.client.navision.book.SOAPEndpointAdress;
import com.valdador.pwfl.client.navision.book.SOAPEndpointAdressImpl;
import com.valdador.pwfl.client.soap.NAVAuthenticator;
import com.valdador.pwfl.client.soap.NAVAuthenticatorImpl;
import com.valdador.pwfl.client.soap.SOAPAuthData;
import com.valdador.pwfl.client.soap.SOAPAuthDataFromSharkConf;
import com.valdador.pwfl.client.tools.ClientTools;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * Klasa wykonująca zadanie księgowania faktury do Navision.
 * 
 */
public class KsiegowanieWNavision {

	public static Logger log = Logger.getLogger(KsiegowanieWNavision.class);

	/**
	 * Prefix for every booking-error comment; it is followed by the Navision status, the fetched
	 * last error or the exception message.
	 */
	private static final String BLAD_KSIEGOWANIA_MSG = "Wystąpił błąd księgowania. Komunikat błędu: ";

	protected static final String STATUS_DODAWANIA_LINKU = "Status dodania linku: ";

	protected static final String STATUS_DODAWANIA_LINKU_NIE = "Wprowadzenie łącza nie powiodło się.";

	protected static final String STATUS_DODAWANIA_LINKU_TAK = "Wprowadzenie zakończone sukcesem.";

	protected static final String DOCUMENT_SET_NAME = "Dokumenty procesu faktur";

	/**
	 * Only the first entry is used, as the index name in the document link.
	 */
	protected static final String INDICES[] = { "Id dokumentu" };

	/**
	 * Metoda inicjująca transakcję księgowania i dodawania linku.
	 * 
	 * @param transaction
	 *            - transakcja .
	 * @param processId
	 *            - iD procesu .
	 * @param activityId
	 *            - ID zadania .
	 * @throws Exception
	 * 
	 */
	public static void execute(AppParameter transaction, AppParameter processId,
			AppParameter activityId) throws Exception {
		String sProcessId = (String) processId.the_value;
		String sActivityId = (String) activityId.the_value;

		ProcessService ps = ServiceFactory.getProcessService();
		Map<String, Object> context = ps.getProcessContext(sProcessId);

		String companySymbol = (String) context.get("spolka_symbol");
		String invId = (String) context.get("id_dokumentu");
		// For companies that do not book in Navision nothing is done, and the context is not
		// saved.
		if (ClientTools.companyBookInNav(companySymbol)) {
			BookInvoice bookInvoice = getBookInvoice(context);
			// Kept only when booking succeeds and no later step throws.
			String processStatus = "Oczekiwanie na księgowanie";
			try {
				String bookStatus = bookInvoice.book();
				log.debug("BookStatus = " + bookStatus);
				// True when the status does not start with "100": "100;FZ/1" counts as success,
				// while "200;..." or "x100" counts as failure.
				if (bookStatus.indexOf("100") != 0) {
					processStatus = "W akceptacji księgowej";
					ClientTools
							.addCommentAsAdmin(
									BLAD_KSIEGOWANIA_MSG + bookStatus, sActivityId,
									sProcessId);
				} else {
					// A success status is read as code;register number, so "100;FZ/1" gives
					// "FZ/1". A status without ';' throws here and is handled by the catch below.
					String[] aStatus = bookStatus.split(";");
					String registerNo = aStatus[1];
					context.put("id_navision", registerNo);
					// The link result only changes the comment text; an exception from adding the
					// link goes to the catch and switches the status to accounting acceptance.
					if (bookDocLink(bookInvoice, invId) == 1) {
						ClientTools.addCommentAsAdmin(
								STATUS_DODAWANIA_LINKU
										+ STATUS_DODAWANIA_LINKU_TAK,
								sActivityId, sProcessId);
					} else {
						ClientTools.addCommentAsAdmin(STATUS_DODAWANIA_LINKU
								+ STATUS_DODAWANIA_LINKU_NIE, sActivityId,
								sProcessId);
					}
				}
			} catch (Exception ex) {
				processStatus = "W akceptacji księgowej";
				// A second SOAP call, to the same company endpoint, asks Navision for its last
				// error on this document. If it throws, the exception leaves execute and the
				// context is not saved.
				String bookError = getBookError(invId, companySymbol);
				// A blank Navision error falls back to the exception message, so the comment is
				// never just the prefix.
				if (!StringUtils.isBlank(bookError)) {
					ClientTools.addCommentAsAdmin(BLAD_KSIEGOWANIA_MSG
							+ getBookError(invId, companySymbol), sActivityId,
							sProcessId);
					log.debug("BookError: " + bookError);
				} else {
					ClientTools.addCommentAsAdmin(BLAD_KSIEGOWANIA_MSG
							+ ex.getMessage(), sActivityId, sProcessId);
				}
				log.debug(ex.getMessage(), ex);
			}
			// Saved to the process and then to the activity, so both hold the new status and, on
			// success, id_navision.
			context.put("status_procesu", processStatus);
			ps.setProcessContext(sProcessId, context);
			ActivityService as = ServiceFactory.getActivityService();
			as.setActivityContext(sProcessId, sActivityId, context);
		}
	}

	/**
	 * Metoda tworząca {@link BookInvoice} z odpowiednimi parametrami.
	 * 
	 * @param context
	 *            - zmienne procesowe .
	 * @return {@link BookInvoice}
	 */
	private static BookInvoice getBookInvoice(Map<String, Object> context) {
		// A fresh authenticator and converters are built per call; both converters read the same
		// context map and share one parser.
		SOAPAuthData soapAuthData = new SOAPAuthDataFromSharkConf();
		NAVAuthenticator navAuthenticator = new NAVAuthenticatorImpl(
				soapAuthData);
		SOAPDataParser soapDataParser = new SOAPDataParserStandardImpl();
		SOAPDecreeDataConverter soapDecreeDataConverter = new SOAPDecreeDataConverterInvoiceImpl(
				context, soapDataParser);
		SOAPDataConverter soapDataConverter = new SOAPDataConverterInvoiceImpl(
				context, soapDecreeDataConverter, soapDataParser);
		String companySymbol = (String) context.get("spolka_symbol");
		SOAPEndpointAdress soapEndpointAdress = new SOAPEndpointAdressImpl(
				companySymbol);
		return new BookInvoice(navAuthenticator,
				soapDataConverter, soapEndpointAdress);
	}

	/**
	 * Dodanie linka do faktury z systemu workflow.
	 * 
	 * @param bookInvoice
	 *            - obiekt {@link BookInvoice} .
	 * @param invId
	 *            - ID dokumentu .
	 * @return 1 - gdy powodzenie.
	 * @throws Exception
	 * 
	 */
	private static int bookDocLink(BookInvoice bookInvoice, String invId)
			throws Exception {
		String url = getDocURL(invId);
		return bookInvoice.addLinkToWorkFlowDoc(invId, url);
	}

	/**
	 * Metoda zwracająca URL do faktury.
	 * 
	 * @param invId
	 *            - ID dokumentu .
	 * @return URL do faktury.
	 */
	protected static String getDocURL(String invId) {
		String link = Shark.getInstance().getProperties()
				.getProperty("HTTPLink");
		// Example: for HTTPLink value L and invId 42 this gives
		// L/Goto.do?search=link&name=Dokumenty%20procesu%20faktur&indices[Id%20dokumentu]=42.
		String url = link + "/Goto.do?search=link&name="
				+ convertSpaceToLinkSpace(DOCUMENT_SET_NAME) + "&indices["
				+ convertSpaceToLinkSpace(INDICES[0]) + "]=" + invId;

		log.debug("Link to book: " + url);

		return url;
	}

	/**
	 * Metoda podmieniająca znaki spacji na kod spacji.
	 * 
	 * @param text
	 *            - tekst do podmiany.
	 * @return podmieniony tekst.
	 */
	protected static String convertSpaceToLinkSpace(String text) {
		// The space is a literal in the regex; only spaces are encoded, all other characters pass
		// unchanged.
		return text.replaceAll(" ", "%20");
	}

	/**
	 * Metoda pobierająca błąd z ksiegowania.
	 * 
	 * @param invId
	 *            - ID dokumentu .
	 * @param companySymbol
	 *            - symbol spólki .
	 */
	protected static String getBookError(String invId, String companySymbol)
			throws Exception {
		SOAPAuthData soapAuthData = new SOAPAuthDataFromSharkConf();
		NAVAuthenticator navAuthenticator = new NAVAuthenticatorImpl(
				soapAuthData);

		// Uses its own authenticator, built from the same Shark configuration as in
		// getBookInvoice.
		InvoiceError error = new InvoiceError(navAuthenticator);
		SOAPEndpointAdress soapEndpointAdress = new SOAPEndpointAdressImpl(
				companySymbol);
		return error.getLastError(invId, soapEndpointAdress);
	}
}
