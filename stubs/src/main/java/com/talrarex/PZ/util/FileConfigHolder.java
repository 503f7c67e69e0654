/*
 * Stand-in for com.talrarex.PZ.util.FileConfigHolder of the PZ module (no part of this program, served by
 * no registry), written from its callers (010_com's PzSeeker, PzSeekerOld): the module's configuration
 * files, each read once from its path (an XML file; its moduleStartTime element's text).
 */
package com.talrarex.PZ.util;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

public final class FileConfigHolder {

	private static final FileConfigHolder INSTANCE = new FileConfigHolder();

	private final Map<String, FileConfig> configs = new ConcurrentHashMap<>();

	private FileConfigHolder() {
	}

	public static FileConfigHolder getInstance() {
		return INSTANCE;
	}

	public FileConfig get(String path) throws Exception {
		FileConfig config = configs.get(path);
		if (config == null) {
			NodeList start = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path))
					.getElementsByTagName("moduleStartTime");
			config = new FileConfig(start.getLength() > 0 ? start.item(0).getTextContent().trim() : null);
			configs.put(path, config);
		}
		return config;
	}
}
