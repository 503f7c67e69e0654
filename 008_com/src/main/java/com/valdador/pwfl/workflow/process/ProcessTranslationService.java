/*
 * Finder for ProcessTranslationTable rows by Long id, plus lookup of rows by process id.
 */
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.support.BaseFinder;

import java.util.List;

public interface ProcessTranslationService extends BaseFinder<ProcessTranslationTable, Long> {

  public List<ProcessTranslationTable> getByProcessId(String words);

}
