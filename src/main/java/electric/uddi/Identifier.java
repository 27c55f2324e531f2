/*
 * Holds an identifier entry as a KeyedReference subtype, reusing its fields, equality and
 * keyedReference serialization while adding list handling: writeList writes an array under an
 * identifierBag element, and readList reads one back using this class, loaded by name once and
 * then cached in identifierClass.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * Identifier allows business definition by including unique identifiers.
 */

public final class Identifier extends KeyedReference implements IUDDIConstants {
    static Class identifierClass;

public Identifier() {}

public Identifier( String name, String value ) {
    super( name, value );
}

public Identifier( String name, String value, String tModelKey ) {
    super( name, value, tModelKey );
}

public String toString() {	
    return "Identifier( name: "+name+", value: "+value+", tModelKey: "+tModelKey+" )";
}

public boolean equals( Object object ) {
	// Requires an Identifier, so a plain KeyedReference with the same name and value is not equal
	// here.
	return (object instanceof Identifier)&&super.equals( object );
}

public static void writeList( IWriter writer, Identifier[] identifiers ) throws IOException {
	UDDIUtil.writeList( writer, IDENTIFIER_BAG, identifiers );	
}

public static Identifier[] readList( IReader reader ) {
	// The first call loads the class and stores it in identifierClass; later calls reuse it.
	return (Identifier[])UDDIUtil.readList( reader, identifierClass==null?(identifierClass=loadClass( "electric.uddi.Identifier" )):identifierClass );
}

public static Identifier readIdentifier( IReader reader ) throws IOException {
	// Returns null when the current element has no keyedReference child, so callers must check.
	if ( reader.getElement().getElement( KEYED_REFERENCE ) == null )
		return null;
		
	Identifier identifier = new Identifier();
    identifier.read( reader.getReader( KEYED_REFERENCE ) );
    
	return identifier;
}

static Class loadClass( String name ) {
	try {
		return Class.forName( name );
	} 
	catch ( ClassNotFoundException exception ) {
		throw new NoClassDefFoundError( exception.getMessage() );
	}	
}

}
