package com.valdador.pwfl.workflow.summary.form;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Reads the form template of an activity as the layout of a process summary.
 */
public interface ProcessSummaryFormTemplateService {

	String buildFormTemplateFilePath(org.enhydra.shark.xpdl.elements.Package wpPackage, String processDefId,
			String activityDefId);

	ProcessSummaryFormTemplate parseFormTemplate(Reader reader) throws MarshalException, ValidationException;

}
