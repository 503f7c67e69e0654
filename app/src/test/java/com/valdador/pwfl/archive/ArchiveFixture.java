package com.valdador.pwfl.archive;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.nio.file.Files;

/**
 * The archive's tests' fixture: a document class on a device (a temporary directory) and a
 * directory of its own, made through the program's services.
 */
public final class ArchiveFixture {

	private ArchiveFixture() {
	}

	public static DocumentClass documentClass(String name) throws Exception {
		ArchiveStorageService storage = SpringContext.getBean(ArchiveStorageService.class);
		Device device = new Device();
		device.setDeviceName("dev-" + name);
		device.setDevicePath(Files.createTempDirectory("archive").toString());
		device.setDeviceSize(1L << 30);
		storage.addDevice(device);
		Directory directory = new Directory();
		directory.setDevice(device);
		directory.setDirectoryName("dir-" + name);
		directory.setDirectorySize(1L << 20);
		storage.addDirectory(directory);
		DocumentClass documentClass = new DocumentClass();
		documentClass.setName(name);
		documentClass.setDirectory(directory);
		ServiceFactory.getDocumentClassService().createDocumentClass(documentClass);
		return documentClass;
	}
}
