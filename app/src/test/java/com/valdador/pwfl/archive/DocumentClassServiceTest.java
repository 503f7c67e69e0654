/*
 * Builds a device, a directory on it and a document class with one LONG index through the storage
 * and class services. It checks the result four ways: the class read back by name with its
 * indexes, the device's free space after the directory took its share, the class's folder on disk,
 * and the index column that PostgreSQL's information_schema reports. The last check uses the
 * DataSource the Spring context injects.
 */
package com.valdador.pwfl.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.pwfl.util.ServiceFactory;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * A document class made on a device and directory of the archive, with an index, kept on
 * PostgreSQL through the program's own services: it is found by name with its index, and its
 * index table holds the index's column.
 */
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class DocumentClassServiceTest {

    private final String suffix = Long.toString(System.nanoTime(), 36);

    @Autowired
    private DataSource dataSource;

    @Test
    void aClassWithAnIndexIsStoredWithItsIndexTable() throws Exception {
        ArchiveStorageService storage = ServiceFactory.getArchiveStorageService();
        Device device = new Device();
        device.setDeviceName("dev-" + suffix);
        device.setDevicePath(Files.createTempDirectory("archive").toString());
        // A device of 1000 with a directory of 100 leaves 900 free, which the assertion on
        // getDeviceFreeSpace checks: the directory's size is taken off the device's.
        device.setDeviceSize(1000L);
        storage.createDevice(device);
        Directory directory = new Directory();
        directory.setDevice(device);
        directory.setDirectoryName("dir-" + suffix);
        directory.setDirectorySize(100L);
        directory.setDirectoryThreshold(50L);
        storage.createDirectory(directory);

        DocumentClassService service = ServiceFactory.getDocumentClassService();
        DocumentClass created = new DocumentClass();
        created.setName("class-" + suffix);
        // The class refers to its directory through a new Directory that carries only the id the
        // storage service assigned.
        created.setDirectory(new Directory(directory.getId()));
        service.createDocumentClass(created);
        DocumentClassIndex index = service.createDocumentClassIndex(created.getId(), new DocumentClassIndex("Number", IndexType.LONG));

        // JOIN_INDEXES loads the indexes with the class; their names joined give exactly "Number",
        // so the class has that one index only.
        DocumentClass found = service.getDocumentClass("class-" + suffix, DocumentClass.JOIN_INDEXES);
        assertEquals("Number", found.getIndexes().stream().map(DocumentClassIndex::getName).collect(Collectors.joining()));
        assertEquals(900L, storage.getDeviceById(device.getId()).getDeviceFreeSpace());
        // The class's full path must exist as a folder, under the temporary device path.
        assertTrue(Files.isDirectory(java.nio.file.Path.of(service.getFullPathForDocClass(found.getId()))));
        try (Connection connection = dataSource.getConnection();
                PreparedStatement query = connection.prepareStatement(
                        "SELECT data_type FROM information_schema.columns WHERE table_name = ? AND column_name = ?")) {
            // Table and column names follow "pm_idx000" + class id and "idx000" + index id; for
            // class 5 and index 9 they are pm_idx0005 and idx0009.
            query.setString(1, "pm_idx000" + found.getId());
            query.setString(2, "idx000" + index.getId());
            var rows = query.executeQuery();
            assertTrue(rows.next());
            // A LONG index is kept as a bigint column.
            assertEquals("bigint", rows.getString(1));
        }
    }
}
