/*
 * Returns the text between the first <tag> and the next </tag> after it, or null when the input is
 * null or either tag is absent.
 */
package com.evmelin.wclm1041.tools;

/** Reads one element's text out of the server's XML answers. */
public class ParseXML {

    public static String parseResponseXML(String xml, String tag) {
        if (xml == null) {
            return null;
        }
        int start = xml.indexOf("<" + tag + ">");
        if (start < 0) {
            return null;
        }
        // Skips the opening tag, whose length is the tag plus two brackets: "<status>" is 6+2 = 8
        // chars.
        start += tag.length() + 2;
        int end = xml.indexOf("</" + tag + ">", start);
        if (end < 0) {
            return null;
        }
        return xml.substring(start, end);
    }
}
