/*
 * Spring MVC controller that maps result.do under /documents/links/{id}/search to
 * documentLinkSearch.jsp and exposes the id from the path as the model attribute documentLinkId.
 */
package com.valdador.pwfl.webapp.controllers.documents.links;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/documents/links/{id}/search")
public class DocumentsLinkSearchRoutingController {
	
	@RequestMapping("result.do")
	public String searchResult(@PathVariable Long id, Model model)
	{
		model.addAttribute("documentLinkId",id);
		return "/documents/documentLinkSearch.jsp";
	}
}
