/*
 * Holds a paging toolbar's settings in wrapper-typed fields, so any setting never set stays null.
 */
package com.valdador.pwfl.form.component.toolbar;

import lombok.Getter;
import lombok.Setter;

/**
 * Toolbar that pages through a store, xtype "pagingtoolbar".
 */
@Getter
@Setter
public class PagingToolbar extends Toolbar {

	private String afterPageText;
	private String beforePageText;
	private Boolean displayInfo;
	private String displayMsg;
	private String emptyMsg;
	private String firstText;
	private String lastText;
	private String nextText;
	private Integer pageSize;
	private String prevText;
	private String refreshText;

	public PagingToolbar() {
		super("pagingtoolbar");
	}

	/**
	 * Lets a subclass pass its own xtype on through Toolbar, in place of "pagingtoolbar".
	 */
	protected PagingToolbar(String xtype) {
		super(xtype);
	}

}
