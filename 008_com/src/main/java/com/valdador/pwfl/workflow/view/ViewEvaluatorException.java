/*
 * Unchecked exception raised with a message when evaluating a view fails.
 */
package com.valdador.pwfl.workflow.view;

public class ViewEvaluatorException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public ViewEvaluatorException(String message) {
    super(message);
  }
}
