package com.valdador.cuf.web.dto.template;

import lombok.Getter;
import lombok.Setter;

/**
 * The file of a document made from a template.
 */
@Getter
@Setter
public class DocumentInfo {

	private Long id;
}
