/*
 * Parses GPX XML held in a string into Android Location objects, one for each trkpt element, in
 * document order. Each point takes latitude and longitude from its attributes, and also takes its
 * time child (read as UTC) and ele child when they are present. getDateFormatter hands each caller
 * its own clone of the shared date pattern.
 */
package com.zalvobex.innobiker2013.librarys;

import android.location.Location;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GpxReader {  
  static final private SimpleDateFormat gpxDate = new  
  SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");  
  static {
    // the trailing Z means UTC
    gpxDate.setTimeZone(TimeZone.getTimeZone("UTC"));
  }
    
  static public List<Location> getPoints(String GPXFile) {  
    // This stays null when the builder cannot be set up or the text is not well-formed XML, so
    // callers must check for null.
    List<Location> points = null;  
    try {  
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
      // refuse DTDs and entity expansion where the parser supports it
      try {  
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);  
      } catch (ParserConfigurationException ignored) {  
      }  
      dbf.setExpandEntityReferences(false);  
      DocumentBuilder docBuilder = dbf.newDocumentBuilder();  
        
      InputSource inp = new InputSource(new StringReader(GPXFile));  
      
      Document gpxDoc = docBuilder.parse(inp);  
      Element root = gpxDoc.getDocumentElement();  
      // getElementsByTagName searches all descendants, so the points of every track and segment
      // end up in one flat list.
      NodeList trkpts = root.getElementsByTagName("trkpt");  
      points = new ArrayList<Location>();  
        
      for (int i = 0; i < trkpts.getLength(); i++) {  
          Node trkpt = trkpts.item(i);  
          NamedNodeMap trkptAttr = trkpt.getAttributes();  
          NodeList subs = trkpt.getChildNodes();  
            
          Location p = new Location("test");  
          // A missing lat or lon attribute, or a non-numeric value, throws out of this method,
          // since only checked exceptions are caught below.
          p.setLatitude(  
            Double.parseDouble(trkptAttr.getNamedItem("lat").getTextContent()));  
          p.setLongitude(  
            Double.parseDouble(trkptAttr.getNamedItem("lon").getTextContent()));  
            
          for( int j = 0; j < subs.getLength(); j++ ) {  
            Node sub = subs.item(j);  
            String tag = sub.getNodeName();  
            // Tag names match case-insensitively, and a time not in yyyy-MM-dd'T'HH:mm:ss'Z', such
            // as one with fractional seconds, is logged and leaves the point's time unset.
            if ( tag.equalsIgnoreCase("time")) {  
              try {  
                Date d =  
                  getDateFormatter().parse(  
                    sub.getFirstChild().getNodeValue());  
  
                p.setTime( d.getTime() );  
              }  
              catch (ParseException e) {  
                e.printStackTrace();  
              }  
            }  
          }  
            
          // If several ele children appear, the last one wins, and a point without one keeps its
          // altitude unset.
          for( int j = 0; j < subs.getLength(); j++ ) {  
            Node sub = subs.item(j);  
            String tag = sub.getNodeName();  
              
            if (tag.equalsIgnoreCase("ele")) { 
              p.setAltitude(  
                Double.parseDouble(sub.getFirstChild().getNodeValue()));  
            }  
          }  
            
          points.add( p );
      }  
    } catch (FileNotFoundException e) {  
      e.printStackTrace();  
    } catch (IOException e) {  
      e.printStackTrace();  
  
    } catch (ParserConfigurationException e) {  
    } catch (SAXException e) {  
    }  
    return points;  
  }  
    
  static public SimpleDateFormat getDateFormatter() {  
    return (SimpleDateFormat) gpxDate.clone();  
  }  
}
