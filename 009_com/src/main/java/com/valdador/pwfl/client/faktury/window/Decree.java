/*
 * Serves decree search results for a window. It reads the company symbol parameter and builds a
 * ClientCUFWindowDataGetter over the pm_client_faktury_view source with the window ids from
 * IdDecreeWindow. It then hands the whole request to that getter, passing filters, sorters, start
 * and limit through unchanged.
 */
package com.valdador.pwfl.client.faktury.window;

import com.valdador.cuf.search.custom.ParameterizedSimpleDataFinder;
import com.valdador.cuf.search.custom.SimpleDataFinder;
import com.valdador.pwfl.client.faktury.IdDecreeWindow;
import com.valdador.pwfl.client.tools.ClientCUFWindowDataGetter;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SimpleFilter;
import com.valdador.pwfl.search.Sorter;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * <dl>
 * <dt>Purpose:
 * <dd>This class provides access to data which allows search for decrees.
 * 
 */
@Component
public class Decree extends ParameterizedSimpleDataFinder
		implements SimpleDataFinder
{

	/**
	 * Method searches for Decrees and returns them as a collection
	 */
	@Override
	public CountedResult<java.util.Map<String, Object>> find( List<SimpleFilter> filters, List<Sorter> sorters, Integer start, Integer limit )
	{

		// The parameter is read under the key spolkaSymbol, while the query parameter added below
		// is named spolka_symbol, so callers must set the former key on this finder.
		String companySymbol = (String) this.getParameter( "spolkaSymbol" );
		
		ClientCUFWindowDataGetter getter = new ClientCUFWindowDataGetter(
				"pm_client_faktury_view", IdDecreeWindow.WINDOW_IDS );
		getter.addQueryParam("spolka_symbol", companySymbol);
		return getter.find( filters, sorters, start, limit );
	}

}
