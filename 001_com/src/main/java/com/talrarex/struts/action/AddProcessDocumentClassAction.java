package com.talrarex.struts.action;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.struts.form.ProcessDocumentClassForm;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessDocumentClass;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.Generated;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class AddProcessDocumentClassAction extends Action {
	@Override
	public ActionForward execute(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		log.info("******************************AddProcessDocumentClassAction********************");				
		
		ProcessDocumentClassForm processDocClassForm = (ProcessDocumentClassForm) form;
		
		HttpSession session = request.getSession(false);
		if(session==null || session.getAttribute("username")==null){
			return mapping.findForward("disconnect");			
		} else {
			String userName = (String) session.getAttribute("username");
			int rights = Authorization.checkRight(RightTreeBuilder.builder().system().admin().build(), userName, false, false);			
			if(rights!=0){
				log.info("Nie udało się przypisać klasy dokumentu do procesu z powodu braku uprawnień");
				return mapping.findForward("welcome");
			}		
		}
		
		String procTypeId = request.getParameter("procTypeId");
		List<ProcessDocumentClass> alProcessDocClasses = ServiceFactory.getProcessService().getProcessDefDocumentClasses(processDocClassForm.getProcessDefId());
				
		Boolean validate = validation(request, processDocClassForm, alProcessDocClasses);
				
	    if(validate) {
	    	DocumentClass docClass = ServiceFactory.getDocumentClassService().get(Long.valueOf(processDocClassForm.getDocclassId()));
	    	ProcessDocumentClass processDocClass = ServiceFactory.getProcessService().addDocClassToProcess(processDocClassForm.getProcessDefId(), docClass);
	    	alProcessDocClasses.add(processDocClass);
	    	request.setAttribute("auditSuccess", true);
	    	request.setAttribute("message", MessageHelper.getMessage("Klasa_dokumentow_zostala_pomyslnie_dodana"));
			request.setAttribute("messageType", "success");			    				
		} else {

			request.setAttribute("auditSuccess", false);
			request.setAttribute("messageType", "error");			    				

		}
			
		request.setAttribute("procTypeId", procTypeId);
		request.setAttribute("alProcessDocClasses", alProcessDocClasses);
		return mapping.findForward("showNewProcessDocumentClasses");	
	
	}	
	
	//walidacja nowej klasy dokumentow
	public Boolean validation(HttpServletRequest request, ProcessDocumentClassForm processDocumentClassForm, List<ProcessDocumentClass> alProcessDocClasses) {
		  if(StringUtils.isBlank(processDocumentClassForm.getDocclassId())){
		      request.setAttribute("message", MessageHelper.getMessage("wybierz_klase_dokumentow"));
		      return false;
		  }
			List<DocumentClass> docClasses = alProcessDocClasses.stream().map(d -> d.getDocclass()).collect(Collectors.toList());
			for (DocumentClass docClass : docClasses) {
				if(docClass.getId().equals(Long.valueOf(processDocumentClassForm.getDocclassId()))){
					request.setAttribute("message", MessageHelper.getMessage("Klasa_dokumentow_o_podanej_nazwie_juz_istnieje"));
					return false;
				}	
			}
	  
		  return true;
	  }

	@Generated
	private static final Logger log = LoggerFactory.getLogger(AddProcessDocumentClassAction.class);

}
