package com.valdador.pwfl.form.dto.documents;

import lombok.Getter;
import lombok.Setter;

/**
 * A document template a user may create a document from.
 */
@Getter
@Setter
public class DocumentTemplateDto {

	private String name;
	private Long id;

}
