package com.talrarex.servlet.packages;

/** A package in the packages' tree; its children are its versions. */
public class PackageTreeNode extends TreeNode {

    public PackageTreeNode(String id, String text, boolean leaf) {
        super(id, text, leaf, TreeNodeType.PACKAGE);
    }
}
