// Stand-in for Aspose.Words (commercial, not served): mail merge of the MERGEFIELDs of a .docx from a custom data source.
// The region between MERGEFIELD TableStart:<table> and TableEnd:<table> (its table rows when it lies in a table, else
// the content between the two fields) is repeated once per record; without such a region the whole body is.
package com.aspose.words;

import static com.aspose.words.Document.W;
import static com.aspose.words.Document.children;
import static com.aspose.words.Document.is;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MailMerge {

    private static final Pattern MERGEFIELD = Pattern.compile("^\\s*MERGEFIELD\\s+(?:\"([^\"]*)\"|(\\S+))", Pattern.CASE_INSENSITIVE);

    private final Element body;

    MailMerge(Element body) {
        this.body = body;
    }

    /**
     * This stub merges only the fields in the document body; Aspose.Words also fills merge fields
     * in headers and footers.
     */
    public void execute(IMailMergeDataSource dataSource) throws Exception {
        toSimpleFields();
        String table = dataSource.getTableName();
        Element start = findField("TableStart:" + table);
        Element end = findField("TableEnd:" + table);
        Node first;
        Node last;
        if (start != null && end != null) {
            Node common = commonAncestor(start, end);
            Node row = is(common, "tbl") ? null : closest(common, "tr");
            first = row != null ? row : childContaining(common, start);
            last = row != null ? row : childContaining(common, end);
        } else {
            first = body.getFirstChild();
            last = body.getLastChild();
            if (is(last, "sectPr")) {
                last = last.getPreviousSibling();
            }
        }
        if (first == null || last == null) {
            return;
        }
        List<Node> region = new ArrayList<>();
        for (Node node = first; node != null; node = node.getNextSibling()) {
            region.add(node);
            if (node == last) {
                break;
            }
        }
        Node parent = first.getParentNode();
        Node anchor = last.getNextSibling();
        while (dataSource.moveNext()) {
            for (Node node : region) {
                Node copy = node.cloneNode(true);
                parent.insertBefore(copy, anchor);
                merge(copy, dataSource, table);
            }
        }
        for (Node node : region) {
            parent.removeChild(node);
        }
    }

    private void merge(Node root, IMailMergeDataSource dataSource, String table) throws Exception {
        for (Element field : fields(root)) {
            String name = fieldName(field);
            Object[] value = new Object[1];
            if (name == null) {
                continue;
            } else if (name.equalsIgnoreCase("TableStart:" + table) || name.equalsIgnoreCase("TableEnd:" + table)) {
                field.getParentNode().removeChild(field);
            } else if (dataSource.getValue(name, value)) {
                Element run = field.getOwnerDocument().createElementNS(W, "w:r");
                List<Element> resultRuns = children(field, "r");
                List<Element> runProperties = resultRuns.isEmpty() ? resultRuns : children(resultRuns.get(0), "rPr");
                if (!runProperties.isEmpty()) {
                    run.appendChild(runProperties.get(0).cloneNode(true));
                }
                Element text = field.getOwnerDocument().createElementNS(W, "w:t");
                text.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:space", "preserve");
                // The value's toString is inserted unchanged; this stub ignores field switches
                // such as \@ date or \# number formats, which Aspose.Words applies.
                text.setTextContent(value[0] == null ? "" : value[0].toString());
                run.appendChild(text);
                field.getParentNode().replaceChild(run, field);
            }
        }
    }

    /**
     * Turns each complex MERGEFIELD (runs with fldChar begin, instrText, separate, result, end) into a w:fldSimple.
     */
    private void toSimpleFields() {
        for (Element paragraph : elements(body, "p")) {
            List<Node> runs = null;
            List<Node> resultRuns = null;
            StringBuilder instruction = null;
            boolean inResult = false;
            int depth = 0;
            Node next;
            for (Node node = paragraph.getFirstChild(); node != null; node = next) {
                next = node.getNextSibling();
                String type = fieldCharType(node);
                if ("begin".equals(type) && depth++ == 0) {
                    runs = new ArrayList<>();
                    resultRuns = new ArrayList<>();
                    instruction = new StringBuilder();
                    inResult = false;
                }
                if (depth == 0) {
                    continue;
                }
                runs.add(node);
                if ("end".equals(type) && --depth == 0) {
                    if (MERGEFIELD.matcher(instruction).find()) {
                        Element field = paragraph.getOwnerDocument().createElementNS(W, "w:fldSimple");
                        field.setAttributeNS(W, "w:instr", instruction.toString());
                        paragraph.insertBefore(field, runs.get(0));
                        for (Node run : runs) {
                            paragraph.removeChild(run);
                        }
                        for (Node run : resultRuns) {
                            field.appendChild(run);
                        }
                    }
                } else if (depth == 1 && "separate".equals(type)) {
                    inResult = true;
                } else if (inResult) {
                    resultRuns.add(node);
                } else if (depth == 1) {
                    for (Element instrText : children((Element) node, "instrText")) {
                        instruction.append(instrText.getTextContent());
                    }
                }
            }
        }
    }

    private static String fieldCharType(Node node) {
        if (!is(node, "r")) {
            return null;
        }
        List<Element> fieldChars = children((Element) node, "fldChar");
        return fieldChars.isEmpty() ? null : fieldChars.get(0).getAttributeNS(W, "fldCharType");
    }

    private Element findField(String name) {
        for (Element field : fields(body)) {
            if (name.equalsIgnoreCase(fieldName(field))) {
                return field;
            }
        }
        return null;
    }

    private static String fieldName(Element field) {
        Matcher matcher = MERGEFIELD.matcher(field.getAttributeNS(W, "instr"));
        return matcher.find() ? (matcher.group(1) != null ? matcher.group(1) : matcher.group(2)) : null;
    }

    private static List<Element> fields(Node root) {
        List<Element> fields = new ArrayList<>();
        if (is(root, "fldSimple")) {
            fields.add((Element) root);
        }
        if (root instanceof Element) {
            fields.addAll(elements((Element) root, "fldSimple"));
        }
        return fields;
    }

    private static List<Element> elements(Element root, String localName) {
        NodeList nodes = root.getElementsByTagNameNS(W, localName);
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    private static Node commonAncestor(Node a, Node b) {
        List<Node> ancestors = new ArrayList<>();
        for (Node node = a; node != null; node = node.getParentNode()) {
            ancestors.add(node);
        }
        Node node = b;
        while (!ancestors.contains(node)) {
            node = node.getParentNode();
        }
        return node;
    }

    private static Node closest(Node node, String localName) {
        while (node != null && !is(node, localName)) {
            node = node.getParentNode();
        }
        return node;
    }

    private static Node childContaining(Node ancestor, Node node) {
        while (node.getParentNode() != ancestor) {
            node = node.getParentNode();
        }
        return node;
    }
}
