package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * Category classifies an entry within a taxonomy; written as a keyedReference of a categoryBag.
 */

public final class Category extends KeyedReference implements IUDDIConstants {

public Category() {}

public Category( String name, String value ) {
    super( name, value );
}

public Category( String name, String value, String tModelKey ) {
    super( name, value, tModelKey );
}

public String toString() {
    return "Category( name: "+name+", value: "+value+", tModelKey: "+tModelKey+" )";
}

/**
 * Both objects must be Categories. A keyedReference of another type with the same fields is never
 * equal to a Category.
 */
public boolean equals( Object object ) {
	return (object instanceof Category)&&super.equals( object );
}

/**
 * The categories are wrapped in a categoryBag element, and readList expects that bag's reader.
 */
public static void writeList( IWriter writer, Category[] categories ) throws IOException {
	UDDIUtil.writeList( writer, CATEGORY_BAG, categories );
}

/**
 * Reads the keyedReferences of a categoryBag reader; a null reader gives an empty array.
 */
public static Category[] readList( IReader reader ) {
	return (Category[])UDDIUtil.readList( reader, Category.class );
}

}
