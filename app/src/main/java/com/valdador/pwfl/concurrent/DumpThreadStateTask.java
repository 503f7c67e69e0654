/*
 * A TimerTask that checks both switches on every run, then writes all threads into one log entry;
 * because the switches are read each time, turning either off takes effect at the next run without
 * rescheduling the task.
 */
package com.valdador.pwfl.concurrent;

import com.valdador.pwfl.enhydra.shark.state.ThreadStateManager;
import com.valdador.pwfl.experimental.ExperimentalConfiguration;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.util.SpringContext;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.TimerTask;

import lombok.extern.slf4j.Slf4j;

/**
 * Logs the state and stack of every thread, while thread state logging is on and the
 * {@link ExperimentalFeature#DUMP_THREAD_STATE} feature is enabled.
 */
@Slf4j
public class DumpThreadStateTask extends TimerTask {

	@Override
	public void run() {
		try {
			// The manager is looked up in the Spring context on each run rather than held in a
			// field.
			ThreadStateManager manager = SpringContext.getBean(ThreadStateManager.class);
			if (!manager.isThreadStateLoggingEnabled()
					|| !ExperimentalConfiguration.getExperimentalInstance().hasFeature(ExperimentalFeature.DUMP_THREAD_STATE)) {
				return;
			}
			StringBuilder dump = new StringBuilder("Thread state dump:\n");
			// The two true flags add the locked monitors and ownable synchronizers to each
			// thread's entry.
			for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true)) {
				dump.append(info);
			}
			log.info(dump.toString());
		} catch (Exception e) {
			// Catching here keeps the timer alive: an exception escaping run would end a
			// java.util.Timer's thread and cancel its later runs.
			log.error("Cannot dump thread state", e);
		}
	}
}
