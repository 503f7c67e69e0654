/*
 * Fixed set of menu and header sections, each tied to a string key set once and returned by
 * getSection.
 */
package com.valdador.pwfl.web.menu;

public enum SystemMenuSection {
	  SYSTEM_MENU_SECTION("system.menu.top"),
	  SYSTEM_MENU_PRIMARY_SECTION("system.menu.top.primary"),
	  SYSTEM_HEADER_RIGHT_SECTION("system.header.right");
	 
	 /**
	  * Never reassigned after the constructor.
	  */
	 private String section;
	 
	 private SystemMenuSection(String section) {
	  this.section = section;
	 }

	public String getSection() {
		return section;
	}
}
