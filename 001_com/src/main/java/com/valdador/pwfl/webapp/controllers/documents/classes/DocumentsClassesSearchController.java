/*
 * Spring MVC controller that answers search-result requests for a document class by returning the
 * name of the JSP view that renders the results.
 */
package com.valdador.pwfl.webapp.controllers.documents.classes;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Obsluga wyszukiwania dokumentow klas
 * 
 *
 */
@Controller
@RequestMapping(value = "/documents/classes/{id}/search")
public class DocumentsClassesSearchController {
	
	/**
	 * Joined to the class-level path, so a request such as /documents/classes/5/search/result.do
	 * reaches this method with id bound to 5.
	 */
	@RequestMapping(value = "result.do")
	public String searchResult(@PathVariable Long id) {
		return "/documents/documentClassSearchResult.jsp";
	}

}
