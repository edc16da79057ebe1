/*
 * Converts between an XML description of typed variables and EsObject maps, in both directions,
 * using static methods only and no shared state. Reading starts at parseVariables, which passes
 * each child node to parseVariable. That method takes the name and type attributes, resolves a
 * DataType, and fills the EsObject through an array, nested-object, deep-markup or scalar path.
 * Nested objects and object arrays recurse back into parseVariables. Writing starts at
 * generateXmlFromEsObject, which emits a Variables root with one tab-indented Variable element per
 * entry and Entry children for arrays, using the type-name convention the reader expects.
 */
package com.galvitix.electroserver5.client.util;

import com.galvitix.electroserver5.client.extensions.api.value.EsObject;
import com.galvitix.electroserver5.client.extensions.api.value.EsObjectEntry;
import com.galvitix.electroserver5.client.extensions.api.value.EsObjectRO;
import com.galvitix.electroserver5.client.extensions.api.value.Number;

import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every method is static, and each call builds its own EsObject or string, so calls need no
 * particular order.
 */
public class XmlHelper {

    /**
     * Returns a fresh EsObject holding one entry per element child of node; a null node gives an
     * empty EsObject. Text and comment children are filtered out in parseVariable. An element may
     * set a name already set by an earlier one.
     */
    public static EsObject parseVariables(Node node, XPath xpath) {
        EsObject variables = new EsObject();
        if (node != null) {
            try {
                NodeList childNodes = node.getChildNodes();
                int length = childNodes.getLength();
                for (int i = 0; i < length; i++) {
                    Node item = childNodes.item(i);
                    parseVariable(variables, xpath, item);
                }
            } catch (Exception e) {
                // Checked XPath errors and runtime errors from parsing (such as
                // NumberFormatException from a bad number) all leave as a RuntimeException whose
                // cause is the original exception.
                throw new RuntimeException(e);
            }
        }
        return variables;
    }

    private static void parseVariable(EsObject variables, XPath xpath, Node item) throws XPathExpressionException {
        // Whitespace text and comments between Variable elements are skipped here. Every other
        // child must carry both type and name attributes, because their first child is read
        // without a null check.
        if (item.getNodeType() != Node.TEXT_NODE && item.getNodeType() != Node.COMMENT_NODE) {
            NamedNodeMap attributes = item.getAttributes();
            Node typeNode = attributes.getNamedItem("type");
            Node nameNode = attributes.getNamedItem("name");

            // Only the type is lowercased, so type="Integer" and type="integer" resolve alike
            // while names keep their case.
            String type = typeNode.getFirstChild().getNodeValue().toLowerCase();
            String name = nameNode.getFirstChild().getNodeValue();

            String value = "";
            DataType dataType;
            boolean isArrayEntries = false;
            dataType = DataType.findEnumByName(type);
            if (dataType == null) {
                throw new RuntimeException("Type " + type + " is not a supported type");
            }

            // Entry children promote the base type to its array form by appending the suffix, so
            // type "Integer" becomes "integer_array" before the second lookup. A type that already
            // ends in _array and has Entry children becomes "..._array_array", which the lookup
            // rejects.
            if (containsEntryNodes(item.getChildNodes())) {
                isArrayEntries = true;
                type += "_array";
                dataType = DataType.findEnumByName(type);
                if (dataType == null) {
                    throw new RuntimeException("Type " + type + " is not a supported type");
                }
            } else if (dataType != DataType.ByteArray && type.endsWith("_array")) {
                // An empty array has no Entry children, so it is written with its array type.
                isArrayEntries = true;
            }

            // Only one of eoArray, eo, entries or value is filled, chosen by the branch below, and
            // the switch reads the one that matches dataType.
            EsObject[] eoArray = null;
            EsObject eo = null;
            String[] entries = null;
            if (isArrayEntries) {
                if (dataType == DataType.EsObjectArray) {
                    eoArray = parseEsObjectArray(item.getChildNodes(), xpath);
                } else {
                    entries = parseEntries(item.getChildNodes(), xpath);
                }
            } else if(dataType == DataType.EsObject) {
                // The element's own children are parsed recursively into a nested EsObject, so
                // nesting depth follows the XML depth.
                eo = parseVariables(item, xpath);
            } else {
                // A deep attribute of "true" stores the element's whole serialized markup as a
                // String, whatever type was declared.
                Node deep = attributes.getNamedItem("deep");
                if (isDeepNode(deep)) {
                    value = convertNodeToString(item);
                    dataType = DataType.String;
                } else {
                    // A value attribute wins over element text, and only the first child node is
                    // read as text.
                    Node valueNode = attributes.getNamedItem("value");
                    if (valueNode != null) {
                        value = valueNode.getFirstChild().getNodeValue();
                    } else {
                        Node textNode = item.getFirstChild();
                        if (textNode != null) {
                            value = textNode.getNodeValue();
                        }
                    }
                }
            }
            // Blank values become "" and set isEmpty, so the numeric cases below store zero
            // instead of failing to parse. Non-blank values are trimmed, so " 42 " parses as 42.
            boolean isEmpty = false;
            if (value == null || value.trim().length() == 0) {
                isEmpty = true;
                value = "";
            } else {
                value = value.trim();
            }

            switch (dataType) {
                case Boolean:
                    // Only "yes", "y" or "true" in any case give true; anything else, including an
                    // empty value, gives false.
                    variables.setBoolean(name, value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("y") || value.equalsIgnoreCase("true"));
                    break;
                case Byte:
                case ByteArray:
                    // Base64 text is decoded and the byte count picks the setter: two or more
                    // bytes are stored as a byte array even under type Byte, and exactly one byte
                    // is stored as a Byte even under ByteArray.
                    if (isEmpty && dataType == DataType.ByteArray) {
                        variables.setByteArray(name, new byte[0]);
                    } else if (isEmpty) {
                        variables.setByte(name, (byte) 0);
                    } else {
                        byte[] bytes = Base64.decode(value);
                        if (bytes.length > 1) {
                            dataType = DataType.ByteArray;
                            variables.setByteArray(name, bytes);
                        } else {
                            variables.setByte(name, bytes[0]);
                        }
                    }
                    break;
                case Character:
                    // Only the first character is kept, so "abc" stores 'a'; an empty value stores
                    // a space.
                    if (value.length() > 0) {
                        variables.setChar(name, value.charAt(0));
                    } else {
                        variables.setChar(name, ' ');
                    }
                    break;
                case Double:
                    if (isEmpty) {
                        variables.setDouble(name, 0.0);
                    } else {
                        variables.setDouble(name, Double.parseDouble(value));
                    }
                    break;
                case EsObject:
                    variables.setEsObject(name, eo);
                    break;
                case Float:
                    if(isEmpty) {
                        variables.setFloat(name, 0f);
                    } else {
                        variables.setFloat(name, Float.parseFloat(value));
                    }
                    break;
                case Integer:
                    if(isEmpty) {
                        variables.setInteger(name, 0);
                    } else {
                        variables.setInteger(name, Integer.parseInt(value));
                    }
                    break;
                case Long:
                    if(isEmpty) {
                        variables.setLong(name, 0l);
                    } else {
                        variables.setLong(name, Long.parseLong(value));
                    }
                    break;
                case Number:
                    if(isEmpty) {
                        // A non-empty Number value is parsed as a double, so "3" stores 3.0.
                        variables.setNumber(name, 0);
                    } else {
                        variables.setNumber(name, Double.parseDouble(value));
                    }
                    break;
                case Short:
                    if(isEmpty) {
                        variables.setShort(name, (short) 0);
                    } else {
                        variables.setShort(name, Short.parseShort(value));
                    }
                    break;
                case String:
                    // The stored string is the trimmed value, so surrounding whitespace is lost
                    // and blank text becomes "".
                    variables.setString(name, value);
                    break;
                case BooleanArray:
                    // Entries were already trimmed by parseEntries, and the same yes/y/true rule
                    // as for Boolean applies to each entry.
                    boolean[] booleans = new boolean[entries.length];
                    for (int i = 0; i < entries.length; i++) {
                        booleans[i] = entries[i].equalsIgnoreCase("yes") || entries[i].equalsIgnoreCase("y") || entries[i].equalsIgnoreCase("true");
                    }
                    variables.setBooleanArray(name, booleans);
                    break;
                case CharacterArray:
                    char[] chars = new char[entries.length];
                    for (int i = 0; i < entries.length; i++) {
                        // Each entry keeps its first character, and an empty entry becomes a
                        // space, as in the scalar Character case.
                        if (entries[i].length() > 0) {
                            chars[i] = entries[i].charAt(0);
                        } else {
                            chars[i] = ' ';
                        }
                    }
                    variables.setCharArray(name, chars);
                    break;
                case DoubleArray:
                    double[] doubles = new double[entries.length];
                    for (int i = 0; i < entries.length; i++) {
                        
                        // Blank entries become 0.0 instead of failing to parse. The same rule
                        // gives zero for the float, int, long, Number and short arrays below.
                        if (entries[i].trim().length() == 0) {
                            doubles[i] = 0.0;
                        } else {
                            doubles[i] = Double.parseDouble(entries[i]);
                        }
                    }
                    variables.setDoubleArray(name, doubles);
                    break;
                case EsObjectArray:
                    variables.setEsObjectArray(name, eoArray);
                    break;
                case FloatArray:
                    float[] floats = new float[entries.length];
                    for (int i = 0; i < entries.length; i++) {
                        if (entries[i].trim().length() == 0) {
                            floats[i] = 0f;
                        } else {
                            floats[i] = Float.parseFloat(entries[i]);
                        }
                    }
                    variables.setFloatArray(name, floats);
                    break;
                case IntegerArray:
                    int[] ints = new int[entries.length];
                    for (int i = 0; i < entries.length; i++) {
                        if (entries[i].trim().length() == 0) {
                            ints[i] = 0;
                        } else {
                            ints[i] = Integer.parseInt(entries[i]);
                        }
                    }
                    variables.setIntegerArray(name, ints);
                    break;
                case LongArray:
                    long[] longs = new long[entries.length];
                    for (int i = 0; i < entries.length; i++) {
                        if (entries[i].trim().length() == 0) {
                            longs[i] = 0;
                        } else {
                            longs[i] = Long.parseLong(entries[i]);
                        }
                    }
                    variables.setLongArray(name, longs);
                    break;
                case NumberArray:
                    Number[] es5Numbers = new Number[entries.length];
                    for (int i = 0; i < entries.length; i++) {
                        if (entries[i].trim().length() == 0) {
                            es5Numbers[i] = new Number(0.0);
                        } else {
                            es5Numbers[i] = new Number(Double.parseDouble(entries[i]));
                        }
                    }
                    variables.setNumberArray(name, es5Numbers);
                    break;
                case ShortArray:
                    short[] shorts = new short[entries.length];
                    for (int i = 0; i < entries.length; i++) {
                        if (entries[i].trim().length() == 0) {
                            shorts[i] = 0;
                        } else {
                            shorts[i] = Short.parseShort(entries[i]);
                        }
                    }
                    variables.setShortArray(name, shorts);
                    break;
                case StringArray:
                    // The trimmed entries are stored as they are, with no blank-to-default
                    // mapping.
                    variables.setStringArray(name, entries);
                    break;
                default:
                    throw new RuntimeException("Type " + dataType.getName() + " not supported in XML Configuration");
            }
        }
    }

    /**
     * Checks the node name of every child, case-insensitively, so <entry> and <ENTRY> both count.
     * One match is enough to treat the element as an array.
     */
    private static boolean containsEntryNodes(NodeList nodes) {
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeName().equalsIgnoreCase("entry")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each non-text child becomes one EsObject by recursing into parseVariables on it. The child's
     * element name is not checked, and the array order follows document order.
     */
    private static EsObject[] parseEsObjectArray(NodeList childNodes, XPath xpath) {
        Collection<EsObject> eos = new ArrayList<EsObject>();
        int length = childNodes.getLength();
        for (int i = 0; i < length; i++) {
            Node item = childNodes.item(i);
            if (item.getNodeType() != Node.TEXT_NODE) {
                eos.add(parseVariables(item, xpath));
            }
        }
        EsObject[] eoArray = new EsObject[eos.size()];
        eos.toArray(eoArray);
        return eoArray;
    }

    /**
     * Keeps the trimmed text of each child that has a first child. Whitespace text nodes and empty
     * <Entry/> elements have none and are skipped, so they don't count toward the array length. An
     * entry whose first child has no node value, such as a nested element, becomes "".
     */
    private static String[] parseEntries(NodeList childNodes, XPath xpath) {
        Collection<String> values = new ArrayList<String>();
        int length = childNodes.getLength();
        for (int i = 0; i < length; i++) {
            Node item = childNodes.item(i);
            if (item.getFirstChild() != null) {
                String value = item.getFirstChild().getNodeValue();
                values.add((value != null) ? value.trim() : "");
            }
        }
        String[] valueArray = new String[values.size()];
        values.toArray(valueArray);
        return valueArray;
    }

    /**
     * Wraps the entries in a Variables root at indent level one. No XML declaration is written,
     * and the result ends without a trailing newline.
     */
    public static String generateXmlFromEsObject(EsObjectRO eo) {
        String retVal = "<Variables>\n";
        retVal += generateXmlFromEsObject(eo, 1);
        retVal += "</Variables>";
        return retVal;
    }

    /**
     * Joins the XML for each entry in the EsObject's iteration order, all at the same indent.
     */
    private static String generateXmlFromEsObject(EsObjectRO eo, int indent) {
        String retVal = "";
        Iterator<EsObjectEntry> iter = eo.iterator();
        while (iter.hasNext()) {
            EsObjectEntry entry = iter.next();
            retVal += generateXmlFromObjectEntry(entry, indent);
        }
        return retVal;
    }

    private static String generateXmlFromObjectEntry(EsObjectEntry entry, int indent) {
        String retVal = "";
        DataType dataType = DataType.findEnumFromEsDataType(entry.getDataType());
        retVal += generateIndent(indent);
        // The type attribute carries the base type name with "_array" removed. The reader adds the
        // suffix back when it finds Entry children, so arrays must be written as <Entry> elements.
        // An empty array has none and keeps its array type.
        String type = dataType.getName();
        // Array.getLength runs only for types ending in _array, because of the short-circuit,
        // since only those raw values are known here to be Java arrays. An int array of two values
        // is written under its base name with two Entry children, while an empty one keeps
        // "integer_array".
        if (!type.endsWith("_array") || Array.getLength(entry.getRawValue()) > 0) {
            type = type.replaceFirst("_array", "");
        }
        // The name is escaped because it is free text. The type comes from DataType and is written
        // as it is.
        retVal += "<Variable name=\"" + escape(entry.getName()) + "\" type=\"" + type + "\">";
        switch (dataType) {
            case Boolean:
                // Writes "true" or "false", which the reader maps back through its yes/y/true
                // rule.
                retVal += entry.getBoolean();
                break;
            case Byte:
                // A single byte is Base64-encoded as a one-element array, and the reader's
                // one-byte result restores it as a Byte.
                retVal += Base64.encodeBytes(new byte[]{entry.getByte()});
                break;
            case Character:
                retVal += escape(entry.getChar());
                break;
            case Double:
                retVal += entry.getDouble();
                break;
            // The nested object's variables go one tab deeper, and the closing tag's indent lines
            // it up with its opening tag.
            case EsObject:
                retVal += "\n";
                retVal += generateXmlFromEsObject(entry.getEsObject(), indent + 1);
                retVal += generateIndent(indent);
                break;
            case Float:
                retVal += entry.getFloat();
                break;
            case Integer:
                retVal += entry.getInteger();
                break;
            case Long:
                retVal += entry.getLong();
                break;
            case Number:
                retVal += entry.getNumber().getValue();
                break;
            case Short:
                retVal += entry.getShort();
                break;
            case String:
                retVal += escape(entry.getString());
                break;
            case BooleanArray:
                boolean[] booleanArray = entry.getBooleanArray();
                // Each element goes on its own Entry line one level deeper, and the closing
                // Variable tag returns to the outer indent. The other primitive and string arrays
                // below follow the same layout.
                retVal += "\n";
                for (int i = 0; i < booleanArray.length; i++) {
                    retVal += generateIndent(indent + 1);
                    retVal += "<Entry>" + booleanArray[i] + "</Entry>\n";
                }
                retVal += generateIndent(indent);
                break;
            case ByteArray:
                // A byte array is one Base64 text value, not Entry children, which matches the
                // reader's ByteArray handling.
                retVal += Base64.encodeBytes(entry.getByteArray());
                break;
            case CharacterArray:
                char[] charArray = entry.getCharArray();
                retVal += "\n";
                for (int i = 0; i < charArray.length; i++) {
                    retVal += generateIndent(indent + 1);
                    retVal += "<Entry>" + escape(charArray[i]) + "</Entry>\n";
                }
                retVal += generateIndent(indent);
                break;
            case DoubleArray:
                double[] doubleArray = entry.getDoubleArray();
                retVal += "\n";
                for (int i = 0; i < doubleArray.length; i++) {
                    retVal += generateIndent(indent + 1);
                    // Doubles are written with Java's default string form, so 1 becomes "1.0",
                    // which Double.parseDouble reads back.
                    retVal += "<Entry>" + doubleArray[i] + "</Entry>\n";
                }
                retVal += generateIndent(indent);
                break;
            case EsObjectArray:
                EsObject[] esobjectArray = entry.getEsObjectArray();
                retVal += "\n";
                // Each object is wrapped in its own Entry element, with its variables two levels
                // deeper. The reader's parseEsObjectArray turns each such Entry back into one
                // EsObject.
                for (int i = 0; i < esobjectArray.length; i++) {
                    retVal += generateIndent(indent + 1);
                    retVal += "<Entry>\n";
                    retVal += generateXmlFromEsObject(esobjectArray[i], indent + 2);
                    retVal += generateIndent(indent + 1);
                    retVal += "</Entry>\n";
                }
                retVal += generateIndent(indent);
                break;
            case FloatArray:
                float[] floatArray = entry.getFloatArray();
                retVal += "\n";
                for (int i = 0; i < floatArray.length; i++) {
                    retVal += generateIndent(indent + 1);
                    retVal += "<Entry>" + floatArray[i] + "</Entry>\n";
                }
                retVal += generateIndent(indent);
                break;
            case IntegerArray:
                int[] intArray = entry.getIntegerArray();
                retVal += "\n";
                for (int i = 0; i < intArray.length; i++) {
                    retVal += generateIndent(indent + 1);
                    retVal += "<Entry>" + intArray[i] + "</Entry>\n";
                }
                retVal += generateIndent(indent);
                break;
            case LongArray:
                long[] longArray = entry.getLongArray();
                retVal += "\n";
                for (int i = 0; i < longArray.length; i++) {
                    retVal += generateIndent(indent + 1);
                    retVal += "<Entry>" + longArray[i] + "</Entry>\n";
                }
                retVal += generateIndent(indent);
                break;
            case NumberArray:
                Number[] numberArray = entry.getNumberArray();
                retVal += "\n";
                for (int i = 0; i < numberArray.length; i++) {
                    retVal += generateIndent(indent + 1);
                    // Only the double held by each Number is written, matching the reader, which
                    // rebuilds each Number from a parsed double.
                    retVal += "<Entry>" + numberArray[i].getValue() + "</Entry>\n";
                }
                retVal += generateIndent(indent);
                break;
            case ShortArray:
                short[] shortArray = entry.getShortArray();
                retVal += "\n";
                for (int i = 0; i < shortArray.length; i++) {
                    retVal += generateIndent(indent + 1);
                    retVal += "<Entry>" + shortArray[i] + "</Entry>\n";
                }
                retVal += generateIndent(indent);
                break;
            case StringArray:
                String[] stringArray = entry.getStringArray();
                retVal += "\n";
                for (int i = 0; i < stringArray.length; i++) {
                    retVal += generateIndent(indent + 1);
                    // Strings are escaped here. The reader trims each entry, so leading and
                    // trailing whitespace in an element does not come back.
                    retVal += "<Entry>" + escape(stringArray[i]) + "</Entry>\n";
                }
                retVal += generateIndent(indent);
                break;
            default:
                // Reached for any DataType not listed above; the whole generation call fails, with
                // no partial output.
                throw new RuntimeException("Unable to encode data type " + dataType);
        }
        // Every branch leaves the text positioned so the closing tag follows either the inline
        // value or the aligned indent.
        retVal += "</Variable>\n";
        return retVal;
    }

    /**
     * Replaces the characters that XML text and attribute values cannot hold as they are by entities.
     */
    private static String escape(Object value) {
        // The ampersand is replaced first so the entities added afterwards are not escaped again:
        // "<a&b>" becomes "&lt;a&amp;b&gt;". Single quotes stay as they are because attributes are
        // written in double quotes, and a null value becomes the text "null".
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Returns one tab per level; zero or a negative count gives an empty string.
     */
    private static String generateIndent(int indent) {
        String retVal = "";
        for (int i = 0; i < indent; i++) {
            retVal += "\t";
        }
        return retVal;
    }

    /**
     * Only an attribute value of "true", in any case, turns deep mode on; a missing attribute or
     * any other value leaves it off.
     */
    private static boolean isDeepNode(Node deep) {
        if (deep != null) {
            String deepText = deep.getFirstChild().getNodeValue();
            if (deepText != null && deepText.equalsIgnoreCase("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Serializes the element itself, including its own tag and attributes, not just its children.
     * No output properties besides the method are set, so the transformer's defaults decide the
     * XML declaration and indentation.
     */
    private static String convertNodeToString(Node item) {
        StringWriter sw = null;
        try {
            Transformer serializer = TransformerFactory.newInstance().newTransformer();
            serializer.setOutputProperty(OutputKeys.METHOD, "xml");
            DOMSource source = new DOMSource(item);
            sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            serializer.transform(source, result);
            return sw.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // Closing a StringWriter has no effect on the string it already holds, so the value
            // returned above stays valid.
            if (sw != null) {
                try {
                    sw.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }
}
