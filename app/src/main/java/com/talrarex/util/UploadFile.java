package com.talrarex.util;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A file written to the archive's disk: its name there.
 */
@Getter
@AllArgsConstructor
public class UploadFile {

	private String fileName;
}
