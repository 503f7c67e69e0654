package com.talrarex.parser.wrapper;

/**
 * Key of an XPDL package and the start of the keys of its elements.
 */
public class Package extends XpdlKey {

    Package(String packageId) {
        super(packageId);
    }

    public Process forProcess(String processDefId) {
        return new Process(this, processDefId);
    }

    public XpdlKey forParticipant(String participantId) {
        return new XpdlKey(this, "participant", participantId);
    }
}
