/*
 * Produces an XPDL 1.0 package document as an indented UTF-8 XML string from package metadata and
 * a list of process builders. Fluent with* setters replace defaults, and processes are registered
 * through addProcess or createProcess. build refuses to run with no processes, creates an empty
 * DOM document, lets buildElement assemble the Package element (headers, an empty script element,
 * one process element per registered builder, fixed extended attributes), and serializes it. Date
 * parsing and formatting, and extended attribute creation, come from the XpdlBaseBuilder parent.
 */
package com.valdador.pwfl.impl.xpdl.builder;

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

class XpdlBuilder extends XpdlBaseBuilder {

    /**
     * Defaults below are used unless the matching with* method is called.
     */
    private String packageId = "pakietxpdl";
    private String packageName = "PakietXPDL";
    /**
     * Captured when the builder is constructed, not when build runs, so a builder built later
     * still carries its construction time.
     */
    private LocalDateTime created = LocalDateTime.now();
    private String author = "Administrator PlusWorkflow";
    /**
     * Insertion order here becomes the order of process elements in the output; duplicates are not
     * checked, so adding the same builder twice emits it twice.
     */
    private final List<XpdlProcessBuilder> processes = new ArrayList<>();

    public XpdlBuilder() {
    }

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

    /**
     * Parsed with the parent's DATE_TIME_FORMATTER; text in any other layout makes
     * LocalDateTime.parse throw DateTimeParseException.
     */
    public XpdlBuilder withCreated(String created) {
        this.created = LocalDateTime.parse(created, DATE_TIME_FORMATTER);
        return this;
    }

    public XpdlBuilder withAuthor(String author) {
        this.author = author;
        return this;
    }

    public XpdlBuilder addProcess(XpdlProcessBuilder process) {
        this.processes.add(process);
        return this;
    }

    /**
     * The created builder is stored and also returned, so changes the caller makes to it
     * afterwards still appear in the XML produced by build.
     */
    public XpdlProcessBuilder createProcess(String id, String name) {
        var process = XpdlProcessBuilder.create(id, name);
        this.processes.add(process);
        return process;
    }

    /**
     * Throws rather than returning null when nothing has been registered.
     */
    public XpdlProcessBuilder getFirstProcess() {
        if (processes.isEmpty()) {
            throw new IllegalStateException("No processes have been added. At least one process must be created.");
        }
        return processes.get(0);
    }

    /**
     * Each call creates a fresh document from the current state, so build may be called repeatedly
     * and reflects any changes made between calls.
     */
    public String build() {
        if (processes.isEmpty()) {
            throw new IllegalStateException("No processes have been added. At least one process must be created.");
        }

        Document document = createDocument();
        document.setXmlVersion("1.0");
        // Marks the document standalone so the serializer writes that in the XML declaration.
        document.setXmlStandalone(true);

        Element rootElement = buildElement(document);
        // The root is appended only after buildElement has filled it, giving the document a single
        // complete Package element.
        document.appendChild(rootElement);

        return documentToString(document);
    }

    private Document createDocument() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.newDocument();
        } catch (ParserConfigurationException e) {
            // Checked parser configuration errors are wrapped so build does not have to declare
            // them.
            throw new RuntimeException("Error creating XML document", e);
        }
    }

    /**
     * Serializes the whole document through an identity transformer into an in-memory string.
     */
    private String documentToString(Document document) {
        try {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets the indentation width to four spaces through the transformer's indent-amount
            // property; OutputKeys.INDENT alone only turns indentation on.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

            DOMSource source = new DOMSource(document);
            StringWriter stringWriter = new StringWriter();
            StreamResult result = new StreamResult(stringWriter);

            transformer.transform(source, result);
            return stringWriter.toString();
        } catch (TransformerException e) {
            // Checked transformer errors are wrapped, matching createDocument, so build stays free
            // of checked exceptions.
            throw new RuntimeException("Error converting XML document to string", e);
        }
    }

    @Override
    public Element buildElement(Document document) {
        // The root lives in the XPDL 1.0 namespace under the xpdl prefix; the attributes that
        // follow declare the default and xpdl namespaces and the xsi prefix that
        // xsi:schemaLocation needs.
        Element packageElement = document.createElementNS("http://www.wfmc.org/2002/XPDL1.0", "xpdl:Package");

        packageElement.setAttribute("xmlns", "http://www.wfmc.org/2002/XPDL1.0");
        packageElement.setAttribute("xmlns:xpdl", "http://www.wfmc.org/2002/XPDL1.0");
        packageElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        packageElement.setAttribute("Id", packageId);
        packageElement.setAttribute("Name", packageName);
        packageElement.setAttribute("xsi:schemaLocation",
                "http://www.wfmc.org/2002/XPDL1.0 http://wfmc.org/standards/docs/TC-1025_schema_10_xpdl.xsd");

        // Child elements are appended in a fixed order, header first and extended attributes last;
        // reordering them may make the output invalid against the schema named in schemaLocation.
        Element packageHeader = document.createElementNS("http://www.wfmc.org/2002/XPDL1.0", "xpdl:PackageHeader");

        Element xpdlVersion = document.createElementNS("http://www.wfmc.org/2002/XPDL1.0", "xpdl:XPDLVersion");
        xpdlVersion.setTextContent("1.0");
        packageHeader.appendChild(xpdlVersion);

        Element vendor = document.createElementNS("http://www.wfmc.org/2002/XPDL1.0", "xpdl:Vendor");
        vendor.setTextContent("Examplesoft");
        packageHeader.appendChild(vendor);

        Element createdElement = document.createElementNS("http://www.wfmc.org/2002/XPDL1.0", "xpdl:Created");
        // formatDateTime comes from the parent, so the written form matches what
        // withCreated(String) parses.
        createdElement.setTextContent(formatDateTime(created));
        packageHeader.appendChild(createdElement);

        packageElement.appendChild(packageHeader);

        Element redefinableHeader = document.createElementNS("http://www.wfmc.org/2002/XPDL1.0", "xpdl:RedefinableHeader");

        Element authorElement = document.createElementNS("http://www.wfmc.org/2002/XPDL1.0", "xpdl:Author");
        authorElement.setTextContent(author);
        redefinableHeader.appendChild(authorElement);

        packageElement.appendChild(redefinableHeader);

        // Written with only a Type attribute and no content.
        Element script = document.createElementNS("http://www.wfmc.org/2002/XPDL1.0", "xpdl:Script");
        script.setAttribute("Type", "text/javascript");
        packageElement.appendChild(script);

        Element workflowProcesses = document.createElementNS("http://www.wfmc.org/2002/XPDL1.0", "xpdl:WorkflowProcesses");

        // Each process builds into this same document, because DOM nodes can only be appended
        // within the document that created them.
        for (XpdlProcessBuilder process : processes) {
            workflowProcesses.appendChild(process.buildElement(document));
        }

        packageElement.appendChild(workflowProcesses);

        packageElement.appendChild(buildPackageExtendedAttributes(document));

        return packageElement;
    }

    /**
     * Fixed name and value pairs added through the parent's addExtendedAttribute; none depend on
     * the builder's own fields.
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
     * Returns the live list, so callers that modify it change which processes build emits.
     */
    public List<XpdlProcessBuilder> getProcesses() {
        return processes;
    }

}
