package com.valdador.pwfl.language;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.Map;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Names of processes and states as the user reads them. A process's name in the engine holds the
 * literal "process_name_mask" where the translated name mask of its definition goes.
 */
public final class LanguageUtils {

    private static final String PROCESS_NAME_MASK = "process_name_mask";

    /** The message keys of the states' names: a process's name first, then an activity's. */
    private static final Map<String, String[]> STATE_NAMES = Map.of(
            "open.running", new String[] {"Uruchomiony", "Uruchomione"},
            "open.not_running.suspended", new String[] {"Zawieszony", "Zawieszone"},
            "closed.completed", new String[] {"Zakonczony", "Zakonczone"},
            "closed.aborted", new String[] {"Przerwany", "Przerwane"});

    private LanguageUtils() {
    }

    /**
     * The process's name with its definition's translated name mask in place of the placeholder;
     * a name without the placeholder stays as it is.
     */
    public static String getProcessName(I18Nxpdl xpdl, String processName, String processDefId) {
        if (processName == null || !processName.contains(PROCESS_NAME_MASK)) {
            return processName;
        }
        String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(processDefId);
        String mask = xpdl.getString(XpdlKey.forPackage(packageId).forProcess(processDefId).forProcessNameMask().getKey());
        return processName.replace(PROCESS_NAME_MASK, mask);
    }

    /** As above, in the locale of the request. */
    public static String getProcessName(String processName, String processDefId) {
        return getProcessName(new I18Nxpdl(LocaleContextHolder.getLocale()), processName, processDefId);
    }

    /**
     * The translated name of a process's (isProcess) or an activity's state given by its engine
     * text; a state without a name stays as it is.
     */
    public static String changeStateName(String state, boolean isProcess) {
        String[] keys = state == null ? null : STATE_NAMES.get(state);
        return keys == null ? state : MessageHelper.getMessage(keys[isProcess ? 0 : 1]);
    }
}
