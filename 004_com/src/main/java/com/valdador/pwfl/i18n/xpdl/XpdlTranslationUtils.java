/*
 * Rebuilds one translation bundle file from every XPDL package stored in the Shark repository.
 * updateTranslation opens a repository transaction and lists the package ids. For each package,
 * the Spring-provided XpdlTranslationProvider returns the entries for every version, taken in
 * ascending numeric order, and all entries are merged into one insertion-ordered map. The map is
 * written to the file, AbstractI18N is refreshed and the transaction is committed; on failure the
 * transaction is rolled back and the error rethrown, and in every case it is released.
 */
package com.valdador.pwfl.i18n.xpdl;

import com.talrarex.i18n.AbstractI18N;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.printer.FilePrinter;
import com.valdador.pwfl.i18n.utils.SpringI18NUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.enhydra.shark.Shark;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.RepositoryTransaction;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.internal.repositorypersistence.RepositoryPersistenceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public abstract class XpdlTranslationUtils {

    private static final Logger log = LoggerFactory.getLogger(XpdlTranslationUtils.class);

    /**
     * Get default XPDL translation file.
     *
     * @return Returns XPDL translation file.
     */
    public static File getDefaultTranslationFile() {
        return new File(I18Nxpdl.PATH_TO_XPDL_BUNDLE + "/" + "xpdlMessages" + ".i18n");
    }

    /**
     * Create translation file if not exists.
     */
    public static void createTranslation() throws Exception {
        final File target = getDefaultTranslationFile();
        // An existing file is left as it is; use updateTranslation() to regenerate it.
        if (!target.exists()) {
            updateTranslation(target);
        }
    }

    /**
     * Update XPDL translation file.
     */
    public static void updateTranslation() throws Exception {
        XpdlTranslationUtils.updateTranslation(getDefaultTranslationFile());
    }

    /**
     * Update XPDL translation file.
     *
     * @param bundle Target destination to bundle.
     */
    public static void updateTranslation(File bundle) throws Exception {
        Assert.notNull(bundle, "XPDL bundle file must not be null");
        RepositoryPersistenceManager repositoryManager = getRepositoryManagerByReflection();
        RepositoryTransaction transaction = Shark.getInstance().createRepositoryTransaction();
        try {
            Map<String, String> translations = new LinkedHashMap<>();
            List<String> packages = repositoryManager.getExistingXPDLIds(transaction);
            for (String packageId : packages) {
                // Keys repeated across packages keep the value from the package listed last.
                translations.putAll(getPackageTranslation(packageId, transaction, repositoryManager));
            }
            // Creates any missing parent directories so that FilePrinter can write the file.
            FileUtils.forceMkdir(bundle.getParentFile());
            FilePrinter printer = new FilePrinter(bundle);
            printer.printProperties(translations);
            // Refresh and commit happen only after the file has been written, so a failed write
            // never commits.
            AbstractI18N.refresh();
            transaction.commit();
        } catch (Error e) {
            log.error(e.getMessage(), e);
            rollbackTransaction(transaction, e);
            throw e;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            rollbackTransaction(transaction, e);
            throw e;
        } finally {
            transaction.release();
        }
    }

    private static Map<String, String> getPackageTranslation(String packageId, RepositoryTransaction transaction,
            RepositoryPersistenceManager repositoryManager) throws Exception {

        XpdlTranslationProvider translationProvider = SpringI18NUtils.getContext().getBean(XpdlTranslationProvider.class);
        Map<String, String> translations = new LinkedHashMap<>();
        List<String> versions = repositoryManager.getXPDLVersions(transaction, packageId);
        // Sorts numerically, so "10" comes after "9" and not between "1" and "2". A non-numeric
        // version throws here, outside the per-version try, and aborts the whole update.
        Collections.sort(versions, Comparator.comparingInt(Integer::valueOf));
        for (String version : versions) {
            try {
                // Later versions overwrite earlier ones' keys. A failing version is only logged
                // and skipped, so the remaining versions are still merged.
                translations.putAll(translationProvider.getTranslation(packageId, version));
            } catch (Exception e) {
                log.warn("Could not parse XPDL package (id: {}, version: {})", packageId, version, e);
            }
        }
        return translations;
    }

    private static void rollbackTransaction(RepositoryTransaction transaction, Throwable ex) throws TransactionException {
        try {
            transaction.rollback();
        } catch (TransactionException e) {
            // Logs the original failure, which would otherwise be lost once the rollback exception
            // is thrown.
            log.error("Rollback transakcji zakończony błędem. Powód dla którego przeprowadzany jest rollback: ", ex);
            throw e;
        }
    }

    private static RepositoryPersistenceManager getRepositoryManagerByReflection() {
        try {
            // getDeclaredMethod plus setAccessible allow calling these methods whatever their
            // visibility; any reflection failure is wrapped in a RuntimeException.
            Method getInstance = SharkEngineManager.class.getDeclaredMethod("getInstance");
            Method getRepositoryPersistenceManager = SharkEngineManager.class
                    .getDeclaredMethod("getRepositoryPersistenceManager");
            getInstance.setAccessible(true);
            getRepositoryPersistenceManager.setAccessible(true);
            SharkEngineManager engineManager = (SharkEngineManager) getInstance.invoke(null);
            return (RepositoryPersistenceManager) getRepositoryPersistenceManager.invoke(engineManager);
        } catch (Exception e) {
            throw new RuntimeException("Nie udało się pobrać obiektu [" + RepositoryPersistenceManager.class + "] "
                    + "przez refleksję", e);
        }
    }

}
