/*
 * Assembles a DocumentClassIndexesInfo for one document class from two injected builders. Index
 * sync settings come from IndexesSyncBuilder only when syncIndexes is true. Panel components come
 * from IndexesPanelItemsBuilder, using the class id and locale. The sync set is built first, then
 * the items, and both go onto a fresh result object.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.documents.builder.IndexesPanelItemsBuilder;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.DocumentClassIndexesInfo;
import com.valdador.pwfl.form.util.object.IndexSync;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("documentClassIndexesInfoBuilder")
public class DocumentClassIndexesInfoBuilderImpl implements DocumentClassIndexesInfoBuilder {
	
	/**
	 * Filled by Spring injection; a hand-made instance without it throws NullPointerException once
	 * syncIndexes is true.
	 */
	@Autowired
	private IndexesSyncBuilder indexesSyncBuilder;
	
	@Autowired
	private IndexesPanelItemsBuilder indexesPanelItemsBuilder;
	
	@Override
	public DocumentClassIndexesInfo build(Long documentClassId, boolean syncIndexes, Locale locale) {
		// The same set instance is stored on the result.
		Set<IndexSync> indexesSync = buildIndexesSync(documentClassId, syncIndexes);
		DocumentClassIndexesInfo info = new DocumentClassIndexesInfo();
		info.setIndexesItems(buildIndexesItems(documentClassId, indexesSync, locale));
		info.setIndexesSync(indexesSync);
		return info;
	}

	private Set<IndexSync> buildIndexesSync(Long documentClassId, boolean syncIndexes) {
		// When false, the sync builder is never called, so only the panel builder sees the class
		// id.
		if (syncIndexes) {
			return indexesSyncBuilder.build(documentClassId);
		} else {
			// An empty set rather than null, so the result always gets a set.
			return new HashSet<IndexSync>();
		}
	}

	private List<Component> buildIndexesItems(Long documentClassId, Set<IndexSync> indexesSync, Locale locale) {
		return indexesPanelItemsBuilder.build(documentClassId, locale);
	}
	
}
