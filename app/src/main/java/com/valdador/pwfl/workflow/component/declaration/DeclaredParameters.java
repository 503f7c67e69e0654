package com.valdador.pwfl.workflow.component.declaration;

import com.valdador.pwfl.component.Argument;
import com.valdador.pwfl.component.ComponentDefinition;
import com.valdador.pwfl.component.ParameterDefinition;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.core.type.TypedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The arguments of a declared component: each parameter of its definition takes the value the
 * declaration gives, read as the parameter's type, or the parameter's default when none is given.
 */
public final class DeclaredParameters {

	private DeclaredParameters() {
	}

	public static Parameters of(ComponentDefinition definition, ComponentDeclaration declaration) {
		List<Argument> arguments = new ArrayList<>();
		for (ParameterDefinition<?> parameter : definition.getParameters()) {
			ParameterDeclaration declared = declaration.getParameters().get(parameter.getId());
			arguments.add(argument(parameter, declared != null ? declared.getValue() : null));
		}
		return new Parameters(arguments);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Argument argument(ParameterDefinition<?> parameter, Object value) {
		Type type = parameter.getType();
		Object typed = value != null ? type.read(value) : parameter.getDefaultValue();
		return new Argument(new TypedValue(typed, type), parameter);
	}

}
