package com.valdador.pwfl.indexer.workflow.process.model;

import com.valdador.pwfl.workflow.process.ProcessState;

import java.util.Date;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The indexed data of a process: its ids, definition, names and descriptions by language, state,
 * dates, initiator and version.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProcessDetails {

	private String processId;
	private String packageId;
	private String processDefId;
	private Long packageVersion;
	private Map<String, String> name;
	private Map<String, String> description;
	private ProcessState state;
	private Date createdDate;
	private Date startedDate;
	private Date endDate;
	private Date deadlineDate;
	private Long initiatorId;
	private Long version;
}
