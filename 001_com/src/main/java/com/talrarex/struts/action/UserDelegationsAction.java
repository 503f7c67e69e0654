/*
 * The action itself only logs and forwards to the delegations view. Its static helpers find and
 * convert the delegations the page lists. findSubstitutions picks a finder query from admin mode
 * and the delegation-type system parameter, with a pagination built from the sorter, start and
 * limit. buildSubstitutions turns the found entities into DTOs for display.
 */
package com.talrarex.struts.action;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.substitution.Substitution;
import com.valdador.pwfl.administration.substitution.SubstitutionDto;
import com.valdador.pwfl.administration.substitution.SubstitutionFinder;
import com.valdador.pwfl.administration.substitution.SubstitutionProperty;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.util.FinderFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

@Slf4j
public class UserDelegationsAction extends Action {    

    @Override
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
    	log.info("******************************UserDelegationsAction********************");    	
        return mapping.findForward("showUserDelegation");
	}

    /** Which delegations a user sees: all of them, the user's own, or those of the users of the user's units (SUBOU: of all the lower units). */
    public enum SubstitutionDisplayType {
        ALL, USER, OU, SUBOU
    }

    /**
     * The delegations the user sees, by the DelegationType parameter (an administrator sees all), a page of them
     * sorted by the sorter (newest first without one).
     */
    public static CountedResult<Substitution> findSubstitutions(String userName, boolean adminMode, Sorter sorter,
            Integer start, Integer limit) {
        SubstitutionFinder sf = FinderFactory.getSubstitutionFinder();
        // Start and limit are handed to the pagination unchanged; only a null sorter is replaced.
        Pagination pagination = Pagination.create(sorter != null ? sorter
                : new Sorter(SubstitutionProperty.ID.getProperty(), SortDirection.DESC), start, limit);
        String displayType = SystemProperties.getString(DefinedSystemParameter.DELEGATION_TYPE);
        // Admin mode or an unset parameter selects ALL. Otherwise the text must match a constant
        // name exactly, such as "OU", since valueOf throws IllegalArgumentException on anything
        // else, including "ou".
        switch (adminMode || displayType == null ? SubstitutionDisplayType.ALL : SubstitutionDisplayType.valueOf(displayType)) {
            case USER:
                return sf.findAllForUser(userName, null, pagination);
            case OU:
                // The boolean chooses whether lower units are included: false for OU, true for
                // SUBOU.
                return sf.findSubstitutionsForUserOus(userName, null, false, pagination);
            case SUBOU:
                return sf.findSubstitutionsForUserOus(userName, null, true, pagination);
            default:
                // ALL reaches this default branch and returns every delegation, paged.
                return sf.findAll(null, pagination);
        }
    }

    public static List<SubstitutionDto> buildSubstitutions(List<Substitution> substitutions) {
        return SubstitutionDto.build(substitutions);
    }
}
