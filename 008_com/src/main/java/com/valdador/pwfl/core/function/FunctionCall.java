/*
 * Binds one chosen override to its argument values, so the call can be stored, run later, printed,
 * and inspected for the context variables it reads. The convenience constructors resolve the
 * override from a function and throw IllegalArgumentException when no override matches. The main
 * constructor only rejects a null override. Context variables are gathered recursively through
 * arguments that wrap nested calls.
 */
package com.valdador.pwfl.core.function;

import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.core.type.TypedValue;
import com.valdador.pwfl.workflow.component.ContextVariable;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.springframework.util.Assert;

public class FunctionCall {

	private final FunctionOverride override;
	private final Object[] args;

	/**
	 * Resolves the override from the argument values and the required return type.
	 */
	public FunctionCall(Function fn, Type<?> returnType, Object... args) {
		this(valid(
			fn.getOverride(returnType, args),
			"There is no matching function " + fn + " override for args: " + args + " and return type " + returnType.name()
		), args);
	}
	
	/**
	 * Resolves the override by the declared parameter types rather than by the argument values.
	 */
	public FunctionCall(Function fn, Type<?> returnType, List<Type<?>> parameterTypes, Object... args) {
		this(valid(
			fn.getOverride(returnType, parameterTypes.toArray(new Type[parameterTypes.size()])),
			"There is no matching function " + fn + " override for parameter types: " + parameterTypes + " and return type " + returnType.name()
		), args);
	}

	public FunctionCall(FunctionOverride override, Object... args) {
		Assert.notNull(override, "Function override must not be null");
		this.override = override;
		this.args = args;
	}

	/**
	 * Turns a failed lookup, which returns null, into an IllegalArgumentException that carries the
	 * given message.
	 */
	private static FunctionOverride valid(FunctionOverride override, String message) {
		if (override == null) {
			throw new IllegalArgumentException(message);
		}
		return override;
	}

	public String getName() {
		return getFunction().getName();
	}

	public Function getFunction() {
		return override.getFunction();
	}

	public FunctionOverride getOverride() {
		return override;
	}

	public Type<?> getReturnType() {
		return override.getReturnType();
	}

	public Object[] getArgs() {
		// Returns a shallow copy, so callers cannot replace slots in the stored array.
		return args.clone();
	}

	public <T> T call() {
		return override.call(args);
	}

	/**
	 * A Contextual argument adds its own variable. A TypedValue that holds a FunctionCall or a
	 * FunctionCall array adds those calls' variables recursively. Any other argument adds none.
	 */
	public List<ContextVariable<?>> getContextVariables() {
		return flattenArgs()
			.flatMap(arg -> {
				if (arg instanceof Contextual<?> contextual) {
					return Stream.of(contextual.getContextVariable());
				} else if (arg instanceof TypedValue<?> wrapped) {
					Object val = wrapped.get();
					if (val instanceof FunctionCall fnCall) {
						return fnCall.getContextVariables().stream();
					} else if (val instanceof FunctionCall[] fnCalls) {
						return Arrays.stream(fnCalls)
							.flatMap(fnCall -> fnCall.getContextVariables().stream());
					}
				}
				return Stream.empty();
			})
			.toList();
	}

	/**
	 * Unpacks Object[] arguments one level: args (a, [b, c]) stream as a, b, c, while arrays
	 * nested deeper stay whole.
	 */
	private Stream<Object> flattenArgs() {
		return Arrays.stream(args)
			.flatMap(arg -> {
				if (arg instanceof Object[] objectArray) {
					return Arrays.stream(objectArray);
				} else {
					return Stream.of(arg);
				}
			});
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder().append("#").append(override.getName()).append("(");
		if (args.length > 0) {
			for (Object arg : args) {
				sb.append(getValueToPrint(arg)).append(", ");
			}
			// Drops the trailing ", " left by the loop, so two arguments print as #name(x, y).
			sb.setLength(sb.length() - 2);
		}
		return sb.append(")").toString();
	}

	private String getValueToPrint(Object value) {
		if (value instanceof Object[]) {
			return Arrays.toString((Object[]) value);
		} else {
			return String.valueOf(value);
		}
	}

}
