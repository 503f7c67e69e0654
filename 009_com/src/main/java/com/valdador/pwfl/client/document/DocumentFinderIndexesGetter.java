/*
 * Source of the index filters that ClientDocumentFinder searches one at a time.
 */
package com.valdador.pwfl.client.document;

import com.valdador.pwfl.archive.search.IndexFilter;

import java.util.List;

public interface DocumentFinderIndexesGetter {
	
	List<IndexFilter> getIndexes();

}
