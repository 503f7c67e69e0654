package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.field.ComboBox;
import com.valdador.pwfl.form.data.Field;
import java.util.List;
import lombok.Getter;
import lombok.Setter;

/**
 * Combo box of the values a list-of-values document index allows.
 */
@Getter
@Setter
public class ListOfValues extends ComboBox {

	private List<Field> fields;
	private List<Object> storeData;

	public ListOfValues() {
		super("listofvalues");
	}

	protected ListOfValues(String xtype) {
		super(xtype);
	}

}
