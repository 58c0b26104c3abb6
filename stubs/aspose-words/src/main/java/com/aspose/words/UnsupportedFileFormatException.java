// Stand-in for Aspose.Words (commercial, not served): thrown when a document is not a .docx.
package com.aspose.words;

public class UnsupportedFileFormatException extends IllegalStateException {

    private static final long serialVersionUID = 1L;

    public UnsupportedFileFormatException(String message) {
        super(message);
    }
}
