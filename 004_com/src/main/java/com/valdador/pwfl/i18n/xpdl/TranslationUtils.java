/*
 * Regenerates the process-package translation files from every package version stored in the
 * workflow repository. Loading runs inside a repository transaction that is committed on success,
 * or rolled back on any error or exception, and is released in every case. The default file
 * receives the resolved translations as they are. Each supported locale's file receives them after
 * the overrider has merged that file and any extra entries for the locale. The i18n cache is
 * refreshed after all writes.
 */
package com.valdador.pwfl.i18n.xpdl;

import com.talrarex.i18n.AbstractI18N;
import com.talrarex.i18n.I18Nxpdl;
import com.valdador.pwfl.i18n.utils.SpringI18NUtils;
import com.valdador.pwfl.i18n.xpdl.helper.Property;

import java.io.File;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.enhydra.shark.Shark;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.RepositoryTransaction;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.internal.repositorypersistence.RepositoryException;
import org.enhydra.shark.api.internal.repositorypersistence.RepositoryPersistenceManager;

@Slf4j
public abstract class TranslationUtils {

    /**
     * These collaborators are looked up once, at class initialisation, so the Spring context must
     * already be available when this class is first used.
     */
    private static ExportDateProvider exportDateProvider = SpringI18NUtils.getContext().getBean(ExportDateProvider.class);

    private static TranslationResolver translationResolver = SpringI18NUtils.getContext().getBean(TranslationResolver.class);

    private static TranslationWriter translationWriter = SpringI18NUtils.getContext().getBean(TranslationWriter.class);

    private static TranslationOverrider translationOverrider = SpringI18NUtils.getContext().getBean(TranslationOverrider.class);

    /**
     * Rewrites every file, whether or not it already exists.
     */
    public static void updateTranslation() throws Exception {
        updateTranslation(true);
    }

    public static void updateTranslation(Boolean runIfFilesExist) throws Exception {
        updateTranslation(runIfFilesExist, new HashMap<>());
    }

    /**
     * With runIfFilesExist false, only files that do not exist yet are written. The translations
     * are still loaded from the repository either way.
     */
    public static void updateTranslation(Boolean runIfFilesExist, Map<Locale, Map<String, String>> additionalTranslations) throws Exception {
        List<Property> translations = getTranslations();
        File defaultTranslationFile = getDefaultTranslationFile();
        // The default file is written from the unmodified resolved list; only the locale files
        // pass through the overrider.
        if (runIfFilesExist || !defaultTranslationFile.exists()) {
            translationWriter.write(translations, defaultTranslationFile);
        }
        for (Map.Entry<Locale, File> entry : getSupportedTranslationsFiles().entrySet()) {
            Locale locale = entry.getKey();
            File file = entry.getValue();
            if (runIfFilesExist || !file.exists()) {
                // Locales without an entry in additionalTranslations get an empty map.
                Map<String, String> additionalTranslationsMap = additionalTranslations.getOrDefault(locale, new HashMap<>());
                List<Property> overrideTranslations = translationOverrider.overrideTranslations(translations, file, additionalTranslationsMap);
                translationWriter.write(overrideTranslations, file);
            }
        }
        // Runs after all writes, including when no file was written.
        AbstractI18N.refresh();
    }

    /**
     * @return Translation which comes from XPDLs installed on server.
     */
    private static List<Property> getTranslations() throws Exception {
        RepositoryPersistenceManager repositoryManager = SharkEngineManager.getInstance().getRepositoryPersistenceManager();
        RepositoryTransaction transaction = Shark.getInstance().createRepositoryTransaction();
        try {
            List<PackageVersion> packageVersions = getPackageVersions(repositoryManager, transaction);
            List<Property> translations = translationResolver.loadTranslations(packageVersions);
            transaction.commit();
            return translations;
        } catch (Error | Exception e) {
            log.error(e.getMessage(), e);
            rollbackTransaction(transaction, e);
            throw e;
        } finally {
            // Releases the transaction on success and on failure alike.
            transaction.release();
        }
    }

    private static List<PackageVersion> getPackageVersions(RepositoryPersistenceManager repositoryManager, RepositoryTransaction transaction) throws RepositoryException {
        List<PackageVersion> packageVersions = new LinkedList<>();
        for (String packageId : repositoryManager.getExistingXPDLIds(transaction)) {
            for (String version : repositoryManager.getXPDLVersions(transaction, packageId)) {
                // Version strings must be decimal longs. A NumberFormatException propagates out of
                // getTranslations and triggers the rollback.
                packageVersions.add(new PackageVersion(packageId, Long.parseLong(version)));
            }
        }
        // Export dates are filled in here because the writer sorts and labels sections by them.
        exportDateProvider.fillExportDateData(packageVersions);
        return packageVersions;
    }

    private static File getDefaultTranslationFile() {
        return new File(I18Nxpdl.PATH_TO_XPDL_BUNDLE + "/xpdlMessages.i18n");
    }

    public static Map<Locale, File> getSupportedTranslationsFiles() {
        // Maps each locale to a file named after its language code only, so two locales that share
        // a language point to the same file. The result is a HashMap, so iteration order is
        // unspecified.
        return AbstractI18N.getSupportedLocales()
                .stream()
                .map(locale ->
                {
                    String path = I18Nxpdl.PATH_TO_XPDL_BUNDLE + "/xpdlMessages_" + locale.getLanguage() + ".i18n";
                    File file = new File(path);
                    return new AbstractMap.SimpleEntry<>(locale, file);
                })

                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Logs the original cause before rethrowing, so a failed rollback does not lose the reason it
     * was attempted.
     */
    private static void rollbackTransaction(RepositoryTransaction transaction, Throwable ex) throws TransactionException {
        try {
            transaction.rollback();
        } catch (TransactionException transactionException) {
            log.error("Rollback transakcji zakończony błędem. Powód dla którego przeprowadzany jest rollback: ", ex);
            throw transactionException;
        }
    }

}
