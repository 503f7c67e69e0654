/*
 * Hook that modifies a Java archive; ARCHIVE_NAME supplies a fixed jar file name.
 */
package com.valdador.pwfl.it.extension.general;

import org.jboss.shrinkwrap.api.spec.JavaArchive;

public interface ArchiveProcessor {
    String ARCHIVE_NAME = "arquillian-plusworkflow-extensions.jar";

    void process(JavaArchive archive);
}
