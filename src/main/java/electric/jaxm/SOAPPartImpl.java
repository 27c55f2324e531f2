/*
 * Presents a SOAP part view over a SOAPMessageImpl. Each MIME header method passes straight to the
 * message's headers object, so header changes made here show through the message as well. The
 * envelope is read from the message's current envelope element on every call. setContent does
 * nothing and getContent returns null.
 */
package electric.jaxm;

import electric.xml.Element;

import java.util.Iterator;

import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.Source;

/**
* <code>SOAPPartImpl</code>
*
*/
final class SOAPPartImpl extends SOAPPart
{
   private SOAPMessageImpl message;
   
  public SOAPPartImpl( SOAPMessageImpl message )
  {
    this.message = message;        
  }

  public SOAPEnvelope getEnvelope() throws SOAPException
  {
    Element envelope = message.message.getEnvelope();
    // A new SOAPEnvelopeImpl wrapper is made on each call, so two calls give distinct wrappers
    // over the same element; a message without an envelope element yields null rather than an
    // exception.
    return envelope != null ? new SOAPEnvelopeImpl( message, envelope ) : null;   
  }

  public void removeMimeHeader( String name )
  {
    message.headers.removeHeader( name );
  }

  public void removeAllMimeHeaders()
  {
    message.headers.removeAllHeaders();       
  }
  
  public String[] getMimeHeader( String name )
  {
    return message.headers.getHeader( name );    
  }

  public void setMimeHeader( String name, String value )
  {
     message.headers.setHeader( name, value );   
  }  
  
  public void addMimeHeader( String name, String value )
  {
     message.headers.addHeader( name, value );    
  }

  public Iterator getAllMimeHeaders()
  {
    return message.headers.getAllHeaders();    
  }
  
  public Iterator getMatchingMimeHeaders( String[] names )
  {
    return message.headers.getMatchingHeaders( names );
  }
   
  public Iterator getNonMatchingMimeHeaders( String[] names )
  {
    return message.headers.getNonMatchingHeaders( names );    
  }

  public void setContent( Source source ) throws SOAPException
  {
    // content replacement is not implemented
  }

  public Source getContent() throws SOAPException
  {
    // content access is not implemented
    return null;    
  }

}
