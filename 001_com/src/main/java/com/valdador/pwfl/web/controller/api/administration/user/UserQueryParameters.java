/*
 * Mutable holder for three optional text filters, with getters and setters generated by Lombok.
 */
package com.valdador.pwfl.web.controller.api.administration.user;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
class UserQueryParameters {
  private String query;
  private String firstNameQuery;
  private String lastNameQuery;
}
