/*
 * Orders document template DTOs by name without regard to case, mapping a null name to an empty
 * string so those entries sort ahead of named ones.
 */
package com.valdador.pwfl.form.util.comparator;

import com.valdador.pwfl.form.dto.documents.DocumentTemplateDto;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

public class DocumentTemplateDtoComparator implements Comparator<DocumentTemplateDto> {

	@Override
	public int compare(DocumentTemplateDto dto1, DocumentTemplateDto dto2) {
		String name1 = StringUtils.defaultString(dto1.getName());
		String name2 = StringUtils.defaultString(dto2.getName());
		return name1.compareToIgnoreCase(name2);
	}

}
