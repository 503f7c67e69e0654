/*
 * Declares building index sync settings, either as a set for a document class or one from config
 * text.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.object.IndexSync;

import java.util.Set;

public interface IndexesSyncBuilder {
	
	Set<IndexSync> build(Long documentClassId);
	
	IndexSync build(String syncConfig);
	
}
