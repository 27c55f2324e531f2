/*
 * Maps a HashMap to a "hashmap" complexType in which each entry is an "item" element holding "key"
 * and "value" children. writeObject emits one item per entry; readObject rebuilds the pairs into
 * the map already held in the Value, or into a new HashMap stored there when none exists. Item
 * order follows HashMap iteration order, which is unspecified.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * An HashMapType provides marshalling and unmarshalling of Apache HashMap
 * objects.
 * 
 */

public class HashMapType extends Type
   {
   public HashMapType()
      {
      setInhibit( true );
      }

   public void writeSchema( Element element ) throws SchemaException
      {
	  //<xsd:complexType name='hashmap'>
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
      complexType.setAttribute( "name", "hashmap" );
      Element sequence = complexType.addElement( prefix, "sequence" );
      Element item = sequence.addElement( prefix, "element" );
      item.setAttribute( "name", "item" );
      item.setAttribute( "minOccurs", "0" );
      item.setAttribute( "maxOccurs", "unbounded" );

      // Each item gets its own anonymous complexType whose sequence fixes key before value.
      sequence = item.addElement( prefix, "complexType" ).addElement( prefix, "sequence" );

      Element key = sequence.addElement( prefix, "element" );
      key.setAttribute( "name", "key" );
      // Both key and value are declared with the generic Object type.
      key.setAttribute( "type", getName(key,Object.class) );

      Element value = sequence.addElement( prefix, "element" );
      value.setAttribute( "name", "value" );
      value.setAttribute( "type", getName(value,Object.class) );
      }

   public void writeObject( IWriter writer, Object object ) throws IOException
      {
      HashMap map = (HashMap) object;
      // Iterating entries gives each key together with its value, with no second lookup.
      Set keys = map.entrySet();

      for( Iterator iterator=keys.iterator(); iterator.hasNext(); )
         {
         Map.Entry entry = (Map.Entry) iterator.next();
         // A new "item" child per entry; the key is written before the value, matching the schema
         // sequence.
         IWriter item = writer.writeElement( "item" );

         item.writeObject( "key", entry.getKey() );
         item.writeObject( "value", entry.getValue() );         
         }
      }

   public void readObject( IReader reader, Value value ) throws IOException
      {
      IReader[] readers = reader.getReaders( "item" );
      // An existing map in value keeps its current entries; the new pairs are added to it.
      HashMap map = (HashMap) value.getObject();

      if ( map == null )
         {
         map = new HashMap();
         value.setObject( map );
         }
    
      // An empty document, with no items, leaves the map empty but still set in value.
      for( int i=0; i<readers.length; i++ )
         {
         IReader item = readers[i];
         // Arguments are evaluated left to right, so the key is read before the value; a key that
         // appears twice keeps the value of the later item.
         map.put( item.readObject("key"), item.readObject("value") );
         }
      }
   
}
