/*
 * Container-side implementation of the package service, exposed through @RemoteService.
 * loadPackage resolves the path as a test case resource and copies any pl or en translation files
 * found next to it into the web application's bundles directory. It then copies the XPDL file into
 * the package manager's repository directory, loads it from there and returns the manager's
 * package id. closePackage deletes every process whose definition has that package id, then closes
 * each version the manager reports for the package.
 */
package com.valdador.pwfl.it.impl.extension.shark;

import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.it.extension.remote.RemoteService;
import com.valdador.pwfl.it.resource.TestCaseResource;
import com.valdador.pwfl.workflow.process.ProcessEntity;
import com.valdador.pwfl.workflow.process.ProcessFinder;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.util.Assert;

@RemoteService
public class TestXpdlPackageProviderRemoteService implements TestXpdlPackageProviderService {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * The translation target is webapp root + prefix + locale + suffix; for locale "en" this gives
     * <root>/bundles/xpdl/xpdlMessages_en.i18n.
     */
    private final String XPDL_TRANSLATIONS_PREFIX = "/bundles/xpdl/xpdlMessages_";
    private final String XPDL_TRANSLATIONS_SUFFIX = ".i18n";

    @Autowired
    private ProcessFinder processFinder;

    @Autowired
    private ProcessService processService;

    @Autowired
    private ServletContext servletContext;

    @Override
    public String loadPackage(String path) throws Exception {
        XpdlPackageManager manager = XpdlPackageManager.getInstance();

        Resource xpdl = new TestCaseResource(path);
        // Translations are copied before the existence check, so when the XPDL is missing, any
        // translation files that were found have already been written.
        loadTranslations(path);
        Assert.isTrue(xpdl.exists(), "Resource [" + path + "] does not exists");

        // Only the file name is kept. Two test packages with the same file name in different
        // folders therefore write to the same repository file.
        File target = copy(xpdl, XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH + "/" + xpdl.getFilename());
        return manager.loadPackage(target.getAbsolutePath());
    }

    private void loadTranslations(String path) throws IOException {
        // Translations support is hardcoded to pl and en languages
        String[] langs = {
                "pl", "en"
        };

        for (String lang : langs) {
            // For path "pkg/order.xpdl" and locale "pl", this looks for the resource
            // "pkg/order_pl.i18n".
            Resource translations = new TestCaseResource(resolveTranslationPath(path, lang));
            loadTranslations(translations, lang);
        }
    }

    private void loadTranslations(Resource translations, String locale) throws IOException {
        // Translations are optional. A missing file is only logged.
        if (!translations.exists()) {
            logger.debug("Translations for [{}] not found", locale);
            return;
        }
        copy(translations, servletContext.getRealPath("/") + XPDL_TRANSLATIONS_PREFIX + locale + XPDL_TRANSLATIONS_SUFFIX);
    }

    /**
     * Overwrites any file already at targetPath; the parent directory must exist or FileWriter
     * throws. The bytes are decoded and re-encoded in the platform default charset.
     */
    private File copy(Resource resource, String targetPath) throws IOException {
        File target = new File(targetPath);
        FileWriter output = new FileWriter(target);
        InputStream input = resource.getInputStream();

        try {
            IOUtils.copy(input, output);
            return target;
        } finally {
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(output);
        }
    }

    private String resolveTranslationPath(String path, String locale) {
        // removeExtension strips only the last extension, so "a.b.xpdl" becomes "a.b".
        String translationPath = FilenameUtils.removeExtension(path);
        translationPath += "_" + locale + XPDL_TRANSLATIONS_SUFFIX;
        return translationPath;
    }

    @Override
    public void closePackage(String packageId) throws Exception {
        logger.info("Closing package {} after test", packageId);
        XpdlPackageManager manager = XpdlPackageManager.getInstance();

        deletePackageProcesses(packageId);
        // The manager lists versions as Integers, but closePackage takes each one as a String.
        for (Integer version : manager.getPackageVersions(packageId)) {
            logger.debug("Closing package {} with version {}", packageId, version);
            manager.closePackage(packageId, version.toString());
        }
    }

    private void deletePackageProcesses(String packageId) {
        DetachedCriteria criteria = DetachedCriteria.forClass(ProcessEntity.class);
        // The alias joins the process definition so the restriction can filter on its packageId.
        criteria.createAlias("processDefinition", "pd");
        criteria.add(Restrictions.eq("pd.packageId", packageId));
        List<String> processes = asProcessKeyList(processFinder.findByCriteria(criteria));
        logger.debug("Deleting all processes from package {}: {}", packageId, processes);
        processService.deleteProcesses(processes);
    }

    /**
     * Reduces the found processes to their process ids, in query order, for the bulk delete.
     */
    private List<String> asProcessKeyList(List<com.valdador.pwfl.workflow.process.Process> processes) {
        List<String> result = new ArrayList<String>();
        for (com.valdador.pwfl.workflow.process.Process process : processes) {
            result.add(process.getProcessId());
        }
        return result;
    }
}
