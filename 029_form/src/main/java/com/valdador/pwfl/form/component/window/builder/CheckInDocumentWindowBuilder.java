package com.valdador.pwfl.form.component.window.builder;

import com.valdador.pwfl.form.component.window.CheckInDocumentWindow;

import java.util.Locale;

/**
 * A builder object to create {@link CheckInDocumentWindow} object.
 */
public interface CheckInDocumentWindowBuilder {

  /**
   * Creates a new {@link CheckInDocumentWindow}.
   * 
   * @param locale
   *          a locale (used to get text of the proper language)
   * @return new instance of {@link CheckInDocumentWindow}
   */
  CheckInDocumentWindow build(Locale locale);

}
