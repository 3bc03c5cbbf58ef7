/*
 * Wraps the platform XmlSerializer from Xml.newSerializer() and forwards every XmlSerializer call
 * to it unchanged, except attribute, which rewrites the attribute name. The rewritten name puts
 * each attribute on a new line, indented by the nesting depth of its element. The indentation text
 * lives in one reusable buffer. The depth of the previous attribute is remembered, so only newly
 * needed spaces are written.
 */
package com.solvodor.iwds.slpt.view.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.xmlpull.v1.XmlSerializer;

public class SlptXmlSerializer implements XmlSerializer {
    /**
     * All output and XML writing state lives in this delegate; this class tracks only indentation.
     */
    XmlSerializer delegateSerializer;
    /**
     * Holds CR LF, then indentation spaces, then the latest attribute name; positions 2 up to
     * lastDepth*2+4 always hold spaces.
     */
    StringBuffer indentBuffer;
    /**
     * Depth seen by the previous attribute call, starting at 0 before any attribute is written.
     */
    int lastDepth;

    /**
     * Package-private, so instances are made only from within this package; seeds the buffer with
     * a line break and two base spaces.
     */
    SlptXmlSerializer() {
        delegateSerializer = Xml.newSerializer();
        indentBuffer = new StringBuffer();

        indentBuffer.setLength(4);
        lastDepth = 0;
        // Indices 0 and 1 are never written again, since attribute only touches index 4 onward, so
        // every rewritten name starts on a new line.
        indentBuffer.setCharAt(0, '\r');
        indentBuffer.setCharAt(1, '\n');
        indentBuffer.setCharAt(2, ' ');
        indentBuffer.setCharAt(3, ' ');
    }

    /**
     * Feature, property and output settings pass straight through, with no state added by the
     * wrapper.
     */
    @Override
    public void setFeature(String name, boolean state)
            throws IllegalArgumentException, IllegalStateException {
        delegateSerializer.setFeature(name, state);
    }

    @Override
    public boolean getFeature(String name) {
        return delegateSerializer.getFeature(name);
    }

    @Override
    public void setProperty(String name, Object value)
            throws IllegalArgumentException, IllegalStateException {
        delegateSerializer.setProperty(name, value);
    }

    @Override
    public Object getProperty(String name) {
        return delegateSerializer.getProperty(name);
    }

    @Override
    public void setOutput(OutputStream os, String encoding) throws IOException,
            IllegalArgumentException, IllegalStateException {
        delegateSerializer.setOutput(os, encoding);
    }

    @Override
    public void setOutput(Writer writer) throws IOException,
            IllegalArgumentException, IllegalStateException {
        delegateSerializer.setOutput(writer);
    }

    @Override
    public void startDocument(String encoding, Boolean standalone)
            throws IOException, IllegalArgumentException, IllegalStateException {
        delegateSerializer.startDocument(encoding, standalone);
    }

    @Override
    public void endDocument() throws IOException, IllegalArgumentException,
            IllegalStateException {
        delegateSerializer.endDocument();
    }

    @Override
    public void setPrefix(String prefix, String namespace) throws IOException,
            IllegalArgumentException, IllegalStateException {
        delegateSerializer.setPrefix(prefix, namespace);
    }

    @Override
    public String getPrefix(String namespace, boolean generatePrefix)
            throws IllegalArgumentException {
        return delegateSerializer.getPrefix(namespace, generatePrefix);
    }

    @Override
    public int getDepth() {
        return delegateSerializer.getDepth();
    }

    @Override
    public String getNamespace() {
        return delegateSerializer.getNamespace();
    }

    @Override
    public String getName() {
        return delegateSerializer.getName();
    }

    @Override
    public XmlSerializer startTag(String namespace, String name)
            throws IOException, IllegalArgumentException, IllegalStateException {
        return delegateSerializer.startTag(namespace, name);
    }

    // Prefixes the attribute name with a line break and indentation for the
    // current depth, so each attribute is written on its own line.
    @Override
    public XmlSerializer attribute(String namespace, String name, String value)
            throws IOException, IllegalArgumentException, IllegalStateException {
        // Depth of the element whose start tag is open, for example 1 for attributes of the root
        // element.
        int depth = delegateSerializer.getDepth();

        // The name starts after CR LF, two base spaces and two spaces per level, so depth 1 gives
        // index 6 and depth 3 gives index 10.
        int fromIndex = depth * 2 + 2 + 2;
        // End of the spaces already known to be in the buffer from the previous call.
        int to = lastDepth * 2 + 2 + 2;

        // Cuts off any longer earlier name, or grows the buffer to fit this one; grown characters
        // are overwritten before they are read.
        indentBuffer.setLength(name.length() + fromIndex);

        // Runs only when depth grew, turning old name characters into spaces; going from depth 0
        // to 1 fills indices 4 and 5, and when depth shrinks the lower spaces are already there.
        for (int i = to; i < fromIndex; i++) {
            indentBuffer.setCharAt(i, ' ');
        }

        // Places the name right after the indentation, filling the buffer to exactly its new
        // length.
        indentBuffer.replace(fromIndex, fromIndex + name.length(), name);

        // Records the depth so the next call knows which spaces are already in place.
        lastDepth = depth;

        // For attribute x at depth 1, the delegate receives the name "\r\n    x", so the line
        // break and spaces are written as part of the name.
        return delegateSerializer.attribute(namespace,
                indentBuffer.substring(0, fromIndex + name.length()), value);
    }

    @Override
    public XmlSerializer endTag(String namespace, String name)
            throws IOException, IllegalArgumentException, IllegalStateException {
        return delegateSerializer.endTag(namespace, name);
    }

    @Override
    public XmlSerializer text(String text) throws IOException,
            IllegalArgumentException, IllegalStateException {
        return delegateSerializer.text(text);
    }

    @Override
    public XmlSerializer text(char[] buf, int start, int len)
            throws IOException, IllegalArgumentException, IllegalStateException {
        return delegateSerializer.text(buf, start, len);
    }

    @Override
    public void cdsect(String text) throws IOException,
            IllegalArgumentException, IllegalStateException {
        delegateSerializer.cdsect(text);
    }

    @Override
    public void entityRef(String text) throws IOException,
            IllegalArgumentException, IllegalStateException {
        delegateSerializer.entityRef(text);
    }

    @Override
    public void processingInstruction(String text) throws IOException,
            IllegalArgumentException, IllegalStateException {
        delegateSerializer.processingInstruction(text);
    }

    @Override
    public void comment(String text) throws IOException,
            IllegalArgumentException, IllegalStateException {
        delegateSerializer.comment(text);
    }

    @Override
    public void docdecl(String text) throws IOException,
            IllegalArgumentException, IllegalStateException {
        delegateSerializer.docdecl(text);
    }

    @Override
    public void ignorableWhitespace(String text) throws IOException,
            IllegalArgumentException, IllegalStateException {
        delegateSerializer.ignorableWhitespace(text);
    }

    /**
     * Only the delegate holds pending output, so flushing it flushes everything written through
     * this wrapper.
     */
    @Override
    public void flush() throws IOException {
        delegateSerializer.flush();
    }

}
