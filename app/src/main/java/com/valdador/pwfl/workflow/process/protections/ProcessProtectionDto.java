package com.valdador.pwfl.workflow.process.protections;

import lombok.Data;

/**
 * What a user or group may do with the processes of a definition: granted for the definition, or
 * for all definitions (global).
 */
@Data
public class ProcessProtectionDto {

	private String processDefId;
	private String resourceId;
	private Boolean isGroup = false;
	private Boolean isGlobal = false;
	private Boolean hasPreviewRight = false;
	private Boolean hasCreatingRight = false;
	private Boolean hasDeletingRight = false;
	private Boolean hasStatisticsRight = false;
	private Boolean hasProcessHistoriesRight = false;
	private Boolean hasHistoryCommentsRight = false;
	private Boolean hasProcessDashboardAccessRight = false;
	private Boolean hasProcessVisibilityRight = false;
}
