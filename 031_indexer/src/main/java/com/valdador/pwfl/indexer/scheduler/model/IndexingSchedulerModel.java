/*
 * Base queue entry whose delay is always zero and which compares equal to every other entry, so a
 * DelayQueue releases it at once.
 */
package com.valdador.pwfl.indexer.scheduler.model;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * Base model used by {@link com.valdador.pwfl.indexer.scheduler.DocumentIndexingScheduler}
 */
public class IndexingSchedulerModel implements Delayed {

  @Override
  public long getDelay(TimeUnit unit) {
    return 0;
  }

  @Override
  public int compareTo(Delayed o) {
    return 0;
  }
}
