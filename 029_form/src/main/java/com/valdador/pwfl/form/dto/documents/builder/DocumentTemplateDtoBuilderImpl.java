/*
 * Maps document template rows to DTOs that carry only the id and the template name. The list
 * overload converts each row through the single-row build. It then orders the result with
 * DocumentTemplateDtoComparator, so callers get the list in the order that comparator defines.
 */
package com.valdador.pwfl.form.dto.documents.builder;

import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.form.dto.documents.DocumentTemplateDto;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.comparator.DocumentTemplateDtoComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

@Builder("documentTemplateDtoBuilder")
public class DocumentTemplateDtoBuilderImpl implements DocumentTemplateDtoBuilder {

	@Override
	public List<DocumentTemplateDto> build(List<DocumentTemplateTable> documentTemplates) {
		List<DocumentTemplateDto> dtos = new ArrayList<DocumentTemplateDto>();
		// A null or empty input returns a new empty list rather than null.
		if (CollectionUtils.isNotEmpty(documentTemplates)) {
			for (DocumentTemplateTable documentTemplate : documentTemplates) {
				dtos.add(build(documentTemplate));
			}
			// Sorting happens after all rows are converted, because the comparator works on the
			// DTOs.
			Collections.sort(dtos, new DocumentTemplateDtoComparator());
		}
		return dtos;
	}

	@Override
	public DocumentTemplateDto build(DocumentTemplateTable documentTemplate) {
		DocumentTemplateDto dto = new DocumentTemplateDto();
		dto.setId(documentTemplate.getId());
		// The DTO's name comes from getTemplateName.
		dto.setName(documentTemplate.getTemplateName());
		return dto;
	}
}
