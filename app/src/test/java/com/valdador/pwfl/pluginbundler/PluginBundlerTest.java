/*
 * Compiles tiny Java sources into a temporary directory and puts Main into a bundle jar and Helper
 * into a jar embedded at lib/emb.jar. It then runs bnd's Analyzer with PluginBundler added and
 * reads the computed Import-Package header. ext.used is referenced by both Main and Helper, while
 * ext.opt is referenced only by Helper. So only ext.opt should come out with resolution:=optional.
 */
package com.valdador.pwfl.pluginbundler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import aQute.bnd.header.Parameters;
import aQute.bnd.osgi.Analyzer;
import aQute.bnd.osgi.FileResource;
import aQute.bnd.osgi.Jar;
import aQute.bnd.osgi.JarResource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs bnd's Analyzer with the plug-in on a bundle that embeds a jar on its Bundle-ClassPath. */
class PluginBundlerTest {

    @TempDir
    Path dir;

    /**
     * Writes the source under src, using its package path, and compiles it into classes with src
     * as the sourcepath. That lets a class referring to other packages compile against the sources
     * written before it. The exit code must be 0, and the class file's path is returned.
     */
    private File compile(String path, String source) throws Exception {
        Path file = dir.resolve("src").resolve(path + ".java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, source);
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", dir.resolve("classes").toString(), "-sourcepath", dir.resolve("src").toString(), file.toString()));
        return dir.resolve("classes").resolve(path + ".class").toFile();
    }

    @Test
    void importUsedOnlyByEmbeddedCodeBecomesOptional() throws Exception {
        compile("ext/used/Api", "package ext.used; public class Api {}");
        compile("ext/opt/Lib", "package ext.opt; public class Lib {}");
        File main = compile("app/Main", "package app; public class Main { ext.used.Api api = new ext.used.Api(); }");
        // Helper is the only class that uses ext.opt.Lib.
        File helper = compile("emb/Helper", "package emb; public class Helper { ext.used.Api api = new ext.used.Api(); ext.opt.Lib lib = new ext.opt.Lib(); }");

        Jar embedded = new Jar("emb");
        embedded.putResource("emb/Helper.class", new FileResource(helper));
        Jar bundle = new Jar("bundle");
        bundle.putResource("app/Main.class", new FileResource(main));
        bundle.putResource("lib/emb.jar", new JarResource(embedded));

        try (Analyzer analyzer = new Analyzer()) {
            analyzer.setJar(bundle);
            // Listing lib/emb.jar on Bundle-ClassPath makes the analyzer scan the embedded Helper.
            // "*" imports every referenced package that the bundle does not contain.
            analyzer.setProperty("Bundle-ClassPath", ".,lib/emb.jar");
            analyzer.setProperty("Import-Package", "*");
            analyzer.setProperty("Embed-Transitive", "true");
            analyzer.addBasicPlugin(new PluginBundler());
            // Parameters parses the header into attributes for each package, where directive keys
            // keep their trailing colon, as in "resolution:".
            Parameters imports = new Parameters(analyzer.calcManifest().getMainAttributes().getValue("Import-Package"));

            assertEquals("optional", imports.get("ext.opt").get("resolution:"));
            // No resolution directive leaves the OSGi default of mandatory, because Main, outside
            // the embedded jar, uses ext.used.
            assertNull(imports.get("ext.used").get("resolution:"));
        }
    }
}
