package com.talrarex.util;

import lombok.Getter;
import lombok.Setter;

/**
 * A process definition as the screens list it: its id, name, description and package.
 */
@Getter
@Setter
public class ProcesType {

	private String sProcTypeId;
	private String sProcTypeName;
	private String sDescription;
	private String sPackageId;
}
