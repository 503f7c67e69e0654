package com.valdador.pwfl.xpdl;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.valdador.pwfl.start.Main;
import com.valdador.pwfl.util.SpringContext;

import java.util.UUID;

import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.xpdl.elements.Package;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program's cache of XPDL packages (its in-memory system cache) keeps a package by its id.
 */
class PackageCacheServiceTest {

    private static Tomcat tomcat;

    @BeforeAll
    static void start() throws Exception {
        tomcat = Main.start(0);
    }

    @AfterAll
    static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    @Test
    void keepsPackagesById() {
        PackageCacheService cache = SpringContext.getBean(PackageCacheService.class);
        Package xpdl = new Package();
        UUID id = UUID.randomUUID();
        cache.cache(id, xpdl);
        assertSame(xpdl, cache.get(id));
        assertNull(cache.get(UUID.randomUUID()));
    }
}
