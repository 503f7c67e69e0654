/*
 * Posts an invoice header to Navision through a SOAP client assembled from the process context,
 * but only for companies that ClientTools.companyBookInNav accepts. A reply starting with "100"
 * counts as success: the register number after the semicolon is stored as id_navision, and a link
 * to the document is added. Any other reply, or an exception, sets the status back to document
 * registration and posts an admin comment with the error. The context is written back to the
 * process and the activity only inside the booking branch; for other companies nothing changes.
 */
package com.valdador.pwfl.client.faktury.task;

import com.valdador.pwfl.client.navision.book.BookInvoiceHeader;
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
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * Task sluzy do ksiegowania naglowka dokumentu w systemie NAVISION
 */
public class KsiegowanieNaglowkaWNavision {

	public static Logger log = Logger.getLogger(KsiegowanieNaglowkaWNavision.class);

	private static final String BLAD_EKSPORTU_DANYCH_NAGLOWKA_MSG = "Wystąpił błąd eksportu danych nagłówka. Komunikat błędu: ";

	/**
	 * WfMOpen.Transaction tran,
	 * WfMOpen.String sProcessId - identyfikator procesu,
	 * WfMOpen.String sActivityId - identyfikator aktywnosci
	 */
	public static void execute(AppParameter transaction, AppParameter processId, AppParameter activityId) throws Exception {

		String sProcessId = ((String) processId.the_value);
		String sActivityId =((String) activityId.the_value);

		ProcessService ps = ServiceFactory.getProcessService();
		Map<String, Object> context = ps.getProcessContext(sProcessId);

		String companySymbol = (String) context.get("spolka_symbol");
		String invId = (String) context.get("id_dokumentu");

		// When the company does not book in Navision, the task returns without touching the
		// context.
		if(ClientTools.companyBookInNav(companySymbol)){
			BookInvoiceHeader bookInvoice = getBookInvoiceHeader(context);

			// This status stays only when the header was booked successfully.
			String processStatus = "Oczekiwanie na księgowanie";

			try {
				String bookStatus = bookInvoice.bookHeader();
				log.debug("BookHeaderStatus = " + bookStatus);

				// Success requires the reply to start with "100". For example "100;FZ/15"
				// succeeds, while "200;100" or an empty reply counts as an error.
				if (bookStatus.indexOf("100") != 0) {
					processStatus = "W rejestracji dokumentu";
					ClientTools.addCommentAsAdmin(BLAD_EKSPORTU_DANYCH_NAGLOWKA_MSG + bookStatus, sActivityId, sProcessId);
				} else {

					String aStatus[] = bookStatus.split(";");
					// The register number is the second field, so "100;FZ/15" stores "FZ/15". A
					// bare "100" with no semicolon throws ArrayIndexOutOfBoundsException, and the
					// catch block handles it.
					String registerNo = aStatus[1];
					context.put("id_navision", registerNo);

					//dodanie linku do dokumentu:
					if (bookDocLink(bookInvoice, invId) == 1) {
						ClientTools.addCommentAsAdmin("Status dodania linku: Wprowadzenie zakończone sukcesem.", sActivityId, sProcessId);
					} else {
						ClientTools.addCommentAsAdmin("Status dodania linku: Wprowadzenie łącza nie powiodło się.", sActivityId,	sProcessId);
					}
				}

			} catch (Exception ex) {		
				processStatus = "W rejestracji dokumentu";

				// A non-blank error from getBookError takes priority over the exception message in
				// the comment.
				String bookError = KsiegowanieWNavision.getBookError(invId, companySymbol);
				if(!StringUtils.isBlank(bookError)){
					ClientTools.addCommentAsAdmin(BLAD_EKSPORTU_DANYCH_NAGLOWKA_MSG + bookError, sActivityId, sProcessId);
					log.debug("BookError: " + bookError);
				}else{
					ClientTools.addCommentAsAdmin(BLAD_EKSPORTU_DANYCH_NAGLOWKA_MSG + ex.getMessage(), sActivityId, sProcessId);
				}

				log.debug(ex.getMessage(), ex);
			}

			// The status is written whether booking succeeded or failed, first to the process and
			// then to the activity.
			context.put("status_procesu", processStatus);
			ps.setProcessContext(sProcessId, context);

			ActivityService as = ServiceFactory.getActivityService();
			as.setActivityContext(sProcessId, sActivityId, context);
		}
	}

	/**
	 * KLASA SOAPOWA: dzieki niej uzyskujemy polaczenie z NAV
	 */
	private static BookInvoiceHeader getBookInvoiceHeader(Map<String, Object> context) {

		// The authenticator takes its credentials from the Shark configuration, and both
		// converters below share this context and one parser instance.
		SOAPAuthData soapAuthData = new SOAPAuthDataFromSharkConf();
		NAVAuthenticator navAuthenticator = new NAVAuthenticatorImpl(soapAuthData);

		//Warstwa parsująca i generująca ID i nazwy pól używanych w kontekście
		SOAPDataParser soapDataParser = new SOAPDataParserStandardImpl();

		//Klasa tworząca VAT.Header
		SOAPDecreeDataConverter soapDecreeDataConverter = new SOAPDecreeDataConverterInvoiceImpl(context, soapDataParser);

		//Klasa tworząca główny Header
		SOAPDataConverter soapDataConverter = new SOAPDataConverterInvoiceImpl(context,soapDecreeDataConverter, soapDataParser);

		// The company symbol selects the SOAP endpoint, so each company posts to its own address.
		String companySymbol = (String) context.get("spolka_symbol");

		//Adres Codeuncji
		SOAPEndpointAdress soapEndpointAdress = new SOAPEndpointAdressImpl(companySymbol);

		//Klasa ksiegująca nagłówek
		return new BookInvoiceHeader(navAuthenticator, soapDataConverter,soapEndpointAdress);
	}

	/**
	 * Exceptions from the URL lookup or the link call propagate to execute's catch block and turn
	 * the whole booking into an error.
	 */
	private static int bookDocLink(BookInvoiceHeader bookInvoiceHeader, String invId) throws Exception {
		//Pobranie linku do dokumentu
		String url = KsiegowanieWNavision.getDocURL(invId);

		return bookInvoiceHeader.addLinkToWorkFlowDoc(invId, url);
	}
}
