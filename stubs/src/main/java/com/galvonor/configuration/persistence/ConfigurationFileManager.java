/* Stand-in for the maker's configuration persistence, which can't be had: a small working replacement. */
package com.galvonor.configuration.persistence;

import com.galvonor.configuration.ConfigurationAccessException;
import com.galvonor.configuration.ConfigurationObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads the namespaces of one XML configuration file. Each element below the root is a namespace named
 * by its tag; below it, an element's attributes are its string properties and its child elements are
 * its children, named by their tags.
 */
public class ConfigurationFileManager {

    /**
     * The file read by the default constructor.
     */
    public static final String DEFAULT_FILE = "config.xml";

    /**
     * Holds one child for each namespace of the file.
     */
    private final ConfigurationObject namespaces = new ConfigurationObject(null);

    /**
     * Reads the default file, {@value #DEFAULT_FILE}.
     *
     * @throws IOException if the file can't be read
     * @throws ConfigurationParserException if the file is not well-formed XML
     * @throws NamespaceConflictException if a namespace is defined twice
     * @throws UnrecognizedFileTypeException if the file name does not end in .xml
     * @throws ConfigurationAccessException if a property can't be stored
     */
    public ConfigurationFileManager() throws IOException, ConfigurationParserException, NamespaceConflictException,
        UnrecognizedFileTypeException, ConfigurationAccessException {
        this(DEFAULT_FILE);
    }

    /**
     * Reads a file, looked up as a path first and then as a class path resource.
     *
     * @param fileName the file's name
     * @throws IOException if the file can't be found or read
     * @throws ConfigurationParserException if the file is not well-formed XML
     * @throws NamespaceConflictException if a namespace is defined twice
     * @throws UnrecognizedFileTypeException if the file name does not end in .xml
     * @throws ConfigurationAccessException if a property can't be stored
     */
    public ConfigurationFileManager(String fileName) throws IOException, ConfigurationParserException,
        NamespaceConflictException, UnrecognizedFileTypeException, ConfigurationAccessException {
        if (!fileName.endsWith(".xml")) {
            throw new UnrecognizedFileTypeException("Not an .xml file: " + fileName);
        }
        Element root;
        try (InputStream in = open(fileName)) {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new ConfigurationParserException("Failed to parse " + fileName, e);
        }
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                ConfigurationObject namespace = toConfigurationObject((Element) node);
                if (namespaces.containsChild(namespace.getName())) {
                    throw new NamespaceConflictException("Namespace defined twice: " + namespace.getName());
                }
                namespaces.addChild(namespace);
            }
        }
    }

    /**
     * Gets the configuration of a namespace.
     *
     * @param namespace the namespace
     * @return its configuration
     * @throws UnrecognizedNamespaceException if the file does not define the namespace
     */
    public ConfigurationObject getConfiguration(String namespace) throws UnrecognizedNamespaceException {
        ConfigurationObject configuration = namespaces.getChild(namespace);
        if (configuration == null) {
            throw new UnrecognizedNamespaceException("Unknown namespace: " + namespace);
        }
        return configuration;
    }

    /**
     * Opens a file by its path or, where no such file exists, as a class path resource.
     *
     * @param fileName the file's name
     * @return the open stream
     * @throws IOException if neither exists or the file can't be opened
     */
    private static InputStream open(String fileName) throws IOException {
        if (new File(fileName).isFile()) {
            return new FileInputStream(fileName);
        }
        InputStream in = ConfigurationFileManager.class.getClassLoader().getResourceAsStream(fileName);
        if (in == null) {
            throw new FileNotFoundException(fileName);
        }
        return in;
    }

    /**
     * Converts an element and its descendants.
     *
     * @param element the element
     * @return the configuration object
     * @throws ConfigurationAccessException if a property can't be stored
     */
    private static ConfigurationObject toConfigurationObject(Element element) throws ConfigurationAccessException {
        ConfigurationObject object = new ConfigurationObject(element.getTagName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            object.setPropertyValue(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                object.addChild(toConfigurationObject((Element) node));
            }
        }
        return object;
    }
}
