/*
 * Declares how a form template file path is built, from an ActivityInfo, an XPDL package or
 * explicit ids and version, and how a template is parsed from a Reader, with Castor's
 * MarshalException and ValidationException as checked failures.
 */
package com.valdador.pwfl.form.service;

import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public interface FormTemplateService {

    String buildFormTemplateFilePath(ActivityInfo activityInfo);

    String buildFormTemplateFilePath(org.enhydra.shark.xpdl.elements.Package wpPackage, String processDefId,
            String activityDefId);

    String buildFormTemplateFilePath(String packageId, String internalVersion, String processDefId, String activityDefId);

    FormTemplate parseFormTemplate(Reader reader) throws MarshalException, ValidationException;
}
