/*
 * Drives PackageManagementServlet through the dispatcher as admin, with the operation chosen by
 * the actionType parameter. A GET lists the repository's package files, and POSTs load, refresh,
 * list versions, clear and close packages. Each test first points XpdlPackageManager at a
 * temporary repository holding a copy of the order package, a text file and a broken package, and
 * the method run after each test points it back. Results are checked in the servlet's answers and
 * in the package manager's state. One test also restarts the engine and creates a process through
 * the API.
 */
package com.talrarex.servlet.packages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrarex.i18n.AbstractI18N;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.Shark;
import org.enhydra.shark.SharkEngineManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The XPDL packages managed through PackageManagementServlet as web.xml registers it: the repository's
 * files listed, a package loaded, refreshed, its unused versions cleared, a used version kept, a package kept when the
 * engine starts again.
 */
@ExtendWith(StartedTomcat.class)
class PackageManagementServletTest {

    /**
     * The query string carries the parameters; call keeps the whole response for status checks,
     * while post reads its body as UTF-8.
     */
    private static MockHttpServletResponse call(Tomcat tomcat, String method, String query) throws Exception {
        return DispatcherCall.call(tomcat, "PackageManagementServlet", DispatcherCall.request(tomcat, method,
                "/com.talrarex.servlet.packages.PackageManagementServlet.customServlet", "?" + query), "admin");
    }

    private static String post(Tomcat tomcat, String query) throws Exception {
        return call(tomcat, "POST", query).getContentAsString(StandardCharsets.UTF_8);
    }

    /** The program's repository, given back after each test. */
    private static String programRepository;

    @AfterEach
    void repositoryGivenBack() {
        // Restoring the path is not enough on its own: the cached file names are resolved again so
        // later tests see the program's repository. Each test here calls repository() first, and
        // that call is what fills programRepository.
        XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH = programRepository;
        XpdlPackageManager.getInstance().getXmlInterface().resolveAndCachePackagesFileNames();
    }

    /**
     * Saves the program's path before replacing it. Then it fills a temporary directory with three
     * files: a real package, a file without the xpdl ending, and an xpdl file holding only an
     * empty Package element, which the listing shows and loading refuses.
     */
    private static Path repository() throws Exception {
        programRepository = XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH;
        Path repository = Files.createTempDirectory("xpdls");
        Files.copy(Path.of(OrderProcess.class.getResource("/form/order.xpdl").toURI()), repository.resolve("order.xpdl"));
        Files.writeString(repository.resolve("notes.txt"), "not a package");
        Files.writeString(repository.resolve("broken.xpdl"), "<Package/>");
        XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH = repository.toString();
        XpdlPackageManager.getInstance().getXmlInterface().resolveAndCachePackagesFileNames();
        return repository;
    }

    @Test
    void packageIsLoadedRefreshedAndItsUnusedVersionsCleared(Tomcat tomcat) throws Exception {
        repository();
        String files = call(tomcat, "GET", "").getContentAsString(StandardCharsets.UTF_8);
        // The listing includes files ending in xpdl, the broken one too, and leaves out notes.txt.
        assertTrue(files.contains("{\"name\":\"order.xpdl\"}") && files.contains("broken.xpdl") && !files.contains("notes.txt"), files);

        assertEquals("{success:true}", post(tomcat, "actionType=loadPackage&xpdlname=../elsewhere/order.xpdl"));
        String loaded = XpdlPackageManager.getInstance().getPackage("form_test").getInternalVersion();
        OrderProcess.start("admin");
        // Starting a process ties it to the package's current version, which clearing must keep.
        String used = XpdlPackageManager.getInstance().getPackage("form_test").getInternalVersion();
        // The file has not changed, so the refresh reports isempty true; a refresh that adds an
        // activity, in the next test, reports false.
        assertEquals("{\"success\":true,\"isempty\":true}", post(tomcat, "actionType=updatePackage&packageId=form_test"));
        String newest = XpdlPackageManager.getInstance().getPackage("form_test").getInternalVersion();
        String versions = post(tomcat, "actionType=packageVersions&packageId=form_test");
        // The versions answer ends with the used version and then the newest.
        assertTrue(versions.endsWith("[" + used + "],[" + newest + "]]}"), versions);

        // the older versions no process uses are unloaded; the used one and the newest stay
        String cleared = post(tomcat, "actionType=clearPackage&packageId=form_test");
        assertTrue(cleared.startsWith("{success:true, count:") && !cleared.contains("count:0"), cleared);
        List<Integer> left = XpdlPackageManager.getInstance().getPackageVersions("form_test");
        // The version first loaded is gone, the used one stays, and the newest is still the last
        // entry.
        assertTrue(!left.contains(Integer.valueOf(loaded)) && left.contains(Integer.valueOf(used)), left.toString());
        assertEquals(Integer.valueOf(newest), left.get(left.size() - 1));

        String refused = post(tomcat, "actionType=closePackage&packageId=form_test&packageVersion=" + used);
        // A version that a running process uses can't be closed; the newest, which nothing uses,
        // can.
        assertTrue(refused.startsWith("{success:false") && refused.contains("procesy"), refused);
        assertEquals("{success:true}", post(tomcat, "actionType=closePackage&packageId=form_test&packageVersion=" + newest));
    }

    /** The activity's text as the work list and the task page read it, in each language of the program. */
    private static void activityNamed(String packageId, String activityId, String name) {
        // The key nests package, process and activity, and passes the package id as the process id
        // too; that holds for the renamed copy, where the process's id was replaced by the package
        // id.
        String key = XpdlKey.forPackage(packageId).forProcess(packageId).forActivity(activityId).getKey();
        for (Locale locale : AbstractI18N.getSupportedLocales()) {
            assertEquals(name, new I18Nxpdl(locale).getString(key), locale.toString());
        }
    }

    /**
     * A package whose file came into the repository after the start is loaded and refreshed with an activity more, each
     * time with its activities' names in the XPDL bundles; after the engine starts again (as the program's start
     * configures it) it holds the package at its version, which starts a process and refreshes.
     */
    @Test
    void aPackageLoadedSinceTheStartIsRefreshedAndKeptAcrossARestart(Tomcat tomcat) throws Exception {
        Path repository = repository();
        String packageId = "later" + System.nanoTime();
        // A copy of order.xpdl under a unique package and process id, so the engine takes it as a
        // new package.
        Files.writeString(repository.resolve("later.xpdl"), Files.readString(repository.resolve("order.xpdl")).replace("\"form_test\"", "\"" + packageId + "\"")
                .replace("Id=\"order\"", "Id=\"" + packageId + "\""));
        assertEquals("{success:true}", post(tomcat, "actionType=loadPackage&xpdlname=later.xpdl"));
        activityNamed(packageId, "enter", "Enter the order");
        // Adds the activity check after done, joined by a transition from done to check, so the
        // refresh has a new activity to report.
        Files.writeString(repository.resolve("later.xpdl"), Files.readString(repository.resolve("later.xpdl"))
                .replace("<Activity Id=\"done\"", "<Activity Id=\"check\" Name=\"Check the order\"><Implementation><No/></Implementation></Activity><Activity Id=\"done\"")
                .replace("</Transitions>", "<Transition Id=\"done_check\" From=\"done\" To=\"check\"/></Transitions>"));
        String refreshed = post(tomcat, "actionType=updatePackage&packageId=" + packageId);
        assertTrue(refreshed.startsWith("{\"success\":true,\"isempty\":false") && refreshed.contains("check"), refreshed);
        activityNamed(packageId, "check", "Check the order");
        activityNamed(packageId, "enter", "Enter the order");
        String version = XpdlPackageManager.getInstance().getPackage(packageId).getInternalVersion();

        // Configures the engine again from its own properties and rescans the repository; the
        // package must come back at the version last loaded.
        Shark.configure(Shark.getInstance().getProperties());
        XpdlPackageManager.getInstance().getXmlInterface().resolveAndCachePackagesFileNames();
        assertEquals(version, XpdlPackageManager.getInstance().getPackage(packageId).getInternalVersion());
        MockHttpServletResponse created = DispatcherCall.api(tomcat, "admin", "POST", "/processes/create",
                "{\"packageId\":\"" + packageId + "\",\"processDefId\":\"" + packageId + "\"}");
        // The process the API created must be known to the engine; the response body serves as the
        // failure message.
        assertNotNull(SharkEngineManager.getInstance().getProcess(DispatcherCall.json(created).get("processId").asText()), created.getContentAsString());
        assertEquals("{\"success\":true,\"isempty\":true}", post(tomcat, "actionType=updatePackage&packageId=" + packageId));
    }

    @Test
    void faultsAreAnsweredWithTheirMessage(Tomcat tomcat) throws Exception {
        repository();
        // An absent actionType, an unknown one, and a load without xpdlname are each answered with
        // 400. A package that fails to load is answered with success false in the body.
        assertEquals(400, call(tomcat, "POST", "packageId=form_test").getStatus());
        assertEquals(400, call(tomcat, "POST", "actionType=unknown").getStatus());
        assertEquals(400, call(tomcat, "POST", "actionType=loadPackage").getStatus());
        String invalid = post(tomcat, "actionType=loadPackage&xpdlname=broken.xpdl");
        assertTrue(invalid.startsWith("{success:false") && invalid.contains("Nie mozna zaladowac pakietu"), invalid);
    }
}
