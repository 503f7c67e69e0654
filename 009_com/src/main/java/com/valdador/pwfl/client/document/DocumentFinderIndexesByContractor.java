/*
 * Builds a filter on the Dostawca index of class Dokumenty Umowy, matching the given contractor
 * name.
 */
package com.valdador.pwfl.client.document;

import com.valdador.pwfl.archive.search.IndexFilter;
import com.valdador.pwfl.archive.search.SimpleIndexFilter;

import java.util.ArrayList;
import java.util.List;

public class DocumentFinderIndexesByContractor implements DocumentFinderIndexesGetter{
	
	private String contractorName;
	
	public DocumentFinderIndexesByContractor(String contractorName) {
		this.contractorName = contractorName;
	}
	
	
	@Override
	public List<IndexFilter> getIndexes() {
		
		List<IndexFilter> indexFilter = new ArrayList<>();
		
		Long indexId = ClientDocumetTools.getIndexIdByClassNameAndIndexName("Dokumenty Umowy", "Dostawca");
		
		SimpleIndexFilter simpleIndex = new SimpleIndexFilter(indexId, contractorName);
		
		indexFilter.add(simpleIndex);
		
		return indexFilter;
	}

}
