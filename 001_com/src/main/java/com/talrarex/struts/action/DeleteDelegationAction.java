/*
 * Deletes one substitution and then shows the refreshed, paged and sorted substitution list. The
 * caller may delete it only as an admin or as the substituted user; anyone else is sent to
 * "welcome" before anything changes. After deletion, paging and sort settings from the
 * "substitution" table parameters feed UserDelegationsAction's search and DTO builder. The list,
 * page size, total count and a success message then go to the request.
 */
package com.talrarex.struts.action;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.talrarex.util.DisplayTagUtils;
import com.talrarex.util.sort.properties.SubstitutionSortProperty;
import com.valdador.pwfl.administration.substitution.Substitution;
import com.valdador.pwfl.administration.substitution.SubstitutionDto;
import com.valdador.pwfl.administration.substitution.SubstitutionFinder;
import com.valdador.pwfl.administration.substitution.SubstitutionService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * Klasa Action odpowiedzialna za usunięcie zastępstwa z listy zastępstw użytkownika
 * 
 */

public class DeleteDelegationAction extends Action
{
    public static Logger log = Logger.getLogger(DeleteDelegationAction.class);

	/**
	 * 
	 * Metoda odpowiedzialna za wyświetlenie listy zastępstw po usunięciu zastępstwa
	 * 
	 */

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		log.info("******************************DeleteDelegationAction********************");

		HttpSession session = request.getSession(false);
		// Only a missing session is checked here; a session without a username still reaches the
		// rights test with a null name.
		if (session == null)
		{
			return mapping.findForward("disconnect");
		}
		String userName = (String)session.getAttribute("username");
		
		Long substitutionId = new Long( request.getParameter("delegationId") );
		
		SubstitutionService substitutionService = ServiceFactory.getSubstitutionService();
		SubstitutionFinder substitutionFinder = FinderFactory.getSubstitutionFinder();
		
		// The extra names list associations loaded with the substitution; the substituted user is
		// needed for the ownership test below.
		Substitution substitution = substitutionFinder.get(substitutionId, "substituted", "substitute", "role");
		
		// adminMode also goes to findSubstitutions below, so the refreshed list is built for an
		// admin or for this user alone.
		boolean adminMode = Authorization.checkRight(RightTreeBuilder.builder().system().admin().build(), userName, false, false) == 0;
		if (!adminMode && !substitution.getSubstituted().getUserName().equals(userName))
		{
			return mapping.findForward("welcome");
		}
		
		// Deletion happens before the list is queried, so the removed substitution is absent from
		// the page and from the total.
		substitutionService.deleteSubstitution(substitution);
		
		// Page size comes from the user's settings and the page number from the request;
		// getStartIndex turns the two into the offset passed to the search.
		Integer pageSize = DisplayTagUtils.getUserPageSize( userName );
		Integer pageNr = DisplayTagUtils.getPageNumber(request, "substitution");
		Integer pageStartIndex = DisplayTagUtils.getStartIndex(pageNr, pageSize);
		
		Sorter pageSorter = DisplayTagUtils.getSorter(request, "substitution", SubstitutionSortProperty.class);
		CountedResult<Substitution> substitutions = UserDelegationsAction.findSubstitutions(userName, adminMode, pageSorter, pageStartIndex, pageSize);
		List<SubstitutionDto> substitutionsDto = UserDelegationsAction.buildSubstitutions(substitutions.getData());
		
		request.setAttribute("alDelegations", substitutionsDto);
		// The list view is given UserDelegations.do as its URI rather than this delete action.
		request.setAttribute("requestURI", "/UserDelegations.do");
		request.setAttribute("pageSize", pageSize);
		// The total count of matching substitutions, not the size of this page, is passed as
		// maxPageSize, as a string.
		request.setAttribute("maxPageSize", String.valueOf(substitutions.getTotal()));
		request.setAttribute("message", MessageHelper.getMessage("Zastepstwo_zostalo_usuniete_pomyslnie"));
		request.setAttribute("messageType", "success");
		
		return mapping.findForward("showNewDelegations");
	}
}
