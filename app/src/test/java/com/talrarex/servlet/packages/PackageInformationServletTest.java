/*
 * Reads the package tree that PackageInformationServlet answers for admin. The root node's
 * children are the loaded packages, and a package node of type PACKAGE lists that package's
 * versions. The listed versions are compared with those XpdlPackageManager holds.
 */
package com.talrarex.servlet.packages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;

import java.util.ArrayList;
import java.util.List;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The loaded packages and their versions as PackageInformationServlet (web.xml) answers the packages' tree.
 */
@ExtendWith(StartedTomcat.class)
class PackageInformationServletTest {

    private static JsonNode tree(Tomcat tomcat, String query) throws Exception {
        // The query is passed as the request's query string, and the body is parsed as JSON.
        return new ObjectMapper().readTree(DispatcherCall.call(tomcat, "PackageInformationServlet", DispatcherCall.request(tomcat,
                "GET", "/com.talrarex.servlet.packages.PackageInformationServlet.customServlet", "?" + query), "admin")
                .getContentAsString());
    }

    /** The root lists the packages; a package lists its versions, the newest first. */
    @Test
    void aPackagesVersionsAreShownNewestFirst(Tomcat tomcat) throws Exception {
        OrderProcess.openPackage();
        // Opening the package twice leaves at least two versions, which the check of the first two
        // entries below needs.
        OrderProcess.openPackage();
        List<String> packages = new ArrayList<>();
        tree(tomcat, "node=root").forEach(node -> packages.add(node.get("id").asText()));
        assertTrue(packages.contains("form_test"), packages.toString());

        List<String> versions = new ArrayList<>();
        tree(tomcat, "node=form_test&type=PACKAGE").forEach(node -> versions.add(node.get("text").asText()));
        List<Integer> loaded = XpdlPackageManager.getInstance().getPackageVersions("form_test");
        int newest = loaded.stream().mapToInt(Integer::intValue).max().getAsInt();
        assertEquals(loaded.size(), versions.size());
        // The list must start with the newest version and the one before it; with loaded versions
        // 3, 4 and 5 it begins form_test ver: 5, form_test ver: 4.
        assertEquals(List.of("form_test ver: " + newest, "form_test ver: " + (newest - 1)), versions.subList(0, 2));
    }
}
