/*
 * Loads one document class by the docClassId request parameter, along with its directory, and
 * copies its settings into the shared AddDocClassesForm for editing. It then stores the form and
 * the directory list in the request and forwards to the "showChangeDocClass" view.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.AddDocClassesForm;
import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EditDocClassAction extends Action {
	
	public static Logger log = Logger.getLogger(EditDocClassAction.class);

	public ActionForward execute(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		
		log.debug("EditDocClassAction.");
				
		AddDocClassesForm addDocClassesForm = (AddDocClassesForm)form;
		String docClassId = request.getParameter("docClassId");
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
				
		DocumentClass dc = dcs.get(new Long(docClassId), new String[]{"directory"});
		log.debug("EditDocClassAction:"+docClassId);
		addDocClassesForm.setDocclassId(dc.getId().toString());
		addDocClassesForm.setDocclassName(dc.getName());
		addDocClassesForm.setDocclassDescr(dc.getDescription());
		// The stored size is divided by 1024 before it goes into the form, so 2048 becomes 2. When
		// the size is null, the form keeps whatever value it already had.
		if(dc.getMaxFileSize()!=null)
			addDocClassesForm.setMaxFileSize(dc.getMaxFileSize()/1024);
		addDocClassesForm.setDocclassEncoding(String.valueOf(dc.isEncoding()));
		addDocClassesForm.setDocclassComperssing(String.valueOf(dc.isCompressing()));
		
		// The form's directoryName field receives the directory id as text, not the directory's
		// name.
		addDocClassesForm.setDirectoryName(dc.getDirectory().getId().toString()); 
		
		addDocClassesForm.setCipherAlgorithm(dc.getCipherAlgorithm());
		addDocClassesForm.setDocclassIndexing(String.valueOf(dc.isIndexing()));
		addDocClassesForm.setLogicalConnection(dc.getLogicalConnection());
		// A missing key length becomes an empty string, so the form never holds null here.
		if (dc.getKeyLength() ==  null) 
		{
			addDocClassesForm.setKeyLenght("");
		} 
		else
		{
			addDocClassesForm.setKeyLenght(dc.getKeyLength().toString());
		}
		log.debug("EditDocClassAction: OK1");
		String sExpiretionDate = "";
		sExpiretionDate = dc.getExpiration();
			 
		// The expiration text goes into one of three form fields, picked by expiration type with
		// case ignored. A type matching none of "dayCnt", "endDay" or "period" leaves all three
		// fields unset. A null type throws NullPointerException at this first compare.
		if (dc.getExpirationType().compareToIgnoreCase("dayCnt") == 0) {
			addDocClassesForm.setDocclassExpiretion(sExpiretionDate); 
		}
		if (dc.getExpirationType().compareToIgnoreCase("endDay") == 0) {
			addDocClassesForm.setDocclassExpiretion2(sExpiretionDate);
		}
		if (dc.getExpirationType().compareToIgnoreCase("period") == 0) {
			addDocClassesForm.setDocclassExpiretion3(sExpiretionDate);
		}
		addDocClassesForm.setExpireDocumentType(dc.getExpirationType());
		log.debug("EditDocClassAction: OK2");	
		
		ArchiveStorageService  as = ServiceFactory.getArchiveStorageService();
		List <Directory> dirs = as.getAllDirectories();
		request.setAttribute("alDirectories", dirs);
		// The form is also stored under "addDocClassesForm" as a request attribute, next to the
		// directory list under "alDirectories".
		request.setAttribute("addDocClassesForm", addDocClassesForm);
		
		log.debug("EditDocClassAction: OK3");
		return mapping.findForward("showChangeDocClass");
	}
}
