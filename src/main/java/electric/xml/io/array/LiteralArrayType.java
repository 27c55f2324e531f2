/*
 * Marshals a Java array in literal style, as a series of repeated child elements rather than a
 * SOAP-encoded array. A single SchemaElement member describes the item's name, type and occurrence
 * bounds. writeSchema, writeObject and readObject all take the element name and component type
 * from that member. On reading, the number of matching child elements fixes the array's length.
 */
package electric.xml.io.array;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.literal.LiteralWriter;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * An Literal Array provides marshalling and unmarshalling of a wsdl literal array
 * 
 */

public class LiteralArrayType extends ArrayType
   {
   /**
    * Set once in the constructor from the schema's sequence element; every method takes the item
    * name and type from it.
    */
   SchemaElement member;

   public LiteralArrayType( Schema schema, String name, Element element ) throws SchemaException
      {
      super( schema, name );

      this.member = new SchemaElement( this, element );
      }

   public void writeSchema( Element element ) throws SchemaException
      {
      String xsd = Namespaces.getPrefix( element, SchemaProperties.getDefaultSchema(), "xsd");

      // A component type from another namespace needs an import so the schema can refer to it.
      if ( !member.getType().getNamespace().equals(getNamespace()) )
         Type.appendImport( element, member.getType().getNamespace(), null );

      Element complexType = element.addElement( xsd, "complexType" );
      complexType.setAttribute( "name", getName() );
      Element sequence = complexType.addElement( xsd, "sequence" );
      Element elementMember = sequence.addElement( xsd, "element" );

      elementMember.setAttribute( "type", this.member.getType().getName(element) );
      elementMember.setAttribute( "name", member.getName() );
      elementMember.setAttribute( "minOccurs", "" + member.getMinOccurs() );

      // Integer.MAX_VALUE is written as "unbounded"; any other bound is written as its decimal
      // string, for example 5 becomes "5".
      if ( member.getMaxOccurs() == Integer.MAX_VALUE )
         elementMember.setAttribute( "maxOccurs", "unbounded" );
      else
         elementMember.setAttribute( "maxOccurs", "" + member.getMaxOccurs() );
      }

   public Type getComponentType() throws SchemaException
      {
      return member.getType();
      }

   public void writeType( IWriter out ) throws IOException
      {
      out.writeType( this );
      }

   public void writeObject( IWriter out, Object value ) throws IOException
      {
      Type componentType = getComponentType();
      int length = Array.getLength( value );

      // When the global flag is set, the element also gets a soapenc arrayType attribute: the
      // component's prefixed name followed by "[]".
      if ( LiteralWriter.writeTypes )
         {
		 String soapenc = Namespaces.getPrefix( out.getElement(), "http://schemas.xmlsoap.org/soap/encoding/", "soapenc" );
		 out.writeAttribute( soapenc, "arrayType", componentType.getName(out.getElement()) + "[]");
		 }

      String prefix = "";

      // With qualified elements each item name gets the namespace prefix and a colon; an empty
      // prefix, meaning the default namespace, leaves the name bare.
      if ( getSchema().getQualifyElements() )
	      {
		  prefix = Namespaces.getPrefix( out.getElement(), getNamespace() );

		  if ( !prefix.equals("") )
			 prefix += ":";
		  }

      // Items are written in index order; a zero-length array writes no children.
      for( int i=0; i<length; i++ )
         out.writeObject( prefix+member.getName(), Array.get(value,i), componentType );
      }

   public void readObject( IReader in, Value value ) throws IOException
      {
      Type componentType = getComponentType();
      // The length comes from counting children with the member's name, so three such children
      // give an array of length three.
      Elements elements = in.getElement().getElements( member.getName() );
      int length = elements.size();
      Object array;

      try
         {
         // getJavaClassWithCheck can fail with ClassNotFoundException, which is rethrown as an
         // IOException carrying its text.
         array = Array.newInstance( componentType.getJavaClassWithCheck(), length );
         }
      catch ( ClassNotFoundException ex )
         {
         throw new IOException( ex.toString() );
         }

      // The array is stored before its slots are filled, so value already holds it if a later item
      // read throws.
      value.setObject( array );

      IReader[] readers = in.getReaders( member.getName() );

      // Slot i takes the i-th reader's value, read as the component type.
      for( int i=0; i<readers.length; i++ )
         Array.set( array, i, readers[i].readValue(componentType).getObject() );
      }
   }
