/*
 * Lists a process definition's data fields, each with a translated name, a translated type label
 * and an array flag, in the current locale from LocaleContextHolder. The workflow process comes
 * from SharkFunctions and the type from VariableTypeResolver. The labels come from the XPDL
 * translator and the message bundle.
 */
package com.valdador.pwfl.administration.processVariables;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.core.type.ArrayType;
import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.core.type.support.JsonTypeBase;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.workflow.variable.VariableTypeResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * The variables (data fields) of a process definition, from the newest package that defines it, named and typed as the
 * process variables screen shows them.
 */
@Service
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class ProcessVariablesService {

	private final VariableTypeResolver variableTypeResolver;

	/** No definition of that id, no variables. */
	public List<ProcessVariableDto> getProcessVariables(String processDefId) {
		WorkflowProcess process = SharkFunctions.getWorkflowProcessByDefId(processDefId);
		if (process == null) {
			return new ArrayList<>();
		}
		String packageId = process.getPackage().getId();
		I18Nxpdl translator = new I18Nxpdl(LocaleContextHolder.getLocale());
		return process.getDataFields().toElements().stream().map(dataField -> {
			// The key locates the field's name under its package and process in the XPDL
			// translations.
			String key = XpdlKey.forPackage(packageId).forProcess(processDefId).forDataField(dataField.getId()).getKey();
			Type<?> type = variableTypeResolver.guessType(dataField);
			boolean isArray = type instanceof ArrayType;
			// For an array, the element type is labelled and isArray carries the array part, so an
			// array of numbers shows as the number type with isArray true.
			Type<?> shown = isArray ? ((ArrayType<?>) type).getElementType() : type;
			// JSON-based types supply their own translation key; other types use their type name
			// as the key.
			String typeKey = shown instanceof JsonTypeBase ? ((JsonTypeBase) shown).translationKey() : shown.name();
			return new ProcessVariableDto(dataField.getId(), translator.getStringSilent(key),
					MessageHelper.getOptionalMessage(typeKey), isArray);
		}).collect(Collectors.toList());
	}
}
