package org.embl.ebi.escience.scufl.parser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.embl.ebi.escience.scufl.ScuflException;
import org.embl.ebi.escience.scufl.ScuflModel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stand-in for the workflow file parser. It reads a plain subset of the
 * format, whatever the namespace prefix: the outputs (sink elements, by
 * name), and the link elements that join an input (source attribute) to an
 * output (sink attribute).
 */
public class XScuflParser {

    public static void populate(InputStream input, ScuflModel model, String prefix)
            throws ScuflException {

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(input);
            NodeList sinks = document.getElementsByTagNameNS("*", "sink");
            for (int i = 0; i < sinks.getLength(); i++) {
                model.getOutputLinks().put(((Element) sinks.item(i)).getAttribute("name"), null);
            }
            NodeList links = document.getElementsByTagNameNS("*", "link");
            for (int i = 0; i < links.getLength(); i++) {
                Element link = (Element) links.item(i);
                if (model.getOutputLinks().containsKey(link.getAttribute("sink"))) {
                    model.getOutputLinks().put(link.getAttribute("sink"), link.getAttribute("source"));
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new ScuflException(e.getMessage());
        }
    }
}
