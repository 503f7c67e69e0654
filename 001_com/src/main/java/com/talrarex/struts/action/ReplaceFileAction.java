/*
 * Replaces the disk content of an existing file record with a new upload, then hands the request
 * on to ProcesActivityAction. The record is loaded by the form's docclassId, the upload is saved
 * under that id, the record's size and names are updated, and the old disk file is removed. The
 * form's activity id and process key are set on the request before the activity action runs with
 * the same mapping and form.
 */
package com.talrarex.struts.action;

import com.talrarex.database.files.Files;
import com.talrarex.database.files.FilesManager;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.StrutsUploadForm;
import com.talrarex.util.UploadFile;
import com.talrarex.util.documents.DocumentUpload;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReplaceFileAction extends Action {

	public static Logger log = Logger.getLogger(ReplaceFileAction.class);
	public ReplaceFileAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		log.debug("******************************ReplaceFileAction********************");
		I18N i18n = new I18N(request);

		HttpSession session = request.getSession(false);

		if(session == null){
			return mapping.findForward("disconnect");
		}

		if (session.getAttribute("username") == null)
		{
			return mapping.findForward("disconnect");
		}

		StrutsUploadForm strutsUploadForm=(StrutsUploadForm)form;
		String sId=strutsUploadForm.getDocclassId();
		
		FilesManager fm=new FilesManager();
		// The id must parse as a long; a missing or non-numeric value throws before any upload
		// work.
		Files file=fm.GetFile(new Long(sId));
		// The old path is taken here because setName below changes the record's name.
		String sOldFilePath=file.getPath()+file.getName();
		
		String activityId = strutsUploadForm.getActivityId();
		String processKey = strutsUploadForm.getProcessKey();

		StringBuffer fileContent = new StringBuffer();
		
		long sizeInBytes=strutsUploadForm.getTheFile().getFileSize();
		String fileName=strutsUploadForm.getTheFile().getFileName();

		try {
			// With an empty upload file name the record is left as is, but the request still goes
			// on to the activity step.
			if(strutsUploadForm !=null && strutsUploadForm.getTheFile().getFileName().length()>0)
			{
				UploadFile uploadFile=null;

				uploadFile=DocumentUpload.saveOnDisc(strutsUploadForm.getTheFile().getInputStream(), sId, strutsUploadForm.getTheFile().getFileName());
				
				file.setSize(sizeInBytes);
				// The stored name is the one saveOnDisc returns, while the user's own file name is
				// kept as org_name.
				file.setName(uploadFile.getFileName());
				file.setOrg_name(fileName);
				fm.changeFile(file);
				
				//usuń stary plik
				File f=new File(sOldFilePath);
				f.delete();
			}
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			// Failures are logged and rethrown unchecked, so the activity step is never reached.
			throw new RuntimeException(e);
		}
		try {
			request.setAttribute("activityId", activityId);
			request.setAttribute("processId", processKey);
			
			ProcesActivityAction procesActivityAction = new ProcesActivityAction();
			
			return procesActivityAction.execute(mapping, form, request, response);
		} catch(Exception e){
			log.error(e.getMessage(),e);
			throw new RuntimeException(e);
		}
	}
}
