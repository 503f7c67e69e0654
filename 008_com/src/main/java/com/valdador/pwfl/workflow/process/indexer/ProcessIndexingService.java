/*
 * Indexes processes by id, singly or in lists, either asynchronously, synchronously or appended to
 * a Shark transaction; deleting processes with their activities is offered only as a synchronous
 * call.
 */
package com.valdador.pwfl.workflow.process.indexer;

import java.util.List;

import org.enhydra.shark.api.SharkTransaction;

public interface ProcessIndexingService {
  void indexAsync(String processId);

  void indexAsync(String processId, boolean forceSharkService);

  void appendIndexAsync(SharkTransaction tran, String processId);

  void appendIndexAsync(SharkTransaction tran, String processId, boolean forceSharkService);

  void indexSync(String processId, boolean forceSharkService);

  void indexSync(List<String> processIds, boolean forceSharkService);

  void deleteWithActivitiesSync(List<String> processIds);
}
