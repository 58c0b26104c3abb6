/*
 * Converts a Java date pattern into another date-format notation by splitting it into runs of M, d
 * or y letters and the text between them, then mapping each run through a table the caller
 * supplies. convert drives two steps in order: splitDatePattern builds an ordered list of
 * LexicalToken objects, either JavaDatePattern runs or Separator text, and translateAndJoinTokens
 * looks up each pattern token in the table while copying separators unchanged. Subclasses supply
 * the table.
 */
package com.bridalio.appinfrastructure.web.l10n;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.bridalio.appinfrastructure.web.l10n.support.JavaDatePattern;
import com.bridalio.appinfrastructure.web.l10n.support.LexicalToken;
import com.bridalio.appinfrastructure.web.l10n.support.Separator;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

abstract public class GenericJavaDatePatternConverter {

    /**
     * Only these three letters start a token; every other character is treated as separator text.
     */
    private static String[] javaDatePatternAlphabet = new String[]{"M", "d", "y"};

    protected static String convert(String javaDatePattern, Map<JavaDatePattern, String> translationMap) {
        List<LexicalToken> splittedDatePattern = splitDatePattern(javaDatePattern);
        String formattedDatePattern = translateAndJoinTokens(splittedDatePattern, translationMap);
        return formattedDatePattern;
    }

    private static List<LexicalToken> splitDatePattern(String javaDatePattern) {
        List<LexicalToken> tokens = Lists.newArrayList();
        // The regex built here is (M+|d+|y+)([^Mdy]*): one run of a single letter, then everything
        // up to the next M, d or y. For dd.MM.yyyy it matches dd with '.', MM with '.', and yyyy
        // with an empty separator, which is then dropped.
        String regex = String.format("(%s+)([^%s]*)", Joiner.on("+|").join(javaDatePatternAlphabet), Joiner.on("").join(javaDatePatternAlphabet));
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(javaDatePattern);
        // find skips any text before the first letter run, so leading characters never become
        // tokens.
        while (m.find()) {
            addJavaDatePattern(tokens, m.group(1));
            addNonEmptySeparator(tokens, m.group(2));
        }
        return tokens;
    }

    private static void addJavaDatePattern(List<LexicalToken> tokens, String patternText) {
        JavaDatePattern pattern = JavaDatePattern.findByPattern(patternText);
        if (pattern != null) // we ignore unknown patterns
            tokens.add(pattern);
    }

    private static void addNonEmptySeparator(List<LexicalToken> tokens, String separator) {
        if (!StringUtils.isEmpty(separator)) {
            tokens.add(new Separator(separator));
        }
    }

    private static String translateAndJoinTokens(List<LexicalToken> tokens, Map<JavaDatePattern, String> translationMap) {
        // Token order is kept, so separators land in the output exactly where they were in the
        // input.
        return tokens.stream()
                .map(token -> (token instanceof Separator) ? token.getValue() : translationMap.get(token))
                .collect(Collectors.joining(""));
    }
}
