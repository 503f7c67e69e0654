/*
 * Assembles an XPDL 1.0 package and returns it as an XML string. Callers set package id, name,
 * creation time and author through chainable with-methods and register process builders. build
 * then makes an empty DOM document and has buildElement produce the Package root. The root holds
 * the header, the author, an empty script element, every process element in the order added, and a
 * fixed set of extended attributes. build serializes that tree with indentation. Both build and
 * getFirstProcess throw IllegalStateException while no process is registered, and fields left
 * unset keep their defaults.
 */
package com.valdador.pwfl.xpdl.builder;

import java.io.StringWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XPDL Builder
 * 
 * Generates XPDL (XML Process Definition Language) version 1.0 documents
 * 
 */
class XpdlBuilder extends XpdlBaseBuilder {

    /**
     * These defaults are written into the output unless a with-method replaces them.
     */
    private String packageId = "pakietxpdl";
    private String packageName = "PakietXPDL";
    /**
     * Taken when the builder object is created, not when build runs, so a builder kept for a while
     * stamps its earlier creation time.
     */
    private LocalDateTime created = LocalDateTime.now();
    private String author = "Administrator PlusWorkflow";
    /**
     * The order of this list decides the order of processes inside WorkflowProcesses.
     */
    private final List<XpdlProcessBuilder> processes = new ArrayList<>();

    public XpdlBuilder() {}

    public XpdlBuilder withPackageId(String packageId) {
        this.packageId = packageId;
        return this;
    }

    public XpdlBuilder withPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public XpdlBuilder withCreated(LocalDateTime created) {
        this.created = created;
        return this;
    }

    public XpdlBuilder withCreated(String created) {
        // The text must match DATE_TIME_FORMATTER; anything else makes LocalDateTime.parse throw
        // DateTimeParseException.
        this.created = LocalDateTime.parse(created, DATE_TIME_FORMATTER);
        return this;
    }

    public XpdlBuilder withAuthor(String author) {
        this.author = author;
        return this;
    }

    /**
     * The list keeps a reference, so later changes to the process still appear when build runs.
     */
    public XpdlBuilder addProcess(XpdlProcessBuilder process) {
        this.processes.add(process);
        return this;
    }

    /**
     * Creates, registers and returns the process, so the caller can keep configuring it after it
     * is already part of the package.
     */
    public XpdlProcessBuilder createProcess(String id, String name) {
        XpdlProcessBuilder process = XpdlProcessBuilder.create(id, name);
        this.processes.add(process);
        return process;
    }

    /**
     * Returns the first process in the package, if available.
     *
     * @return The first XpdlProcessBuilder instance.
     * @throws IllegalStateException If no processes have been added.
     */
    public XpdlProcessBuilder getFirstProcess() {
        if (processes.isEmpty()) {
            throw new IllegalStateException("No processes have been added. At least one process must be created.");
        }
        return processes.get(0);
    }

    public String build() {
        // This is checked before any DOM work, so an empty package fails at once instead of
        // producing a package with no processes.
        if (processes.isEmpty()) {
            throw new IllegalStateException("No processes have been added. At least one process must be created.");
        }

        Document document = createDocument();
        document.setXmlVersion("1.0");
        document.setXmlStandalone(true);

        // The root is built detached and appended afterwards; a DOM document accepts only one
        // document element, and each build call starts from a fresh document.
        Element rootElement = buildElement(document);
        document.appendChild(rootElement);

        return documentToString(document);
    }

    private Document createDocument() {
        try {
            // The factory only makes an empty in-memory document here; nothing is parsed.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.newDocument();
        } catch (ParserConfigurationException e) {
            // Wraps the checked configuration error so callers of build face only unchecked
            // exceptions.
            throw new RuntimeException("Error creating XML document", e);
        }
    }

    /**
     * Converts the DOM document to XML string format
     */
    private String documentToString(Document document) {
        try {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();

            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // This is a transformer-specific key that the JDK's built-in transformer honours,
            // giving four spaces per nesting level.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "yes");
            // Output goes to a StringWriter of characters, so UTF-8 only shows up in the XML
            // declaration; the actual byte encoding happens wherever the string is later written.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

            DOMSource source = new DOMSource(document);
            StringWriter stringWriter = new StringWriter();
            StreamResult result = new StreamResult(stringWriter);

            transformer.transform(source, result);

            return stringWriter.toString();
        } catch (TransformerException e) {
            throw new RuntimeException("Error converting XML document to string", e);
        }
    }

    @Override
    public Element buildElement(Document document) {
        // createElementNS gives the element its namespace, and the explicit xmlns attributes add
        // matching declarations, so the serialized root binds both the default namespace and the
        // xpdl prefix to the same XPDL URI.
        Element packageElement = document.createElementNS("http://www.wfmc.org/2002/XPDL1.0", "xpdl:Package");
        packageElement.setAttribute("xmlns", "http://www.wfmc.org/2002/XPDL1.0");
        packageElement.setAttribute("xmlns:xpdl", "http://www.wfmc.org/2002/XPDL1.0");
        packageElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        packageElement.setAttribute("Id", packageId);
        packageElement.setAttribute("Name", packageName);
        // Pairs the XPDL namespace with the location of its schema file, using the xsi prefix
        // declared above.
        packageElement.setAttribute("xsi:schemaLocation",
            "http://www.wfmc.org/2002/XPDL1.0 http://wfmc.org/standards/docs/TC-1025_schema_10_xpdl.xsd");

        // Header children are added in a fixed order: XPDL version, vendor, then creation time.
        Element packageHeader = document.createElementNS("http://www.wfmc.org/2002/XPDL1.0", "xpdl:PackageHeader");
        Element xpdlVersion = document.createElementNS("http://www.wfmc.org/2002/XPDL1.0", "xpdl:XPDLVersion");
        xpdlVersion.setTextContent("1.0");
        packageHeader.appendChild(xpdlVersion);

        Element vendor = document.createElementNS("http://www.wfmc.org/2002/XPDL1.0", "xpdl:Vendor");
        vendor.setTextContent("Valdador");
        packageHeader.appendChild(vendor);

        Element createdElement = document.createElementNS("http://www.wfmc.org/2002/XPDL1.0", "xpdl:Created");
        createdElement.setTextContent(formatDateTime(created));
        packageHeader.appendChild(createdElement);

        packageElement.appendChild(packageHeader);

        Element redefinableHeader = document.createElementNS("http://www.wfmc.org/2002/XPDL1.0", "xpdl:RedefinableHeader");
        Element authorElement = document.createElementNS("http://www.wfmc.org/2002/XPDL1.0", "xpdl:Author");
        authorElement.setTextContent(author);
        redefinableHeader.appendChild(authorElement);
        packageElement.appendChild(redefinableHeader);

        // Only the Type attribute is set; the element stays empty.
        Element script = document.createElementNS("http://www.wfmc.org/2002/XPDL1.0", "xpdl:Script");
        script.setAttribute("Type", "text/javascript");
        packageElement.appendChild(script);

        Element workflowProcesses = document.createElementNS("http://www.wfmc.org/2002/XPDL1.0", "xpdl:WorkflowProcesses");
        for (XpdlProcessBuilder process : processes) {
            // Each process builds against this same document, as DOM requires: a node created by
            // another document cannot be appended here and would throw WRONG_DOCUMENT_ERR.
            workflowProcesses.appendChild(process.buildElement(document));
        }
        packageElement.appendChild(workflowProcesses);

        // Appended last, after all processes.
        packageElement.appendChild(buildPackageExtendedAttributes(document));

        return packageElement;
    }

    /**
     * Every build writes these same five name–value pairs; none of them depends on the builder's
     * fields.
     */
    private Element buildPackageExtendedAttributes(Document document) {
        Element extendedAttributes = document.createElementNS("http://www.wfmc.org/2002/XPDL1.0", "xpdl:ExtendedAttributes");

        addExtendedAttribute(document, extendedAttributes, "JaWE_CONFIGURATION", "default");
        addExtendedAttribute(document, extendedAttributes, "EDITING_TOOL", "Plus Workflow Editor");
        addExtendedAttribute(document, extendedAttributes, "EDITING_TOOL_VERSION", "2.2");
        addExtendedAttribute(document, extendedAttributes, "EVENT_ACTION_ID_COUNTER", "1");
        addExtendedAttribute(document, extendedAttributes, "PWE_VERSION", "4.2-SNAPSHOT");

        return extendedAttributes;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public LocalDateTime getCreated() {
        return created;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Returns the internal list itself, so callers who change it change what build outputs.
     */
    public List<XpdlProcessBuilder> getProcesses() {
        return processes;
    }
}
