package com.valdador.pwfl.form.util.object;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

/**
 * A variable set (dynamic table) of a form as validation needs it: its id, title, columns, hidden columns and size.
 */
@Getter
@Setter
public class VariableSetInfo {

	private List<String> columns;
	private List<String> hiddenColumns;
	private String id;
	private Integer size;
	private String title;

}
