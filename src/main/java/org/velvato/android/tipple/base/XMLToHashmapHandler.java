/*
 * Turns a SAX event stream into a list with one map per occurrence of a chosen element, each map
 * keyed by the lowercased names of that element's children with their text as values. For
 * <poi><Name>Bar</Name><lat>51.5</lat></poi> and the element "poi", getHashmapList holds one map
 * {name=Bar, lat=51.5}.
 */
package org.velvato.android.tipple.base;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLToHashmapHandler extends DefaultHandler
{
  String lockon_element_;
  HashMap<String,String> hashmap_;
  ArrayList<HashMap<String,String>> lockon_list_;
  String active_element_;
  StringBuffer inner_text_;
  Boolean locked_on_;
  
  public XMLToHashmapHandler(String element)
  {
    lockon_element_ = element;
    lockon_list_ = new ArrayList<HashMap<String,String>>();
    locked_on_ = false;
  }

  public ArrayList<HashMap<String,String>> getHashmapList()
  {
    return lockon_list_;
  }

  public void startElement (String uri, String localName, String qName, Attributes attributes)
      throws SAXException
  {
    // Matching is case-insensitive and uses localName, so it depends on the parser reporting local
    // names.
    if( localName.equalsIgnoreCase(lockon_element_) )
    {
      hashmap_ = new HashMap<String,String>();
      locked_on_ = true;
    }
    else if( locked_on_ )
    {
      active_element_ = localName.toLowerCase();
      inner_text_ = new StringBuffer();
    }
  }

  public void endElement (String uri, String localName, String qName)
      throws SAXException
  {
    if( localName.equalsIgnoreCase(lockon_element_) )
    {
      lockon_list_.add( hashmap_ );
      hashmap_ = null;
      locked_on_ = false;
    }
    else if (localName.equalsIgnoreCase(active_element_))
    {
      // A repeated child name overwrites the earlier value in the same map.
      hashmap_.put( active_element_, inner_text_.toString() );
      active_element_ = null;
      inner_text_ = null;
    }
  }

  public void characters (char ch[], int start, int length)
      throws SAXException
  {
    // Text that is not inside a child of the chosen element is ignored.
    if( locked_on_ && active_element_ != null )
    {
      inner_text_.append(new String(ch,start,length));
    }
  }
}
