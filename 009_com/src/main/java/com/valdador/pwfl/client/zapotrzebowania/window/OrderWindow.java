/*
 * Serves rows as maps with String keys. Each find call reads the spolkaSymbol parameter, builds a
 * ClientCUFWindowDataGetter on pm_client_zapotrzebownia_view with IdOrderWindow.WINDOW_IDS, adds
 * the parameter as spolka_symbol, and passes filters, sorters and paging on to it.
 */
package com.valdador.pwfl.client.zapotrzebowania.window;

import com.valdador.cuf.search.custom.ParameterizedSimpleDataFinder;
import com.valdador.cuf.search.custom.SimpleDataFinder;
import com.valdador.pwfl.client.tools.ClientCUFWindowDataGetter;
import com.valdador.pwfl.client.zapotrzebowania.IdOrderWindow;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SimpleFilter;
import com.valdador.pwfl.search.Sorter;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class OrderWindow extends ParameterizedSimpleDataFinder implements SimpleDataFinder {

	@Override
	public CountedResult<Map<String, Object>> find(List<SimpleFilter> filters, List<Sorter> sorters, Integer start,
												   Integer limit) {
		// A stored value that is not a String makes this cast throw ClassCastException.
		String spolkaSymbol = (String) getParameter("spolkaSymbol");
		// A new getter is built on every call, so query params never carry over between requests.
		ClientCUFWindowDataGetter dataGetter = new ClientCUFWindowDataGetter("pm_client_zapotrzebownia_view", IdOrderWindow.WINDOW_IDS);
		dataGetter.addQueryParam("spolka_symbol", spolkaSymbol);
		// start and limit pass through unchanged, so counting and paging are left to the getter.
		return dataGetter.find(filters, sorters, start, limit);
	}
}
