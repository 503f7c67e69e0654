package com.valdador.pwfl.administration.logs.dto;

import java.io.File;

/**
 * A log file to download, under the name it is given, deleted after the download when it is a
 * copy.
 */
public record LogFileDownload(File file, String fileName, boolean deleteAfterDownload) {
}
