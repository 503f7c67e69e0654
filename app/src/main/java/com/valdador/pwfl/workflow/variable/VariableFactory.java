/*
 * Builds a process definition's variables as a map from data field id, each holding the matching
 * raw value of a context map read through the field's type. The definition comes either by process
 * id through SharkFunctions or from a given package by definition id. Package-level fields are
 * added first, then the process's own. VariableTypeResolver decides each type, and the mutable
 * flag decides whether setValue is allowed. The phantom flag marks values that differ from the
 * stored state until valueSynchronized clears it.
 */
package com.valdador.pwfl.workflow.variable;

import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.core.type.Type;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Makes the variables of a process definition from a context of raw values: each data field of
 * the process (and of its package) becomes a variable of the type its declaration gives, holding
 * the context value read as that type. Immutable variables refuse setValue.
 */
@Component
public class VariableFactory {

	/**
	 * Gives every field its value type, which is used both to read the context value and in every
	 * later setValue.
	 */
	@Autowired
	private VariableTypeResolver variableTypeResolver;

	/**
	 * Variables that accept setValue, for the process found by id.
	 */
	public Map<String, Variable> createVariables(String processId, String activityId, Map<String, Object> context,
			boolean phantom) {
		return create(findProcess(processId), context, phantom, true);
	}

	/**
	 * Same as above, but the definition is taken from the given package by its definition id.
	 */
	public Map<String, Variable> createVariables(Package pack, String processDefId, String activityDefId,
			Map<String, Object> context, boolean phantom) {
		return create(pack.getWorkflowProcess(processDefId), context, phantom, true);
	}

	/**
	 * Variables whose setValue throws UnsupportedOperationException.
	 */
	public Map<String, Variable> createImmutableVariables(String processId, String activityId,
			Map<String, Object> context, boolean phantom) {
		return create(findProcess(processId), context, phantom, false);
	}

	public Map<String, Variable> createImmutableVariables(Package pack, String processDefId, String activityDefId,
			Map<String, Object> context, boolean phantom) {
		return create(pack.getWorkflowProcess(processDefId), context, phantom, false);
	}

	private WorkflowProcess findProcess(String processId) {
		return SharkFunctions.getWorkflowProcess(null, processId);
	}

	private Map<String, Variable> create(WorkflowProcess process, Map<String, Object> context, boolean phantom,
			boolean mutable) {
		// Insertion order is kept, so package fields come before process fields; a process without
		// a definition yields an empty, still mutable map.
		Map<String, Variable> variables = new LinkedHashMap<>();
		if (process == null) {
			return variables;
		}
		for (DataField dataField : process.getPackage().getDataFields().toElements()) {
			variables.put(dataField.getId(), create(dataField, context, phantom, mutable));
		}
		// A process field with the same id as a package field replaces it, because put keeps the
		// later value at the first field's position.
		for (DataField dataField : process.getDataFields().toElements()) {
			variables.put(dataField.getId(), create(dataField, context, phantom, mutable));
		}
		return variables;
	}

	private Variable create(DataField dataField, Map<String, Object> context, boolean phantom, boolean mutable) {
		Type<?> type = variableTypeResolver.guessType(dataField);
		// A field missing from the context reads as null, just as an explicit null value does.
		Object value = read(type, context.get(dataField.getId()));
		// Phantom is set only when the caller asks for it and the context has no key for this
		// field; a key present with a null value does not count as missing.
		return new ContextVariable(dataField, type, value, phantom && !context.containsKey(dataField.getId()),
				mutable);
	}

	/**
	 * A text value (as a form submits it) is converted to the type; a value that is not of the type
	 * leaves the variable empty, for the form's validation to report.
	 */
	private static Object read(Type<?> type, Object raw) {
		if (raw == null) {
			return null;
		}
		try {
			// Strings go through convert and other objects through read; any RuntimeException from
			// either yields null rather than failing the whole map.
			return raw instanceof String text ? type.convert(text) : type.read(raw);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Field id, name, description and array flag come straight from the data field; only value and
	 * phantom change after construction.
	 */
	private static final class ContextVariable implements Variable {

		private final DataField dataField;
		private final Type<?> type;
		private final boolean mutable;
		private Object value;
		private boolean phantom;

		private ContextVariable(DataField dataField, Type<?> type, Object value, boolean phantom, boolean mutable) {
			this.dataField = dataField;
			this.type = type;
			this.value = value;
			this.phantom = phantom;
			this.mutable = mutable;
		}

		@Override
		public String getId() {
			return dataField.getId();
		}

		@Override
		public Type<?> getType() {
			return type;
		}

		/**
		 * Returns the same type as getType, including the array type for array fields.
		 */
		@Override
		public Type<?> getBasicType() {
			return type;
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> T getValue() {
			return (T) value;
		}

		@Override
		public void setValue(Object value) {
			if (!mutable) {
				throw new UnsupportedOperationException("Variable " + getId() + " is read-only");
			}
			// Unlike the factory's read, conversion errors here are not caught, so a bad string
			// reaches the caller as the type's RuntimeException.
			Object read = value == null ? null : value instanceof String text ? type.convert(text) : type.read(value);
			// Phantom is sticky: once set, setting back the old value does not clear it; only a
			// value that differs after conversion turns it on.
			phantom = phantom || !Objects.equals(this.value, read);
			this.value = read;
		}

		@Override
		public Object getValueAsBasicType() {
			return value;
		}

		@Override
		public Object getValueAsPmidxType() {
			return value;
		}

		@Override
		public String getName() {
			return dataField.getName();
		}

		@Override
		public String getDescription() {
			return dataField.getDescription();
		}

		@Override
		public boolean isArray() {
			return dataField.isArray();
		}

		@Override
		public boolean hasPhantomValue() {
			return phantom;
		}

		/**
		 * Clears phantom, e.g. after the value has been stored, until the next differing setValue.
		 */
		@Override
		public void valueSynchronized() {
			phantom = false;
		}

	}

}
