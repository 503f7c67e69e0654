/*
 * Contract for format-specific generators: getSupportFormat names the template format handled, and
 * generate builds a WfDocument for a process activity from a template.
 */
package com.valdador.pwfl.client.pweintegration.tools.templates;

import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.WfDocument;

import java.util.List;

public interface TemplateProcessor {

	String getSupportFormat();
	
	WfDocument generate(DocumentClass docClass, DocumentTemplateTable template, String processId,
			String activityId, List<String> dynamicTables, List<String> headersLessDynamicTables) throws Exception;
}
