package com.valdador.pwfl.form.component.panel;

import lombok.Getter;
import lombok.Setter;

/**
 * Grid of the rows a user table search returns.
 */
@Getter
@Setter
public class UserTableResultTable extends GridPanel {

	private String destination;

	private Integer pageSize;

	public UserTableResultTable() {
		super("usertableresulttable");
	}

	protected UserTableResultTable(String xtype) {
		super(xtype);
	}

}
