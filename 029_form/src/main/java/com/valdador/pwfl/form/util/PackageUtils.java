/*
 * Parses XPDL text into a read-only package with initialised caches, and flattens extended
 * attributes into name/value string pairs.
 */
package com.valdador.pwfl.form.util;

import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.xpdl.PlusworkflowXmlInterface;

import java.util.Iterator;

import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;

public class PackageUtils {

	private PackageUtils() {}

	public static org.enhydra.shark.xpdl.elements.Package buildPackage(String xpdl) {
		PlusworkflowXmlInterface xmlInterface = XpdlPackageManager.getInstance().getXmlInterface();
		org.enhydra.shark.xpdl.elements.Package pack = xmlInterface.parseDocument(xpdl, false);
		pack.setReadOnly(true);
		pack.initCaches();
		return pack;
	}

	/**
	 * Returns one row per attribute, in iteration order, holding the name and then the value. An
	 * empty collection gives a zero-length array. Rows are sized from size(), so the iterator must
	 * yield exactly that many elements.
	 */
	public static String[][] transformExtendedAttributes(ExtendedAttributes extAttrs) {
		String[][] pairs = new String[extAttrs.size()][2];
		Iterator<?> iterator = extAttrs.toElements().iterator();
		for (int index = 0; iterator.hasNext(); ++index) {
			ExtendedAttribute ea = (ExtendedAttribute) iterator.next();
			pairs[index][0] = ea.getName();
			pairs[index][1] = ea.getVValue();
		}
		return pairs;
	}

}
