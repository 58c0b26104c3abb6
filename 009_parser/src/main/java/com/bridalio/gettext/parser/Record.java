package com.bridalio.gettext.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a .po/.pot file.
 */
public class Record {

    public List<String> translatorComments = new ArrayList<String>();
    public List<String> extractedComments = new ArrayList<String>();
    public List<String> references = new ArrayList<String>();
    public List<String> flags = new ArrayList<String>();
    public String msgCtxt;
    public String msgId;
    public String msgIdPlural;
    /** msgstr, or msgstr[0] of a plural entry */
    public String msgStr;
    /** msgstr[n] of a plural entry */
    public List<String> msgStrPlural = new ArrayList<String>();
    /** entry commented out with "#~" */
    public boolean obsolete;
}
