/*
 * Spring MVC controller that answers search-result requests for a document link by returning the
 * name of the JSP view that renders the results.
 */
package com.valdador.pwfl.webapp.controllers.documents.links;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Obsluga wyszukiwania dokumentow linkow
 * 
 *
 */
@Controller
@RequestMapping(value = "/documents/links/{id}/search")
public class DocumentsLinkSearchController {
	
	/**
	 * Joined to the class-level path, so a request such as /documents/links/7/search/result.do
	 * reaches this method with id bound to 7.
	 */
	@RequestMapping(value = "result.do")
	public String searchResult(@PathVariable Long id) {
		// The JSP path is the same for every id.
		return "/documents/documentLinkSearchResult.jsp";
	}

}
