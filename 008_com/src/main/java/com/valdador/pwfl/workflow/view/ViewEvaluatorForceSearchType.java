/*
 * Values for the forceSearchType argument of ViewEvaluator.evaluate: DB, ELASTIC or NONE.
 */
package com.valdador.pwfl.workflow.view;

public enum ViewEvaluatorForceSearchType {
  DB,
  ELASTIC,
  NONE
}
