package com.valdador.pwfl.archive.filetype;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Whether a document class accepts a file, by its extension: a blocked extension is refused, and
 * when the class lists allowed extensions only those pass. Lists are separated by commas,
 * semicolons or spaces, compared ignoring case and a leading dot.
 */
@Component
public class FileTypeValidatorService {

	@Autowired
	private DocumentClassService documentClassService;

	public boolean isFileAllowed(Long documentClassId, String fileName) {
		DocumentClass documentClass = documentClassService.get(documentClassId);
		String extension = StringUtils.lowerCase(StringUtils.substringAfterLast(fileName, "."));
		if (documentClass == null) {
			return true;
		}
		if (extensions(documentClass.getBlockedExtensions()).contains(extension)) {
			return false;
		}
		Set<String> allowed = extensions(documentClass.getAllowedExtensions());
		return allowed.isEmpty() || allowed.contains(extension);
	}

	private Set<String> extensions(String list) {
		return Arrays.stream(StringUtils.defaultString(list).split("[,;\\s]+"))
				.map(extension -> StringUtils.removeStart(extension.trim().toLowerCase(), "."))
				.filter(StringUtils::isNotEmpty).collect(Collectors.toSet());
	}

}
