package com.talrarex.util;

import com.talrarex.util.sort.properties.SortProperty;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.util.ServiceFactory;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.displaytag.util.ParamEncoder;

public class DisplayTagUtils {
	/**
	 * Retrieve page number from request. Page number does not depend on data
	 * displayed in table.
	 * 
	 * @param request
	 */
	public static Integer getPageNumber(HttpServletRequest request, String paramId) {
		// The parameter name is derived from the table id, so each table on a page reads its own
		// page number.
		String pageNrPar = new ParamEncoder(paramId).encodeParameterName("p");
        String pageNr = request.getParameter(pageNrPar);

        // A missing or empty value gives 0, meaning no page chosen; a non-numeric value throws
        // NumberFormatException.
        return StringUtils.isEmpty(pageNr) ? 0 : Integer.parseInt(pageNr);
	}
	
	/**
	 * Retrieve current user page size.
	 * 
	 * @param userName
	 */
	public static Integer getUserPageSize(String userName) {
		return ServiceFactory.getUserSettingsService().getUserPageSize(userName);
	}
	
	/**
	 * Retrieve query sorter by user choice.
	 * 
	 * @param request
	 */
	public static <T extends Enum<T> & SortProperty> Sorter getSorter(HttpServletRequest request, 
			String paramId, Class<T> sortProperty) {
		// The enum must declare at least one constant, because the first one is the fallback sort
		// property.
		Sorter sorter = new Sorter();
		
        // column nr to sort by
        Integer sortColumnNr = getSortColumnNumber(request, paramId);
        
        // default to the property of the first enum constant
        String sortColumnProp = sortProperty.getEnumConstants()[0].getProperty();
        // loop over all columns to find which one we should sort by
        for(T enumVal : sortProperty.getEnumConstants()) {
        	// Integer.equals compares by value, so the -1 returned for an absent column matches a
        	// constant declared with -1.
        	if(enumVal.getColumnNumber().equals(sortColumnNr)) {
        		sortColumnProp = enumVal.getProperty();
        		break;
        	}
        }
        
        SortDirection sortDirs = getSortColumnDirection(request, paramId);

        sorter.setProperty(sortColumnProp);
        sorter.setDirection(sortDirs);
		
		return sorter;
	}
	
    // --------------- Sort METHODS -------------------

    // column to sort
    private static Integer getSortColumnNumber(HttpServletRequest request, String paramId) {
        String sortColumnNumberParameterName = 
        		new ParamEncoder(paramId).encodeParameterName("s");
        String sortColumnNumberParameter = request.getParameter(sortColumnNumberParameterName);

        if (StringUtils.isNotEmpty(sortColumnNumberParameter)) {
            return Integer.parseInt(sortColumnNumberParameter);
        }

        // -1 marks that no sort column was requested.
        return -1;
    }

    // Direction of sort
    private static SortDirection getSortColumnDirection(HttpServletRequest request, String paramId) {
        String orderDescParamName = 
        		new ParamEncoder(paramId).encodeParameterName("o");
        String orderDescParam = request.getParameter(orderDescParamName);

        if (StringUtils.isNotEmpty(orderDescParam)) {
            // Only "2" means ascending; any other non-empty value sorts descending.
            return !orderDescParam.equals("2") ? SortDirection.DESC : SortDirection.ASC;
        }

        return SortDirection.ASC;
    }
    
    // --------------- PAGINATION -------------------
    
    public static Integer getStartIndex(Integer pageNr, Integer pageSize) {
        // Pages count from 1, and 0 (no page given) also starts at 0. Example: page 3 with size 20
        // gives index 40.
        return pageNr == 0 ? 0 : (pageNr - 1) * pageSize;
    }
}
