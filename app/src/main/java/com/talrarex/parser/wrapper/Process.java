/*
 * Builds the translation keys of a process definition's elements below its package key. Each
 * appends a type word and an id, so "p.process.q" with forDataField("d") gives
 * "p.process.q.datafield.d".
 */
package com.talrarex.parser.wrapper;

/**
 * Key of a process definition and the start of the keys of its elements.
 */
public class Process extends XpdlKey {

    Process(Package parent, String processDefId) {
        super(parent, "process", processDefId);
    }

    public Activity forActivity(String activityDefId) {
        return new Activity(this, activityDefId);
    }

    public XpdlKey forParticipant(String participantId) {
        return new XpdlKey(this, "participant", participantId);
    }

    public XpdlKey forDataField(String dataFieldId) {
        return new XpdlKey(this, "datafield", dataFieldId);
    }

    public XpdlKey forLabel(String labelId) {
        return new XpdlKey(this, "label", labelId);
    }

    /**
     * Takes no id, so each process has one such key, e.g. "p.process.q.process_name_mask".
     */
    public XpdlKey forProcessNameMask() {
        return new XpdlKey(getKey() + ".process_name_mask");
    }

    public DataChooser forDataChooser(String dataChooserId) {
        return new DataChooser(this, dataChooserId);
    }
}
