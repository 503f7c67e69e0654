/*
 * Orders document class DTOs alphabetically by name, ignoring case; a null name is read as an
 * empty string, so such entries sort first.
 */
package com.valdador.pwfl.form.util.comparator;

import com.valdador.pwfl.form.dto.documents.DocumentClassDto;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

public class DocumentClassDtoComparator implements Comparator<DocumentClassDto> {

	@Override
	public int compare(DocumentClassDto dto1, DocumentClassDto dto2) {
		String name1 = StringUtils.defaultString(dto1.getName());
		String name2 = StringUtils.defaultString(dto2.getName());
		return name1.compareToIgnoreCase(name2);
	}

}
