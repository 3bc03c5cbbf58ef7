/*
 * Checks how SlptXmlSerializer lays out a small document: every attribute starts a new line,
 * indented by nesting depth.
 */
package com.solvodor.iwds.slpt.view.utils;

import static org.junit.Assert.assertEquals;

import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringWriter;

@RunWith(RobolectricTestRunner.class)
public class SlptXmlSerializerTest {

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void eachAttributeGoesOnItsOwnLineIndentedByDepth() throws Exception {
        StringWriter out = new StringWriter();
        SlptXmlSerializer xml = new SlptXmlSerializer();
        xml.setOutput(out);
        xml.startDocument("utf-8", null);
        xml.startTag(null, "root");
        xml.attribute(null, "x", "1");
        xml.startTag(null, "a");
        xml.startTag(null, "b");
        xml.attribute(null, "long_name", "2");
        xml.endTag(null, "b");
        xml.endTag(null, "a");
        xml.startTag(null, "c");
        xml.attribute(null, "z", "3");
        xml.endTag(null, "c");
        xml.endTag(null, "root");
        xml.endDocument();

        // The header and tags run on without line breaks; only attributes get "\r\n". Indentation
        // grows by two spaces per level: four under root, six under c and eight under b, which
        // sits inside a. Elements without children close as " />", while a and root close with end
        // tags.
        assertEquals("<?xml version='1.0' encoding='utf-8' ?><root \r\n    x=\"1\"><a><b \r\n        long_name=\"2\" />"
                + "</a><c \r\n      z=\"3\" /></root>", out.toString());
    }
}
