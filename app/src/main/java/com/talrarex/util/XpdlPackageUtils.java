package com.talrarex.util;

import com.valdador.pwfl.form.util.PackageUtils;

/**
 * XPDL packages that are not in the engine's repository, such as the one a form's preview sends.
 */
public final class XpdlPackageUtils {

	private XpdlPackageUtils() {
	}

	public static org.enhydra.shark.xpdl.elements.Package parseXpdlToPackage(String xpdl) {
		return PackageUtils.buildPackage(xpdl);
	}
}
