/*
 * Maps a Hashtable to a complexType named "Map" in which each entry is an "item" element with
 * "key" and "value" children. writeObject walks the keys and fetches each value. readObject puts
 * the pairs into the Hashtable held in the Value, or into a new one stored there when none exists.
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
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An HashtableType provides marshalling and unmarshalling of Apache Hashtable
 * objects.
 * 
 */

public class HashtableType extends Type
   {
   public HashtableType()
      {
      setInhibit( true );
      }

   public void writeSchema( Element element ) throws SchemaException
      {
	  //<xsd:complexType name='Map'>
      //   <xsd:sequence>
      //      <xsd:element name='item' minOccurs='0' maxOccurs='unbounded'>
      //         <xsd:complexType>
      //            <xsd:sequence>
      //               <xsd:element name='key' type='SOAP-ENC:Object'/>
      //               <xsd:element name='value' type='SOAP-ENC:Object'/>
      //            </xsd:sequence>
      //         </xsd:complexType>
      //      </xsd:element>
      //   </xsd:sequence>
      //</xsd:complexType>

      String prefix = Namespaces.getPrefix( element, SchemaProperties.getDefaultSchema(), "xsd");
      Element complexType = element.addElement( prefix, "complexType" );
      // The schema type is named "Map", unlike the lowercase class-based names the sibling types
      // use.
      complexType.setAttribute( "name", "Map" );
      Element sequence = complexType.addElement( prefix, "sequence" );
      Element item = sequence.addElement( prefix, "element" );
      item.setAttribute( "name", "item" );
      item.setAttribute( "minOccurs", "0" );
      item.setAttribute( "maxOccurs", "unbounded" );

      // Each item gets an anonymous complexType whose sequence puts key before value.
      sequence = item.addElement( prefix, "complexType" ).addElement( prefix, "sequence" );

      Element key = sequence.addElement( prefix, "element" );
      key.setAttribute( "name", "key" );
      key.setAttribute( "type", getName(key,Object.class) );

      Element value = sequence.addElement( prefix, "element" );
      value.setAttribute( "name", "value" );
      // Key and value both use the generic Object type.
      value.setAttribute( "type", getName(value,Object.class) );
      }

   public void writeObject( IWriter writer, Object object ) throws IOException
      {
      Hashtable map = (Hashtable) object;

      // Each value is fetched by key from the table; items follow the table's enumeration order,
      // which is unspecified.
      for( Enumeration e=map.keys(); e.hasMoreElements(); )
         {
         Object key = e.nextElement();
         Object value = map.get( key );
         // A new "item" child per key; the key is written before the value, matching the schema
         // sequence.
         IWriter item = writer.writeElement( "item" );

         item.writeObject( "key", key );
         item.writeObject( "value", value );         
         }
      }

   public void readObject( IReader reader, Value value ) throws IOException
      {
      IReader[] readers = reader.getReaders( "item" );
      // An existing table in value is added to; otherwise a new one is created and stored before
      // any items are read.
      Hashtable map = (Hashtable) value.getObject();

      if ( map == null )
         {
         map = new Hashtable();
         value.setObject( map );
         }
    
      for( int i=0; i<readers.length; i++ )
         {
         IReader item = readers[i];
         // Hashtable rejects nulls, so a key or value that reads back as null makes put throw
         // NullPointerException; a repeated key keeps the later value.
         map.put( item.readObject("key"), item.readObject("value") );
         }
      }     
   
}
