/*
 * Carries one name, value and optional tModelKey, and writes or reads them as attributes of a
 * single keyedReference element; Identifier extends it for identifier bags.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * A KeyedReference is a single name and value with an optional tModelKey, serialized as a
 * keyedReference element.
 */

public class KeyedReference implements ISerializable, IUDDIConstants {
	protected String name;
	protected String value;
    protected String tModelKey;

public KeyedReference() {}

public KeyedReference( String name, String value ) {
    this.name = name;
    this.value = value;
}

public KeyedReference( String name, String value, String tModelKey ) {
    this.name = name;
    this.value = value;
    this.tModelKey = tModelKey;
}

public boolean equals( Object object ) {
	if ( this == object )
		return true;
	
	if ( object instanceof KeyedReference == false )
		return false;
	
	KeyedReference other = (KeyedReference)object;	
	// tModelKeys count only when both sides have one, and then case is ignored: "uuid:ab" equals
	// "uuid:AB", and a null key matches any key.
	if ( tModelKey!= null && other.tModelKey != null ) {
		if ( !tModelKey.toLowerCase().equals( other.tModelKey.toLowerCase() ))
			return false;
	}
	
	// value is dereferenced, so a null value throws NullPointerException here; name may be null if
	// the other name is null too.
	return ( name == null ? other.name == null : name.equals( other.name ) )&&value.equals( other.value );	
}

public int hashCode() {
	// Leaves tModelKey out so references equal under the key rule above still hash alike; a null
	// value throws here too.
	return ( name == null ? 0 : name.hashCode() )+value.hashCode();
}

public void setName( String name ) {
	this.name = name;
}

public String getName() {
	return name;
}

public void setValue( String value ) {
	this.value = value;
}

public String getValue() {
	return value;
}

public void setTModelKey( String tModelKey ) { 
	this.tModelKey = tModelKey;
}

public String getTModelKey() {
	return tModelKey;
}

public void write( IWriter writer ) throws IOException {
	IWriter childWriter = writer.writeElement( KEYED_REFERENCE );
	childWriter.writeAttribute( KEY_NAME, name );	
	childWriter.writeAttribute( KEY_VALUE, value );
	// name and value are passed to writeAttribute unconditionally; only tModelKey is skipped when
	// null.
	if ( tModelKey != null )
		childWriter.writeAttribute( TMODEL_KEY, tModelKey );
}

public void read( IReader reader ) throws IOException {
	name = reader.readAttributeValue( KEY_NAME );
	value = reader.readAttributeValue( KEY_VALUE );
	tModelKey = reader.readAttributeValue( TMODEL_KEY );
}

}
