/*
 * Loads PO files from the classpath on demand and caches each parsed file by bundle name and
 * locale. The constructor splits a comma-separated bundle list into empty per-locale maps. On a
 * cache miss, getPofile searches each comma-separated path for the file named by PoFileUtils and
 * parses the first one found.
 */
package com.bridalio.gettext;

import com.bridalio.gettext.parser.PoFile;
import com.bridalio.gettext.parser.PoFileUtils;
import com.bridalio.gettext.parser.PoParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PoFileCachedLoader {

    private String poPaths = "/translations";

    private Map<String, HashMap<Locale, PoFile>> bundlesMap = new HashMap<String, HashMap<Locale, PoFile>>();

    public PoFileCachedLoader(String bundleNames) {
        setBundleNames(bundleNames);
    }

    public PoFileCachedLoader(String bundleNames, String poPaths) {
        setBundleNames(bundleNames);
        setPoPaths(poPaths);
    }

    public synchronized PoFile getPofile(String bundleName, Locale locale) {
        HashMap<Locale, PoFile> localeMap = bundlesMap.get(bundleName);
        // Only bundle names given to the constructor have a map; any other name leaves localeMap
        // null, and this line throws NullPointerException.
        PoFile poFile = localeMap.get(locale);

        if (poFile == null) {
            poFile = loadPoFile(bundleName, locale);

            // A file that is missing or fails to parse is not cached, so every call for it tries
            // to load it again.
            if (poFile != null) {
                localeMap.put(locale, poFile);
            }
        }

        return poFile;
    }

    public Set<String> getBundleNames() {
        return bundlesMap.keySet();
    }

    private PoFile loadPoFile(String bundleName, Locale locale) {
        try {
            // Paths are tried in order without trimming, so "a, b" looks under " b"; the first
            // path that has the file wins.
            for(String poPath : this.poPaths.split(",")) {
                String poFileName = PoFileUtils.getPoFileName(bundleName, locale);
                String poClassPath = poPath + "/" + poFileName;
    
                InputStream is = getClass().getResourceAsStream(poClassPath);
                if (is != null) {
                    PoFile poFile = PoParser.parse(is, true);
                    return poFile;
                }
            }
            return null;
        } catch (Exception ex) {
            // Any failure while reading or parsing returns null, the same result as a missing
            // file.
            return null;
        }
    }

    private void setBundleNames(String bundleNames) {
        this.bundlesMap.clear();

        for (String bundleName : bundleNames.split(",")) {
            this.bundlesMap.put(bundleName, new HashMap<Locale, PoFile>());
        }
    }

    private void setPoPaths(String poPaths) {
        this.poPaths = poPaths;
    }
}
