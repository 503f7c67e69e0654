/*
 * Holds one saved view's settings as a configuration object: display and search options mostly as
 * strings, plus child containers for its variables, protections and distinguishing rules. The
 * three-argument constructor names the object after the view and user and turns off property
 * display in its metadata.
 */
package com.valdador.pwfl.configuration.dto.view;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;
import com.valdador.pwfl.view.ViewAccessLevel;
import com.valdador.pwfl.web.ui.DivanteColor;
import com.valdador.pwfl.web.ui.DivanteIcon;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ConfigurationDtoView extends ConfigurationDtoConfigObject {

	private String viewName;
	private String viewDescr;
	private String accessLevel;
	private String source;
	private String userName;
	private String values;
	private String showFormOnResult;
	private String acceptManyTasks;
	private String acceptFromAllPages;
	private String showSearchResultOnResult;
	private DivanteColor color;
	private DivanteIcon icon;
	private String searchFormModel;
	private boolean showOnlyLatestActivityDetails;

	/**
	 * These containers are final and created with each instance, so neither the setters nor the
	 * all-args constructor can replace them; callers fill them in place.
	 */
	private final ConfigurationDtoViewVariablesContainer variables = new ConfigurationDtoViewVariablesContainer();
	private final ConfigurationDtoViewProtectionsContainer protections = new ConfigurationDtoViewProtectionsContainer();
	private final ConfigurationDtoViewVariablesDistinguishContainer variableDistinguish = new ConfigurationDtoViewVariablesDistinguishContainer();

	/**
	 * For example, view "Orders" for user "admin" passes "Orders ( admin )" to the superclass, and
	 * the access level is stored as its enum constant name.
	 */
	public ConfigurationDtoView(String viewName, ViewAccessLevel accessLevel, String userName) {
		super(viewName + " ( " + userName + " )");
		this.viewName = viewName;
		this.accessLevel = accessLevel.name();
		this.userName = userName;
		getMetadata().setDisplayProperties(false);
	}

}
