/*
 * Pairs one assigned user id with that user's substitutions, fixed at construction and exposed
 * through getters only.
 */
package com.valdador.pwfl.workflow.activity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class UserActivityAssignee {
   private String userId;
   private List<UserActivitySubstitution> substitutions;
}
