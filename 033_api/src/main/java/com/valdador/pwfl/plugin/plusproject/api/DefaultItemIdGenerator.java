/*
 * Builds item IDs from the project type's masks or, when the project has no type, from a letter
 * prefix of the project name plus the numeric id. Tasks are formatted with the type or item ID of
 * their first project.
 */
package com.valdador.pwfl.plugin.plusproject.api;

public class DefaultItemIdGenerator implements ItemIdGenerator {

	@Override
	public String generateProjectId(IProject project) {
		return generateId(project, false, project.getId());
	}

	@Override
	public String generateTaskId(ITask task) {
		IProject parentProject = task.getFirstProject();
		return generateId(parentProject, true, task.getId());
	}
	
	/**
	 * With a type, project mask "PRJ-#" and id 42 give "PRJ-42"; task mask "{PID}/T#" with project
	 * item ID "PRJ-42" and task id 7 gives "PRJ-42/T7".
	 */
	private String generateId(IProject project, boolean task, Long id) {
		String projectId = "";
		if (project.getType() != null) {
			String mask = project.getType().getProjectMask();
			if (task) {
				mask = project.getType().getTaskMask();
				// String.replace swaps every occurrence, so a mask with two "{PID}" or "#" gets
				// both filled.
				mask = mask.replace("{PID}", project.getItemId());
			}
			projectId = mask.replace("#", id.toString());
		} else {
			// Name "Web Portal 2" keeps only letters, "WebPortal", and is cut to "WEBP", so id 42
			// gives "WEBP-42"; a name with no letters gives "-42".
			String prefix = buildSymbolFromName(project.getName());
			if (task) {
				// Tasks discard the name prefix: project item ID "WEBP-42" and task id 7 give
				// "WEBP-42-ZD-7".
				prefix = project.getItemId() + "-ZD";
			}
			projectId = prefix + "-" + id;
		}
		return projectId;
	}
	
	private String buildSymbolFromName(String name) {
		name = name.replaceAll("[^a-zA-Z]", "");
		return name.substring(0, Math.min(name.length(), 4)).toUpperCase();
	}

}
