package com.valdador.pwfl.workflow.process.protections;

import com.talrarex.database.authorization.Right;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.database.authorization.RightsManager;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocClassProtectorUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.springframework.stereotype.Service;

/**
 * The rights of users and groups to the processes of a definition, kept by {@link Authorization}
 * as the process protection screens keep them: System.Workflow.Processes.{right}.{definition}, or
 * System.Workflow.Processes.{right} for every definition.
 */
@Service
public class ProcessProtectionService {

	/** Each right's level below System.Workflow.Processes with its reader and writer in the DTO. */
	private enum ProcessRight {
		VIEW("view", ProcessProtectionDto::getHasPreviewRight, ProcessProtectionDto::setHasPreviewRight),
		CREATE("create", ProcessProtectionDto::getHasCreatingRight, ProcessProtectionDto::setHasCreatingRight),
		DELETE("delete", ProcessProtectionDto::getHasDeletingRight, ProcessProtectionDto::setHasDeletingRight),
		STATS("stats", ProcessProtectionDto::getHasStatisticsRight, ProcessProtectionDto::setHasStatisticsRight),
		HISTORY("history", ProcessProtectionDto::getHasProcessHistoriesRight, ProcessProtectionDto::setHasProcessHistoriesRight),
		HISTORY_COMMENTS("historyComments", ProcessProtectionDto::getHasHistoryCommentsRight, ProcessProtectionDto::setHasHistoryCommentsRight),
		DASHBOARD("processDashboard", ProcessProtectionDto::getHasProcessDashboardAccessRight, ProcessProtectionDto::setHasProcessDashboardAccessRight),
		VISIBILITY("processVisibility", ProcessProtectionDto::getHasProcessVisibilityRight, ProcessProtectionDto::setHasProcessVisibilityRight);

		private final String level;
		private final Function<ProcessProtectionDto, Boolean> getter;
		private final BiConsumer<ProcessProtectionDto, Boolean> setter;

		ProcessRight(String level, Function<ProcessProtectionDto, Boolean> getter, BiConsumer<ProcessProtectionDto, Boolean> setter) {
			this.level = level;
			this.getter = getter;
			this.setter = setter;
		}

		String path(String processDefId) {
			RightTreeBuilder builder = RightTreeBuilder.builder().system().workflow().processes().custom(level);
			return (processDefId != null ? builder.custom(processDefId) : builder).build();
		}
	}

	/** The rights granted for the definition and those granted for every definition, a row each. */
	public List<ProcessProtectionDto> getProcessProtectionsForProcess(String processDefId) {
		String processes = RightsManager.normalize(RightTreeBuilder.builder().system().workflow().processes().build()) + ".";
		String definition = RightsManager.normalize(processDefId);
		Map<String, ProcessProtectionDto> rows = new LinkedHashMap<>();
		for (Right right : DocClassProtectorUtils.fullRightsBelow(processes)) {
			String below = right.getLevel().substring(processes.length());
			for (ProcessRight processRight : ProcessRight.values()) {
				String level = processRight.level.toLowerCase();
				boolean global = below.equals(level);
				if (global || below.equals(level + "." + definition)) {
					ProcessProtectionDto row = rows.computeIfAbsent(global + ":" + right.isGroup() + ":" + right.getResource(),
							key -> newDto(processDefId, right.getResource(), right.isGroup(), global));
					processRight.setter.accept(row, true);
				}
			}
		}
		return new ArrayList<>(rows.values());
	}

	/** The rights of the user or group for every definition. */
	public ProcessProtectionDto getGlobalProcessProtection(String processDefId, String resourceId, boolean isGroup) {
		ProcessProtectionDto dto = newDto(processDefId, resourceId, isGroup, true);
		for (ProcessRight right : ProcessRight.values()) {
			right.setter.accept(dto, Authorization.CheckRight(right.path(null), resourceId, isGroup, true) == Authorization.FULL_RIGHT);
		}
		return dto;
	}

	/**
	 * Grants the rights asked for the definition; one held already for every definition is not
	 * granted again. Each right asked for answers "added" or "global".
	 */
	public Map<String, String> addProcessProtection(ProcessProtectionDto protection) {
		Map<String, String> result = new LinkedHashMap<>();
		for (ProcessRight right : ProcessRight.values()) {
			if (Boolean.TRUE.equals(right.getter.apply(protection))) {
				if (Authorization.CheckRight(right.path(null), protection.getResourceId(), protection.getIsGroup(), true) == Authorization.FULL_RIGHT) {
					result.put(right.level, "global");
				} else {
					Authorization.addRight(right.path(protection.getProcessDefId()), protection.getResourceId(), protection.getIsGroup());
					result.put(right.level, "added");
				}
			}
		}
		return result;
	}

	/** The user's or group's rights for the definition become those asked for. */
	public void editProcessProtection(ProcessProtectionDto protection) {
		deleteProcessProtection(protection);
		addProcessProtection(protection);
	}

	/** Takes away the user's or group's rights for the definition. */
	public void deleteProcessProtection(ProcessProtectionDto protection) {
		for (ProcessRight right : ProcessRight.values()) {
			Authorization.deleteRight(right.path(protection.getProcessDefId()), protection.getResourceId(), protection.getIsGroup());
		}
	}

	private static ProcessProtectionDto newDto(String processDefId, String resourceId, boolean isGroup, boolean global) {
		ProcessProtectionDto dto = new ProcessProtectionDto();
		dto.setProcessDefId(processDefId);
		dto.setResourceId(resourceId);
		dto.setIsGroup(isGroup);
		dto.setIsGlobal(global);
		return dto;
	}
}
