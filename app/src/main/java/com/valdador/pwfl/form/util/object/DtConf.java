package com.valdador.pwfl.form.util.object;

import com.valdador.pwfl.form.util.enumeration.DtConfType;
import lombok.Getter;
import lombok.Setter;

/**
 * A setting of a variable set column, read from the DT_* extended attributes.
 */
@Getter
@Setter
public class DtConf {

	private DtConfType type;
	private Boolean value;
	private String variableId;

}
