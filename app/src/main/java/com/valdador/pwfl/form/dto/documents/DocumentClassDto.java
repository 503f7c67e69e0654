package com.valdador.pwfl.form.dto.documents;

import lombok.Getter;
import lombok.Setter;

/**
 * A document class a user may add documents of: its id, its translated name and its own name.
 */
@Getter
@Setter
public class DocumentClassDto {

	private Long id;
	private String name;
	private String orgName;

}
