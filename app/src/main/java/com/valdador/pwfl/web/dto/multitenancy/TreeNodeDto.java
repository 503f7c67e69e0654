package com.valdador.pwfl.web.dto.multitenancy;

import lombok.Getter;
import lombok.Setter;

/**
 * A node of the multitenancy trees (clients, packages, package versions): its text and whether it is a leaf.
 */
@Getter
@Setter
public class TreeNodeDto {

    private String text;

    private Boolean leaf;

    public TreeNodeDto(String text, Boolean leaf) {
        this.text = text;
        this.leaf = leaf;
    }
}
