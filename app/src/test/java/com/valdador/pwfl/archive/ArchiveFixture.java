package com.valdador.pwfl.archive;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.nio.file.Files;

/**
 * The archive's tests' fixture: a document class on a device (a temporary directory) and a
 * directory of its own, and a document set joining one, made through the program's services.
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

	/** A document set (link) whose string index "number" is connected to the index "nr" of its new document class. */
	public record DocumentSet(long linkId, Long numberId, DocumentClass documentClass, Long nrId) {
	}

	public static DocumentSet documentSet(String name) throws Exception {
		LinkService links = ServiceFactory.getLinkService();
		Link link = new Link();
		link.setName("set" + name);
		long linkId = links.addLink(link);
		LinkIndex number = new LinkIndex();
		number.setLink(link);
		number.setName("number");
		number.setType("string");
		Long numberId = links.addLinkIndex(number);
		DocumentClass orders = documentClass("orders" + name);
		Long nr = ServiceFactory.getDocumentClassService().createDocumentClassIndex(orders.getId(),
				new DocumentClassIndex("nr", IndexType.STRING)).getId();
		links.addLinkConnection(linkId, numberId, orders.getId(), nr);
		return new DocumentSet(linkId, numberId, orders, nr);
	}
}
