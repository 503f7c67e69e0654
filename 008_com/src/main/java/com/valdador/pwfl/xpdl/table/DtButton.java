/*
 * Mutable description of one table button: identifiers, display name, destination, icon, tooltip
 * and a disabled flag. It is filled through the builder or the setters, and an unset disabled flag
 * stays false.
 */
package com.valdador.pwfl.xpdl.table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DtButton {

	@Getter
	@Setter
	private String globalId;
	@Getter
	@Setter
	private String buttonId;
	@Getter
	@Setter
	private String name;
	@Getter
	@Setter
	private String destination;
	@Getter
	@Setter
	private String icon;
	@Getter
	@Setter
	private String tooltip;
	@Getter
	@Setter
	private boolean disabled;
	@Getter
	@Setter
	private String buttonDefId;
	@Getter
	@Setter
	private String vsId;

}
