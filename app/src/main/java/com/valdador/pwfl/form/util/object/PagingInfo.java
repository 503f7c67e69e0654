package com.valdador.pwfl.form.util.object;

import lombok.Getter;
import lombok.Setter;

/**
 * The page a table asks for: the first row and how many rows.
 */
@Getter
@Setter
public class PagingInfo {

	private Integer limit;
	private Integer start;

}
