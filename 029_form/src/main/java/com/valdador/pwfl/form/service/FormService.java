/*
 * Declares form operations keyed by user, process and activity: saving submitted parameters,
 * accepting an activity or a preview of one into an ActivityAcceptance, validating combo boxes and
 * building the validator list.
 */
package com.valdador.pwfl.form.service;

import com.valdador.pwfl.form.util.object.ActivityAcceptance;
import com.valdador.pwfl.form.util.object.ComboBoxesValidation;
import com.valdador.pwfl.form.validator.ValdadorFormValidator;
import com.valdador.pwfl.workflow.activity.sequential.SequentialMode;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public interface FormService {

  boolean save(String userName, String processId, String activityId,
      Map<?, ?> params, Locale locale);

  /**
   * Declared to throw any Exception, so callers must handle checked failures of every kind. The
   * acceptance object is passed in, and a result of the same type is returned.
   */
  ActivityAcceptance acceptPreview(ActivityAcceptance acceptance, String providedPackageId, String providedProcessDefId,
      String providedActivityId, String form, String xpdl, String sessionId, String userName, Map<?, ?> params,
      boolean load, Locale locale, Set<String> addedComboboxIds) throws Exception;

  ComboBoxesValidation validateComboBoxes(String userName, String processId, String providedActivityId,
      Map<?, ?> params,
      boolean addComboboxesContext, Locale locale);

  void skipValidatorCallbacks(ActivityAcceptance activityAcceptance);

  /**
   * Takes the same core inputs as acceptPreview plus a service URL, source, sequential mode,
   * document view id, process right key and a boxed Boolean reassign, which buildValidators also
   * takes.
   */
  ActivityAcceptance accept(ActivityAcceptance acceptance, String processId, String activityId,
      String form, String sessionId, String userName, Map<?, ?> params, boolean load,
      Locale locale, String serviceUrl, Set<String> addedComboboxIds, String source,
      SequentialMode sequentialMode, Long documentViewId, String processRightKey, Boolean reassign);

  List<ValdadorFormValidator> buildValidators(Boolean reassign);
}
