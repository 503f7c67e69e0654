/*
 * Stand-in for org.enhydra.shark.xpdl.elements.DataFields of the workflow engine's XPDL model (outside
 * code that no registry serves), written from the program's callers: the DataFields of a package or process.
 */
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLCollection;

public class DataFields extends XMLCollection<DataField> {

	public DataFields() {
		super("DataFields");
	}

	public DataField getDataField(String id) {
		return getCollectionElement(id);
	}
}
