package com.aspose.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * W12: a .docx voucher template merged as 001's VouchersTemplateResponseUtil does it (same calls, same data source rules).
 */
public class VouchersTemplateTest {

    private static final String W = "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"";
    private static final List<String[]> VOUCHERS = Arrays.asList(
            new String[]{"AB12CD", "2030-01-31"}, new String[]{"EF34GH", null}, new String[]{"IJ56KL", "2031-06-30"});

    @Test
    public void docxTemplateGivesEveryVoucherCode() throws Exception {
        String merged = mainPart(fill(template(), "DOCX"));

        for (String[] voucher : VOUCHERS) {
            assertTrue(merged.contains(">" + voucher[0] + "<"));
        }
        assertTrue(merged.contains(">2030-01-31<") && merged.contains(">2031-06-30<"));
        assertEquals(VOUCHERS.size(), merged.split("<w:tr>", -1).length - 1);
        assertTrue(merged.contains("Voucher codes"));
        assertFalse(merged.contains("MERGEFIELD"));
    }

    @Test
    public void pdfExportShowsEveryVoucherCode() throws Exception {
        String text = new PdfTextExtractor(new PdfReader(fill(template(), "PDF"))).getTextFromPage(1);

        for (String[] voucher : VOUCHERS) {
            assertTrue(text, text.contains(voucher[0]));
        }
    }

    @Test(expected = UnsupportedFileFormatException.class)
    public void templateThatIsNotDocxIsUnsupported() throws Exception {
        new Document(new ByteArrayInputStream("code;expiration_date".getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] fill(byte[] template, String exportFormat) throws Exception {
        Document doc = new Document(new ByteArrayInputStream(template));
        doc.getMailMerge().execute(new VoucherDataSource());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out, SaveFormat.fromName(exportFormat));
        return out.toByteArray();
    }

    /** A table row holding the region: TableStart and code as Word writes fields (complex), the others as simple fields. */
    private static byte[] template() throws Exception {
        String complexCode = "<w:r><w:fldChar w:fldCharType=\"begin\"/></w:r><w:r><w:instrText> MERGEFIELD  code </w:instrText></w:r>"
                + "<w:r><w:fldChar w:fldCharType=\"separate\"/></w:r><w:r><w:rPr><w:b/></w:rPr><w:t>«code»</w:t></w:r>"
                + "<w:r><w:fldChar w:fldCharType=\"end\"/></w:r>";
        String document = "<w:document " + W + "><w:body><w:p><w:r><w:t>Voucher codes</w:t></w:r></w:p><w:tbl><w:tr>"
                + "<w:tc><w:p><w:fldSimple w:instr=\" MERGEFIELD TableStart:Vouchers \"/>" + complexCode + "</w:p></w:tc>"
                + "<w:tc><w:p><w:r><w:t xml:space=\"preserve\">valid until </w:t></w:r>"
                + "<w:fldSimple w:instr=\" MERGEFIELD expiration_date \\* MERGEFORMAT \"><w:r><w:t>«expiration_date»</w:t></w:r></w:fldSimple>"
                + "<w:fldSimple w:instr=\" MERGEFIELD TableEnd:Vouchers \"/></w:p></w:tc>"
                + "</w:tr></w:tbl><w:p/><w:sectPr/></w:body></w:document>";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("[Content_Types].xml"));
            zip.write(("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument."
                    + "wordprocessingml.document.main+xml\"/></Types>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write(document.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static String mainPart(byte[] docx) throws Exception {
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(docx));
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            if (entry.getName().equals("word/document.xml")) {
                return new Scanner(zip, "UTF-8").useDelimiter("\\A").next();
            }
        }
        throw new AssertionError("no main part");
    }

    /** The rules of VouchersTemplateResponseUtil.VoucherMailMergeDataSource. */
    private static class VoucherDataSource implements IMailMergeDataSource {
        private int recordIndex = -1;

        @Override
        public String getTableName() {
            return "Vouchers";
        }

        @Override
        public boolean getValue(String fieldName, Object[] fieldValue) {
            switch (fieldName.toLowerCase()) {
                case "code":
                    fieldValue[0] = VOUCHERS.get(recordIndex)[0];
                    return true;
                case "expiration_date":
                    fieldValue[0] = VOUCHERS.get(recordIndex)[1];
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean moveNext() {
            if (recordIndex < VOUCHERS.size()) {
                recordIndex++;
            }
            return recordIndex < VOUCHERS.size();
        }

        @Override
        public IMailMergeDataSource getChildDataSource(String tableName) {
            return null;
        }
    }
}
