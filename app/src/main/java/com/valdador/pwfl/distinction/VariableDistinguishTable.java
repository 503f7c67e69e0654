package com.valdador.pwfl.distinction;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A distinction of a search view: the rows whose variable meets its conditions (kept as their JSON
 * list in its variable value) are shown in its colours and with its icon. Its view is read and set by the view's id as text, as the
 * views' variables name it.
 */
@Entity
@Table(name = "pm_variabledistinguish")
@Getter
@Setter
@NoArgsConstructor
public class VariableDistinguishTable {

    private static final String SEQ = "pm_variabledistinguish_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @Column(name = "viewid")
    private Long viewId;

    @Column(name = "variableid")
    private String variableId;

    @Column(name = "variablename")
    private String variableName;

    @Column(name = "variablevalue", length = 4000)
    private String variableValue;

    @Column(name = "variablevalue2", length = 4000)
    private String variableValue2;

    @Column(name = "variableformat")
    @Enumerated(EnumType.STRING)
    private VariableDistinguishDisplayFormat variableFormat;

    @Column(name = "variableviewtype")
    @Enumerated(EnumType.STRING)
    private VariableDistinguishDisplayType variableViewType;

    private String color;

    @Column(name = "backgroundcolor")
    private String backgroundColor;

    private byte[] icon;

    /** A view's variable as the views' screens list it (GetViewVariableListAction), before it is distinguished. */
    public VariableDistinguishTable(String viewId, String variableId, String variableName, String variableValue,
            String variableValue2, VariableDistinguishDisplayFormat variableFormat, VariableDistinguishDisplayType variableViewType) {
        this.viewId = Long.valueOf(viewId);
        this.variableId = variableId;
        this.variableName = variableName;
        this.variableValue = variableValue;
        this.variableValue2 = variableValue2;
        this.variableFormat = variableFormat;
        this.variableViewType = variableViewType;
    }

    public String getViewId() {
        return viewId == null ? null : viewId.toString();
    }

    public void setViewId(String viewId) {
        this.viewId = viewId == null ? null : Long.valueOf(viewId);
    }

    /** The display type in the request's language (none shown as empty). */
    public String getViewVariableViewType() {
        return variableViewType == null ? "" : variableViewType.getTranslatedValue();
    }

    /** The display format in the request's language (none shown as empty). */
    public String getViewVariableFormat() {
        return variableFormat == null ? "" : variableFormat.getTranslatedValue();
    }
}
