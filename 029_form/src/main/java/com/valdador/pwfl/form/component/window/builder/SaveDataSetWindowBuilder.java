package com.valdador.pwfl.form.component.window.builder;

import com.valdador.pwfl.form.component.window.Window;
import com.valdador.pwfl.form.util.object.ActivityInfo;

/**
 * A builder object to create {@link Window}.
 */
public interface SaveDataSetWindowBuilder {

  /**
   * Creates a new {@link Window} to save active data set.
   * 
   * @param activityInfo
   *          a parameter contains information about an activity
   * @return new instance of {@link Window} to save active data set
   */
  Window build(ActivityInfo activityInfo);
}
