/*
 * Mutable holder for the data of a confirmation prompt: message, title, yes and no button texts, a
 * no value with its parameters, and a message type. Lombok generates the getters, and plain
 * setters fill the fields. Nothing is validated, so every field stays null until its setter runs.
 */
package com.valdador.pwfl.form.util.object;

import com.valdador.pwfl.workflow.form.validator.error.ConfirmationMessageType;

import java.util.List;

import lombok.Getter;

public class Confirmation {

    @Getter private String message;
    @Getter private String no;
    /**
     * The setter keeps the caller's list itself, not a copy.
     */
    @Getter private List<Object> noParams;
    @Getter private String title;
    @Getter private String yesText;
    @Getter private String noText;
    /**
     * Stays null unless setMessageType is called.
     */
    @Getter private ConfirmationMessageType messageType;
    public void setMessage(final String message) {
        this.message = message;
    }

    public void setNo(final String no) {
        this.no = no;
    }

    public void setNoParams(final List<Object> noParams) {
        this.noParams = noParams;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setYesText(final String yesText) {
        this.yesText = yesText;
    }

    public void setNoText(final String noText) {
        this.noText = noText;
    }

    public void setMessageType(final ConfirmationMessageType messageType) {
        this.messageType = messageType;
    }
}
