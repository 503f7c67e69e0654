package com.talrarex.ini;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An INI file read at construction: "[section]" lines open a section, "name=value" lines give its
 * properties (kept in their order), lines beginning with ";" or "#" are comments.
 */
public class INIFile {

	private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

	/** A file that can't be read throws an UncheckedIOException. */
	public INIFile(String path) {
		Map<String, String> section = null;
		for (String line : lines(path)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				section = sections.computeIfAbsent(line.substring(1, line.length() - 1).trim(), name -> new LinkedHashMap<String, String>());
			} else if (section != null && line.contains("=")) {
				section.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
			}
		}
	}

	private static List<String> lines(String path) {
		try {
			return Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String[] getAllSectionNames() {
		return sections.keySet().toArray(new String[0]);
	}

	public String[] getPropertyNames(String section) {
		Map<String, String> properties = sections.get(section);
		return properties == null ? new String[0] : properties.keySet().toArray(new String[0]);
	}

	/** The property's value, null when the section or the property is not there. */
	public String getStringProperty(String section, String property) {
		Map<String, String> properties = sections.get(section);
		return properties == null ? null : properties.get(property);
	}
}
