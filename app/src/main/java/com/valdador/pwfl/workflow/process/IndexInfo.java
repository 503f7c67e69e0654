package com.valdador.pwfl.workflow.process;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The value of one process index (a variable indexed for search), by the index id.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class IndexInfo {

	private String id;
	private Object value;
}
