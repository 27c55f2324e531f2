/*
 * Maps a HashSet to a "hashset" complexType made of repeated "item" elements. writeObject emits
 * each member in the set's iteration order, which is unspecified. readObject adds each item to the
 * set held in the Value, or to a new HashSet stored there when none exists.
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
import java.util.HashSet;
import java.util.Iterator;

/**
 * An HashSetType provides marshalling and unmarshalling of Apache HashSet
 * objects.
 * 
 */

public class HashSetType extends Type
   {
   public HashSetType()
      {
      setInhibit( true );
      }

   public void writeSchema( Element element ) throws SchemaException
      {
	  //<xsd:complexType name='hashset'>
      //   <xsd:sequence>
      //      <xsd:element name='item' type='SOAP-ENC:Object' minOccurs='0' maxOccurs='unbounded' />
      //   </xsd:sequence>
      //</xsd:complexType>

      String prefix = Namespaces.getPrefix( element, SchemaProperties.getDefaultSchema(), "xsd");
      Element complexType = element.addElement( prefix, "complexType" );
      complexType.setAttribute( "name", "hashset" );
      Element sequence = complexType.addElement( prefix, "sequence" );
      Element item = sequence.addElement( prefix, "element" );
      item.setAttribute( "name", "item" );
      item.setAttribute( "minOccurs", "0" );
      // minOccurs 0 permits an empty set, and unbounded permits any size.
      item.setAttribute( "maxOccurs", "unbounded" );
      // Set members are declared with the generic Object type.
      item.setAttribute( "type", getName(item,Object.class) );
      }

   public void writeObject( IWriter writer, Object object ) throws IOException
      {
      // The cast requires a HashSet; one "item" element is written per member.
      for( Iterator iterator=((HashSet)object).iterator(); iterator.hasNext(); )
         writer.writeObject( "item", iterator.next() );
      }

   public void readObject( IReader reader, Value value ) throws IOException
      {
      IReader[] readers = reader.getReaders( "item" );
      // A set already held in value is added to rather than replaced.
      HashSet set = (HashSet) value.getObject();

      if ( set == null )
         {
         set = new HashSet();
         value.setObject( set );
         }
    
      // Items that are equal collapse into one member, so the set can end up smaller than the
      // number of items read.
      for( int i=0; i<readers.length; i++ )
         set.add( readers[i].readObject() );
      }     
   
}
