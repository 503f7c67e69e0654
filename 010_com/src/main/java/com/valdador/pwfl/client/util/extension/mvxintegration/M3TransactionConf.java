/*
 * Reads transaction mapping definitions from an XML file. Each transaction element becomes an
 * instance that holds its name, an optional table variable example and two lists. An input mapping
 * pairs an m3field text with a value, a value type and a data type. An output mapping pairs an
 * m3field text with a workflow variable and a data type. getMappingsFromConfXml parses the file
 * and runs the XPath queries, then hands raw DOM nodes to the nested mapping constructors. Those
 * constructors read out the node text and fill in defaults for absent attributes.
 */
package com.valdador.pwfl.client.util.extension.mvxintegration;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class M3TransactionConf {
	
	public static Logger log = Logger.getLogger(M3TransactionConf.class);
	
	private String name;
	/**
	 * Null when the transaction element has no tablevarexample attribute. When built from XML it
	 * is never empty, because an empty attribute aborts loading.
	 */
	private String tableVarExample;
	private List<InputWorkflowToM3Mapping> inputMappings;
	private List<OutputWorkflowToM3Mapping> outputMappings;
	
	public M3TransactionConf(String transaction, String tableVarExample, List<InputWorkflowToM3Mapping> inputMappings, List<OutputWorkflowToM3Mapping> outputMappings) { 
		name = transaction;
		this.tableVarExample = tableVarExample;
		this.inputMappings = inputMappings;
		this.outputMappings = outputMappings;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTableVarExample() {
		return tableVarExample;
	}
	public void setTableVarExample(String tableVarExample) {
		this.tableVarExample = tableVarExample;
	}
	public List<InputWorkflowToM3Mapping> getInputMappings() {
		return inputMappings;
	}
	public void setInputMappings(List<InputWorkflowToM3Mapping> inputMappings) {
		this.inputMappings = inputMappings;
	}
	public List<OutputWorkflowToM3Mapping> getOutputMappings() {
		return outputMappings;
	}
	public void setOutputMappings(List<OutputWorkflowToM3Mapping> outputMappings) {
		this.outputMappings = outputMappings;
	}
	
	/**
	 * Metoda zwracająca listę mapowań z konfiguracylnego pliku .xml
	 * @param mappingFilePathXml sciezka do pliku xml
	 * @param configurationName nazwa konfiguracji mapowań
	 */
	public static List<M3TransactionConf> getMappingsFromConfXml(String mappingFilePathXml, final String configurationName) throws Exception
	{

			// Transactions come back in document order. Ones without a usable name are logged and
			// left out, so the list can be shorter than the count logged below.
			List<M3TransactionConf> result = new ArrayList<M3TransactionConf>();
			log.debug("Pobranie ścieżki powiodło się.");
			log.debug("Pobranie mapowań z pliku: "+mappingFilePathXml);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// bez rozwijania zewnętrznych encji
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder builder;
			
	
			builder = dbf.newDocumentBuilder();

			// A missing or unreadable file fails here. Once opened, the stream is closed in the
			// finally block whether parsing succeeds or throws.
			FileInputStream mappingsStream = new FileInputStream(mappingFilePathXml);
			Document mappings;
			try
			{
				mappings = builder.parse(mappingsStream);
			}
			finally
			{
				mappingsStream.close();
			}

			XPath xPath = XPathFactory.newInstance().newXPath();
			// nazwa konfiguracji przekazywana jako zmienna XPath
			xPath.setXPathVariableResolver(new XPathVariableResolver() {
				// Every variable in any expression resolves to the configuration name, whatever
				// its QName. The name is therefore compared as a value and never becomes part of
				// the expression text.
				@Override
				public Object resolveVariable(QName variableName) {
					// A null configuration name becomes the text "null" here, so the query then
					// matches only a root whose name attribute is literally null.
					return String.valueOf(configurationName);
				}
			});
					
			// Only a root m3mappings element with a matching name attribute is searched. A
			// different root or name yields an empty node set and so an empty result list.
			XPathExpression expressionMappings = xPath.compile("/m3mappings[@name=$configurationName]/transaction");
			NodeList transactionElements = (NodeList) expressionMappings.evaluate(mappings, XPathConstants.NODESET);	
			log.debug("Liczba pobranych transakcji: "+transactionElements.getLength());
			
			for(int i=0;i < transactionElements.getLength();i++)
			{
				Node currentTransactionEl = transactionElements.item(i);
				Node transactionName = currentTransactionEl.getAttributes().getNamedItem("name");
				Node tableVarExample = currentTransactionEl.getAttributes().getNamedItem("tablevarexample");
				if(transactionName != null)
				{
					String transactionNameVal = transactionName.getNodeValue();
					if(transactionNameVal != null && transactionNameVal.length() > 0)
					{
						log.debug("Transakcja: "+transactionNameVal);
						String tableVarExampleVal = null;
						
						// An absent attribute leaves the value null. A present but empty one
						// throws and ends the whole load, discarding the transactions parsed
						// before it.
						if(tableVarExample !=null)
						{
							tableVarExampleVal = tableVarExample.getNodeValue();
							if(tableVarExampleVal == null || tableVarExampleVal.length() == 0)
							{
								throw new Exception("Transakcja + "+transactionNameVal+"jest typu \"table\", ale atrybut tablevarexample" +
										" jest pusty.");
							}
						}				

						// The relative path is evaluated against the current transaction element,
						// so mappings of other transactions are not picked up.
						XPathExpression inputMappingsExpression = xPath.compile("./input/mapping");
						NodeList inputMappingsTextNodes = (NodeList) inputMappingsExpression.evaluate(currentTransactionEl, XPathConstants.NODESET);
						log.debug("Liczba pobranych mapowań - wejście: "+inputMappingsTextNodes.getLength());
						List<InputWorkflowToM3Mapping> inputMappings = new ArrayList<InputWorkflowToM3Mapping>();
						
						for(int j=0;j < inputMappingsTextNodes.getLength();j++)
						{
							Node currentMappingEl = inputMappingsTextNodes.item(j);
							NamedNodeMap attributes = currentMappingEl.getAttributes();
							
							Node valueType = attributes.getNamedItem("valuetype");
							Node dataType = attributes.getNamedItem("datatype");
							
								
							// A union returns text nodes in document order, not in the order
							// written here. Item 0 is the m3field text only when m3field comes
							// before value inside the mapping. If either element is missing or has
							// no text, fewer than two nodes come back and the mapping is skipped
							// without a log entry.
							XPathExpression contentExpression = xPath.compile("./m3field/text() | ./value/text()");
							NodeList textNodes = (NodeList) contentExpression.evaluate(currentMappingEl, XPathConstants.NODESET);
							Node m3Field = textNodes.item(0);
							Node value = textNodes.item(1);
							
							
								if(m3Field != null && value != null)
								{
									inputMappings.add(new InputWorkflowToM3Mapping(m3Field, value, valueType, dataType));
								}

						}

						// Output mappings are gathered the same way as input mappings, from the
						// output section of this transaction only.
						XPathExpression outputMappingsExpression = xPath.compile("./output/mapping");
						NodeList outputMappingsTextNodes = (NodeList) outputMappingsExpression.evaluate(currentTransactionEl, XPathConstants.NODESET);
						log.debug("Liczba pobranych mapowań - wyjście: "+outputMappingsTextNodes.getLength());
						List<OutputWorkflowToM3Mapping> outputMappings = new ArrayList<OutputWorkflowToM3Mapping>();
						
						for(int j=0;j < outputMappingsTextNodes.getLength();j++)
						{
							Node currentMappingEl = outputMappingsTextNodes.item(j);
							NamedNodeMap attributes = currentMappingEl.getAttributes();
							
							Node dataType = attributes.getNamedItem("datatype");
							
								
							// The same positional reading applies here: the first text node in
							// document order is taken as the m3field and the second as the
							// variable.
							XPathExpression contentExpression = xPath.compile("./m3field/text() | ./variable/text()");
							NodeList textNodes = (NodeList) contentExpression.evaluate(currentMappingEl, XPathConstants.NODESET);
							Node m3Field = textNodes.item(0);
							Node variable = textNodes.item(1);
							
							
								if(m3Field != null && variable != null)
								{
									outputMappings.add(new OutputWorkflowToM3Mapping(m3Field, variable, dataType));
								}

						}
						
						// A transaction is kept even when both of its mapping lists are empty.
						result.add(new M3TransactionConf(transactionNameVal, tableVarExampleVal, inputMappings, outputMappings));
					}
					else
					{
						log.error("Wezeł name transakcji jest pusty - null/empty.");
					}
				}
				else
				{
					log.error("Brak węzła name - nazwa transakcji.");
				}
			}

		return result;
	}
	
	/**
	 * Holds the fields shared by input and output mappings. Both subclass constructors always set
	 * the data type, defaulting to Text.
	 */
	public static class WorkflowToM3Mapping
	{
		private String m3Field;
		private String dataType;
		
		public String getM3Field() {
			return m3Field;
		}
		public void setM3Field(String m3Field) {
			this.m3Field = m3Field;
		}
		public String getDataType() {
			return dataType;
		}
		public void setDataType(String dataType) {
			this.dataType = dataType;
		}
	}
	
	public static class InputWorkflowToM3Mapping extends WorkflowToM3Mapping
	{
		private String value;
		private String valueType;
		
		/**
		 * Reads the node values into strings. m3Field and value must be non-null, which the caller
		 * ensures. A missing valuetype attribute defaults to Static and a missing datatype
		 * attribute defaults to Text.
		 */
		public InputWorkflowToM3Mapping(Node m3Field, Node value, Node valueType, Node dataType)
		{
			this.setM3Field(m3Field.getNodeValue());
			this.value = value.getNodeValue();
			if(valueType == null)
			{
				this.valueType = "Static";
			}
			else
			{
				this.valueType = valueType.getNodeValue();
			}
			
			if(dataType == null) //default
			{
				this.setDataType("Text");
			}
			else
			{
				this.setDataType(dataType.getNodeValue());
			}
			
			
			
		}

		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		public String getValueType() {
			return valueType;
		}
		public void setValueType(String valueType) {
			this.valueType = valueType;
		}
	}
	
	public static class OutputWorkflowToM3Mapping extends WorkflowToM3Mapping
	{
		private String variable;
		
		/**
		 * m3Field and variable must be non-null, which the caller ensures. A missing datatype
		 * attribute defaults to Text.
		 */
		public OutputWorkflowToM3Mapping(Node m3Field, Node variable, Node dataType)
		{	
			this.setM3Field(m3Field.getNodeValue());
			this.variable = variable.getNodeValue();
			
			if(dataType == null) //default
			{
				this.setDataType("Text");
			}
			else
			{
				this.setDataType(dataType.getNodeValue());
			}
		}

		public String getVariable() {
			return variable;
		}

		public void setVariable(String variable) {
			this.variable = variable;
		}	
	}
}
