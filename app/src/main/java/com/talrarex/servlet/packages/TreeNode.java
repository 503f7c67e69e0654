package com.talrarex.servlet.packages;

/**
 * A node of the packages' tree as PackageInformationServlet answers it in JSON: the client asks for a node's children
 * by its id and type.
 */
public class TreeNode {

    public enum TreeNodeType {
        PACKAGE, PACKAGE_VERSION
    }

    private final String id;
    private final String text;
    private final boolean leaf;
    private final TreeNodeType type;

    public TreeNode(String id, String text, boolean leaf, TreeNodeType type) {
        this.id = id;
        this.text = text;
        this.leaf = leaf;
        this.type = type;
    }
}
