/*
 * Locates and reads form templates for workflow activities. All three path methods produce the
 * same layout under the XPDL repository root: package id, then "v" plus the version, then the
 * process definition id, then the activity definition id with ".xml". For package P, version 3,
 * process proc and activity act this gives root/P/v3/proc/act.xml, joined with the platform
 * separator. Parsing uses a Castor mapping loaded once at startup by initializeMappings, and every
 * parseFormTemplate call relies on the XMLContext built there.
 */
package com.valdador.pwfl.form.service;

import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.annotation.PostConstruct;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.XMLContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Service;
import org.xml.sax.InputSource;

@Service
public class FormTemplateServiceImpl implements FormTemplateService {

    public static final Logger log = Logger.getLogger(FormTemplateServiceImpl.class);

    /**
     * Classpath location of the Castor mapping that describes how template XML maps onto
     * FormTemplate.
     */
    private final String FORM_TEMPLATE_MAPPING_FILE_LOCATION = "classpath:/com/valdador/pwfl/form/template/FormTemplateMapping.xml";

    @Autowired
    private ResourceLoader resourceLoader;
    /**
     * Both are set only by initializeMappings. Until it has run, xmlContext is null and
     * parseFormTemplate would throw a NullPointerException.
     */
    private Mapping mapping;
    private XMLContext xmlContext;

    /**
     * Builds the same layout as the four-argument overload, reading the package id, package
     * version, process id and activity id from the ActivityInfo through the helper methods below.
     */
    @Override
    public String buildFormTemplateFilePath(ActivityInfo activityInfo) {
        StringBuilder filePath = new StringBuilder();
        filePath.append(XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH);
        filePath.append(File.separator);
        filePath.append(buildPackageFolderName(activityInfo));
        filePath.append(File.separator);
        filePath.append(buildVersionFolderName(activityInfo));
        filePath.append(File.separator);
        filePath.append(buildProcessFolderName(activityInfo));
        filePath.append(File.separator);
        filePath.append(buildFormTemplateFileName(activityInfo));
        return filePath.toString();
    }

    @Override
    public String buildFormTemplateFilePath(org.enhydra.shark.xpdl.elements.Package wpPackage, String processDefId,
            String activityDefId) {
        // Takes the id and internal version from the package object, then delegates, so both
        // overloads share one layout.
        return buildFormTemplateFilePath(wpPackage.getId(), wpPackage.getInternalVersion(), processDefId, activityDefId);
    }

    @Override
    public String buildFormTemplateFilePath(String packageId, String packageVersion, String processDefId, String activityDefId) {
        StringBuilder filePath = new StringBuilder();
        filePath.append(XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH);
        filePath.append(File.separator);
        filePath.append(packageId);
        filePath.append(File.separator);
        filePath.append("v");
        filePath.append(packageVersion);
        filePath.append(File.separator);
        filePath.append(processDefId);
        filePath.append(File.separator);
        filePath.append(activityDefId);
        filePath.append(".");
        filePath.append("xml");
        return filePath.toString();
    }

    private String buildPackageFolderName(ActivityInfo activityInfo) {
        return activityInfo.getPackageId();
    }

    private String buildVersionFolderName(ActivityInfo activityInfo) {
        return "v" + activityInfo.getPackageVersion();
    }

    private String buildProcessFolderName(ActivityInfo activityInfo) {
        return activityInfo.getProcessDefId();
    }

    private String buildFormTemplateFileName(ActivityInfo activityInfo) {
        return activityInfo.getActivityDefId() + ".xml";
    }

    @PostConstruct
    private void initializeMappings() throws IOException, MappingException {
        Resource templateMapping = getTemplateMapping();
        InputStream input = null;
        try {
            input = templateMapping.getInputStream();
            mapping = new Mapping();
            mapping.loadMapping(new InputSource(input));
            xmlContext = new XMLContext();
            xmlContext.addMapping(mapping);
        } catch (MappingException exception) {
            throw new MappingException("Could not parse template mapping [" + templateMapping.getDescription() + "]",
                    exception);
        } finally {
            IOUtils.closeQuietly(input);
        }

    }

    private Resource getTemplateMapping() throws IOException {
        return resourceLoader.getResource(FORM_TEMPLATE_MAPPING_FILE_LOCATION);
    }

    /**
     * Creates a new Unmarshaller from the shared context on each call, fixes FormTemplate as the
     * target class and returns snapshotWithDefaults() of the unmarshalled object rather than the
     * object itself. XML that does not parse or validate surfaces as MarshalException or
     * ValidationException.
     */
    @Override
    public FormTemplate parseFormTemplate(Reader reader) throws MarshalException, ValidationException {
        Unmarshaller unmarshaller = xmlContext.createUnmarshaller();
        unmarshaller.setClass(FormTemplate.class);
        return ((FormTemplate) unmarshaller.unmarshal(reader)).snapshotWithDefaults();
    }
}
