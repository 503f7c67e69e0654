/*
 * Builds a localized, HTML-formatted validation message. It starts with a main text translated
 * from messageBundleKey, followed by one or more "<br>label: <b>id</b>." lines chosen by the error
 * level. The level is stored as a name string and mapped back to ValidationErrorLevel only when
 * the message is built, so every context id it needs should be set before getTranslatedMessage is
 * called.
 */
package com.valdador.pwfl.xpdl.exception;

import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.xpdl.util.ValidationErrorLevel;

import java.util.Locale;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

public class XpdlPackageValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Segments are separated by an HTML line break, so the combined message is meant to be
	 * rendered as markup rather than plain text.
	 */
	private static final String NEW_LINE = "<br>";

	/**
	 * Stored as the level's name, not the enum. The default is GLOBAL, which adds no context
	 * lines.
	 */
	@Getter
	private String errorLevel = ValidationErrorLevel.GLOBAL.getName();

	/**
	 * Context ids start empty, so an unset id prints as empty bold text; a setter given null would
	 * print "null".
	 */
	@Getter
	@Setter
	private String messageBundleKey = "";
	@Getter
	@Setter
	private String processDefId = "";
	@Getter
	@Setter
	private String roleId = "";
	@Getter
	@Setter
	private String variableId = "";
	@Getter
	@Setter
	private String activityDefId = "";
	@Getter
	@Setter
	private String transitionId = "";
	@Getter
	@Setter
	private String applicationName = "";
	@Getter
	@Setter
	private String tableId = "";

	public XpdlPackageValidationException(String msg) {
		super(msg);
	}

	/**
	 * A null level is ignored, keeping the previous level rather than clearing it.
	 */
	public void setErrorLevel(ValidationErrorLevel validationErrorLevel) {
		if (validationErrorLevel != null) {
			this.errorLevel = validationErrorLevel.getName();
		}
	}

	/**
	 * Main text comes first, then the context postfix, joined with no separator other than the
	 * postfix's own leading "<br>".
	 */
	public String getTranslatedMessage(Locale locale) {
		StringBuilder msg = new StringBuilder();
		msg.append(getTranslatedMessageMainPart(locale));
		msg.append(getTranslatedMessagePostfix(locale));
		return msg.toString();
	}

	private String getTranslatedMessageMainPart(Locale locale) {
		// defaultString turns a null key, which the setter allows, into an empty key before the
		// lookup.
		String msg = StringUtils.defaultString(this.messageBundleKey);
		return MessageHelper.getOptionalMessage(msg, locale);
	}

	private String getTranslatedMessagePostfix(Locale locale) {

		// Levels without a case, GLOBAL included, get no postfix. Nested levels repeat their
		// parent's line first, so a VARIABLE error yields the process line and then the variable
		// line.
		switch (ValidationErrorLevel.getByName(errorLevel)) {
		case PROCESS:
			return getTranslatedMessagePostfixForProcessError(locale);
		case VARIABLE:
			return getTranslatedMessagePostfixForVariableError(locale);
		case GLOBAL_ROLE:
		case ROLE:
			return getTranslatedMessagePostfixForRoleError(locale);
		case ACTIVITY:
			return getTranslatedMessagePostfixForActivityError(locale);
		case ACTIVITY_APPLICATION:
		case ACTIVITY_APPLICATION_PARAM:
			return getTranslatedMessagePostfixForApplicationError(locale);
		case TRANSITION:
			return getTranslatedMessagePostfixForTransitionError(locale);
		case TABLE:
			return getTranslatedMessagePostfixForTableError(locale);
		default:
			return "";
		}
	}

	private String getTranslatedMessagePostfixForProcessError(Locale locale) {
		return getTranslatedMessagePostfixForError("xpdl.validation.process", this.processDefId, locale);
	}

	private String getTranslatedMessagePostfixForVariableError(Locale locale) {
		StringBuilder postfix = new StringBuilder();
		postfix.append(getTranslatedMessagePostfixForProcessError(locale));
		postfix.append(getTranslatedMessagePostfixForError("xpdl.validation.process_variable", this.variableId, locale));
		return postfix.toString();
	}

	private String getTranslatedMessagePostfixForRoleError(Locale locale) {
		StringBuilder postfix = new StringBuilder();
		postfix.append(getTranslatedMessagePostfixForProcessError(locale));
		postfix.append(getTranslatedMessagePostfixForError("xpdl.validation.role", this.roleId, locale));
		return postfix.toString();
	}

	private String getTranslatedMessagePostfixForTableError(Locale locale) {
		StringBuilder postfix = new StringBuilder();
		postfix.append(getTranslatedMessagePostfixForProcessError(locale));
		postfix.append(getTranslatedMessagePostfixForError("xpdl.validation.process_table", this.tableId, locale));
		return postfix.toString();
	}

	private String getTranslatedMessagePostfixForActivityError(Locale locale) {
		StringBuilder postfix = new StringBuilder();
		postfix.append(getTranslatedMessagePostfixForProcessError(locale));
		postfix.append(getTranslatedMessagePostfixForError("xpdl.validation.activity", this.activityDefId, locale));
		return postfix.toString();
	}

	/**
	 * Produces three lines for both application levels: process, then activity, then application.
	 */
	private String getTranslatedMessagePostfixForApplicationError(Locale locale) {
		StringBuilder postfix = new StringBuilder();
		// the activity postfix already starts with the process postfix
		postfix.append(getTranslatedMessagePostfixForActivityError(locale));
		postfix.append(getTranslatedMessagePostfixForError("xpdl.validation.application", this.applicationName, locale));
		return postfix.toString();
	}

	private String getTranslatedMessagePostfixForTransitionError(Locale locale) {
		StringBuilder postfix = new StringBuilder();
		postfix.append(getTranslatedMessagePostfixForProcessError(locale));
		postfix.append(getTranslatedMessagePostfixForError("xpdl.validation.transition", this.transitionId, locale));
		return postfix.toString();
	}

	/**
	 * For key "xpdl.validation.process" and id "P1" this returns "<br>", then the translated
	 * label, then ": <b>P1</b>.".
	 */
	private String getTranslatedMessagePostfixForError(String componentBundleKey, String componentValue, Locale locale) {
		StringBuilder postfix = new StringBuilder();
		postfix.append(NEW_LINE);
		postfix.append(MessageHelper.getOptionalMessage(componentBundleKey, locale));
		postfix.append(": ");
		postfix.append("<b>").append(componentValue).append("</b>");
		postfix.append(".");
		return postfix.toString();
	}

}
