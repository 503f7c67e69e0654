package com.valdador.pwfl.workflow.form.documentview.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The document view action providers of the program: every Spring bean that provides them, its
 * bean name being its source.
 */
@Component
public class DocumentViewActionsRegistry {

	@Autowired(required = false)
	private Map<String, DocumentViewActionsProvider> providers = Map.of();

	public List<DocumentViewActionsDefinition> getAllDefinitions() {
		List<DocumentViewActionsDefinition> definitions = new ArrayList<>();
		providers.forEach((source, provider) -> definitions.add(new DocumentViewActionsDefinition(source, provider)));
		return definitions;
	}

	public List<DocumentViewActionsDefinition> getDefinitionsForButtonSource(String buttonSource) {
		return getAllDefinitions().stream().filter(definition -> definition.getDefinitionSource().equals(buttonSource))
				.collect(Collectors.toList());
	}

}
