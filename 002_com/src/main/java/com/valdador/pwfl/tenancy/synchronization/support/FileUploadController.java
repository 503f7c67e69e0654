/*
 * Receives a multipart upload over POST and writes it to disk under a caller-chosen folder and
 * name, creating any missing parent folders first. The target path is built from the cleaned
 * folder and the name. It is checked to lie inside that folder before anything is written.
 */
package com.valdador.pwfl.tenancy.synchronization.support;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class FileUploadController {

	@RequestMapping(value = "/multitenancy/file/upload", method = RequestMethod.POST)
	@ResponseBody
	public void uploadFile(@RequestParam String name, @RequestParam String path, @RequestParam MultipartFile file)
			throws IllegalStateException, IOException {
		// cleanPath turns backslashes into slashes and collapses "." and ".." segments. For
		// example, path "a/b/../c" with name "x.txt" gives "a/c/x.txt".
		File f = new File(StringUtils.cleanPath(path) + "/" + name);
		// The name is kept inside its folder: canonical paths resolve "..", and Path.startsWith compares whole elements.
		if (!f.getCanonicalFile().toPath().startsWith(new File(StringUtils.cleanPath(path)).getCanonicalFile().toPath())) {
			throw new IllegalArgumentException("Invalid file name: " + name);
		}
		// Creates every missing parent directory so transferTo has a folder to write into, and
		// throws IOException if one cannot be made.
		FileUtils.forceMkdirParent(f);
		file.transferTo(f);
	}
}
