/*
 * Outcome of an action: a success flag, arbitrary payload data and a state string. Success and
 * state can be changed later; data cannot.
 */
package com.valdador.pwfl.assistant.model;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Builder
public class ActionResult {

  @Setter
  boolean success;

  Object data;

  @Setter
  String state;

  public ActionResult(boolean success, Object data, String state) {
    this.success = success;
    this.data = data;
    this.state = state;
  }
}
