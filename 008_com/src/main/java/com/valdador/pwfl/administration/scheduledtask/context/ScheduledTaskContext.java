/*
 * Bundles what a running scheduled task works with, namely cancelation handler, progress, logger,
 * file saver and instance info, and publishes one instance through a static ContextHolder under
 * the name "scheduledtaskcontext". Callers create it with activate(), reach it elsewhere through
 * current() or isActive(), and end it with deactivate(), which removes it from the holder and
 * returns it.
 */
package com.valdador.pwfl.administration.scheduledtask.context;

import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskInstanceInfo;
import com.valdador.pwfl.administration.scheduledtask.file.ScheduledTaskFileSaver;
import com.valdador.pwfl.core.context.Context;
import com.valdador.pwfl.core.context.ContextHolder;

import lombok.Getter;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

public class ScheduledTaskContext implements Context {

    public static final String NAME = "scheduledtaskcontext";

    private final CancelationHandler handler;

    @Getter
    private final ProgressHolder progressHolder;

    @Getter
    private final Logger taskLogger;

    @Getter
    private final ScheduledTaskFileSaver fileSaver;

    @Getter
    private ScheduledTaskInstanceInfo scheduledTaskInfo;

    /**
     * Shared by every caller of the static methods; activate(), deactivate(), current() and
     * isActive() all go through it.
     */
    private static final ContextHolder<ScheduledTaskContext> holder = new ContextHolder<>(NAME, true);

    protected ScheduledTaskContext(CancelationHandler cancelationHandler,
            Logger taskLogger, ScheduledTaskInstanceInfo scheduledTaskInfo,
            ScheduledTaskFileSaver fileSaver) {
        // The handler and logger must be non-null, else Spring's Assert throws
        // IllegalArgumentException; the instance info and file saver may be null.
        Assert.notNull(cancelationHandler,
                "[Assertion failed] - this argument is required; it must not be null");
        Assert.notNull(taskLogger,
                "[Assertion failed] - this argument is required; it must not be null");
        this.scheduledTaskInfo = scheduledTaskInfo;
        this.handler = cancelationHandler;
        this.taskLogger = taskLogger;
        this.fileSaver = fileSaver;
        // Each context gets its own progress holder, so progress starts at 0 for every activation.
        this.progressHolder = new ProgressHolder();
    }

    public static ScheduledTaskContext activate(
	    CancelationHandler cancelationHandler, Logger scheduledTaskLogger,
	    ScheduledTaskInstanceInfo scheduledTaskInfo,
	    ScheduledTaskFileSaver fileSaver) {
	ScheduledTaskContext context = new ScheduledTaskContext(
	    cancelationHandler, scheduledTaskLogger, scheduledTaskInfo,
	    fileSaver);
	holder.activate(context);
	return context;
    }

    public static ScheduledTaskContext deactivate() {
	return holder.remove();
    }

    public static ScheduledTaskContext current() {
	return holder.current();
    }

    public static boolean isActive() {
	return holder.isActive();
    }

    public CancelationHandler getCancelationHandler() {
	return this.handler;
    }

    @Override
    public String name() {
	return NAME;
    }
}
