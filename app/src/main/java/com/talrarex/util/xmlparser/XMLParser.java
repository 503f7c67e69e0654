package com.talrarex.util.xmlparser;

import com.talrarex.ini.INIFile;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reads the values of an XML file (an electronic invoice) by an INI file that maps each field's
 * name to the XPath of its values ("Razem netto=/Faktura/Podsumowanie/Netto", in any section).
 */
public class XMLParser {

	private static final Logger log = Logger.getLogger(XMLParser.class);

	/**
	 * Each field of the INI file with the texts of the nodes its XPath finds, in their order (none
	 * when it finds none); null when either file can't be read or an XPath is wrong.
	 */
	public Map<String, Vector<String>> ParseXML(String iniFile, String xmlFile) {
		try {
			INIFile ini = new INIFile(iniFile);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document document = factory.newDocumentBuilder().parse(new File(xmlFile));
			XPath xpath = XPathFactory.newInstance().newXPath();
			Map<String, Vector<String>> values = new LinkedHashMap<String, Vector<String>>();
			for (String section : ini.getAllSectionNames()) {
				for (String field : ini.getPropertyNames(section)) {
					NodeList nodes = (NodeList) xpath.evaluate(ini.getStringProperty(section, field), document, XPathConstants.NODESET);
					Vector<String> texts = new Vector<String>();
					for (int i = 0; i < nodes.getLength(); i++) {
						texts.add(nodes.item(i).getTextContent().trim());
					}
					values.put(field, texts);
				}
			}
			return values;
		} catch (Exception e) {
			log.error("Cannot read " + xmlFile + " by " + iniFile + ": " + e.getMessage(), e);
			return null;
		}
	}
}
