package com.ralderen.ultools.prefs;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reading and writing of preferences trees.
 * <p/>
 * Two XML shapes are handled:
 * <ul>
 * <li>the Java preferences document (as {@link Preferences#exportSubtree} writes it):
 * <code>&lt;!DOCTYPE preferences SYSTEM "http://java.sun.com/dtd/preferences.dtd"&gt;
 * &lt;preferences&gt;&lt;root type="user"&gt;&lt;map&gt;...&lt;/map&gt;&lt;node name="a"&gt;...&lt;/node&gt;&lt;/root&gt;&lt;/preferences&gt;</code></li>
 * <li>the node element alone, without DOCTYPE: <code>&lt;node name=""&gt;&lt;map&gt;&lt;entry key="k" value="v"/&gt;&lt;/map&gt;&lt;node name="a"&gt;...&lt;/node&gt;&lt;/node&gt;</code></li>
 * </ul>
 * The ini export writes one <code>[section]</code> per node with <code>key = value</code> lines, in the
 * syntax of {@link com.ralderen.ultools.InitFile}.
 */
public class PreferencesToolkit
{
    /**
     * System id of the DOCTYPE of the Java preferences document. It is never fetched, the parser gets
     * {@link #PREFS_DTD} instead.
     */
    public static final String PREFS_DTD_URI = "http://java.sun.com/dtd/preferences.dtd";

    /**
     * Our own description of the Java preferences document, given to the parser for {@link #PREFS_DTD_URI}.
     */
    private static final String PREFS_DTD =
            "<!ELEMENT preferences (root)>"
            + "<!ATTLIST preferences EXTERNAL_XML_VERSION CDATA #IMPLIED>"
            + "<!ELEMENT root (map, node*)>"
            + "<!ATTLIST root type (system|user) #REQUIRED>"
            + "<!ELEMENT node (map, node*)>"
            + "<!ATTLIST node name CDATA #REQUIRED>"
            + "<!ELEMENT map (entry*)>"
            + "<!ATTLIST map MAP_XML_VERSION CDATA #IMPLIED>"
            + "<!ELEMENT entry EMPTY>"
            + "<!ATTLIST entry key CDATA #REQUIRED value CDATA #REQUIRED>";

    private static final String EXTERNAL_XML_VERSION = "1.0";

    private static final String PREFERENCES_TAG = "preferences";
    private static final String ROOT_TAG = "root";
    private static final String NODE_TAG = "node";
    private static final String MAP_TAG = "map";
    private static final String ENTRY_TAG = "entry";
    private static final String NAME_ATTR = "name";
    private static final String KEY_ATTR = "key";
    private static final String VALUE_ATTR = "value";
    private static final String TYPE_ATTR = "type";

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Parse a preferences XML document.
     * <p/>
     * The preferences DTD is resolved locally (no network access). Comments and whitespace-only text
     * nodes are dropped, so the children of each element are its child elements only.
     *
     * @param source the XML to read
     * @return the parsed document
     */
    public static Document loadPrefsDoc(InputSource source) throws ParserConfigurationException, SAXException, IOException
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setValidating(false);
        dbf.setNamespaceAware(false);
        dbf.setIgnoringComments(true);
        dbf.setCoalescing(true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        db.setEntityResolver(new LocalEntityResolver());
        db.setErrorHandler(new StrictErrorHandler());
        Document doc = db.parse(source);
        removeBlankNodes(doc);
        return doc;
    }

    /**
     * Import the content of an XML element into a preferences node: the entries of its
     * <code>&lt;map&gt;</code> are put in the node, each <code>&lt;node name=...&gt;</code> is imported
     * in the child of that name.
     *
     * @param prefs the node to fill
     * @param elt   the element holding the content of the node (<code>&lt;root&gt;</code> or
     *              <code>&lt;node&gt;</code>), nothing is done if <code>null</code>
     */
    public static void importSubtree(Preferences prefs, Element elt)
    {
        if (elt == null)
        {
            return;
        }
        NodeList kids = elt.getChildNodes();
        for (int i = 0; i < kids.getLength(); i++)
        {
            Node kid = kids.item(i);
            if (!(kid instanceof Element))
            {
                continue;
            }
            Element kidElt = (Element) kid;
            if (MAP_TAG.equals(kidElt.getTagName()))
            {
                importMap(prefs, kidElt);
            }
            else if (NODE_TAG.equals(kidElt.getTagName()))
            {
                importSubtree(prefs.node(kidElt.getAttribute(NAME_ATTR)), kidElt);
            }
        }
    }

    private static void importMap(Preferences prefs, Element map)
    {
        NodeList entries = map.getChildNodes();
        for (int i = 0; i < entries.getLength(); i++)
        {
            Node entry = entries.item(i);
            if (entry instanceof Element && ENTRY_TAG.equals(((Element) entry).getTagName()))
            {
                Element entryElt = (Element) entry;
                prefs.put(entryElt.getAttribute(KEY_ATTR), entryElt.getAttribute(VALUE_ATTR));
            }
        }
    }

    /**
     * Export a preferences node in XML.
     *
     * @param os            the stream to write to (not closed)
     * @param prefs         the node to export
     * @param subtree       true to export the children too
     * @param javaCompliant true to write the Java preferences document (as {@link Preferences#exportNode} /
     *                      {@link Preferences#exportSubtree} do), false to write the node element alone
     *                      (read back by {@link FilePreferences})
     */
    public static void export(OutputStream os, Preferences prefs, boolean subtree, boolean javaCompliant) throws IOException, BackingStoreException
    {
        export(os, prefs, subtree, javaCompliant, false);
    }

    /**
     * @param rawValues true to keep encrypted values of {@link InitFilePreferences} encrypted
     */
    private static void export(OutputStream os, Preferences prefs, boolean subtree, boolean javaCompliant, boolean rawValues)
            throws IOException, BackingStoreException
    {
        DocumentBuilder db;
        try
        {
            db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        }
        catch (ParserConfigurationException e)
        {
            throw new IOException(e);
        }

        Document doc;
        Element nodeElt;
        if (javaCompliant)
        {
            DOMImplementation impl = db.getDOMImplementation();
            DocumentType docType = impl.createDocumentType(PREFERENCES_TAG, null, PREFS_DTD_URI);
            doc = impl.createDocument(null, PREFERENCES_TAG, docType);
            Element preferences = doc.getDocumentElement();
            preferences.setAttribute("EXTERNAL_XML_VERSION", EXTERNAL_XML_VERSION);
            Element xmlRoot = (Element) preferences.appendChild(doc.createElement(ROOT_TAG));
            xmlRoot.setAttribute(TYPE_ATTR, prefs.isUserNode() ? "user" : "system");

            // the ancestors of the node, from the root (excluded) down to the node
            List<Preferences> ancestors = new ArrayList<Preferences>();
            for (Preferences kid = prefs, dad = kid.parent(); dad != null; kid = dad, dad = kid.parent())
            {
                ancestors.add(0, kid);
            }
            nodeElt = xmlRoot;
            for (Preferences ancestor : ancestors)
            {
                nodeElt.appendChild(doc.createElement(MAP_TAG));
                nodeElt = (Element) nodeElt.appendChild(doc.createElement(NODE_TAG));
                nodeElt.setAttribute(NAME_ATTR, ancestor.name());
            }
        }
        else
        {
            doc = db.newDocument();
            nodeElt = (Element) doc.appendChild(doc.createElement(NODE_TAG));
            nodeElt.setAttribute(NAME_ATTR, prefs.name());
        }

        putPreferencesInXml(doc, nodeElt, prefs, subtree, rawValues);
        writeDoc(doc, os);
    }

    private static void putPreferencesInXml(Document doc, Element elt, Preferences prefs, boolean subtree, boolean rawValues)
            throws BackingStoreException
    {
        Element map = (Element) elt.appendChild(doc.createElement(MAP_TAG));
        for (String key : prefs.keys())
        {
            String value = rawValues ? getRawValue(prefs, key) : prefs.get(key, null);
            if (value != null)
            {
                Element entry = (Element) map.appendChild(doc.createElement(ENTRY_TAG));
                entry.setAttribute(KEY_ATTR, key);
                entry.setAttribute(VALUE_ATTR, value);
            }
        }
        if (subtree)
        {
            for (String childName : prefs.childrenNames())
            {
                Element childElt = (Element) elt.appendChild(doc.createElement(NODE_TAG));
                childElt.setAttribute(NAME_ATTR, childName);
                putPreferencesInXml(doc, childElt, prefs.node(childName), true, rawValues);
            }
        }
    }

    private static void writeDoc(Document doc, OutputStream os) throws IOException
    {
        try
        {
            TransformerFactory tf = TransformerFactory.newInstance();
            try
            {
                tf.setAttribute("indent-number", Integer.valueOf(2));
            }
            catch (IllegalArgumentException e)
            {
                // indentation width not supported, keep the default one
            }
            Transformer t = tf.newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            if (doc.getDoctype() != null)
            {
                t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doc.getDoctype().getSystemId());
            }
            Writer w = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
            t.transform(new DOMSource(doc), new StreamResult(w));
            w.flush();
        }
        catch (TransformerException e)
        {
            throw new IOException(e);
        }
    }

    /**
     * Export a preferences tree in ini format: each node is a section <code>[name]</code> followed by
     * its <code>key = value</code> lines.
     * <p/>
     * For an {@link InitFilePreferences} the sections are named as in its ini file and encrypted values
     * stay encrypted, other preferences use the absolute path of each node as section name.
     *
     * @param prefs the node to export, with its subtree
     * @return the ini text
     */
    public static String exportIni(Preferences prefs) throws BackingStoreException
    {
        StringBuilder sb = new StringBuilder(1024);
        appendIni(sb, prefs);
        return sb.toString();
    }

    private static void appendIni(StringBuilder sb, Preferences prefs) throws BackingStoreException
    {
        if (sb.length() > 0)
        {
            sb.append(LINE_SEPARATOR);
        }
        sb.append('[').append(getSectionName(prefs)).append(']').append(LINE_SEPARATOR);
        for (String key : prefs.keys())
        {
            String value = prefs.get(key, null);
            if (value == null)
            {
                continue;
            }
            String raw = getRawValue(prefs, key);
            if (raw != null && !raw.equals(value))
            {
                // encrypted form, written as is
                sb.append(key).append(" = ").append(raw).append(LINE_SEPARATOR);
            }
            else
            {
                sb.append(key).append(" = ").append(toIniValue(value)).append(LINE_SEPARATOR);
            }
        }
        for (String childName : prefs.childrenNames())
        {
            appendIni(sb, prefs.node(childName));
        }
    }

    /**
     * Export a preferences tree in the Java preferences XML format. Encrypted values of an
     * {@link InitFilePreferences} stay encrypted.
     *
     * @param prefs the node to export, with its subtree
     * @return the XML text
     */
    public static String exportXml(Preferences prefs) throws BackingStoreException
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            export(os, prefs, true, true, true);
        }
        catch (IOException e)
        {
            throw new BackingStoreException(e);
        }
        return new String(os.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * @return the section of the node in an ini file
     */
    private static String getSectionName(Preferences prefs)
    {
        if (prefs instanceof InitFilePreferences)
        {
            return ((InitFilePreferences) prefs).getSectionSaveName();
        }
        return prefs.absolutePath();
    }

    /**
     * @return the value of the key, in its encrypted form if it is encrypted in an {@link InitFilePreferences}
     */
    private static String getRawValue(Preferences prefs, String key)
    {
        if (prefs instanceof InitFilePreferences)
        {
            return ((InitFilePreferences) prefs).getRawValue(key);
        }
        return prefs.get(key, null);
    }

    /**
     * Quote a value that the ini reader would otherwise change: surrounding blanks (trimmed),
     * surrounding quotes (removed) or surrounding braces (encrypted).
     */
    private static String toIniValue(String value)
    {
        if (value.length() == 0)
        {
            return value;
        }
        boolean quote = !value.trim().equals(value)
                || value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")
                || value.startsWith("{") && value.endsWith("}");
        return quote ? "\"" + value + "\"" : value;
    }

    /**
     * Remove comments and whitespace-only text nodes.
     */
    private static void removeBlankNodes(Node node)
    {
        Node kid = node.getFirstChild();
        while (kid != null)
        {
            Node next = kid.getNextSibling();
            if (kid.getNodeType() == Node.TEXT_NODE && kid.getNodeValue().trim().length() == 0
                    || kid.getNodeType() == Node.COMMENT_NODE)
            {
                node.removeChild(kid);
            }
            else if (kid.getNodeType() == Node.ELEMENT_NODE)
            {
                removeBlankNodes(kid);
            }
            kid = next;
        }
    }

    /**
     * Gives our own DTD for the preferences DOCTYPE and nothing for any other external entity, so
     * parsing never goes to the network.
     */
    private static class LocalEntityResolver implements EntityResolver
    {
        public InputSource resolveEntity(String publicId, String systemId)
        {
            InputSource is = new InputSource(new StringReader(PREFS_DTD_URI.equals(systemId) ? PREFS_DTD : ""));
            is.setSystemId(systemId);
            return is;
        }
    }

    private static class StrictErrorHandler implements ErrorHandler
    {
        public void warning(SAXParseException e)
        {
            // ignored
        }

        public void error(SAXParseException e) throws SAXException
        {
            throw e;
        }

        public void fatalError(SAXParseException e) throws SAXException
        {
            throw e;
        }
    }
}
