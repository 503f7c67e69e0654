/*
 * Builds a purchase invoice from the activity context and sends it through the web service client
 * to the remote VAT register. Each semicolon-separated entry of the account list becomes one
 * accounting item. Settings and credentials come from database constants. Login must succeed
 * before the send, and logout is attempted after the send, whether it succeeds or throws. A
 * failure inside the login-send-logout block is stored as a workflow comment rather than rethrown,
 * and the process variable Action is set to OK or Error for the workflow to branch on.
 */
package com.valdador.client.invoices.automatictasks;

import com.valdador.client.invoices.integration.DecreePosition;
import com.valdador.client.invoices.integration.InvoiceType;
import com.valdador.client.invoices.integration.WebServiceClient;
import com.valdador.client.utils.DBTools;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/*
	* Export danych wniosku do systemu Optima
	* 
	* ---------------------------------------
	* | Wejścia							  |
	*	------------------------------------
	*	| i_transaction						|
	*	| i_processId						|
	*	| i_activityId						|
	*	------------------------------------
	* | Wyjścia							  |
	*	------------------------------------
	*	|									|
	*	------------------------------------
*/

public class ExportData {

	public static Logger log = Logger.getLogger(ExportData.class);
	
	
	public static void execute(AppParameter i_transaction, AppParameter i_processId, AppParameter i_activityId)
			throws Exception {
		
		log.info("*** ExportData application ***");
		String processId=(String) i_processId.the_value;
		String activityId=(String) i_activityId.the_value;
		// Invoice data is read from the activity context, while the Action result is written to
		// the process context loaded below.
		Map<String, Object> hmAtivityCtx = ServiceFactory.getActivityService().getActivityContext(processId, activityId);
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> processContextMap = processService.getProcessContext(processId);
		
		
		InvoiceType invoice = new InvoiceType();
		invoice.setNumerFaktury((String)hmAtivityCtx.get("numer_faktury"));	
		invoice.setIdDostawcy((String)hmAtivityCtx.get("nr_dostawcy"));		
		String sDate = (String)hmAtivityCtx.get("data_wystawienia_dokume");
		invoice.setDataDokumentu(sDate);	
		sDate = (String)hmAtivityCtx.get("data_wplywu_dokumentu");
		invoice.setDataWplywuDokumentu(sDate);		
		sDate = (String)hmAtivityCtx.get("termin_platnosci");
		invoice.setDataPlatnosci(sDate);
		invoice.setOpisDokumentu((String)hmAtivityCtx.get("opis_dokumentu_kosztowe"));
		invoice.setWaluta((String)hmAtivityCtx.get("waluta"));	
		// These values must already be Double objects in the context; any other type fails the
		// cast.
		invoice.setKwotaNetto((Double)hmAtivityCtx.get("kwota_netto_w_walucie"));
		invoice.setKwotaBrutto((Double)hmAtivityCtx.get("kwota_brutto_w_walucie"));
		invoice.setFormaPlatnosci((String)hmAtivityCtx.get("forma_platnosci"));
		invoice.setKategoria((String)hmAtivityCtx.get("opis_dokumentu_kosztowe"));
		// The register name and type are fixed for every exported invoice.
		invoice.setNazwaRejestru("ZAKUP");
		invoice.setTypRejestru(1);
					
		String sKonta = (String)hmAtivityCtx.get("konto"); // wartości dzielone na ;
		String sMPK = (String)hmAtivityCtx.get("nr_mpk"); // wartości dzielone na ;
		String sOpisPoz = (String)hmAtivityCtx.get("opis_pozycji");
		String sStawkaVat = (String)hmAtivityCtx.get("stawka_vat");
		String sKwotaCzast = (String)hmAtivityCtx.get("kwota_czastkowa");
		String sVat = (String)hmAtivityCtx.get("vat");
		String sKwotaBrutto = (String)hmAtivityCtx.get("kwota_brutto_tabdekr");
		String sRodzaj = (String)hmAtivityCtx.get("rodzaj");
		String sOdliczenie = (String)hmAtivityCtx.get("odliczenie");
		
		//generate
		String asKonta[] = sKonta.split(";", -1);
		// The number of items is taken from the account list. Split with limit -1 keeps trailing
		// empties, so "401;402;" gives three items.
		for (int i = 0; i < asKonta.length; i++) {
			DecreePosition decree = new DecreePosition();
			
			// Each parallel list is split again and indexed by i, so it needs at least as many
			// entries as the account list. A shorter list throws outside the try below, so Action
			// is not set.
			String sOneMPK = sMPK.split(";", -1)[i];
			// Only the MPK value is trimmed; the other entries are stored as split.
			if (StringUtils.isNotBlank(sOneMPK))
				sOneMPK = sOneMPK.trim();
			decree.setKonto(asKonta[i]);
			decree.setMpk(sOneMPK);
			decree.setOpisPozycji(sOpisPoz.split(";", -1)[i]);
			// An empty amount entry throws NumberFormatException here; only the VAT entry gets a
			// default.
			decree.setKwotaNettoPos(Double.valueOf(sKwotaCzast.split(";", -1)[i]));
			decree.setStawkaVAT(sStawkaVat.split(";", -1)[i]);
			String vat=sVat.split(";", -1)[i];
			// A blank VAT entry becomes 0, so "23;" for two items gives VAT 23.0 and 0.0.
			if (StringUtils.isBlank(vat))
				vat="0";
			decree.setVat(Double.valueOf(vat));
			decree.setKwotaBruttoPos(Double.valueOf(sKwotaBrutto.split(";", -1)[i]));
			decree.setRodzaj(sRodzaj.split(";", -1)[i]);
			decree.setOdliczenia(sOdliczenie.split(";", -1)[i]);
			
			invoice.addDecreePosition(decree);
		}
		
		//wysylamy
		String company = DBTools.GetConstatntFromDB("company");
		String wsdlURL = DBTools.GetConstatntFromDB("wsdl");
		String username = DBTools.GetConstatntFromDB("username");
		String password = DBTools.GetConstatntFromDB("password");
		// A bad WSDL URL does not throw here; the constructor only logs it.
		WebServiceClient client = new WebServiceClient(wsdlURL);
		String sAction="OK";
		try {
			log.debug("Logowanie z danymi:username=" + username + ",company:"+company);
			// A refused login throws, which the outer catch turns into an Error comment.
			if (!client.LoginToOptima(username, password, company)) {
				log.error("Nie można zalogowac sie do systemu Optima");
				throw new Exception("Can't login to Optima");
			}

			try {
				client.SendInvoiceToVATReg(invoice);
			} catch (Exception e) {
				// If the send throws, logout is still attempted and the send error is passed on.
				try {
					// A logout error is only logged, so the send error, not the logout error,
					// reaches the outer catch.
					client.LogoutFromOptima();
				} catch (Exception e2) {
					log.error("Nie można wylogowac sie z Optima", e2);
				}
				throw e;
			}
			log.info("Wprowadzenie dokumentu zakonczylo sie powodzeniem");
			// After a successful send, logout is called here and its result is logged.
			boolean bRes = client.LogoutFromOptima();
			log.info("Wylogowano z Optima:" + bRes);
		} catch (Exception e) {
			CommentService comments = ServiceFactory.getCommentService();
			Comment comment = new Comment();
			comment.setActivityId(activityId);
			// The exception message becomes the visible reason on the activity.
			comment.setComment("Błąd wysyłania dokumentu do Optimy. Przyczyna:"+e.getMessage());
			comment.setProcessId(processId);
			comment.setUserId("admin");
			comment.setTimestamp(new Date().getTime());
			comments.createComment(comment);
			sAction="Error";
		}
		// The context map was read before the send; only Action is changed before it is saved
		// back.
		processContextMap.put("Action",sAction);
		processService.setProcessContext(processId, processContextMap);
	}
}
