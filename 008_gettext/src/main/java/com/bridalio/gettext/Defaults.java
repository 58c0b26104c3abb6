package com.bridalio.gettext;

public class Defaults {

    /** Path for classloaded PO files in non-maven environment */
    public static final String DEFAULT_PO_PATH_ON_CLASSPATH = "/translations";

    /** Path for PO files in project sources for Maven projects */
    public static final String DEFAULT_PO_LOCATION_MAVEN = "src/main/resources/translations";
}
