/*
 * Loads a Hibernate XML mapping resource into a Configuration and, when the configured id column
 * is not objectid, rewrites id and version column names in the parsed DOM before registering it.
 * addMapping reads the dialect from the configuration, picks column names from the constructor or
 * from SharkUtils, and either delegates unchanged or parses, rewrites and adds the Document. The
 * rewrite is two recursive tree walks, one for id and one for version, both funnelled through a
 * case-insensitive attribute replacement. The dialect field is filled by addMapping and read later
 * during the id walk, so the sql-type rewrite depends on that order.
 */
package com.valdador.pwfl.persistence.support.hibernate.mapping;

import com.valdador.pwfl.util.SharkUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.hibernate.MappingException;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Dialect;
import org.hibernate.internal.util.xml.XMLHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Loader umożliwiający, w zależności od ustawień systemowych,
 * mapowanie na inne pola id i objectversion
 */
public class DynamicXmlMappingLoader extends XmlMappingLoader {

	private static final Logger logger = LoggerFactory.getLogger(DynamicXmlMappingLoader.class);
	
	/**
	 * Wartość pola w domyślnych plikach mapowań
	 */
	private static final String DEFAULT_COLUMN_ID = "objectid"; 
	
	/**
	 * Wartość pola w domyślnych plikach mapowań
	 */
	private static final String DEFAULT_COLUMN_VERSION = "objectversion"; 
	
	/**
	 * Explicit sql-type for the id column; while null, getSharkIdSqlType falls back to
	 * decimal(19,0).
	 */
	private String sharkIdSqlType;
	
	/**
	 * Overrides SharkUtils.getSharkIdColumn() when non-null; null through the single-argument
	 * constructor.
	 */
	private String idColumnName;
	
	private String versionColumnName;
	
	/**
	 * Set on every addMapping call from the configuration properties, before any id rewrite reads
	 * it.
	 */
	private Dialect dialect;
	
	/**
	 * Default sql type in persistence file
	 */
	private String defaultSharkIdSqlType = "numeric(19,0)"; 
	
	/**
	 * Return proper sql-type depending on database dialect
	 */
	private String getSharkIdSqlType() {
		// Both branches of the null case return decimal(19,0); a non-SQL Server dialect only adds
		// a warning to the log.
		if(sharkIdSqlType == null) {
			if(isMSSQL(dialect)) {
				return "decimal(19,0)";
			} else {
				logger.warn("Niesprawdzony typ shark id dla dialectu" + dialect.getClass().getName());
				return "decimal(19,0)";
			}
		} else {
			return sharkIdSqlType;
		}
	}
	
	private boolean isMSSQL(Dialect dialect) {
		
		// Matches on the simple class name, so for example SQLServer2008Dialect counts as SQL
		// Server.
		if(dialect.getClass().getSimpleName().contains("SQLServer")) {
			return true;
		}
		return false;
	}

	public DynamicXmlMappingLoader(Resource mapping) {
		super(mapping);
	}
	
	public DynamicXmlMappingLoader(Resource mapping, String idColumnName, String versionColumnName) {
		super(mapping);
		this.idColumnName = idColumnName;
		this.versionColumnName = versionColumnName;
	}

	@Override
	protected void addMapping(InputStream mappingStream, Configuration configuration) 
			throws MappingException, IOException {
		
		Resource mapping = getMapping();
		// Must run before getConvertedMappingDocument, whose id walk calls getSharkIdSqlType and
		// reads this dialect.
		dialect = Dialect.getDialect(configuration.getProperties());
			
		final String idColumn = (idColumnName != null) ? idColumnName : SharkUtils.getSharkIdColumn();
		final String versionColumn = (versionColumnName != null) ? versionColumnName : SharkUtils.getSharkVersionColumn();
		
		// Only the id column decides the path: when it equals objectid in any case, the version
		// column is left as in the file even if it was configured differently.
		if(idColumn.equalsIgnoreCase(DEFAULT_COLUMN_ID)) {
			logger.debug("Using default [{}] shark column name. Loading original mapping [{}]", DEFAULT_COLUMN_ID, mapping);
			super.addMapping(mappingStream, configuration);
		} else {			
			logger.debug("Using [{}] shark column name. Processing mapping [{}]", idColumn, mapping);
			try {
				Document document = getConvertedMappingDocument(
						mappingStream,
						DEFAULT_COLUMN_ID,
						idColumn,
						DEFAULT_COLUMN_VERSION,
						versionColumn);
				configuration.addDocument(document);
			} catch(Exception e) {
				throw new MappingException("Error procesing dynamic xml mapping ["+ mapping +"]", e);
			}
		}
	}
	
	private Document getConvertedMappingDocument(
			InputStream inputStream, 
			String idColumnToReplace, 
			String idColumnReplacement, 
			String versionColumnToReplace, 
			String versionColumnReplacement) 
					throws ParserConfigurationException, SAXException, IOException {
		
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// Hibernate's DTD resolver handles the DOCTYPE of mapping files instead of the parser's
		// default entity handling.
		builder.setEntityResolver(XMLHelper.DEFAULT_DTD_RESOLVER);
		Document document = builder.parse(inputStream);
		// Merges adjacent text nodes so the tree walks see a normalised structure.
		document.normalize();
		
		replaceMappingIdColumnNames(document.getChildNodes(), idColumnToReplace, idColumnReplacement);
		replaceMappingVersionColumnNames(document.getChildNodes(), versionColumnToReplace, versionColumnReplacement);
		return document;
	}
	
	private void replaceMappingIdColumnNames(NodeList nodes, String idColumnToReplace, String idColumnReplacement) {
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) nodes.item(i);
				// Handles <id column="..."> directly; for id "shark_id", column="OBJECTID" becomes
				// "shark_id" because matching ignores case.
				if ("id".equalsIgnoreCase(element.getNodeName())) {
					Node attibute = element.getAttributeNode("column");
					if (attibute != null) {
						replaceAttributeValue(attibute, idColumnToReplace, idColumnReplacement);
					}
				} else if ("column".equalsIgnoreCase(element.getNodeName())
						&& "id".equalsIgnoreCase(element.getParentNode().getNodeName())) {
					// jezeli mapujemy pole id w ramach klucza zlozonego zakladamy ze
					// nazwa atrybutu to name
					Node attibute = element.getAttributeNode("name");
					if (attibute != null) {
						replaceAttributeValue(attibute, idColumnToReplace, idColumnReplacement);
					}
					// The sql-type is replaced even when the name attribute did not match, as long
					// as it equals numeric(19,0).
					Node type = element.getAttributeNode("sql-type");
					if (type != null) {
						replaceAttributeValue(type, defaultSharkIdSqlType, getSharkIdSqlType());
					}
				}

				// Recurses into every element, matched ones included, so nested id and column
				// elements at any depth are reached.
				if (element.hasChildNodes()) {
					replaceMappingIdColumnNames(element.getChildNodes(), idColumnToReplace, idColumnReplacement);
				}
			}
		}
	}
	
	private void replaceMappingVersionColumnNames(NodeList nodes, String versionColumnToReplace, String versionColumnReplacement) {
		for(int i = 0; i < nodes.getLength(); i++ ) {
			if(nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) nodes.item(i);
				if("version".equalsIgnoreCase(element.getNodeName())) {
					Node attibute = element.getAttributeNode("column");
					if(attibute != null) {
						replaceAttributeValue(attibute, versionColumnToReplace, versionColumnReplacement);
					}
				}
				
				if(element.hasChildNodes()) {
					replaceMappingVersionColumnNames(element.getChildNodes(), versionColumnToReplace, versionColumnReplacement);
				}
			}
		}
	}

	private void replaceAttributeValue(Node attribute, String toReplace, String replacement) {
		String attributeValue = attribute.getNodeValue();
		// Only a whole-value match is replaced; objectid_x or a missing attribute stays unchanged.
		if(attributeValue != null && attributeValue.equalsIgnoreCase(toReplace)) {
			logger.debug("Replacing attribute [{}] value: [{}] with [{}]", attribute.getNodeName(), attributeValue, replacement);
			attribute.setNodeValue(replacement);
		}
	}
}
