/*
 * Serves a package tree as JSON for GET requests, one level at a time. The "node" parameter "root"
 * yields one node per package id from XpdlPackageManager. Any other node with type PACKAGE yields
 * that package's versions, read from Shark's XML interface and sorted newest first. Both lists go
 * through the shared Gson from GsonFactory with an explicit generic type, and when neither branch
 * builds JSON nothing is written.
 */
package com.talrarex.servlet.packages;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrarex.util.XpdlPackageManager;
import com.talrarex.util.json.extjs.gson.GsonFactory;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.enhydra.shark.Shark;

public class PackageInformationServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    
    public PackageInformationServlet() {
        super();
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String node = request.getParameter("node");
        String returnJson = null;
        // Any node other than "root" is taken as a package id and needs a "type" parameter naming
        // a TreeNode.TreeNodeType constant, since valueOf throws IllegalArgumentException for an
        // unknown name.
        if (node.equals("root")) {
            returnJson = this.getRootPackagesJson();
        }
        else {
            TreeNode.TreeNodeType packageType = TreeNode.TreeNodeType.valueOf(request.getParameter("type"));
            if (packageType.equals(TreeNode.TreeNodeType.PACKAGE)) {
                returnJson = this.getPackageVersionsJson(node);
            }
        }

        // Types other than PACKAGE leave returnJson null, so the response body stays empty.
        if (returnJson != null) {
            response.getWriter().write(returnJson);
        }
    }
    
    public String getRootPackagesJson() {
        List<String> packagesId = XpdlPackageManager.getInstance().getPackageIds();
        List<PackageTreeNode> packagesNodes = new ArrayList<PackageTreeNode>();
        for (String packageId : packagesId) {
            // The package id fills both of the first two arguments, and the flag is false here
            // while version nodes pass true.
            PackageTreeNode node = new PackageTreeNode(packageId, packageId, false);
            packagesNodes.add(node);
        }
        Gson gson = GsonFactory.getGson();
        // The anonymous TypeToken subclass keeps the List<PackageTreeNode> element type that
        // erasure would otherwise drop.
        Type collectionType = new TypeToken<List<PackageTreeNode>>(){}.getType();
        return gson.toJson(packagesNodes, collectionType);
    }
    
    @SuppressWarnings("unchecked")
    private String getPackageVersionsJson(String packageId) {
        List<PackageVersionTreeNode> packageVersions = new ArrayList<PackageVersionTreeNode>();
        @SuppressWarnings("rawtypes")
        Iterator packagesIterator = Shark.getInstance().getAdminInterface().getPackageAdministration().getXMLInterface().getAllPackageVersions(packageId).iterator();
        while (packagesIterator.hasNext()) {
            String packageVersion = (String) packagesIterator.next();
            // For package "Orders" and version "3" this gives id "Orders_3" and display text
            // "Orders ver: 3".
            String id = packageId + "_" + packageVersion;
            String displayText = packageId + " ver: " + packageVersion;
            // The version must be a numeric string, and holding it as a Long makes the later sort
            // numeric, so "10" ranks above "9".
            PackageVersionTreeNode node = new PackageVersionTreeNode(id, displayText, true, packageId, Long.valueOf(packageVersion));
            packageVersions.add(node);
        }
        // newest version first
        Collections.sort(packageVersions, new Comparator<PackageVersionTreeNode>() {
            public int compare(PackageVersionTreeNode o1, PackageVersionTreeNode o2) {
                // The arguments are swapped to sort descending: versions 2, 10, 7 come out as 10,
                // 7, 2.
                return (o2.getVersion().compareTo(o1.getVersion()));
            }
        });
        Gson gson = GsonFactory.getGson();
        Type collectionType = new TypeToken<List<PackageVersionTreeNode>>(){}.getType();
        return gson.toJson(packageVersions, collectionType);
    }
}
