/*
 * Guards the Word add-in web service as an XFire handler, so it runs on each request before the
 * operation it targets. It checks the client IP first, then reads the credentials from the
 * request's argument list, validates them through WordAddInServiceImpl and finally checks the
 * user's right to the archive. Throwing XFireException at any step stops the request. Only the ten
 * operation names listed below get past it.
 */
package com.talrarex.services;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.talrarex.util.Tools;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.codehaus.xfire.MessageContext;
import org.codehaus.xfire.XFireException;
import org.codehaus.xfire.handler.AbstractHandler;
import org.codehaus.xfire.transport.http.XFireServletController;

public class WordAddInRestrictionHandler extends AbstractHandler {
	public static Logger log = Logger.getLogger(WordAddInRestrictionHandler.class);

	/**
	 * Checks run in a fixed order: IP, then login, then archive right. Each check assumes the
	 * earlier ones passed.
	 */
	@Override
	public void invoke(MessageContext ctx) throws Exception {
		log.trace("************ invoke(MessageContext) ************");
		// The address comes from the servlet request that XFire holds for the current call, so
		// this only works when the service is reached over HTTP.
		String remoteIp = XFireServletController.getRequest().getRemoteAddr();// pobranie adresu IP klienta
		log.info("Proba wywolania metody: " + ctx.getExchange().getOperation().getName() + " z adresu " + remoteIp);
		// sprawdzenie, czy adres IP jest dozwolony
		boolean ipOk = false;
		// pobranie adresow dostepowych z wlasciwosci uslugi
		String allowedIP = (String) ctx.getService().getProperty("allowedIP");
		// A missing or empty allowedIP property turns IP filtering off.
		if (!Tools.isNullOrEmpty(allowedIP)) {
			log.info("Weryfikacja adresu IP");
			String[] allowedIPTab = allowedIP.split(";");
			for (int i = 0; i < allowedIPTab.length; i++) {
				// Entries are compared as whole strings, ignoring case, with no ranges or masks.
				if (!Tools.isNullOrEmpty(allowedIPTab[i]) && remoteIp.equalsIgnoreCase(allowedIPTab[i])) {
					ipOk = true;
					break;
				}
			}
		} else {
			log.info("Brak weryfikacji adresu IP");
			ipOk = true;
		}

		if (!ipOk) {
			log.info("Przerwanie wykonywania metody: " + ctx.getExchange().getOperation().getName()
					+ " z adresu " + remoteIp + ". Niewlasciwy adres IP");
			// Throwing here, rather than returning, stops XFire from running the operation.
			throw new XFireException("Niewłaściwy adres IP.");
		}
		log.info("IP OK");
		String sMethodName = ctx.getExchange().getOperation().getName();//nazwa metody
		// The body is the operation's argument list in declared order, so index 0 is userName, 1
		// is password and 2 (domain variants only) is domain.
		ArrayList<Object> aParameters = (ArrayList<Object>) ctx.getExchange().getInMessage().getBody();//przekazane parametry
		WordAddInServiceImpl wordAddInService = new WordAddInServiceImpl();//dostep do metod
		String sLogin = "";
		String sPass = "";
		String sDomain = "";
		boolean bLoginValidate = false;//autoryzacja uzytkownika oraz domeny
		int iAuthorizeStat = 0;//autoryzacja uprawnien do uzytkownika do archiwum systemu
		boolean methodRecognized = false;
		// For these names, sDomain stays "", which ValidateLoginWithDomain maps to the
		// plusworkflow domain.
		if (sMethodName.equalsIgnoreCase("GetAllDocumentVersions") ||
			sMethodName.equalsIgnoreCase("SaveAsNewVersion") ||
			sMethodName.equalsIgnoreCase("CloseOpenedFile") ||
			sMethodName.equalsIgnoreCase("CheckInOut") ||
			sMethodName.equalsIgnoreCase("GetOpenedFileInfo")) {
			sLogin = (String) aParameters.get(0);//pobranie od razu loginu
			sPass = (String) aParameters.get(1);
			methodRecognized = true;
		}
		// The domain variants carry the domain as their third argument.
		if (sMethodName.equalsIgnoreCase("GetAllDocumentVersionsWithDomain") ||
			sMethodName.equalsIgnoreCase("SaveAsNewVersionWithDomain") ||
			sMethodName.equalsIgnoreCase("CloseOpenedFileWithDomain") ||
			sMethodName.equalsIgnoreCase("CheckInOutWithDomain") ||
			sMethodName.equalsIgnoreCase("GetOpenedFileInfoWithDomain")) {
			sLogin = (String) aParameters.get(0);//pobranie od razu loginu
			sPass = (String) aParameters.get(1);
			sDomain = (String) aParameters.get(2);
			methodRecognized = true;
		}
		
		if (methodRecognized) {
			// A new service instance is enough here because ValidateLoginWithDomain keeps no
			// instance state.
			bLoginValidate = wordAddInService.ValidateLoginWithDomain(sLogin, sPass, sDomain);
			if (!bLoginValidate) {
				log.warn("Przerwanie wykonywania metody: " + ctx.getExchange().getOperation().getName()
						+ " z adresu " + remoteIp + ". Niepoprawny Login, login:" + sLogin + ", domena:" + sDomain);
				throw new XFireException(new String("Brak autoryzacji użytkownika " + sLogin + " w systemie Plus Workflow."
						+ System.getProperty("line.separator") + "Sprawdź login i hasło."));
			}
			log.info("LOGIN OK");
			// spr czy ma uprawnienia do archiwum generalnie
			iAuthorizeStat = Authorization.checkRight(RightTreeBuilder.builder().system().archive().docClasses().build(), sLogin, false, false);
			if (iAuthorizeStat == -1) {
				log.warn("Przerwanie wykonywania metody: " + ctx.getExchange().getOperation().getName()
						+ " z adresu " + remoteIp + ". Brak uprawnień do funkcji, AuthorizeStat" + iAuthorizeStat);
				throw new XFireException(new String("Użytkownik " + sLogin + " nie posiada praw do archiwum systemu Plus Workflow."));
			}
			log.info("AUTHORIZE OK");
		} else {
			log.warn("WordAddInService nie umożliwia wykoniania metody " + sMethodName + ".");
			throw new XFireException(new String("WordAddInService nie umożliwia wykoniania metody " + sMethodName + "."));
		}
	}
}
