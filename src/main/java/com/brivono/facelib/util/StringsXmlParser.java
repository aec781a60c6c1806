/*
 * Fills the caller's map from a strings resource stream. It walks pull-parser events until the
 * document ends, and the finally block closes the stream whether parsing succeeds or fails.
 */
package com.brivono.facelib.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.Map;

/**
 * Reads an Android strings file: each string element's name attribute and text go into the map.
 */
public final class StringsXmlParser {

    public static void parse(Map<String, String> strings, InputStream in) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // For each string start tag, nextText reads the element's text; a later duplicate name
            // overwrites the earlier entry.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    String value = parser.nextText();
                    // A string element without a name attribute is skipped, but its text has
                    // already been consumed.
                    if (name != null) {
                        strings.put(name, value);
                    }
                }
            }
        } catch (Exception e) {
            // A parse error stops the walk, and entries put before it stay in the map.
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
