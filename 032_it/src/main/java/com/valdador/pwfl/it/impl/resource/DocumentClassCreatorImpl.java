/*
 * Creates document classes for tests. Each one gets a new device named DEV1, pointing at the JVM
 * temp directory, and a directory DIR1 on that device, both created through the archive storage
 * service before the document class is saved and recorded. Cleanup does not use the document class
 * it is given; it force-deletes the device by its fixed name.
 */
package com.valdador.pwfl.it.impl.resource;

import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.Device;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.exception.DeviceNotExistOnDiskException;
import com.valdador.pwfl.it.extension.remote.RemoteService;
import com.valdador.pwfl.it.resource.DocumentClassCreator;

import org.springframework.beans.factory.annotation.Autowired;

@RemoteService
public class DocumentClassCreatorImpl extends AbstractResourceCreator implements DocumentClassCreator {

	private final String DEV_NAME = "DEV1";
	private final String DIR_NAME = "DIR1";

	@Autowired
	private DocumentClassService dcService;

	@Autowired
	private ArchiveStorageService archiveStorageService;

	public DocumentClassCreatorImpl() {
		super(DocumentClass.class);
	}

	@Override
	public DocumentClass createDocumentClass(String documentClassName) {
		DocumentClass dc = new DocumentClass();
		dc.setName(documentClassName);
		// A device and a directory are created for every document class, all under the same names.
		Device dev = createDev();
		Directory dir = buildDir(dev);
		dc.setDirectory(dir);

		dcService.createDocumentClass(dc);
		resourceCreated(dc);
		return dc;
	}

	private Directory buildDir(Device dev) {
		Directory dir = new Directory();
		dir.setDevice(dev);
		dir.setDirectoryName(DIR_NAME);
		dir.setDirectorySize(100L);
		dir.setDirectoryThreshold(50L);
		try {
			archiveStorageService.createDirectory(dir);
		} catch (Exception e) {
			// Turns any storage failure into an unchecked exception, so createDocumentClass
			// declares no checked exceptions.
			throw new RuntimeException(e);
		}
		return dir;
	}

	private Device createDev() {
		// The device path is the JVM temp directory. createDevice can raise
		// DeviceNotExistOnDiskException, which is rethrown unchecked.
		String tempDirPath = System.getProperty("java.io.tmpdir");
		Device dev = new Device();
		dev.setDeviceName(DEV_NAME);
		dev.setDeviceSize(1000L);
		dev.setDevicePath(tempDirPath);
		try {
			archiveStorageService.createDevice(dev);
		} catch (DeviceNotExistOnDiskException e) {
			throw new RuntimeException(e);
		}
		return dev;
	}

	@Override
	protected void deleteResource(Object resource) throws Exception {
		// Ignores its argument: every recorded document class leads to the same force-delete of
		// DEV1.
		archiveStorageService.forceDeleteDeviceByName(DEV_NAME);
	}
}
