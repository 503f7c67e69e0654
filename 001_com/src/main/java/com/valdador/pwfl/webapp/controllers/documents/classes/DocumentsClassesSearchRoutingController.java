/*
 * Spring MVC controller that sends ShowIndexesForArchiveSearch.do to documentClassSearch.jsp and
 * passes the docclassId request parameter on as the model attribute documentClassId, which is null
 * when the parameter is absent.
 */
package com.valdador.pwfl.webapp.controllers.documents.classes;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class DocumentsClassesSearchRoutingController {
	
	@RequestMapping("/ShowIndexesForArchiveSearch.do")
	public String searchResult(Model model, HttpServletRequest request)
	{
		String docclassId =  request.getParameter("docclassId");
		model.addAttribute("documentClassId",docclassId);
		return "/documents/documentClassSearch.jsp";
	}
}
