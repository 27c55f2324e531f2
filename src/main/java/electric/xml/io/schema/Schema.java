/*
 * Models one XML schema, either from explicit settings or by reading a schema element. The element
 * constructors first read the target namespace and the element and attribute form defaults. They
 * then walk imports, includes, groups, elements, complex types and simple types in that order,
 * loading files named by schemaLocation for includes and imports. Groups and elements become
 * entries that are registered in the shared Namespaces. Types are kept in a separate list that
 * getType searches by name. setNamespaces moves everything to another registry.
 */
package electric.xml.io.schema;

import electric.util.ArrayUtil;
import electric.util.log.Log;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;
import electric.xml.io.Mapping;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.model.Group;
import electric.xml.io.model.IModel;

import java.io.File;

/**
 * Represents an XML schema document
 */

public final class Schema
{
	/**
	 * Log code for the messages about unsupported schema constructs; every use is guarded by
	 * Log.isLogging.
	 */
	static private final long SCHEMA_EVENT = Log.getCode( "SCHEMA" );

	private String version, targetNamespace;
	private boolean qualifyElements, qualifyAttributes;
	/**
	 * Holds the groups and elements parsed from this schema; it starts empty rather than null, so
	 * appends and loops need no null check.
	 */
	private SchemaEntry[] schemaEntrys = new SchemaEntry[ 0 ];
	/**
	 * Holds the named and anonymous types of this schema, which getType and getSchemaTypes read.
	 */
	private Type[] schemaTypes = new Type[ 0 ];
	/**
	 * Registry that entries and types are added to; the two String-only constructors leave it null
	 * until setNamespaces is called.
	 */
	private Namespaces namespaces;

	/**
	 *  Creates a new Schema
	 */

	public Schema( String targetNamespace )
	{
		// Uses the default schema version from SchemaProperties, with elements qualified and
		// attributes unqualified.
		this( targetNamespace, SchemaProperties.getDefaultSchema(), true, false );
	}

	/**
	 *  Creates a new Schema
	 */

	public Schema( String targetNamespace, String version )
	{
		this( targetNamespace, version, true, false );
	}

	/**
	 *  Creates a new Schema
	 * 
	 *  @param version - schema version (ie http://www.w3.org/2001/XMLSchema)
	 *  @param qualifyElements
	 *  @param qualifyAttributes
	 */

	public Schema( String targetNamespace, String version, boolean qualifyElements, boolean qualifyAttributes )
	{
		this.targetNamespace = targetNamespace;
		this.version = version;
		this.qualifyElements = qualifyElements;
		this.qualifyAttributes = qualifyAttributes;
	}

	/**
	 * Constructs a schema from an xml representation
	 */
	 
	public Schema( Element schemaElement )
		throws SchemaException
	{
		// Starts a fresh Namespaces from the schema element's own namespace, so nothing is shared
		// with other schemas.
		this( new Namespaces( schemaElement.getNamespace() ), schemaElement );
	}

	/**
	 * Constructs a schema from an xml representation
	 */
	 
	public Schema( Namespaces namespaces, Element schemaElement )
		throws SchemaException
	{
		// The version is the namespace URI of the schema element itself.
		version = schemaElement.getNamespace();
		targetNamespace = schemaElement.getAttributeValue( "targetNamespace" );
		// A missing targetNamespace becomes "", so later equals calls and mapping lookups never
		// see null.
		if ( targetNamespace == null )
			targetNamespace = "";
		
		String value = schemaElement.getAttributeValue( "elementFormDefault" );
		// Only "qualified", in any letter case, turns this on; a missing attribute or
		// "unqualified" leaves it false.
		qualifyElements = value != null && value.equalsIgnoreCase( "qualified" );

		value = schemaElement.getAttributeValue( "attributeFormDefault" );
		qualifyAttributes = value != null && value.equalsIgnoreCase( "qualified" );

		// Must be set before the parse calls, because addSchemaEntry and the type parsers register
		// into it.
		this.namespaces = namespaces;

		parseImports( schemaElement );
		parseIncludes( schemaElement );
		parseGroups( schemaElement );
		parseElements( schemaElement );
		parseComplexTypes( schemaElement );
		parseSimpleTypes( schemaElement );

		// Redefines, attributeGroups and notations are not modelled; they only produce log
		// messages.
		if ( schemaElement.hasElement( "redefine" ) )
			if ( Log.isLogging( SCHEMA_EVENT ) )
				Log.log( SCHEMA_EVENT , "EXML PLUS does not currently support redefines" );
		if ( schemaElement.hasElement( "attributeGroup" ) )
			if ( Log.isLogging( SCHEMA_EVENT ) )
				Log.log( SCHEMA_EVENT, "EXML PLUS does not currently support attributeGroups" );
		if ( schemaElement.hasElement( "notation" ) )
			if ( Log.isLogging( SCHEMA_EVENT ) )
				Log.log( SCHEMA_EVENT, "EXML PLUS does not currently support notations" );
	}
	
	public Schema( Namespaces namespaces, String targetNamespace )
	{
		this( targetNamespace, SchemaProperties.getDefaultSchema(), true,  false );
		// Unlike the one-argument constructor, this keeps the caller's registry.
		this.namespaces = namespaces;
	}


	/**
	 * Parses schemas included with the include element using a schema location
	 */
	 
	private void parseIncludes( Element schemaElement )
		throws SchemaException
	{
		// Included documents are parsed into this same Schema object, so their entries and types
		// become part of this schema's arrays.
		Elements includes = schemaElement.getElements( "include" );

		while ( includes.hasMoreElements() )
		{
			Element include = includes.next();

			String location  = include.getAttribute( "schemaLocation" );

			if ( location != null )
			{
				if ( Log.isLogging( "MAPPING" ) )
					Log.log( "MAPPING", "Parsing included schema " + location );

				try
				{
					// The location is opened as a local file; a relative path resolves against the
					// working directory.
					Document schemaDoc = new Document( new File( location ) );
					Element schema = schemaDoc.getRoot();
					if ( schema.hasAttribute( "targetNamespace" ) && getTargetNamespace().equals( "" ) && !getTargetNamespace().equals( schema.getAttribute( "targetNamespace" ) )) {
						throw new SchemaException("Included schema has a different targetNamespace than surrounding schema. " + location);
					}

					// Repeats the constructor's parse sequence on the included root; the recursive
					// parseIncludes handles nested includes.
					parseImports( schema );
					parseIncludes( schema );
					parseGroups( schema );
					parseElements( schema );
					parseComplexTypes( schema );
					parseSimpleTypes( schema );


					if ( schemaElement.hasElement( "redefine" ) )
						if ( Log.isLogging( SCHEMA_EVENT ) )
							Log.log( SCHEMA_EVENT , "EXML PLUS does not currently support redefines" );
					if ( schemaElement.hasElement( "attributeGroup" ) )
						if ( Log.isLogging( SCHEMA_EVENT ) )
							Log.log( SCHEMA_EVENT, "EXML PLUS does not currently support attributeGroups" );
					if ( schemaElement.hasElement( "notation" ) )
						if ( Log.isLogging( SCHEMA_EVENT ) )
							Log.log( SCHEMA_EVENT, "EXML PLUS does not currently support notations" );
				} 
				catch ( ParseException e )
				{
					// A parse failure is rethrown as SchemaException that carries the parser's
					// message.
					throw new SchemaException( "unable to parse included schema document - " + e.toString() );
				}
			}
		}
	}
	
	/**
	 * Parses schemas imported with the import element using a schema location
	 */
	 
	private void parseImports( Element schemaElement )
		throws SchemaException
	{
		Elements imports = schemaElement.getElements( "import" );

		while ( imports.hasMoreElements() )
		{
			Element importElement = imports.next();
			String location  = importElement.getAttribute( "schemaLocation" );
			String namespace = importElement.getAttribute( "namespace" );

			// ignores anything from the soap encoding namespace
			if ( namespace != null && namespace.equals( "http://schemas.xmlsoap.org/soap/encoding/" ) )
				continue;

			// Imports without a schemaLocation are skipped, and so is any import of the SOAP
			// encoding namespace checked above.
			if ( location == null )
				continue;

			if ( Log.isLogging( "MAPPING" ) )
				Log.log( "MAPPING", "Parsing imported schema " + location );

			Document schemaDoc = null;

			try
			{
				schemaDoc = new Document( new File( location ) );
			} 
			catch ( ParseException e )
			{
				throw new SchemaException( "unable to parse imported schema document - " + e.toString() );
			}

			// The imported schema shares this registry, so its constructor registers its entries
			// there even though the Schema object is not kept.
			new Schema( namespaces, schemaDoc.getRoot() );
		}
	}
	
	/**
	 * Parses the schema element for local and global elements
	 */

	private void parseElements( Element schemaElement )
		throws SchemaException
	{
		Elements elementsContainer = schemaElement.getElements( "element" );

		while ( elementsContainer.hasMoreElements() )
		{
			Element elementElement = elementsContainer.next();

			// Each top-level element is read into a SchemaElement, which is appended to the
			// entries and registered.
			SchemaElement schemaEl = new SchemaElement( this, elementElement );
			addSchemaEntry( schemaEl );
		}
	}

	/**
	 * Parses the schema element for local and global complex type elements
	 */

	private void parseComplexTypes( Element schemaElement )
		throws SchemaException
	{
		Elements typesContainer = schemaElement.getElements( "complexType" );

		while ( typesContainer.hasMoreElements() )
		{
			Element typeElement = typesContainer.next();
			String name = typeElement.getAttributeValue( "name" );

			// A Mapping registered for this target namespace and type name takes priority over
			// building the type from the element.
			Mapping mapping = Mappings.getMapping( targetNamespace, name );

			if ( mapping != null )
			{
				Type type = mapping.newType( this );
				namespaces.addItem( type );
				addSchemaType( type );
			}
			else
			{
				// A type the registry returns that belongs to another schema is reassigned to this
				// one but is not added to this schema's type list.
				Type type = namespaces.getTypeWithSchema( targetNamespace, name, typeElement );
				if ( type.getSchema() != this ) {
					type.setSchema(this);
				} else {
					addSchemaType( type );
				}
			}
		}
	}

	/**
	 * Parses the schema element for group elements
	 */

	private void parseGroups( Element schemaElement )
		throws SchemaException
	{
		Elements groupsContainer = schemaElement.getElements( "group" );

		while ( groupsContainer.hasMoreElements() )
		{
			Element groupElement = groupsContainer.next();

			Group group = new Group( this, groupElement );
			addSchemaEntry( group );
		}
	}

	/**
	 * Parses the schema element for local and global simple type elements
	 */

	private void parseSimpleTypes( Element schemaElement )
		throws SchemaException
	{
		Elements typesContainer = schemaElement.getElements( "simpleType" );

		while ( typesContainer.hasMoreElements() )
		{
			Element typeElement = typesContainer.next();
			String name = typeElement.getAttributeValue( "name" );

			Mapping mapping = Mappings.getMapping( targetNamespace, name );

			if ( mapping != null )
			{
				Type type = mapping.newType( this );
				namespaces.addItem( type );
				addSchemaType( type );
			}
			else
			{
				// Simple types from the registry are always added to the list, whatever their
				// schema.
				Type type = namespaces.getTypeWithSchema( targetNamespace, name, typeElement );
				addSchemaType(type);
			}
		}
	}

	/**
	 *  Gets the namespaces for this schema
	 *
	 *  @return   the namespaces
	 */

	public Namespaces getNamespaces()
	{
		return namespaces;
	}

	/**
	 *  Sets the namespaces for this schema
	 *
	 *  @param namespaces 
	 */

	public void setNamespaces( Namespaces namespaces )
	{
		// The same registry is ignored, so items are not registered twice.
		if ( this.namespaces == namespaces )
			return;

		this.namespaces = namespaces;

		// add all types

		for ( int i = 0; i < schemaEntrys.length; i++ )
			namespaces.addItem( schemaEntrys[ i ] );

		// Types that are IModel instances are left out of the new registry; all entries are added.
		for ( int i = 0; i < schemaTypes.length; i++ )
			if ( !( schemaTypes[ i ] instanceof IModel ) )
				namespaces.addItem( schemaTypes[ i ] );
	}

	/**
	 *  Gets the schema versions
	 *
	 *  @return   the version
	 */

	public String getVersion()
	{
		return version;
	}

	/**
	 *  Gets the namespace
	 *
	 */

	public String getTargetNamespace()
	{
		return targetNamespace;
	}

	/**
	 *  Gets the elements qualified
	 *
	 */

	public boolean getQualifyElements()
	{
		return qualifyElements;
	}

	/**
	 *  Gets the attributes qualified
	 *
	 */

	public boolean getQualifyAttributes()
	{
		return qualifyAttributes;
	}

	/**
	 *  Gets the schema components
	 *
	 */

	public SchemaEntry[] getSchemaEntrys()
	{
		return schemaEntrys;
	}

	private void addSchemaEntry( SchemaEntry schemaEntry )
	{
		// Every entry is both stored here and registered, so namespaces must already be set.
		schemaEntrys = (SchemaEntry[])ArrayUtil.addElement( schemaEntrys, schemaEntry );
		namespaces.addItem( schemaEntry );
	}

	/**
	 * Gets the type for the named schema type
	 *
	 * @param typeName
	 * @return Type
	 */

	public Type getType( String typeName )
	{
		// Linear scan that returns the first type whose name matches; unnamed types are skipped.
		// For example, with types [null-named, "Address"], getType("Address") returns the second
		// and getType("Foo") returns null.
		for ( int i = 0; i < schemaTypes.length; i++ )
		{
			String name = schemaTypes[ i ].getName();
			if ( name != null && name.equals( typeName ) )
				return schemaTypes[ i ];
		}
		return null;
	}

	/**
	 *  Gets the schema types
	 *
	 */

	public Type[] getSchemaTypes()
	{
		return schemaTypes;
	}

	/**
	 * Adds the a given schema type
	 */

	public void addSchemaType( Type type )
	{
		// No duplicate check; adding the same type twice lists it twice.
		schemaTypes = (Type[])ArrayUtil.addElement( schemaTypes, type );
	}

	/**
	 * Removes a given schema type
	 */

	public void removeSchemaType( Type type )
	{
		schemaTypes = (Type[])ArrayUtil.removeElement( schemaTypes, type );
	}
}
