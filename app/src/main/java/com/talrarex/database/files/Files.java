package com.talrarex.database.files;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * A stored file (pm_files): its directory, its name on disk, its size and the name it was added under.
 */
@Getter
@Setter
@AllArgsConstructor
public class Files {

	private Long id;
	private String path;
	private String name;
	private long size;
	private String org_name;
}
