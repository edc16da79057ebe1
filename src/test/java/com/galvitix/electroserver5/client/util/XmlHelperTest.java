/*
 * Tests that XmlHelper turns an element holding Variable children into an EsObject, and that
 * generateXmlFromEsObject writes XML that reads back the same. The parse helper reads a string
 * with the JDK DOM parser and hands its document element and a shared XPath to parseVariables.
 * Each check compares EsObject.toString, which lists every entry as name:Type=value in insertion
 * order. A type name XmlHelper does not handle must end in a RuntimeException.
 */
package com.galvitix.electroserver5.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galvitix.electroserver5.client.extensions.api.value.EsObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

@RunWith(RobolectricTestRunner.class)
public class XmlHelperTest {

    /**
     * One XPath object serves every parse call, since parseVariables takes it as its second
     * argument.
     */
    private static final XPath XPATH = XPathFactory.newInstance().newXPath();

    private static EsObject parse(String xml) throws Exception {
        // The text is encoded as UTF-8, which is what the parser assumes for a document with no
        // XML declaration.
        Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
        return XmlHelper.parseVariables(root, XPATH);
    }

    @Test
    public void parsesTypedVariablesAndWritesThemBack() throws Exception {
        // Covers type names in any case, a value given as attribute or as text, padded text, an
        // empty element, Entry or entry children making an array, a nested esobject, and an XML
        // comment that must be skipped.
        EsObject vars = parse("<Variables>\n"
                + "<Variable name=\"Count\" type=\"Integer\"> 12 </Variable>\n"
                + "<Variable name=\"ratio\" type=\"number\" value=\"2.5\"/>\n"
                + "<Variable name=\"empty\" type=\"double\"/>\n"
                + "<Variable name=\"on\" type=\"boolean\">Yes</Variable>\n"
                + "<Variable name=\"one\" type=\"byte\">fw==</Variable>\n"
                + "<Variable name=\"raw\" type=\"byte\">AQID</Variable>\n"
                + "<Variable name=\"ids\" type=\"integer\"><Entry>1</Entry><Entry> </Entry><Entry/><Entry>-3</Entry></Variable>\n"
                + "<Variable name=\"names\" type=\"string\"><entry> a </entry><entry>b</entry></Variable>\n"
                + "<Variable name=\"nums\" type=\"number\"><Entry>1.5</Entry></Variable>\n"
                + "<Variable name=\"sub\" type=\"esobject\"><Variable name=\"c\" type=\"character\">xy</Variable></Variable>\n"
                + "<Variable name=\"list\" type=\"esobject\"><Entry><Variable name=\"s\" type=\"short\">4</Variable></Entry><Entry/></Variable>\n"
                + "<!-- skipped -->\n"
                + "</Variables>");
        // Read against the input: " 12 " is trimmed, an empty double is 0.0, "Yes" is true, blank
        // and empty integer entries are 0, string entries are trimmed, a character keeps only its
        // first letter (xy gives x), and an empty esobject entry gives {}.
        assertEquals("{Count:Integer=12; ratio:Number=2.5; empty:Double=0.0; on:Boolean=true; one:Byte=127;"
                + " raw:ByteArray=[1, 2, 3]; ids:IntegerArray=[1, 0, -3]; names:StringArray=[a, b];"
                + " nums:NumberArray=[1.5]; sub:EsObject={c:Character=x};"
                + " list:EsObjectArray=[{s:Short=4}, {}]}", vars.toString());

        // The written form puts type names in lower case, indents each Variable with a tab and
        // drops the padding around values.
        String xml = XmlHelper.generateXmlFromEsObject(vars);
        assertTrue(xml, xml.startsWith("<Variables>\n\t<Variable name=\"Count\" type=\"integer\">12</Variable>\n"));
        assertEquals(vars.toString(), parse(xml).toString());
    }

    @Test
    public void markupAndEmptyArraysAreWrittenSoTheyReadBack() throws Exception {
        // Names and values carrying <, & and " must be escaped when written, and empty arrays of
        // four kinds must come back as empty arrays of the same kind, or the two strings differ.
        EsObject vars = new EsObject();
        vars.setString("a<&\"b", "<b>fish & chips</b>");
        vars.setStringArray("tags", new String[]{"x<y", "1 & 2"});
        vars.setChar("lt", '<');
        vars.setIntegerArray("ints", new int[0]);
        vars.setStringArray("none", new String[0]);
        vars.setEsObjectArray("list", new EsObject[0]);
        vars.setByteArray("raw", new byte[0]);
        assertEquals(vars.toString(), parse(XmlHelper.generateXmlFromEsObject(vars)).toString());
    }

    @Test
    public void deepNodesAndUnknownTypes() throws Exception {
        // A long variable with element children is kept as a string holding the node's markup.
        // Only its end is checked, and the attributes appear as deep, name, type rather than in
        // source order.
        EsObject vars = parse("<V><Variable name=\"x\" type=\"long\" deep=\"true\"><a b=\"1\"/></Variable></V>");
        assertTrue(vars.getString("x"), vars.getString("x").endsWith("<Variable deep=\"true\" name=\"x\" type=\"long\"><a b=\"1\"/></Variable>"));
        // Neither date nor esobject_array is accepted; arrays are written as Entry children of a
        // plain type instead.
        for (String bad : new String[]{"<V><Variable name=\"x\" type=\"date\">1</Variable></V>",
                "<V><Variable name=\"x\" type=\"esobject_array\"><Entry/></Variable></V>"}) {
            try {
                parse(bad);
                fail(bad);
            } catch (RuntimeException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains("is not a supported type"));
            }
        }
    }
}
