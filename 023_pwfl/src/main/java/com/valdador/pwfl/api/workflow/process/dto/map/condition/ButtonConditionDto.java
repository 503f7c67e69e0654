/*
 * Transfer object for a condition of type "button", carrying the id of the accepting button;
 * Jackson builds it through the constructor parameter named in ConstructorProperties.
 */
package com.valdador.pwfl.api.workflow.process.dto.map.condition;

import java.beans.ConstructorProperties;

public final class ButtonConditionDto extends ConditionDto {

    private String acceptButtonId;

    public String getAcceptButtonId() {
        return this.acceptButtonId;
    }

    public void setAcceptButtonId(String acceptButtonId) {
        this.acceptButtonId = acceptButtonId;
    }

    @ConstructorProperties({"acceptButtonId"})
    public ButtonConditionDto(String acceptButtonId) {
        this.acceptButtonId = acceptButtonId;
    }
}
