package com.valdador.pwfl.indexer.scheduler;

import com.valdador.pwfl.indexer.scheduler.model.IndexingSchedulerModel;

import java.util.concurrent.DelayQueue;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service used to schedule document indexing to avoid simultaneous indexing of the same document
 */
public abstract class DocumentIndexingScheduler<Q extends IndexingSchedulerModel> {

  private static final Logger log = LoggerFactory.getLogger(DocumentIndexingScheduler.class);

  protected final DelayQueue<Q> queue = new DelayQueue<>();
  protected DocumentIndexingQueueWorker worker = new DocumentIndexingQueueWorker();
  protected Thread thread = new Thread(worker, "DocumentIndexing_DocumentIndexingQueueWorker");

  /**
   * Gives the worker a handle to its own thread so interrupt() can stop it.
   */
  protected DocumentIndexingScheduler() {
    worker.thread = this.thread;
  }

  @PostConstruct
  protected void startThread() {
    thread.start();
  }

  @PreDestroy
  protected void stopThread() {
    worker.interrupt();
  }

  @Override
  protected void finalize() {
    worker.interrupt();
  }

  /**
   * Adds objects implements {@link IndexingSchedulerModel} to the queue
   *
   * @param schedulerModel object that will be placed in queue
   */
  public void schedule(Q schedulerModel) {
    // The lock keeps the scan, removal and add together against other schedule calls. Only the
    // first queued model that contains() matches is replaced, and the new model is always added.
    synchronized (queue) {
      for (Q nextModel : queue) {
        if (contains(schedulerModel, nextModel)) {
          queue.remove(nextModel);
          break;
        }
      }
      queue.add(schedulerModel);
    }
  }

  /**
   * Takes objects from queue and schedule indexing algorithm for them
   */
  public class DocumentIndexingQueueWorker implements Runnable {

    public Thread thread;

    @Override
    public void run() {
      try {
        while (true) {
          // take() blocks until a model's delay has expired; an interrupt ends the loop and the
          // worker thread. A failed indexing is logged and the worker goes on with the next model.
          Q schedulerModel = queue.take();
          try {
            indexing(schedulerModel);
          } catch (RuntimeException e) {
            log.error("Indexing of " + schedulerModel + " failed", e);
          }
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    protected void interrupt() {
      thread.interrupt();
    }
  }

  /**
   * Method invoked for every new models added to queue
   * @param schedulerModel to indexed model
   */
  protected abstract void indexing(Q schedulerModel);

  /**
   * Check if indexing models contains newly added model
   * @param newModel the last queued model
   * @param queuedModel cached queued model
   * @return true when the queued model should be replaced by the new one
   */
  protected abstract boolean contains(Q newModel, Q queuedModel);

}
