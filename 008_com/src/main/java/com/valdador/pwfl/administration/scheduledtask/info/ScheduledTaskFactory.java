/*
 * Declares a staged builder for creating scheduled tasks, in which each step's interface exposes
 * only the calls allowed next. Creation starts at TargetStep, which picks what to run: a component
 * by id or class name, or a reflected method. FirstRunStep then sets the first run time from one
 * of three date-time types, and PeriodStep sets a repeat interval in one unit. FinalizeStep takes
 * optional settings in any order and can hand off to ParameterValueStep, which sets one
 * parameter's value and returns to FinalizeStep. The chain ends when createTask is called.
 */
package com.valdador.pwfl.administration.scheduledtask.info;

import com.valdador.pwfl.administration.scheduledtask.info.parameter.ComponentFileCandidate;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;

public interface ScheduledTaskFactory {

	/**
	 * Entry point of the chain; the steps must be taken in order, because none of the step
	 * interfaces returns an earlier step.
	 */
	TargetStep beginTaskCreation();

	public interface TargetStep {
		FirstRunStep fromComponentWithId(String componentId);

		FirstRunStep fromComponentWithClassName(String fullClassName);

		FirstRunStep fromMethod(final Class<?> targetClass, final String methodName, final Class<?>... parameterTypes);

		FirstRunStep fromMethod(final Method method);

	}

	public interface FirstRunStep {

		PeriodStep withFirstRun(Date firstRun);

		PeriodStep withFirstRun(LocalDateTime firstRun);

		PeriodStep withFirstRun(org.joda.time.LocalDateTime firstRun);

	}

	public interface PeriodStep {

		/**
		 * Only one period unit can be set per task, since every period method moves straight to
		 * FinalizeStep and FinalizeStep offers no period methods.
		 */
		FinalizeStep withPeriodMonths(long months);

		FinalizeStep withPeriodDays(long days);

		FinalizeStep withPeriodHours(long hours);

		FinalizeStep withPeriodMinutes(long minutes);

	}

	public interface FinalizeStep {

		FinalizeStep withName(String name);

		FinalizeStep withDescription(String description);

		FinalizeStep withRunOnce(boolean runOnce);

		FinalizeStep withCategory(String category);

		FinalizeStep withActive(boolean isActive);

		FinalizeStep withSaveHistory(boolean saveHistory);

		/**
		 * Parameters are addressed by name or by position; each call opens a ParameterValueStep
		 * that must receive a value before createTask or further settings become reachable again.
		 */
		ParameterValueStep withParameter(String parameterName);

		ParameterValueStep withParameter(int parameterPosition);

		/**
		 * The only method in the chain that leaves the builder, ending creation with a Long
		 * result.
		 */
		Long createTask();

	}

	/**
	 * Value overloads cover boxed and primitive scalars, their arrays, java.util, java.time and
	 * Joda-Time dates, and ComponentFileCandidate. Because there are so many reference-typed
	 * overloads, a bare withValue(null) does not compile without a cast.
	 */
	public interface ParameterValueStep {

		FinalizeStep withValue(String value);

		FinalizeStep withValue(Long value);

		FinalizeStep withValue(Integer value);

		FinalizeStep withValue(Double value);

		FinalizeStep withValue(Float value);

		FinalizeStep withValue(Short value);

		FinalizeStep withValue(Byte value);

		FinalizeStep withValue(Boolean value);

		FinalizeStep withValue(Date value);

		FinalizeStep withValue(LocalDate value);

		FinalizeStep withValue(org.joda.time.LocalDate value);

		FinalizeStep withValue(LocalDateTime value);

		FinalizeStep withValue(org.joda.time.LocalDateTime value);

		FinalizeStep withValue(ComponentFileCandidate value);

		FinalizeStep withValue(String[] value);

		FinalizeStep withValue(Long[] value);

		FinalizeStep withValue(Integer[] value);

		FinalizeStep withValue(Double[] value);

		FinalizeStep withValue(Float[] value);

		FinalizeStep withValue(Short[] value);

		FinalizeStep withValue(Byte[] value);

		FinalizeStep withValue(Boolean[] value);

		FinalizeStep withValue(Date[] value);

		FinalizeStep withValue(LocalDate[] value);

		FinalizeStep withValue(org.joda.time.LocalDate[] value);

		FinalizeStep withValue(LocalDateTime[] value);

		FinalizeStep withValue(org.joda.time.LocalDateTime[] value);

		FinalizeStep withValue(ComponentFileCandidate[] value);

		FinalizeStep withValue(long value);

		FinalizeStep withValue(int value);

		FinalizeStep withValue(double value);

		FinalizeStep withValue(float value);

		FinalizeStep withValue(short value);

		FinalizeStep withValue(byte value);

		FinalizeStep withValue(boolean value);

		FinalizeStep withValue(long[] value);

		FinalizeStep withValue(int[] value);

		FinalizeStep withValue(double[] value);

		FinalizeStep withValue(float[] value);

		FinalizeStep withValue(short[] value);

		FinalizeStep withValue(byte[] value);

		FinalizeStep withValue(boolean[] value);

	}

}
