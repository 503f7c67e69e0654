/*
 * Holds one detected change between XPDL elements: the kind of element or attribute, how it
 * changed, its name, its old and new values, and a version.
 */
package com.valdador.pwfl.xpdl.differences;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class XpdlElementDifference {
	@Getter
    private XpdlModificationType modificationType;
	@Getter
    private XpdlElementDifferenceType xpdlElementDifferenceType;
	@Getter
    private String objectName;
	@Getter
    private String oldValue;
	@Getter
    private String newValue;
	@Getter
    private String version;
}
