/*
 * Stand-in for org.enhydra.shark.xpdl.XMLInterfaceForJDK13 of the workflow engine (outside code
 * that no registry serves), written from the program's callers: reads XPDL with the JDK's DOM
 * parser into the model classes and keeps the loaded package versions in memory, one store for all
 * its instances.
 */
package org.enhydra.shark.xpdl;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.enhydra.shark.xpdl.elements.*;
import org.enhydra.shark.xpdl.elements.Package;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads XPDL with the JDK's namespace-aware DOM parser and turns each element into a model object
 * by its local tag; xmlns attributes are dropped, and the element's direct text and CDATA are
 * joined and trimmed. Any parse error, or a root that is not a Package, gives null. Loaded
 * packages sit in one static map guarded by its own lock, so every instance shares them.
 * registerPackage numbers versions one past the highest so far (versions 1 and 3 give 4; none
 * gives 1), and getPackageById answers the highest.
 */
public class XMLInterfaceForJDK13 implements XMLInterface {

	/** The loaded package versions, by Id, shared by every XML interface of the engine. */
	private static final Map<String, TreeMap<Integer, Package>> packages = new LinkedHashMap<>();

	/** A model element for an XPDL tag: the model class named like the tag, or a plain element. */
	public static XMLElement newElement(String tag) {
		switch (tag) {
		case "Package": return new Package();
		case "WorkflowProcesses": return new WorkflowProcesses();
		case "WorkflowProcess": return new WorkflowProcess();
		case "Activities": return new Activities();
		case "Activity": return new Activity();
		case "ActivitySets": return new ActivitySets();
		case "ActivitySet": return new ActivitySet();
		case "Transitions": return new Transitions();
		case "Transition": return new Transition();
		case "Condition": return new Condition();
		case "DataFields": return new DataFields();
		case "DataField": return new DataField();
		case "DataType": return new DataType();
		case "BasicType": return new BasicType();
		case "FormalParameters": return new FormalParameters();
		case "FormalParameter": return new FormalParameter();
		case "ExtendedAttributes": return new ExtendedAttributes();
		case "ExtendedAttribute": return new ExtendedAttribute();
		case "Applications": return new Applications();
		case "Application": return new Application();
		default: return new XMLElement(tag);
		}
	}

	@Override
	public Package parseDocument(String toParse, boolean isFile) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = isFile ? builder.parse(new File(toParse)) : builder.parse(new InputSource(new StringReader(toParse)));
			XMLElement root = read(doc.getDocumentElement());
			return root instanceof Package ? (Package) root : null;
		} catch (Exception ex) {
			return null;
		}
	}

	private static XMLElement read(Element node) {
		String tag = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
		XMLElement element = newElement(tag);
		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			if (!"xmlns".equals(a.getPrefix()) && !"xmlns".equals(a.getNodeName())) {
				element.setAttribute(a.getLocalName() != null ? a.getLocalName() : a.getNodeName(), a.getNodeValue());
			}
		}
		StringBuilder text = new StringBuilder();
		NodeList kids = node.getChildNodes();
		for (int i = 0; i < kids.getLength(); i++) {
			Node kid = kids.item(i);
			if (kid.getNodeType() == Node.ELEMENT_NODE) {
				element.addChild(read((Element) kid));
			} else if (kid.getNodeType() == Node.TEXT_NODE || kid.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(kid.getNodeValue());
			}
		}
		element.setValue(text.toString().trim());
		return element;
	}

	@Override
	public List<String> getAllPackageVersions(String packageId) {
		List<String> versions = new ArrayList<>();
		synchronized (packages) {
			TreeMap<Integer, Package> byVersion = packages.get(packageId);
			if (byVersion != null) {
				byVersion.keySet().forEach(v -> versions.add(String.valueOf(v)));
			}
		}
		return versions;
	}

	@Override
	public Package getPackageByIdAndVersion(String packageId, String version) {
		synchronized (packages) {
			TreeMap<Integer, Package> byVersion = packages.get(packageId);
			if (byVersion == null) {
				return null;
			}
			return version == null ? byVersion.lastEntry().getValue() : byVersion.get(Integer.valueOf(version));
		}
	}

	@Override
	public Package getPackageById(String packageId) {
		return getPackageByIdAndVersion(packageId, null);
	}

	@Override
	public String registerPackage(Package pkg) {
		synchronized (packages) {
			TreeMap<Integer, Package> byVersion = packages.computeIfAbsent(pkg.getId(), k -> new TreeMap<>());
			int version = byVersion.isEmpty() ? 1 : byVersion.lastKey() + 1;
			pkg.setInternalVersion(String.valueOf(version));
			byVersion.put(version, pkg);
			return pkg.getInternalVersion();
		}
	}

	@Override
	public void putPackage(Package pkg) {
		synchronized (packages) {
			packages.computeIfAbsent(pkg.getId(), k -> new TreeMap<>()).put(Integer.valueOf(pkg.getInternalVersion()), pkg);
		}
	}

	@Override
	public void removePackage(String packageId, String version) {
		synchronized (packages) {
			TreeMap<Integer, Package> byVersion = packages.get(packageId);
			if (byVersion != null) {
				byVersion.remove(Integer.valueOf(version));
				if (byVersion.isEmpty()) {
					packages.remove(packageId);
				}
			}
		}
	}

	@Override
	public Collection<Package> getAllPackages() {
		List<Package> all = new ArrayList<>();
		synchronized (packages) {
			packages.values().forEach(m -> all.addAll(m.values()));
		}
		return all;
	}
}
