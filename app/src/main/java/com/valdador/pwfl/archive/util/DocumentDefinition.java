package com.valdador.pwfl.archive.util;

import java.io.InputStream;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What is needed to add a file to the archive: its content and name, the document class with the
 * index values (by index id), who adds it and the process activity it is attached to.
 */
@Getter
@Setter
@NoArgsConstructor
public class DocumentDefinition {

	private InputStream inputStream;
	private String fileName;
	private String description;
	private Long documentClassId;
	private Map<Long, Object> indexes;
	private String userName;
	private String processId;
	private String activityId;
	private boolean saveAsNewVersion;
	private boolean attachToClosedActivities;
}
