/*
 * Caches Shark XPDL Package objects under a UUID and returns them by that key.
 */
package com.valdador.pwfl.xpdl;

import java.util.UUID;

import org.enhydra.shark.xpdl.elements.Package;

public interface PackageCacheService {

	void cache(UUID uuid, Package cache);

	Package get(UUID uuid);

}
