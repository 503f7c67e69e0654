package com.valdador.pwfl.form.component.window.builder;

import com.valdador.pwfl.form.component.window.Window;
import com.valdador.pwfl.form.util.object.ActivityInfo;

/**
 * A builder object to create {@link Window} object for document information.
 */
public interface DocumentInfoWindowBuilder {

  /**
   * Creates a new {@link Window} for document information.
   * 
   * @param activityInfo
   *          a parameter contains information about an activity
   * @return new instance of {@link Window} for document information
   */
  Window build(ActivityInfo activityInfo);
}
