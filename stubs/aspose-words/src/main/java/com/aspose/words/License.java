// Stand-in for Aspose.Words (commercial, not served): no licence can be set, setLicense always refuses.
package com.aspose.words;

import java.io.InputStream;

public class License {

    public void setLicense(InputStream stream) throws Exception {
        throw new IllegalStateException("This Aspose.Words stand-in accepts no licence.");
    }
}
