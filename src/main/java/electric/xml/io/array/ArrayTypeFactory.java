/*
 * Decides whether a Java array class, a schema complexType or a type name describes an array, and
 * builds the matching ArrayType or LiteralArrayType; null means the input is not an array here. A
 * SOAP-encoded array is a complexContent restriction whose base is Array, and its arrayType
 * attribute gives the component and dimensions. A literal array is a sequence holding a single
 * repeating element, which becomes the member of a LiteralArrayType. The schema overloads first
 * pick the type name, then run isArray, then look for a restriction and its arrayType attribute.
 * Any failure along that route ends in a literal type.
 */
package electric.xml.io.array;

import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XPath;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

/**
 * An ArrayTypeFactory creates array types
 * 
 */

public final class ArrayTypeFactory implements ITypeFactory
   {
   /**
    * Path to a SOAP-encoded array's restriction, relative to the complexType; shared by isArray
    * and both schema overloads.
    */
   private final static XPath restrictionXPath = new XPath("complexContent/restriction");
   /**
    * Path to a literal array's member element, relative to a complexType or a restriction; used by
    * isArray and getLiteralArrayType.
    */
   private final static XPath elementXPath = new XPath("sequence/element");

   /**
    * creates an array type for the provided java class
    */

   public Type newType( Namespaces namespaces, Class type ) throws SchemaException
      {
      // A class such as String yields null; for int[][] the component resolved below is int[].
      if ( !type.isArray() )
         return null;

      // resolve the component type before building the array type
      namespaces.getTypeForJavaClass( type.getComponentType() );
      return new ArrayType( namespaces, type );
      }

   public Type newType( Namespaces namespaces, String namespace, String typeName, Element element ) throws SchemaException
      {
      // A name attribute on the schema element overrides the caller's typeName; an anonymous type
      // keeps the caller's name.
      String name = element.getAttributeValue( "name" );

      if ( name != null )
         typeName = name;

      // Rejects non-arrays before anything is built, so a plain complexType returns null.
      if ( !isArray( element ) )
         return null;

      Element restriction = element.getElement( restrictionXPath );

      // No restriction means isArray accepted the element through the literal sequence test or a
      // name heuristic.
      if ( restriction == null )
         {
   	     //element must contain sequence/element with maxOccurs
   	     return getLiteralArrayType( element, new Schema(namespaces,namespace), typeName );
   	     }

      Element attribute = null;

      // Scans the restriction's attribute children and stops at the first one whose ref resolves
      // to the SOAP-encoding arrayType; any later matches are ignored.
      for( Elements attributes=restriction.getElements("attribute"); attributes.hasMoreElements(); )
         {
         Element next = attributes.next();
         String stringRef = next.getAttributeValue( "ref" );

         // getQName resolves the ref's prefix against the declarations in scope, giving a
         // namespace followed by a colon and the local name, which is the form compared here.
         if ( next.getQName(stringRef).equals("http://schemas.xmlsoap.org/soap/encoding/:arrayType") )
            {
            attribute = next;
            break;
            }
         }

      // A restriction with no arrayType attribute is treated as literal, with the restriction
      // passed as the parent.
      if ( attribute == null )
	     return getLiteralArrayType( restriction, new Schema(namespaces,namespace), typeName );

   	  String arrayType = attribute.getAttributeValue( "arrayType" );
   	  int[] dimensions = ArrayType.getDimensions( arrayType );
      // The component name from the arrayType value is resolved through this attribute element, so
      // its prefix is looked up where the attribute is declared.
      String componentName = attribute.getQName( ArrayType.getComponentQName(arrayType) );

   	  return new ArrayType( namespaces, namespace, typeName, componentName, dimensions );
      }

   /**
    * Same decision route as the Namespaces overload, but it resolves against the given Schema
    * instead of building a new Schema for each call.
    */
   public Type newType( Schema schema, String typeName, Element element ) throws SchemaException
      {
      String name = element.getAttributeValue( "name" );

      if ( name != null )
         typeName = name;

      if ( !isArray( element ) )
         return null;

      Element restriction = element.getElement( restrictionXPath );

      if ( restriction == null )
         {
   	     //element must contain sequence/element with maxOccurs
   	     return getLiteralArrayType( element, schema, typeName );
   	     }

      Element attribute = null;

      for( Elements attributes=restriction.getElements("attribute"); attributes.hasMoreElements(); )
         {
         Element next = attributes.next();
         String stringRef = next.getAttributeValue( "ref" );

         if ( next.getQName(stringRef).equals("http://schemas.xmlsoap.org/soap/encoding/:arrayType") )
            {
            attribute = next;
            break;
            }
         }

      if ( attribute == null )
	     return getLiteralArrayType( restriction, schema, typeName );

   	  String arrayType = attribute.getAttributeValue( "arrayType" );
   	  int[] dimensions = ArrayType.getDimensions( arrayType );
      String componentName = attribute.getQName( ArrayType.getComponentQName(arrayType) );

   	  return new ArrayType( schema, typeName, componentName, dimensions );
      }

   /**
    * True only when base resolves to Array in the SOAP encoding namespace or in the WSDL SOAP
    * namespace; a restriction with no base is not an array.
    */
   private boolean hasArrayBase( Element restriction )
      {
      String base = restriction.getAttributeValue( "base" );

      if ( base == null )
         return false;

      String baseName = restriction.getQName( base );

      return baseName.equals("http://schemas.xmlsoap.org/soap/encoding/:Array") ||
             baseName.equals("http://schemas.xmlsoap.org/wsdl/soap/:Array");
      }

   /**
    * Order matters: direct attribute children reject first, then a restriction decides by its base
    * alone, then a one-child sequence decides by maxOccurs, and only then do name heuristics
    * apply.
    */
   private boolean isArray( Element element )
      {
      // Even a type named ArrayOfX is not an array if it has attributes of its own.
      if ( element.hasElement("attribute") )
    	  return false;

      Element restriction = element.getElement( restrictionXPath );

      if ( restriction != null )
         return hasArrayBase( restriction );

      Element sequence = element.getElement("sequence");
      Elements elements = element.getElements( elementXPath );

      //is this an array in a literal style xml file - we can't tell which dimension this
      //is so we will read all occurances as an array of one dimension.

      if ( sequence != null && sequence.getElements().size() == 1 && elements != null )
	     return isArray( elements );

      String name = element.getAttributeValue( "name" );

      if ( name == null )
         return false;

      // Example: "ArrayOfString" or "string[]" is an array; "Person" is not.
      return name.startsWith( "ArrayOf" ) || name.indexOf( '[' ) != -1;
      }

   //is this an array in a literal style xml file - we can't tell which dimension this
   //is so we will read all occurances as an array of one dimension.

   private boolean isArray( Elements elements )
      {
	  // Only the first matching element is examined; with none present the answer is false.
	  Element element = elements.next();

	  if ( element == null )
	     return false;

	  String stringMaxOccurs = element.getAttributeValue( "maxOccurs" );

	  if ( stringMaxOccurs == null )
		 return false;

	  // "unbounded" or "*" counts as repeating; a missing maxOccurs defaults to a single
	  // occurrence and so is rejected above.
	  if ( stringMaxOccurs.equals("unbounded") || stringMaxOccurs.equals("*") )
		 return true;

	  // "5" gives true and "1" gives false; a value that is not a decimal integer makes parseInt
	  // throw NumberFormatException.
	  int maxOccurs = Integer.parseInt( stringMaxOccurs );

	  return maxOccurs > 1;
      }
      
   /**
    * creates an array type for namespace/name
    */

   public Type newType( Namespaces namespaces, String namespace, String name ) throws SchemaException
      {
      // Only namespaces that start with the mapping prefix qualify; for "ArrayOfFoo" the component
      // "Foo" is looked up in the same namespace, and the dimensions are {0}.
      if ( name.startsWith("ArrayOf") && namespace.startsWith(Mappings.getNamespacePrefix()) )
         {
         Type component = namespaces.getTypeWithName( namespace, name.substring("ArrayOf".length()) );

         return new ArrayType( namespaces, namespace, name, component.getQName(), new int[]{0} );
         }
      else if ( name.indexOf('[') != -1 )
         {
         int[] dimensions = ArrayType.getDimensions( name );
         String componentName = ArrayType.getComponentQName(name);
         Type component = namespaces.getTypeWithName( namespace, componentName );

         return new ArrayType( namespaces, namespace, name, component.getQName(), dimensions );
         }

      return null;
      }

   /**
    * Mirrors the Namespaces overload, using the schema's target namespace for both the prefix test
    * and the component lookup.
    */
   public Type newType( Schema schema, String name ) throws SchemaException
      {
      if ( name.startsWith("ArrayOf") && schema.getTargetNamespace().startsWith(Mappings.getNamespacePrefix()) )
         {
         Type component = schema.getNamespaces().getTypeWithName( schema.getTargetNamespace(), name.substring("ArrayOf".length()) );

         return new ArrayType( schema, name, component.getQName(), new int[]{0} );
         }
      else if ( name.indexOf('[') != -1 )
         {
         int[] dimensions = ArrayType.getDimensions( name );
         String componentName = ArrayType.getComponentQName(name);
         Type component = schema.getNamespaces().getTypeWithName( schema.getTargetNamespace(), componentName );

         return new ArrayType( schema, name, component.getQName(), dimensions );
         }

      return null;
      }

   private ArrayType getLiteralArrayType( Element parent, Schema schema, String name ) throws SchemaException
   {
	  // The member is the first sequence/element under parent, which is either the complexType or
	  // its restriction.
	  Element element = parent.getElement( elementXPath );

	  return new LiteralArrayType( schema, name, element );
   }
         
   }
