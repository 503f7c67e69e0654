/*
 * Builds the TransitionRestrictions element of an activity, holding at most one Join and one Split
 * under a single TransitionRestriction. Each part is written only when its type was set, so an
 * instance with neither set yields an empty TransitionRestriction. The transition ids given are
 * used only inside the Split, as its TransitionRefs.
 */
package com.valdador.pwfl.xpdl.builder;

import com.valdador.pwfl.workflow.process.map.JoinType;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The join of an activity with several incoming transitions and the split of one with several
 * outgoing transitions.
 */
class XpdlTransitionRestrictions extends XpdlBaseBuilder {

    private JoinType joinType;
    private XpdlSplitType splitType;
    private final List<String> transitionRefs = new ArrayList<>();

    private XpdlTransitionRestrictions() {
    }

    public static XpdlTransitionRestrictions create() {
        return new XpdlTransitionRestrictions();
    }

    public XpdlTransitionRestrictions withJoinType(JoinType joinType) {
        this.joinType = joinType;
        return this;
    }

    public XpdlTransitionRestrictions withSplitType(XpdlSplitType splitType) {
        this.splitType = splitType;
        return this;
    }

    /**
     * Appends to any ids added before, so calling it twice joins both lists; duplicates are kept.
     */
    public XpdlTransitionRestrictions withTransitionRefs(List<String> transitionRefs) {
        this.transitionRefs.addAll(transitionRefs);
        return this;
    }

    @Override
    public Element buildElement(Document document) {
        Element transitionRestrictions = createElement(document, "TransitionRestrictions");
        Element transitionRestriction = createElement(document, "TransitionRestriction");
        if (joinType != null) {
            Element join = createElement(document, "Join");
            // The enum constant's name, exactly as declared, becomes the written Type value.
            join.setAttribute("Type", joinType.name());
            transitionRestriction.appendChild(join);
        }
        // Refs are written only together with a split, so ids set without a split type are
        // dropped. A split with no ids gets an empty TransitionRefs element.
        if (splitType != null) {
            Element split = createElement(document, "Split");
            split.setAttribute("Type", splitType.name());
            Element refs = createElement(document, "TransitionRefs");
            for (String transitionRef : transitionRefs) {
                Element ref = createElement(document, "TransitionRef");
                ref.setAttribute("Id", transitionRef);
                refs.appendChild(ref);
            }
            split.appendChild(refs);
            transitionRestriction.appendChild(split);
        }
        transitionRestrictions.appendChild(transitionRestriction);
        return transitionRestrictions;
    }
}
