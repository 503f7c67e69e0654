/*
 * Contract for converting document classes into DocumentClassDto objects, either one at a time or
 * as a list.
 */
package com.valdador.pwfl.form.dto.documents.builder;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.form.dto.documents.DocumentClassDto;

import java.util.List;

public interface DocumentClassDtoBuilder {

	public List<DocumentClassDto> build(List<DocumentClass> documentClasses);

	public DocumentClassDto build(DocumentClass documentClass);
}
