/*
 * Builds XML text by appending to a StringBuilder, and keeps a list of open tag names so that
 * close can write the matching end tag. Start tags are written in pieces: open writes "<name",
 * attr appends escaped attributes, and end or endClosed finishes the tag, so attributes must come
 * between open and end. Text content and attribute values are escaped, and characters that XML
 * forbids raise IllegalArgumentException, while xmlContent appends raw markup. An optional
 * platform line separator follows each finished tag or content, and the static indentXML
 * re-indents such text line by line.
 */
package com.ralderen.ultools.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;

/**
 * A helper class to create XML documents the simple way, keeping track of the currently open tags.
 */
public class SimpleXMLBuilder {
    /**
     * Can be supplied by the caller; everything is appended here directly, and getBuilder returns
     * this same instance.
     */
    private StringBuilder buffer;
    /**
     * Used as a stack: every open variant adds a name at the end, and close and endClosed remove
     * the last one.
     */
    private LinkedList<String> openTags;

    private static String LINE_SEPARATOR = System.getProperty("line.separator");
    private boolean useLineSeparator;

    public SimpleXMLBuilder(StringBuilder writerP, boolean useLineSeparatorP) {
        buffer = writerP;
        openTags = new LinkedList<String>();
        useLineSeparator = useLineSeparatorP;
    }

    public SimpleXMLBuilder() {
        this(new StringBuilder(), false);
    }

    public SimpleXMLBuilder(boolean useLineSeparatorP) {
        this(new StringBuilder(), useLineSeparatorP);
    }

    /**
     * Leaves the start tag unfinished so that attr can follow; end or endClosed must be called
     * before any content or child tag.
     */
    public SimpleXMLBuilder open(String name) {
        openTags.add(name);
        buffer.append("<");
        buffer.append(name);
        return this;
    }

    public SimpleXMLBuilder openEnded(String name) {
        openTags.add(name);
        buffer.append("<");
        buffer.append(name);
        end();
        return this;
    }

    /**
     * The name is pushed and then popped again by endClosed, so the stack is unchanged and "<name
     * />" is written.
     */
    public SimpleXMLBuilder openEndedClosed(String name) {
        openTags.add(name);
        buffer.append("<");
        buffer.append(name);
        endClosed();
        return this;
    }

    public SimpleXMLBuilder end() {
        buffer.append(">");
        sep();
        return this;
    }

    /**
     * Only meaningful between open and end, while the start tag is still unfinished.
     */
    public SimpleXMLBuilder attr(String name, String value) {
        buffer.append(" ");
        buffer.append(name);
        buffer.append("=\"");
        writeAttribute(value);
        buffer.append("\"");
        return this;
    }

    public SimpleXMLBuilder content(String text) {
        writeContent(text);
        sep();
        return this;
    }

    /**
     * Appended without escaping and without a line separator; the caller must supply well-formed
     * markup.
     */
    public SimpleXMLBuilder xmlContent(String text) {
        buffer.append(text);
        return this;
    }

    /**
     * LinkedList.removeLast throws NoSuchElementException when no tag is open.
     */
    public SimpleXMLBuilder close() {
        String endTag = openTags.removeLast();
        buffer.append("</");
        buffer.append(endTag);
        buffer.append(">");
        sep();
        return this;
    }

    public SimpleXMLBuilder closeAll() {
        while (!openTags.isEmpty()) {
            close();
        }
        return this;
    }

    private void sep() {
        if (useLineSeparator) {
            buffer.append(LINE_SEPARATOR);
        }
    }

    /**
     * Pops the name pushed by open, because an empty-element tag needs no end tag.
     */
    public SimpleXMLBuilder endClosed() {
        openTags.removeLast();
        buffer.append(" />");
        sep();
        return this;
    }

    /**
     * Copies runs of ordinary characters with a single substring: mark is where the pending run
     * starts, and it is flushed before each escape. For example, 'a"b' appends "a", then "&quot;",
     * sets mark to 2, and the final flush appends "b".
     */
    private void writeAttribute(String text) {
        int mark = 0;
        for (int i = 0; i < text.length(); i++) {
            char chr = text.charAt(i);
            if (chr == '"') {
                buffer.append(text.substring(mark, i));
                mark = i + 1;
                buffer.append("&quot;");
            } else if (chr == '&') {
                buffer.append(text.substring(mark, i));
                mark = i + 1;
                buffer.append("&amp;");
            } else if (chr == '<') {
                buffer.append(text.substring(mark, i));
                mark = i + 1;
                buffer.append("&lt;");
            } else if (chr == '>' && i >= 2 && text.charAt(i - 1) == ']' && text.charAt(i - 2) == ']') {
                buffer.append(text.substring(mark, i - 2));
                mark = i + 1;
                buffer.append("]]&gt;");
            } else if (chr == '>') {
                buffer.append(text.substring(mark, i));
                mark = i + 1;
                buffer.append("&gt;");
            } else if (chr < 0x20) {
                if (chr != 0x9 && chr != 0xA && chr != 0xD) throw new IllegalArgumentException(
                        "Illegal character code 0x" + Integer.toHexString(chr) + " in attribute value text");
            } else if (chr <= 0xD7FF || chr >= 0xE000 && chr <= 0xFFFD && chr != 0xFFFE && chr != 0xFFFF) {
            } else if (Character.isHighSurrogate(chr) && i + 1 < text.length()
                    && Character.isLowSurrogate(text.charAt(i + 1))) {
                i++;
            } else throw new IllegalArgumentException("Illegal character code 0x" + Integer.toHexString(chr)
                    + " in attribute value text");

        }
        // Flushes the last pending run; empty text appends nothing.
        buffer.append(text.substring(mark, text.length()));

    }

    /**
     * Same scan as writeAttribute, except that quotes stay unescaped and '>' is escaped only when
     * it closes "]]>", so "a]]>b" becomes "a]]&gt;b".
     */
    private void writeContent(String text) {
        int mark = 0;
        for (int i = 0; i < text.length(); i++) {
            char chr = text.charAt(i);
            if (chr == '&') {
                buffer.append(text.substring(mark, i));
                mark = i + 1;
                buffer.append("&amp;");
            } else if (chr == '<') {
                buffer.append(text.substring(mark, i));
                mark = i + 1;
                buffer.append("&lt;");
            } else if (chr == '>' && i >= 2 && text.charAt(i - 1) == ']' && text.charAt(i - 2) == ']') {
                buffer.append(text.substring(mark, i - 2));
                mark = i + 1;
                buffer.append("]]&gt;");
            } else if (chr < 0x20) {
                if (chr != 0x9 && chr != 0xA && chr != 0xD) throw new IllegalArgumentException(
                        "Illegal character code 0x" + Integer.toHexString(chr) + " in content text");
            } else if (chr <= 0xD7FF || chr >= 0xE000 && chr <= 0xFFFD && chr != 0xFFFE && chr != 0xFFFF) {
            } else if (Character.isHighSurrogate(chr) && i + 1 < text.length()
                    && Character.isLowSurrogate(text.charAt(i + 1))) {
                i++;
            } else throw new IllegalArgumentException("Illegal character code 0x" + Integer.toHexString(chr)
                    + " in content text");
        }
        buffer.append(text.substring(mark, text.length()));

    }

    public StringBuilder getBuilder() {
        return buffer;
    }

    public String toString() {
        return buffer.toString();
    }

    /**
     * Each line starting with "</" lowers the depth before it is written. A line starting with "<"
     * that is neither a closing tag nor ends with "/>" raises the depth for the following lines.
     * For example, the lines "<a>", "<b/>" and "</a>" get 0, 1 and 0 indents.
     */
    public static String indentXML(String xml, String indent) {
        StringReader reader = new StringReader(xml);
        BufferedReader buf = new BufferedReader(reader);
        String line = null;
        StringBuilder buffer = new StringBuilder();
        int nbInd = 0;
        try {
            while ((line = buf.readLine()) != null) {
                if (line.startsWith("</")) {
                    // The depth can drop below zero, in which case the loop adds no indent.
                    nbInd--;
                }
                for (int i = 0; i < nbInd; i++) {
                    buffer.append(indent);
                }
                if (line.startsWith("<") && !line.startsWith("</") && !line.endsWith("/>")) {
                    nbInd++;
                }
                buffer.append(line);
                // Every output line, including the last one, ends with the platform separator.
                buffer.append(LINE_SEPARATOR);
            }
        } catch (IOException e) {
        }
        return buffer.toString();
    }

}
