package com.talrarex.servlet.packages;

/** A loaded version of a package in the packages' tree. */
public class PackageVersionTreeNode extends TreeNode {

    private final String packageId;
    private final Long version;

    public PackageVersionTreeNode(String id, String text, boolean leaf, String packageId, Long version) {
        super(id, text, leaf, TreeNodeType.PACKAGE_VERSION);
        this.packageId = packageId;
        this.version = version;
    }

    public Long getVersion() {
        return version;
    }
}
