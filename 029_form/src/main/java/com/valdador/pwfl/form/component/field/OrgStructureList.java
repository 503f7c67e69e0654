/*
 * A ListBox whose only addition is the type string "orgstructurelist".
 */
package com.valdador.pwfl.form.component.field;

public class OrgStructureList extends ListBox {

	public OrgStructureList() {
		super("orgstructurelist");
	}
}
