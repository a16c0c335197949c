/*
 * Walks the XML with a pull parser and turns every start tag named time, at any depth, into a Time
 * from its minute and second attributes; the stream is closed whether parsing succeeds or throws.
 */
package com.jaldeno.payambaranstory.XMLManager;

import android.util.Xml;

import com.jaldeno.payambaranstory.Entity.Time;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/** Reads the time entries of story_time.xml, in file order. */
public class XMLParser {

    public ArrayList<Time> parse(InputStream in) throws IOException, XmlPullParserException {
        ArrayList<Time> times = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                // An absent attribute gives a null in the Time rather than an error.
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("time"))
                    times.add(new Time(parser.getAttributeValue(null, "minute"), parser.getAttributeValue(null, "second")));
            }
        } finally {
            in.close();
        }
        return times;
    }
}
