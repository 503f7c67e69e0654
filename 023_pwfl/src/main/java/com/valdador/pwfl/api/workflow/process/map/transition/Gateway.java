/*
 * Carries a gateway's id and type; the constructor goes through the setters, so Lombok's null
 * checks also run on construction and the id is interned.
 */
package com.valdador.pwfl.api.workflow.process.map.transition;

import lombok.NonNull;

public class Gateway {

    private String id;
    private GatewayType gatewayType;

    public Gateway(String id, GatewayType gatewayType) {
        setId(id);
        setGatewayType(gatewayType);
    }

    public void setId(@NonNull String id) {
        this.id = id.intern();
    }

    public void setGatewayType(@NonNull GatewayType gatewayType) {
        this.gatewayType = gatewayType;
    }

    public String getId() {
        return this.id;
    }

    public GatewayType getGatewayType() {
        return this.gatewayType;
    }
}
