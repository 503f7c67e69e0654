package com.valdador.pwfl.configuration;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class ConfigurationTransferResult {

  /**
   * Starts empty, so callers can add warnings without a null check.
   */
  @Getter
  @Setter
  private List<String> warnings = new ArrayList<>();

}
