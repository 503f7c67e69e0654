/*
 * Builds the company filter: the Spółka symbol index of class Dokumenty Umowy must equal the given
 * symbol.
 */
package com.valdador.pwfl.client.document;

import com.valdador.pwfl.archive.search.IndexFilter;
import com.valdador.pwfl.archive.search.SimpleIndexFilter;

import java.util.ArrayList;
import java.util.List;

public class DocumentFinderIndexesByCompanyGetter implements DocumentFinderIndexesGetter{
	
	private String companySymbol;
	
	public DocumentFinderIndexesByCompanyGetter(String companySymbol) {
		this.companySymbol = companySymbol;
	}

	@Override
	public List<IndexFilter> getIndexes() {
		List<IndexFilter> indexFilter = new ArrayList<>();

		Long indexId = ClientDocumetTools.getIndexIdByClassNameAndIndexName("Dokumenty Umowy", "Spółka symbol");
		
		SimpleIndexFilter simpleIndex = new SimpleIndexFilter(indexId, companySymbol);
		indexFilter.add(simpleIndex);
		
		return indexFilter;
	}
	
}
