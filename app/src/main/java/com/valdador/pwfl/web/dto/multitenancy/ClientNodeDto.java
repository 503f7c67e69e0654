/*
 * A tree node for one client whose children are its package nodes.
 */
package com.valdador.pwfl.web.dto.multitenancy;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A client with its packages.
 */
public class ClientNodeDto extends TreeNodeDto {

    @Getter
    private String clientId;

    @Getter
    @Setter
    private List<PackageNodeDto> children;

    public ClientNodeDto(String clientId) {
        // The client id also becomes the node's text, and a client node is never a leaf.
        super(clientId, false);
        this.clientId = clientId;
    }
}
