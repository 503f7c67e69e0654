/*
 * Evaluates a view by id into one page of results, starting at start with up to limit rows,
 * ordered by a Sorter. Each longer overload adds one optional argument: an access flag, a parents
 * flag, then a forced search type.
 */
package com.valdador.pwfl.workflow.view;

import com.valdador.pwfl.search.Sorter;

public interface ViewEvaluator {

  ViewResult evaluate(Long viewId, int start, int limit, Sorter filter);

  ViewResult evaluate(Long viewId, int start, int limit, Sorter filter, Boolean applyAccess);

  ViewResult evaluate(
      Long viewId, int start, int limit, Sorter filter, Boolean applyAccess, Boolean setParents);

  ViewResult evaluate(
      Long viewId,
      int start,
      int limit,
      Sorter filter,
      Boolean applyAccess,
      Boolean setParents,
      ViewEvaluatorForceSearchType forceSearchType);

  /**
   * Takes only the view id, with no paging or sorting, yet still returns a ViewResult.
   */
  ViewResult evaluateSize(Long viewId);
}
