// Stand-in for Aspose.Words (commercial, not served): the save formats this stand-in writes.
package com.aspose.words;

public final class SaveFormat {

    public static final int DOCX = 20;
    public static final int PDF = 40;

    private SaveFormat() {
    }

    public static int fromName(String name) {
        switch (name) {
            case "DOCX":
                return DOCX;
            case "PDF":
                return PDF;
            default:
                throw new IllegalArgumentException("Unknown SaveFormat name: " + name);
        }
    }
}
