/*
 * Declares three ways to obtain an ActivityForm: with a supplied XPDL package and an action, from
 * process and activity ids alone, and as a preview mock built from definition ids. None of the
 * methods declares checked exceptions.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.object.ActivityForm;

import java.util.Locale;
import java.util.Map;

import org.enhydra.shark.xpdl.elements.Package;

public interface ActivityFormBuilder {

	ActivityForm build(Package pack, String processId, String activityId, String actionName, String userId, String userPassword, Map<?, ?> variables, boolean skipConfirmations, Locale locale, String redirect);
	
	ActivityForm build(String processId, String activityId, String userId, Map<?, ?> variables, boolean checkForm, Locale locale);
	
	ActivityForm buildPreviewMock(String processId, Package xpdlPackage, String processDefId, String activityDefId, String actionName,  String userName, String userPassword, Map<?, ?> variables, boolean skipConfirmations, Locale locale);
	
}
