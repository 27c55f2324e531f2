/*
 * Maps a LinkedList to a "linkedlist" complexType made of repeated "item" elements. writeObject
 * emits the elements in list order. readObject appends each item, in document order, to the list
 * held in the Value, or to a new LinkedList stored there when none exists.
 */
package electric.xml.io.collections.apache;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * An LinkedListType provides marshalling and unmarshalling of Apache LinkedList
 * objects.
 * 
 */

public class LinkedListType extends Type
   {
   public LinkedListType()
      {
      setInhibit( true );
      }

   public void writeSchema( Element element ) throws SchemaException
      {
      //<xs:complexType name="linkedlist">
	  //   <xs:sequence>
	  //      <xs:element minOccurs="0" maxOccurs="unbounded" name="item" type="SOAP-ENC:Object"/>
	  //   </xs:sequence>
	  //</xs:complexType>

      String prefix = Namespaces.getPrefix( element, SchemaProperties.getDefaultSchema(), "xsd");
      Element complexType = element.addElement( prefix, "complexType" );
      complexType.setAttribute( "name", "linkedlist" );
      Element sequence = complexType.addElement( prefix, "sequence" );
      Element item = sequence.addElement( prefix, "element" );
      item.setAttribute( "name", "item" );
      item.setAttribute( "minOccurs", "0" );
      // minOccurs 0 permits an empty list, and unbounded permits any length.
      item.setAttribute( "maxOccurs", "unbounded" );
      // Items are declared with the generic Object type.
      item.setAttribute( "type", getName(item,Object.class) );
      }

   public void writeObject( IWriter writer, Object object ) throws IOException
      {
      // The cast requires a LinkedList; any other object makes it throw ClassCastException.
      Iterator c = ((LinkedList)object).iterator();

      // One "item" element per element, head first, so order survives a round trip.
      while ( c.hasNext() )
         writer.writeObject( "item", c.next() );
      }

   public void readObject( IReader reader, Value value ) throws IOException
      {
      IReader[] readers = reader.getReaders( "item" );
      // A LinkedList already held in value is appended to rather than replaced.
      LinkedList c = (LinkedList) value.getObject();

      if ( c == null )
         {
         c = new LinkedList();
         value.setObject( c );
         }
    
      // add appends at the tail, so the document order of the items becomes the list order.
      for( int i=0; i<readers.length; i++ )
         c.add( readers[i].readObject() );
      }   
}
