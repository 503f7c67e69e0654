/*
 * Declares one build method that turns a document class id, a sync flag and a locale into
 * DocumentClassIndexesInfo.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.object.DocumentClassIndexesInfo;

import java.util.Locale;

public interface DocumentClassIndexesInfoBuilder {
	
	DocumentClassIndexesInfo build(Long documentClassId, boolean syncIndexes, Locale locale);
	
}
