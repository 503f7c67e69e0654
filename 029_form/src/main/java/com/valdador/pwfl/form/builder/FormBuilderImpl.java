/*
 * Builds the ValdadorForm for a workflow activity by assembling components and passing them to
 * ValdadorFormBuilder. build resolves a template file path through FormTemplateService; an
 * existing, parseable file drives the layout, while a missing or unparseable one falls back to a
 * default layout. The activity's UI fragment and whether a simulation is running decide which
 * components appear; outside simulation and mobile mode, a splitter and a documents view flank the
 * main component. Previews parse a template string and hold one activity tab. Lock timeouts,
 * direct or as root cause, yield a warning form; other Exceptions yield an error form.
 */
package com.valdador.pwfl.form.builder;

import com.talrarex.enhydra.shark.exception.LockTimeoutException;
import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.container.Container;
import com.valdador.pwfl.form.component.documents.builder.DocumentsViewTabPanelBuilder;
import com.valdador.pwfl.form.component.panel.ValdadorForm;
import com.valdador.pwfl.form.component.panel.builder.FormTabPanelBuilder;
import com.valdador.pwfl.form.component.panel.builder.ValdadorFormBuilder;
import com.valdador.pwfl.form.component.splitter.builder.SplitterBuilder;
import com.valdador.pwfl.form.exception.FormTemplateParseException;
import com.valdador.pwfl.form.history.ActivityHistoryBuilder;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.service.FormTemplateService;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.tab.activity.ActivityPanelBuilder;
import com.valdador.pwfl.form.tab.activity.ActivityTabBuilder;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.template.Settings;
import com.valdador.pwfl.form.util.enumeration.DocumentsViewLocation;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.web.ui.UIFragment;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;
import com.valdador.pwfl.workflow.process.internal.exception.ProcessLockTimeoutException;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Builder("formBuilder")
public class FormBuilderImpl implements FormBuilder {
	
	public static final Logger log = Logger.getLogger(FormBuilderImpl.class);
	
	@Autowired
	private FormTemplateService formTemplateService;
	
	@Autowired
	private ValdadorFormBuilder valdadorFormBuilder;
	
	@Autowired
	private FormTabPanelBuilder formTabPanelBuilder;
	
	@Autowired
	private ActivityTabBuilder activityTabBuilder;
	
	@Autowired
	private ActivityPanelBuilder activityPanelBuilder;
	
	@Autowired
	private ActivityHistoryBuilder activityHistoryBuilder;
	
	@Autowired
	private FormTranslator formTranslator;
	
	/**
	 * Optional bean, left null when none is registered; only the non-simulation, non-mobile
	 * layouts call it.
	 */
	@Autowired(required=false)
	private SplitterBuilder splitterBuilder;
	
	/**
	 * Optional like splitterBuilder and used in the same layouts, always together with it.
	 */
	@Autowired(required=false)
	private DocumentsViewTabPanelBuilder documentsViewTabPanelBuilder;

	/**
	 * No Exception escapes: lock timeouts become the warning form and every other Exception
	 * becomes the error form, so the caller receives a form to render.
	 */
	@Override
	public ValdadorForm build(ActivityInfo activityInfo) {
		Locale locale = activityInfo.getLocale();
		try {
			String templateFilePath = buildFormTemplateFilePath(activityInfo);
			return build(activityInfo, templateFilePath);
		} catch (ProcessLockTimeoutException e) {
			log.error("Timeout occurred while waiting for process lock " + e.getProcessId(), e);
			return buildLockTimeoutWarning(locale);
		} catch (Exception e) {
            LockTimeoutException lockTimeoutException;
            // A LockTimeoutException wrapped inside other exceptions is also treated as a lock
            // timeout; instanceof is false for null, so the inline assignment only binds the cast
            // for the log call.
            Throwable rootCause = ExceptionUtils.getRootCause(e);
            if (rootCause instanceof LockTimeoutException && (lockTimeoutException = (LockTimeoutException)rootCause) != null) {
                log.error("Timeout occurred while waiting for process lock " + lockTimeoutException.getProcessId(), e);
                return this.buildLockTimeoutWarning(locale);
            }
			// Anything else is logged with its stack trace and replaced by the generic error form.
			log.error(e.getMessage(), e);
			return buildError(locale);
		}
	}

	private String buildFormTemplateFilePath(ActivityInfo activityInfo) {
		return formTemplateService.buildFormTemplateFilePath(activityInfo);
	}

	/**
	 * Template presence alone chooses the path; parse problems are handled inside
	 * buildFromTemplate, which itself falls back to the default layout.
	 */
	private ValdadorForm build(ActivityInfo activityInfo, String templateFilePath) {
		log.info("Proba pobrania szablonu formularza z lokalizacji: " + templateFilePath);
		ValdadorForm valdadorForm;
		if (doesTemplateFileExist(templateFilePath)) {
			valdadorForm = buildFromTemplate(activityInfo, templateFilePath);
		} else {
			valdadorForm = buildDefault(activityInfo);
		}
		
		// Applied after either path, so mobile forms get the mobile CSS class whether or not a
		// template was used.
		if(activityInfo.getUiFragment() == ActionUIFragment.FORM_MOBILE) {
			valdadorForm.setCls("valdador-form-div-mobile");
		}
		
		return valdadorForm;
	}
	
	/**
	 * Only existence is checked; a file that exists but cannot be opened fails later in
	 * parseFormTemplate and still ends up on the default layout.
	 */
	private boolean doesTemplateFileExist(String templateFilePath) {
		File templateFile = new File(templateFilePath);
		return templateFile.exists();
	}
	
	@Transactional
	protected ValdadorForm buildFromTemplate(ActivityInfo activityInfo, String templateFilePath) {
		try {
			log.info("Czytanie szablonu formularza");
			FormTemplate formTemplate = parseFormTemplate(templateFilePath);
			return valdadorFormBuilder.build(buildItems(activityInfo, formTemplate));
		} catch (FormTemplateParseException e) {
			return buildDefault(activityInfo);
		}
	}
	
	private FormTemplate parseFormTemplate(String templateFilePath) throws FormTemplateParseException {
		// try-with-resources closes the reader even when parsing throws; every failure, including
		// the file failing to open, is rewrapped with the path so the caller handles one exception
		// type.
		try (Reader reader = new FileReader(templateFilePath)) {
			return formTemplateService.parseFormTemplate(reader);
		} catch (Exception e) {
			throw new FormTemplateParseException("Could not parse form template from file [" + templateFilePath + "]", e);
		}
	}

	/**
	 * Builds the components from a parsed template; the template's settings choose which side the
	 * documents view goes on.
	 */
	private List<Component> buildItems(ActivityInfo activityInfo, FormTemplate formTemplate) {
		List<Component> items = new ArrayList<Component>();
		
		// In simulation only the fragment's UI category matters: FORM gives the tab panel and
		// HISTORY the history view, each alone without a splitter or documents view; any other
		// category gives an empty list.
		if(SimulationUtils.isInSimulation()) {
			ActionUIFragment uiFragment = activityInfo.getUiFragment();
	    	if (uiFragment.getUiFragment() == UIFragment.FORM) {
	    		items.add(formTabPanelBuilder.build(activityInfo, formTemplate));
	    	} else if (uiFragment.getUiFragment() == UIFragment.HISTORY) {
	    		items.add(activityHistoryBuilder.build(activityInfo, formTemplate));
	    	}
	    	return items;
    	}
		
		Settings settings = formTemplate.getSettings();
		
		Component component;
		ActionUIFragment uiFragment = activityInfo.getUiFragment();
		
		// FORM_MOBILE is tested before the broader UIFragment.FORM category so that the mobile
		// constant takes the mobile panel whatever category it belongs to.
		if(uiFragment == ActionUIFragment.FORM_MOBILE) {
			component = activityPanelBuilder.buildMobile(activityInfo, formTemplate);
		} else if (uiFragment.getUiFragment() == UIFragment.FORM) {
    		component = formTabPanelBuilder.build(activityInfo, formTemplate);
        } else if (uiFragment == ActionUIFragment.HISTORY) {
        	component = activityHistoryBuilder.build(activityInfo, formTemplate);
        } else {
        	// Unrecognised fragments return no items, so an empty list reaches
        	// ValdadorFormBuilder.
        	return items;
        }
		
		// Mobile forms hold only the main component, with no splitter or documents view.
		if(uiFragment == ActionUIFragment.FORM_MOBILE) {
			items.add(component);
		} else {
			// The settings string selects the side: LEFT gives documents view, splitter, main
			// component; every other value gives main component, splitter, documents view, so the
			// splitter always sits in the middle.
			switch (DocumentsViewLocation.getByName(settings.getDocumentsViewLocation())) {
				case LEFT:
					items.add(documentsViewTabPanelBuilder.build(activityInfo, formTemplate));
					items.add(splitterBuilder.build(activityInfo, formTemplate, 10));
					items.add(component);
					break;
				default:
					items.add(component);
					items.add(splitterBuilder.build(activityInfo, formTemplate, 10));
					items.add(documentsViewTabPanelBuilder.build(activityInfo, formTemplate));
					break;
			}
		}
		
		return items;
	}

	/**
	 * Used when no usable template exists; mirrors the template path but with builders that take
	 * only the activity.
	 */
	private ValdadorForm buildDefault(ActivityInfo activityInfo) {
		return valdadorFormBuilder.build(buildItems(activityInfo));
	}

	/**
	 * Same fragment dispatch as the template version; simulation again returns at most one
	 * component.
	 */
	private List<Component> buildItems(ActivityInfo activityInfo) {
		List<Component> items = new ArrayList<Component>();
				
		if(SimulationUtils.isInSimulation()) {
			ActionUIFragment uiFragment = activityInfo.getUiFragment();
	    	if (uiFragment.getUiFragment() == UIFragment.FORM) {
	    		items.add(formTabPanelBuilder.build(activityInfo));
	    	} else if (uiFragment.getUiFragment() == UIFragment.HISTORY) {
	    		items.add(activityHistoryBuilder.build(activityInfo));
	    	}
	    	return items;
    	}
		
		ActionUIFragment uiFragment = activityInfo.getUiFragment();
		if(uiFragment == ActionUIFragment.FORM_MOBILE) {
			items.add(activityPanelBuilder.buildMobile(activityInfo));
		}else if (uiFragment.getUiFragment() == UIFragment.FORM) {
    		items.add(formTabPanelBuilder.build(activityInfo));
        } else if (uiFragment == ActionUIFragment.HISTORY) {
        	items.add(activityHistoryBuilder.build(activityInfo));
        } else {
        	return items;
        }
		
		// Without template settings, non-mobile forms always put the documents view on the right,
		// after the splitter.
		if (uiFragment != ActionUIFragment.FORM_MOBILE) {
			items.add(splitterBuilder.build(activityInfo));
        	items.add(documentsViewTabPanelBuilder.build(activityInfo));
		}
		
		return items;
	}
	
	@Override
	public ValdadorForm buildPreview(ActivityInfo activityInfo, String formTemplate) {
		return buildPreview(activityInfo, formTemplate, true);
	}

	@Override
	public ValdadorForm buildPreview(ActivityInfo activityInfo, String formTemplate, boolean showButtons) {
		Locale locale = activityInfo.getLocale();
		try {
			log.info("Czytanie szablonu formularza");
			Reader reader = new StringReader(formTemplate);
			FormTemplate formTemplateObject = formTemplateService.parseFormTemplate(reader);
			if (CollectionUtils.isNotEmpty(formTemplateObject.getRows())) {
				return buildPreview(activityInfo, formTemplateObject);
			} else {
				return buildDefaultPreview(activityInfo);
			}
		} catch (ProcessLockTimeoutException e) {
			log.error("Timeout occurred while waiting for process lock " + e.getProcessId(), e);
			return buildLockTimeoutWarning(locale);
		} catch (Exception e) {
            LockTimeoutException lockTimeoutException;
            Throwable rootCause = ExceptionUtils.getRootCause(e);
            if (rootCause instanceof LockTimeoutException && (lockTimeoutException = (LockTimeoutException)rootCause) != null) {
                log.error("Timeout occurred while waiting for process lock " + lockTimeoutException.getProcessId(), e);
                return this.buildLockTimeoutWarning(locale);
            }
			log.error(e.getMessage(), e);
			return buildError(locale);
		}
	}
	
	/**
	 * Previews hold a single activity tab whatever the UI fragment, and go through
	 * ValdadorFormBuilder.buildPreview, which also receives the activity.
	 */
	private ValdadorForm buildPreview(ActivityInfo activityInfo, FormTemplate formTemplate) {
		List<Component> items = buildPreviewItems(activityInfo, formTemplate);
		return valdadorFormBuilder.buildPreview(activityInfo, items);
	}

	private List<Component> buildPreviewItems(ActivityInfo activityInfo, FormTemplate formTemplate) {
		List<Component> items = new ArrayList<Component>();
		items.add(activityTabBuilder.buildPreview(activityInfo, formTemplate));
		return items;
	}
	
	/**
	 * Template-less counterpart of buildPreview, used when the parsed template has no rows.
	 */
	private ValdadorForm buildDefaultPreview(ActivityInfo activityInfo) {
		List<Component> items = buildPreviewItems(activityInfo);
		return valdadorFormBuilder.buildPreview(activityInfo, items);
	}

	private List<Component> buildPreviewItems(ActivityInfo activityInfo) {
		List<Component> items = new ArrayList<Component>();
		items.add(activityTabBuilder.buildPreview(activityInfo));
		return items;
	}

	@Override
	public ValdadorForm buildError(Locale locale) {
		List<Component> items = new ArrayList<Component>();
		items.add(buildErrorContainer(locale));
		return valdadorFormBuilder.build(items);
	}
	
	@Override
	public ValdadorForm buildLockTimeoutWarning(Locale locale) {
		List<Component> items = new ArrayList<Component>();
		items.add(buildLockTimeoutWarningContainer(locale));
		return valdadorFormBuilder.build(items);
	}

	/**
	 * The error and warning containers differ in styling only by the last CSS class; their HTML is
	 * the translated message.
	 */
	private Component buildErrorContainer(Locale locale) {
		Container container = new Container();
		container.setCls("form-builder-error-label message-box error");
		container.setHtml(buildErrorLabelText(locale));
		return container;
	}
	
	private Component buildLockTimeoutWarningContainer(Locale locale) {
		Container container = new Container();
		container.setCls("form-builder-error-label message-box warning");
		container.setHtml(buildLockTimeoutWarningLabelText(locale));
		return container;
	}

	/**
	 * Looks up a fixed message key in the requested locale through FormTranslator.
	 */
	private String buildErrorLabelText(Locale locale) {
		return formTranslator.translateMessage(locale, "Wystapil_blad_podczas_budowania_formularza_zadania");
	}
	
	private String buildLockTimeoutWarningLabelText(Locale locale) {
		return formTranslator.translateMessage(locale, "Zadanie_jest_obecnie_wykorzystywane_przez_inna_operacje_w_systemie_Sprobuj_ponownie_pozniej");
	}

}
