/*
 * Spring bean that generates project and task IDs by choosing a generator per project type. At
 * startup afterPropertiesSet makes one instance of each CustomItemIdGenerator found by scan and
 * stores it under its fully qualified class name. Each call then looks up the type's class name
 * there, caches the choice by type id, and falls back to DefaultItemIdGenerator when the type is
 * absent or names no class. Tasks resolve through their first project.
 */
package com.valdador.pwfl.plugin.plusproject.api;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.reflections.Reflections;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Primary
@Component
public class IdGeneratorServiceImpl implements IdGeneratorService, InitializingBean {

	/**
	 * Type id to chosen generator; filled lazily and never cleared, so a later change to a type's
	 * class name has no effect for an id already cached.
	 */
	private Map<Long, ItemIdGenerator> generatorsCache = new HashMap<>();
	private Map<String, CustomItemIdGenerator> customGenerators = new HashMap<>();
	private ItemIdGenerator defaultGenerator = new DefaultItemIdGenerator();
	
	@Override
	public String generateProjectId(IProject project) {
		return resolveGenerator(project).generateProjectId(project);
	}
	
	@Override
	public String generateTaskId(ITask task) {
		return resolveGenerator(task).generateTaskId(task);
	}
	
	private ItemIdGenerator resolveGenerator(IProject project) {
		if (project.getType() != null) {
			Long typeId = project.getType().getId();
			if (generatorsCache.containsKey(typeId)) {
				return generatorsCache.get(typeId);
			} else {
				// Blank class name falls through to the default generator, which is not cached and
				// is checked again on each call.
				if (StringUtils.isNotBlank(project.getType().getClassName())) {
					try {
						// An unknown class name gives null, which requireNonNull turns into an
						// exception that is rethrown as RuntimeException, so nothing is cached.
						ItemIdGenerator gen = Objects.requireNonNull(customGenerators.get(project.getType().getClassName()));
						generatorsCache.put(typeId, gen);
						return gen;
					} catch (Exception e) {
						throw new RuntimeException("Błąd podczas ładowania klasy generującej ID: " + project.getType().getClassName(), e);
					}
				}
			}
		}
		return defaultGenerator;
	}
	
	private ItemIdGenerator resolveGenerator(ITask task) {
		IProject project = task.getFirstProject();
		return resolveGenerator(project);
	}
	
	@Override
	public Collection<CustomItemIdGenerator> getCustomGenerators() {
		// Live view of the map values, empty before afterPropertiesSet has run.
		return customGenerators.values();
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void afterPropertiesSet() throws Exception {
		Reflections reflections = new Reflections("com.valdador.pwfl");
		Set<Class<? extends CustomItemIdGenerator>> generatorClasses = reflections.getSubTypesOf(CustomItemIdGenerator.class);
		for (Class<? extends CustomItemIdGenerator> generatorClass : generatorClasses) {
			CustomItemIdGenerator gen = (CustomItemIdGenerator) generatorClass.newInstance();
			// The key equals generatorClass.getName(), the form IProjectType.getClassName must
			// match for lookup.
			customGenerators.put((gen).getClass().getName(), gen);
		}
	}
	
}
