package com.valdador.pwfl.configuration;

import com.valdador.pwfl.configuration.validators.ConfigurationElementTransferValidatorResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

public class ConfigurationTransferResult {

  /**
   * Starts empty, so callers can add warnings without a null check.
   */
  @Getter
  @Setter
  private List<String> warnings = new ArrayList<>();

  /**
   * The names of the imported elements by their kind (ConfigurationTransferAudit.ElementType).
   */
  @Getter
  private final Map<String, List<String>> imported = new LinkedHashMap<>();

  /**
   * The elements an import refused, each with the reason.
   */
  @Getter
  private final List<ConfigurationElementTransferValidatorResult> refused = new ArrayList<>();

}
