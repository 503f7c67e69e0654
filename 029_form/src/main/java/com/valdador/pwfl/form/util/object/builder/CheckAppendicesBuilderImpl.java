/*
 * Builds a CheckAppendices that holds the document class names, one per line of the attribute,
 * that the archive's DocumentClassService can resolve.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.CheckAppendices;
import com.valdador.pwfl.util.SpringContext;

import java.util.HashSet;
import java.util.Set;

@Builder("checkAppendicesBuilder")
public class CheckAppendicesBuilderImpl implements CheckAppendicesBuilder {

	@Override
	public CheckAppendices build(String extAttrValue) {
		CheckAppendices checkAppendices = new CheckAppendices();
		checkAppendices.setDocumentClassNames(buildDocumentClassNames(extAttrValue));
		return checkAppendices;
	}
	
	/**
	 * The service is fetched from the Spring context on every call. A line whose lookup returns
	 * null is skipped, and the set drops repeated names, so the lines A, A and X with only A known
	 * give {A}.
	 */
	private Set<String> buildDocumentClassNames(String extAttrValue) {
		Set<String> documentClassNames = new HashSet<String>();
		DocumentClassService documentClassService =  SpringContext.getBean(DocumentClassService.class);
		for (String oneExtAttr : extAttrValue.split("\n")) {
			DocumentClass documentClass = documentClassService.getDocumentClass(oneExtAttr, new String[0]);
			if (documentClass != null) {
				documentClassNames.add(oneExtAttr);
			}
		}
		return documentClassNames;
	}

}
