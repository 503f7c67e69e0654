package com.valdador.pwfl.workflow.process.indexer;

import javax.annotation.PreDestroy;

import org.enhydra.shark.api.SharkTransaction;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class ProcessIndexingWrapper {
  private static ProcessIndexingWrapper instance = null;
  @Autowired private ProcessIndexingService processIndexingService;

  /**
   * A second construction fails this assertion, so the static handle always refers to the first
   * bean built while its context runs.
   */
  public ProcessIndexingWrapper() {
    Assert.isNull(instance, "[Assertion failed] - the object argument must be null");
    instance = this;
  }

  /** Its context closes (the web application stops): a restart's context builds its own. */
  @PreDestroy
  void release() {
    instance = null;
  }

  /**
   * Returns null until the bean is constructed; gives code outside Spring a route to the indexing
   * service.
   */
  public static ProcessIndexingWrapper get() {
    return instance;
  }

  public void indexAsync(String processId, boolean forceSharkService) {
    processIndexingService.indexAsync(processId, forceSharkService);
  }

  public void appendIndexAsync(SharkTransaction tran, String processId) {
    processIndexingService.appendIndexAsync(tran, processId);
  }
}
