/*
 * Maps an ArrayList to an "arraylist" complexType made of repeated "item" elements. writeObject
 * emits one item per entry in iteration order. readObject appends each item, in document order, to
 * the list held in the Value, or to a new list stored there when none exists.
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
import java.util.ArrayList;
import java.util.Iterator;

/**
 * An ArrayListType provides marshalling and unmarshalling of Apache ArrayList
 * objects.
 * 
 */

public class ArrayListType extends Type
   {
   public ArrayListType()
      {
      setInhibit( true );
      }

   public void writeSchema( Element element ) throws SchemaException
      {
      //<xs:complexType name="arraylist">
	  //   <xs:sequence>
	  //      <xs:element minOccurs="0" maxOccurs="unbounded" name="item" type="SOAP-ENC:Object"/>
	  //   </xs:sequence>
	  //</xs:complexType>

      String prefix = Namespaces.getPrefix( element, SchemaProperties.getDefaultSchema(), "xsd");
      Element complexType = element.addElement( prefix, "complexType" );
      complexType.setAttribute( "name", "arraylist" );
      Element sequence = complexType.addElement( prefix, "sequence" );
      Element item = sequence.addElement( prefix, "element" );
      item.setAttribute( "name", "item" );
      item.setAttribute( "minOccurs", "0" );
      // minOccurs 0 permits an empty list, and unbounded permits any size.
      item.setAttribute( "maxOccurs", "unbounded" );
      // Items are declared with the generic Object type.
      item.setAttribute( "type", getName(item,Object.class) );
      }

   public void writeObject( IWriter writer, Object object ) throws IOException
      {
      // The cast requires an ArrayList; any other object makes it throw ClassCastException.
      Iterator iterator = ((ArrayList)object).iterator();

      // One "item" element per entry, in list order, so indexes survive a round trip.
      while ( iterator.hasNext() )
         writer.writeObject( "item", iterator.next() );
      }

   public void readObject( IReader reader, Value value ) throws IOException
      {
      IReader[] readers = reader.getReaders( "item" );
      // An ArrayList already held in value is appended to rather than replaced.
      ArrayList list = (ArrayList) value.getObject();

      if ( list == null )
         {
         list = new ArrayList();
         value.setObject( list );
         }
    
      // Readers come in document order, so the list keeps the written order.
      for( int i=0; i<readers.length; i++ )
         list.add( readers[i].readObject() );
      }   
}
