package com.ixlevia.access.util;

import java.util.regex.Pattern;

public class HtmlRegexpUtil {
    private static final Pattern HTML_TAG = Pattern.compile("<[^>]*>");

    /**
     * The text with every HTML tag removed; null gives an empty text.
     */
    public static String filterHtml(String str) {
        if (str == null) {
            return "";
        }
        return HTML_TAG.matcher(str).replaceAll("");
    }
}
