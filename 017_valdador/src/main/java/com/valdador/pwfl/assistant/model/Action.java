/*
 * One action within a task, holding its uuid, owning task uuid, name and tool. Only state, update
 * time and result can change after building.
 */
package com.valdador.pwfl.assistant.model;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
public class Action {

  String uuid;
  String taskUuid;
  String name;
  String toolName;
  @Setter
  AgentActionState state;
  LocalDateTime created;
  @Setter
  LocalDateTime updated;
  @Setter
  ActionResult result;

  /**
   * The constructor is package-private, so code outside this package creates actions through the
   * Lombok builder.
   */
  @Builder
  Action(String uuid, String taskUuid, String name, String toolName, AgentActionState state, LocalDateTime created,
      LocalDateTime updated, ActionResult result) {
    this.uuid = uuid;
    this.taskUuid = taskUuid;
    this.name = name;
    this.toolName = toolName;
    this.state = state;
    this.created = created;
    this.updated = updated;
    this.result = result;
  }
}
