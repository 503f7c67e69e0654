package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.struts.form.AddDocClassesForm;
import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.Cipher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Obsluga akcji dodawania nowej klasy dokumentow do systemu.
 */

public class AddDocClassAction extends Action
{

	private Logger log = Logger.getLogger(AddDocClassAction.class);
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		
		// getSession(false) does not create a session, so a request that has none is sent to the
		// disconnect forward.
		HttpSession session = request.getSession(false);
		if (session == null) {
			return mapping.findForward("disconnect");
		}
		String userName = (String)session.getAttribute("username");
		
		AddDocClassesForm addDocClassesForm = (AddDocClassesForm)form;
		
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
		
		DocumentClass dc = new DocumentClass();
		prepareDocumentClass(dc, addDocClassesForm);
		DBManagement dbm = new DBManagement();
		Long lMaxIdx = dbm.getMaxOrderDocClass();
		// With no stored classes the maximum is null. Starting from -1 gives the first class order
		// 0; otherwise the order is the maximum plus one, so 4 becomes 5.
		if (lMaxIdx == null) {
			lMaxIdx = new Long (-1);
		}
		dc.setOrderId(lMaxIdx+1);

		boolean validate = validation (request, dc, dcs);

		if (validate) {
			dcs.createDocumentClass(dc);
			request.setAttribute("message", MessageHelper.getMessage("Klasa_dokumentow_zostala_pomyslnie_dodana")+".");
			request.setAttribute("messageType", "success");
			request.setAttribute("auditSuccess", true);
			// The audit extra parameter records the class id as it stands after
			// createDocumentClass has run.
			request.setAttribute("auditExtraParam", "docClassId="+dc.getId());
		}		
		
 		// This runs after both success and failure, so the page always shows the current class
 		// list next to whichever message was set.
 		DocClassesAction docClassesAction= new DocClassesAction();
		List<DocumentClass> alDocClasses = docClassesAction.GetDocClasses(request,
				userName);
		request.setAttribute("alDocClasses", alDocClasses);
		
		return mapping.findForward("showNewDocClasses");
	}
	
	/*
	 * Waliduje klase dokumentow wypelniona danymi z formularza.
	 * Zwraca true jesli wszystko bylo wypelnione poprawnie, w przeciwnym razie
	 * ustawia komunikat bledu i zwraca false.
	 */
	public boolean validation (HttpServletRequest request, DocumentClass dc, DocumentClassService dcs) {
		
		// The checks run in a fixed order and each one returns at its first failure, so at most
		// one error message is set per call.
		if(StringUtils.isBlank(dc.getName())) {
			request
					.setAttribute(
							"errorMessage",
							MessageHelper.getMessage("Prosze_podac_nazwe_dla_klasy_dokumentow")+".");
			request.setAttribute("messageType", "error");
			return false;
		}		
		
		if (dc.getDirectory() == null) {
			request
					.setAttribute(
							"errorMessage",
							MessageHelper.getMessage("Prosze_wybrac_katalog_dla_klasy_dokumentow")+".");
			request.setAttribute("messageType", "error");
			return false;
		}

		// Sprawdzanie dozwolonego klucza szyfrujacego
		if (dc.isEncoding()) {
			// getMaxAllowedKeyLength gives the largest key the installed JCE policy permits for
			// this algorithm, or Integer.MAX_VALUE when there is no limit. A longer requested key
			// fails, for example 256 bits against a limit of 128. An invalid algorithm name throws
			// NoSuchAlgorithmException, which is handled below.
			try {
				Long maxKeySize = new Long(Cipher.getMaxAllowedKeyLength (dc.getCipherAlgorithm()));
				if (dc.getKeyLength() > maxKeySize) {
					log.error("Polityka prywatności zezwala na klucz o maksymalnej wartości "+maxKeySize+"bit dla algorytmu "+dc.getCipherAlgorithm());

					request
							.setAttribute(
									"errorMessage",
									MessageHelper.getMessage("Polityka_prywatnosci_zezwala_na_klucz_o_maksymalnej_wartosci")+" "+maxKeySize+" bit. "+MessageHelper.getMessage("Skontaktuj_sie_z_producentem_systemu_w_celu_uzyskania_szczegolowych_informacji")+".");
					request.setAttribute("messageType", "error");
					
					return false;
				}
			} catch (NoSuchAlgorithmException e) {
				request.setAttribute("errorMessage", MessageHelper.getMessage("Wybrany_algorytm_jest_nieprawidlowy")+".");
				request.setAttribute("messageType", "error");
				log.error(e.getMessage(), e);
				return false;
			}
		}		
		
		// Names must be unique. A class found under the same name blocks saving unless it has the
		// same id as dc.
		DocumentClass existing = dcs
				.getDocumentClass(dc.getName(), new String[0]);
		if (existing != null && !existing.getId().equals(dc.getId())) {
			request.setAttribute(
					"errorMessage",
					MessageHelper.getMessage("Klasa_dokumentow_o_podanej_nazwie_juz_istnieje")+".");
			request.setAttribute("messageType", "error");
			return false;
		}
		return true;
	}

	public DocumentClass prepareDocumentClass(DocumentClass dc, AddDocClassesForm addDocClassesForm) {
		String sExpiretionDate = "";
		
		// Each expiry type reads its own form field, and the type comparison ignores case. A type
		// that matches none of dayCnt, endDay or period leaves the expiration as an empty string.
		if (addDocClassesForm.getExpireDocumentType().compareToIgnoreCase("dayCnt") == 0)
		{
			sExpiretionDate = addDocClassesForm
					.getDocclassExpiretion();
		}
		if (addDocClassesForm.getExpireDocumentType()
				.compareToIgnoreCase("endDay") == 0)
		{
			sExpiretionDate = addDocClassesForm
					.getDocclassExpiretion2();
		}
		if (addDocClassesForm.getExpireDocumentType().compareToIgnoreCase(
				"period") == 0)
		{
			sExpiretionDate = addDocClassesForm
					.getDocclassExpiretion3();
		}
		
		ArchiveStorageService as = ServiceFactory.getArchiveStorageService();
		String dirName = addDocClassesForm.getDirectoryName();
		
		
		// The directory field holds a numeric directory id, and non-numeric text throws
		// NumberFormatException. A blank value leaves the directory null, which validation then
		// rejects.
		if(StringUtils.isNotBlank(dirName)) {
			Long dirId = new Long(dirName);
			Directory dir = as.getDirectory(dirId, new String[0]);
			dc.setDirectory(dir);
		}
		
		dc.setName(addDocClassesForm.getDocclassName());
		dc.setDescription(addDocClassesForm.getDocclassDescr());
		// The form gives the size in kilobytes and the class stores bytes, so 500 becomes 512000.
		// Zero or a negative value stores null.
		if (addDocClassesForm.getMaxFileSize()>0)
			dc.setMaxFileSize(addDocClassesForm.getMaxFileSize()*1024L);
		else 
			dc.setMaxFileSize(null);
		dc.setExpiration(sExpiretionDate);
		dc.setExpirationType(addDocClassesForm.getExpireDocumentType());
		
		// Boolean.valueOf(String) is true only for "true" in any letter case, while indexing below
		// requires exactly the lowercase "true".
		boolean encoding = Boolean.valueOf(addDocClassesForm.getDocclassEncoding());
		dc.setEncoding(encoding);
		boolean compressing = Boolean.valueOf(addDocClassesForm.getDocclassComperssing());
		dc.setCompressing(compressing);
		
		//ustaw algorytm szyfrujacy
		if(encoding)
		{
			dc.setCipherAlgorithm(addDocClassesForm.getCipherAlgorithm());
			// The key length text is parsed as a number, and non-numeric text throws
			// NumberFormatException.
			dc.setKeyLength(new Long(addDocClassesForm.getKeyLenght()));
		}
		else
		{
			// Unencrypted classes ignore the form's cipher fields and store an empty algorithm and
			// a key length of 0.
			dc.setCipherAlgorithm("");
			dc.setKeyLength(new Long("0"));
		}
		
		dc.setIndexing("true".equals(addDocClassesForm.getDocclassIndexing()));
		
		dc.setLogicalConnection(addDocClassesForm.getLogicalConnection());
		
		return dc;
	}
}
