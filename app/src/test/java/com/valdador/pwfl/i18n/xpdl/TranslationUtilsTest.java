/*
 * Uploads two versions of one XPDL package into the Shark repository, then checks the translation
 * files written into a temporary directory and what I18Nxpdl reads from them. The first test
 * writes an English locale file beforehand, passes one additional English translation, and
 * compares the default file in full and the English file in parts. The second test lets
 * I18Nxpdl.initialize write the bundle into an empty directory, then shows that createTranslation
 * leaves an existing default bundle unchanged.
 */
package com.valdador.pwfl.i18n.xpdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.valdador.pwfl.i18n.utils.SupportedLanguagesProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import org.enhydra.shark.Shark;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.RepositoryTransaction;
import org.enhydra.shark.api.internal.repositorypersistence.RepositoryPersistenceManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The XPDL translation bundles built from the packages in the engine's repository: the resolver
 * keeps per version what changed, the overrider lays the locale files' and the additional
 * translations over them, the writer writes the files that I18Nxpdl reads.
 */
class TranslationUtilsTest {

    /**
     * One id for both uploaded versions; every translation key is built from it.
     */
    private static final String PACKAGE_ID = "leave_h004";

    /**
     * Built once for the class and closed after all tests.
     */
    private static AnnotationConfigApplicationContext context;

    @TempDir
    Path bundles;

    @BeforeAll
    static void setUp() throws Exception {
        // The two versions differ only in the process name. The activity name and its description
        // stay the same, which is why the default bundle's section for version 2 holds only the
        // process key.
        upload("1", "2023-01-10 08:00:00", "Urlop", "Akceptacja");
        upload("2", "2023-02-20 09:30:00", "Wniosek urlopowy", "Akceptacja");
        context = new AnnotationConfigApplicationContext();
        context.scan("com.valdador.pwfl.i18n");
        // The outer lambda is the supplier that registerBean takes, and the inner one is the
        // provider, whose single method returns en.
        context.registerBean(SupportedLanguagesProvider.class, () -> () -> "en");
        context.refresh();
    }

    @AfterAll
    static void tearDown() {
        context.close();
    }

    /**
     * Builds a minimal XPDL 1.0 text with process leave and activity accept, then uploads it as
     * the given version and commits it in a repository transaction.
     */
    private static void upload(String version, String created, String processName, String activityName) throws Exception {
        String xpdl = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<Package xmlns=\"http://www.wfmc.org/2002/XPDL1.0\" Id=\"" + PACKAGE_ID + "\" Name=\"Kadry\">"
                + "<PackageHeader><XPDLVersion>1.0</XPDLVersion><Created>" + created + "</Created></PackageHeader>"
                + "<WorkflowProcesses><WorkflowProcess Id=\"leave\" Name=\"" + processName + "\">"
                + "<Activities><Activity Id=\"accept\" Name=\"" + activityName + "\">"
                + "<Description>Decyzja przełożonego</Description></Activity></Activities>"
                + "</WorkflowProcess></WorkflowProcesses></Package>";
        RepositoryTransaction transaction = Shark.getInstance().createRepositoryTransaction();
        RepositoryPersistenceManager repository = SharkEngineManager.getInstance().getRepositoryPersistenceManager();
        try {
            repository.uploadXPDL(transaction, PACKAGE_ID, version, PACKAGE_ID + ".xpdl", xpdl.getBytes(StandardCharsets.UTF_8));
            transaction.commit();
        } finally {
            // release is in finally, so the transaction is released whether the upload or the
            // commit throws.
            transaction.release();
        }
    }

    @Test
    void writesTheBundlesOfTheInstalledPackagesWithTheLocaleOverrides() throws Exception {
        // The static bundle path is pointed at this test's directory before the update writes into
        // it.
        I18Nxpdl.PATH_TO_XPDL_BUNDLE = bundles.toString();
        String processKey = XpdlKey.forPackage(PACKAGE_ID).forProcess("leave").getKey();
        String activityKey = XpdlKey.forPackage(PACKAGE_ID).forProcess("leave").forActivity("accept").getKey();
        File english = bundles.resolve("xpdlMessages_en.i18n").toFile();
        // The English file holds a translation of the process and a commented-out line for the
        // activity, with CRLF line ends.
        Files.writeString(english.toPath(), processKey + "=Leave request\r\n#" + activityKey + "=Approval\r\n", StandardCharsets.UTF_8);

        // The additional text contains a newline, which the written file shows as <br>.
        TranslationUtils.updateTranslation(true, Map.of(Locale.ENGLISH, Map.of(activityKey, "Approval by\nthe manager")));

        // The file is compared in full. An empty CRLF line separates the sections, each section
        // opens with a header comment of its version and export date, and the last line has no
        // line break.
        String defaults = Files.readString(bundles.resolve("xpdlMessages.i18n"), StandardCharsets.UTF_8);
        // version 1 holds all its texts; version 2 only the process name it changed, which
        // comments out the name of version 1
        assertEquals("# Package: " + PACKAGE_ID + ", Version: 1, Export date: 2023-01-10 08:00:00\r\n"
                + PACKAGE_ID + "=Kadry\r\n"
                + "#" + processKey + "=Urlop\r\n"
                + activityKey + "=Akceptacja\r\n"
                + activityKey + "_DESC=Decyzja przełożonego\r\n"
                + "\r\n"
                + "# Package: " + PACKAGE_ID + ", Version: 2, Export date: 2023-02-20 09:30:00\r\n"
                + processKey + "=Wniosek urlopowy", defaults);

        String englishBundle = Files.readString(english.toPath(), StandardCharsets.UTF_8);
        // The locale file's own process translation stays as the last line.
        assertTrue(englishBundle.endsWith("\r\n" + processKey + "=Leave request"), englishBundle);
        // the additional translation wins and the replaced text stays as a comment
        assertTrue(englishBundle.contains("#" + activityKey + "=Akceptacja\r\n" + activityKey + "=Approval by<br>the manager"), englishBundle);

        // The lookups below run after refresh, against the files just written.
        I18Nxpdl.refresh();
        assertEquals("Leave request", new I18Nxpdl(Locale.ENGLISH).getString(processKey));
        assertEquals("Approval by<br>the manager", new I18Nxpdl(Locale.ENGLISH).getString(activityKey));
        // Polish lookups give the default file's texts: the newest process name and the
        // description of version 1.
        assertEquals("Wniosek urlopowy", new I18Nxpdl(new Locale("pl")).getString(processKey));
        assertEquals("Decyzja przełożonego", new I18Nxpdl(new Locale("pl")).getString(activityKey + "_DESC"));
    }

    @Test
    void theStartupWritesTheBundleOfTheInstalledPackagesOnce() throws Exception {
        String processKey = XpdlKey.forPackage(PACKAGE_ID).forProcess("leave").getKey();

        // The directory is empty here, so the bundle read next is the one written by initialize.
        I18Nxpdl.initialize(bundles.toString());

        // each key holds the text of the newest version
        assertEquals("Wniosek urlopowy", new I18Nxpdl(Locale.ENGLISH).getString(processKey));
        assertTrue(I18Nxpdl.getXpdlLocales().contains(new Locale("pl")));
        Path bundle = bundles.resolve("xpdlMessages.i18n");
        // The bundle is replaced with a single line. The assertion then requires createTranslation
        // to keep an existing bundle as it is.
        Files.writeString(bundle, processKey + "=Urlop", StandardCharsets.UTF_8);
        XpdlTranslationUtils.createTranslation();
        assertEquals(processKey + "=Urlop", Files.readString(bundle, StandardCharsets.UTF_8));
    }
}
