/*
 * Takes the package cache from the started program and stores a new, empty package under a random
 * UUID. The same instance must come back for that id, and an id never stored must give null.
 */
package com.valdador.pwfl.xpdl;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.SpringContext;

import java.util.UUID;

import org.enhydra.shark.xpdl.elements.Package;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The program's cache of XPDL packages (its in-memory system cache) keeps a package by its id.
 */
@ExtendWith(StartedTomcat.class)
class PackageCacheServiceTest {

    @Test
    void keepsPackagesById() {
        PackageCacheService cache = SpringContext.getBean(PackageCacheService.class);
        Package xpdl = new Package();
        UUID id = UUID.randomUUID();
        cache.cache(id, xpdl);
        // assertSame checks identity: the cache returns the very object it was given.
        assertSame(xpdl, cache.get(id));
        assertNull(cache.get(UUID.randomUUID()));
    }
}
