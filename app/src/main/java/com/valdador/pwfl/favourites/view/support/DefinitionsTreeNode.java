package com.valdador.pwfl.favourites.view.support;

import com.valdador.pwfl.favourites.view.Definition;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A node of the tree of what favourites can open: a kind of favourite with its definitions as
 * leaves.
 */
@Data
@NoArgsConstructor
public class DefinitionsTreeNode {

    private String text;

    private String type;

    private Definition definition;

    private boolean leaf;

    private List<DefinitionsTreeNode> children = new ArrayList<>();

    public static DefinitionsTreeNode leaf(Definition definition) {
        DefinitionsTreeNode node = new DefinitionsTreeNode();
        node.setText(definition.getName());
        node.setType(definition.getType());
        node.setDefinition(definition);
        node.setLeaf(true);
        return node;
    }
}
