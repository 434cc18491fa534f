package com.welnotec.stubs;

import android.util.Xml;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.XMLReader;

/**
 * Stand-in for the device's native Expat parser behind android.util.Xml, which Robolectric lacks:
 * the JVM's namespace-aware SAX parser does the parsing.
 */
@Implements(Xml.class)
public class ShadowXml {
    @Implementation
    protected static XMLReader newXMLReader() throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newSAXParser().getXMLReader();
    }
}
