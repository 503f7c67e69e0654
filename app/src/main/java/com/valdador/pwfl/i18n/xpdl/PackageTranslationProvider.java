/*
 * Reads one package version's XPDL from the engine repository and flattens it into a map from
 * property keys to texts. getTranslation calls readPackage and then toTranslations.
 * getRawTranslations wraps that call so that any failure gives an empty Optional instead of an
 * exception. readPackage fetches the bytes inside a repository transaction, decodes them as UTF-8
 * and parses them, and ExportDateProvider also calls it to read the package header. Keys are built
 * with XpdlKey, going from the package down to its processes and from each process to its
 * participants, data fields and activities, and blanks in them become underscores.
 */
package com.valdador.pwfl.i18n.xpdl;

import com.talrarex.parser.wrapper.XpdlKey;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.Shark;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.RepositoryTransaction;
import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.enhydra.shark.xpdl.XMLElement;
import org.enhydra.shark.xpdl.XMLInterfaceForJDK13;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.stereotype.Service;

/**
 * Reads the texts of an XPDL package version in the engine's repository under their XpdlKey keys:
 * the names of the package, its participants and processes, and the names and descriptions of
 * the processes' participants, data fields and activities.
 */
@Slf4j
@Service
public class PackageTranslationProvider implements XpdlTranslationProvider, TranslationProvider {

    @Override
    public Map<String, String> getTranslation(String xpdlId, String xpdlVersion) {
        // Any read or parse failure comes out of readPackage as an IllegalStateException, so
        // callers of this method see that exception type.
        return toTranslations(readPackage(xpdlId, xpdlVersion));
    }

    /**
     * Empty when the repository holds no such package version or it can not be read.
     */
    @Override
    public Optional<Map<String, String>> getRawTranslations(PackageVersion packageVersion) {
        // Catches every Exception, including the IllegalStateException that readPackage throws, so
        // a missing or broken version is only logged.
        try {
            return Optional.of(getTranslation(packageVersion.getId(), String.valueOf(packageVersion.getVersion())));
        } catch (Exception e) {
            log.warn("Could not read XPDL package {}", packageVersion, e);
            return Optional.empty();
        }
    }

    /**
     * Package-private so that ExportDateProvider, in the same package, can read the header of the
     * parsed package. It never returns null: it either returns a parsed Package or throws
     * IllegalStateException.
     */
    Package readPackage(String xpdlId, String xpdlVersion) {
        Package pack;
        try {
            // The transaction is opened before the read, and the inner finally releases it even
            // when getXPDL, commit or parsing throws.
            RepositoryTransaction transaction = Shark.getInstance().createRepositoryTransaction();
            try {
                byte[] xpdl = SharkEngineManager.getInstance().getRepositoryPersistenceManager()
                        .getXPDL(transaction, xpdlId, xpdlVersion);
                // Commit comes right after the read and before parsing, so a parse failure still
                // leaves the read committed, and release then runs in the finally block.
                transaction.commit();
                pack = new XMLInterfaceForJDK13().parseDocument(new String(xpdl, StandardCharsets.UTF_8), false);
            } finally {
                transaction.release();
            }
        } catch (Exception e) {
            // Wraps checked and unchecked failures alike and keeps the cause, with the id and
            // version in the message.
            throw new IllegalStateException("Cannot read XPDL package " + xpdlId + " version " + xpdlVersion, e);
        }
        // A null result from parseDocument is treated as invalid XPDL instead of being returned to
        // the caller.
        if (pack == null) {
            throw new IllegalStateException("XPDL package " + xpdlId + " version " + xpdlVersion + " is not valid XPDL");
        }
        return pack;
    }

    static Map<String, String> toTranslations(Package pack) {
        // LinkedHashMap keeps insertion order: first the package name, then the package
        // participants, then for each process its name and description, its participants, its data
        // fields and its activities. A repeated key overwrites the text but stays at its first
        // position.
        Map<String, String> translations = new LinkedHashMap<>();
        com.talrarex.parser.wrapper.Package packageKey = XpdlKey.forPackage(pack.getId());
        put(translations, packageKey, pack.getName());
        for (XMLElement participant : children(pack, "Participants")) {
            put(translations, packageKey.forParticipant(participant.getAttribute("Id")), participant.getAttribute("Name"));
        }
        for (WorkflowProcess process : pack.getWorkflowProcesses().toElements()) {
            com.talrarex.parser.wrapper.Process processKey = packageKey.forProcess(process.getId());
            putWithDescription(translations, processKey, process);
            for (XMLElement participant : children(process, "Participants")) {
                put(translations, processKey.forParticipant(participant.getAttribute("Id")), participant.getAttribute("Name"));
            }
            for (DataField dataField : process.getDataFields().toElements()) {
                putWithDescription(translations, processKey.forDataField(dataField.getId()), dataField);
            }
            for (Activity activity : process.getActivities().toElements()) {
                putWithDescription(translations, processKey.forActivity(activity.getId()), activity);
            }
        }
        return translations;
    }

    /**
     * A missing collection element gives an empty list, so a package or process without
     * Participants adds no entries instead of failing.
     */
    private static Iterable<XMLElement> children(XMLElement element, String collectionTag) {
        XMLElement collection = element.getChild(collectionTag);
        return collection == null ? java.util.List.of() : collection.getChildren();
    }

    /**
     * The name entry is always written, while the description entry is written only when the
     * description is not blank, so a blank description adds no key.
     */
    private static void putWithDescription(Map<String, String> translations, XpdlKey key, XMLCollectionElement element) {
        put(translations, key, element.getName());
        if (StringUtils.isNotBlank(element.getDescription())) {
            translations.put(toProperty(key.getKeyDesc()), element.getDescription());
        }
    }

    private static void put(Map<String, String> translations, XpdlKey key, String text) {
        // defaultString turns a null name into "", so every key gets a value, which may be empty.
        translations.put(toProperty(key.getKey()), StringUtils.defaultString(text));
    }

    /**
     * I18Nxpdl looks keys up with blanks turned into '_', so they are written that way.
     */
    private static String toProperty(String key) {
        // Each run of spaces or tabs becomes a single '_', so "a  b\tc" becomes "a_b_c".
        return key.replaceAll("[ \t]+", "_");
    }
}
