/*
 * Turns a process type into its API form, with its name and description looked up in the given
 * XPDL translation bundle.
 */
package com.valdador.pwfl.web.dto.archive;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.valdador.pwfl.workflow.process.ProcessType;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A process type with its name and description translated from its package's bundle (the
 * definition's own ones when the bundle has none).
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ProcessTypeDto {

    private String processDefId;
    private String packageId;
    private String name;
    private String translatedName;
    private String description;
    private String translatedDescription;

    public static ProcessTypeDto of(ProcessType processType, I18Nxpdl xpdl) {
        // The key is built from the package id and then the process definition id; getKey
        // addresses the name and getKeyDesc the description.
        XpdlKey process = XpdlKey.forPackage(processType.getPackageId()).forProcess(processType.getProcessDefId());
        // Arguments follow the declared field order that Lombok's all-args constructor takes, so
        // reordering fields would swap values. getStringWithDefault falls back to the untranslated
        // name or description.
        return new ProcessTypeDto(processType.getProcessDefId(), processType.getPackageId(), processType.getName(),
                xpdl.getStringWithDefault(process.getKey(), processType.getName()), processType.getDescription(),
                xpdl.getStringWithDefault(process.getKeyDesc(), processType.getDescription()));
    }
}
