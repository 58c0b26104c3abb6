// Stand-in for Aspose.Words (commercial, not served): a .docx read from a stream, mail-merged by MailMerge,
// saved as DOCX (the parts of the package with the merged main part) or as PDF (its paragraphs and tables, by OpenPDF).
package com.aspose.words;

import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Document {

    static final String W = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
    private static final String MAIN_PART = "word/document.xml";

    private final Map<String, byte[]> parts = new LinkedHashMap<>();
    private final org.w3c.dom.Document xml;

    /**
     * This stub reads only a ZIP package that contains word/document.xml; Aspose.Words also loads
     * DOC, RTF, ODT and other formats.
     */
    public Document(InputStream stream) throws Exception {
        ZipInputStream zip = new ZipInputStream(stream);
        try {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                ByteArrayOutputStream part = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = zip.read(buffer)) > 0; ) {
                    part.write(buffer, 0, n);
                }
                parts.put(entry.getName(), part.toByteArray());
            }
        } catch (ZipException e) {
            throw new UnsupportedFileFormatException("The document is not a .docx file: " + e.getMessage());
        }
        if (!parts.containsKey(MAIN_PART)) {
            throw new UnsupportedFileFormatException("The document is not a .docx file.");
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        xml = factory.newDocumentBuilder().parse(new ByteArrayInputStream(parts.get(MAIN_PART)));
    }

    public MailMerge getMailMerge() {
        return new MailMerge(body());
    }

    public void save(OutputStream stream, int saveFormat) throws Exception {
        switch (saveFormat) {
            case SaveFormat.DOCX:
                saveDocx(stream);
                break;
            case SaveFormat.PDF:
                savePdf(stream);
                break;
            default:
                // Formats other than DOCX and PDF throw IllegalArgumentException in this stub,
                // whereas Aspose.Words saves to many more, such as DOC, RTF and HTML.
                throw new IllegalArgumentException("Unsupported save format: " + saveFormat);
        }
    }

    private void saveDocx(OutputStream stream) throws Exception {
        ByteArrayOutputStream mainPart = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(xml), new StreamResult(mainPart));
        parts.put(MAIN_PART, mainPart.toByteArray());
        ZipOutputStream zip = new ZipOutputStream(stream);
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            zip.putNextEntry(new ZipEntry(part.getKey()));
            zip.write(part.getValue());
            zip.closeEntry();
        }
        zip.finish();
    }

    /**
     * The PDF written by this stub holds only the text of top-level paragraphs and tables, with no
     * styles, images, headers or page layout, unlike the rendered output of Aspose.Words.
     */
    private void savePdf(OutputStream stream) throws Exception {
        com.lowagie.text.Document pdf = new com.lowagie.text.Document();
        PdfWriter.getInstance(pdf, stream).setCloseStream(false);
        pdf.open();
        for (Element child : children(body(), null)) {
            if (is(child, "p")) {
                pdf.add(new Paragraph(text(child)));
            } else if (is(child, "tbl")) {
                pdf.add(table(child));
            }
        }
        pdf.close();
    }

    private PdfPTable table(Element tbl) {
        List<Element> rows = children(tbl, "tr");
        int columns = 1;
        for (Element row : rows) {
            columns = Math.max(columns, children(row, "tc").size());
        }
        PdfPTable table = new PdfPTable(columns);
        for (Element row : rows) {
            for (Element cell : children(row, "tc")) {
                StringBuilder cellText = new StringBuilder();
                for (Element p : children(cell, "p")) {
                    cellText.append(cellText.length() > 0 ? "\n" : "").append(text(p));
                }
                table.addCell(new Phrase(cellText.toString()));
            }
            table.completeRow();
        }
        return table;
    }

    private Element body() {
        return (Element) xml.getElementsByTagNameNS(W, "body").item(0);
    }

    private static String text(Node node) {
        if (is(node, "t")) {
            return node.getTextContent();
        } else if (is(node, "tab")) {
            return "\t";
        } else if (is(node, "br") || is(node, "cr")) {
            return "\n";
        }
        StringBuilder text = new StringBuilder();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            text.append(text(child));
        }
        return text.toString();
    }

    static List<Element> children(Element parent, String localName) {
        List<Element> children = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && (localName == null || is(child, localName))) {
                children.add((Element) child);
            }
        }
        return children;
    }

    static boolean is(Node node, String localName) {
        return node instanceof Element && W.equals(node.getNamespaceURI()) && localName.equals(node.getLocalName());
    }
}
