/*
 * Collects the text inside an Id element during a SAX parse, to be read afterwards with
 * getParsedId. When several Id elements appear, the last one wins. Elements are matched on
 * localName, not qName.
 */
package com.jaltenix.mc.equipment;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class IdXmlHandler extends DefaultHandler {

    private boolean inIdElement = false;
    /**
     * A parser can deliver text in several characters calls, so the pieces are gathered here. The
     * buffer is cleared at every end tag.
     */
    private StringBuilder textBuffer = new StringBuilder();
    private String parsedId;
    private static final String ID_ELEMENT = "Id";
    private static final String UPLOAD_ELEMENT = "Upload";

    /**
     * Null when the parsed document had no Id element.
     */
    public String getParsedId() {
        return parsedId;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (inIdElement) {//If we're inside <Id> element get it's value
           textBuffer.append(ch, start, length);
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (localName.equals(ID_ELEMENT))
            parsedId = textBuffer.toString();
        inIdElement = false;
        textBuffer.setLength(0);
    }

    @Override
    public void error(SAXParseException e) {
        e.printStackTrace();
    }

    @Override
    public void fatalError(SAXParseException e) {
        e.printStackTrace();
    }

    @Override
    public void startDocument() {
        inIdElement = false;
        textBuffer.setLength(0);
        parsedId = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {
        if (localName.equals(ID_ELEMENT))
            inIdElement = true;
    }

}
