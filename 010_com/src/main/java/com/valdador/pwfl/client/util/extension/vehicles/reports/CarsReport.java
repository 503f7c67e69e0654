/*
 * Common contract of the vehicle reports: document class name plus field map.
 */
package com.valdador.pwfl.client.util.extension.vehicles.reports;

import java.util.Map;

public interface CarsReport {
  public String getDocClassName();
  
  public Map<String, Object> getMap();
}
