package com.talrarex.database.files;

import lombok.Getter;
import lombok.Setter;

/**
 * The versions of an archive file, newest first, as the Word add-in's service answers them.
 */
@Getter
@Setter
public class DocumentVersions {

	private DocumentVersionInfo[] versions;
}
