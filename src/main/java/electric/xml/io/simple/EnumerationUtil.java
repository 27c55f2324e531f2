package electric.xml.io.simple;

import electric.util.JavaNames;
import electric.util.Strings;
import electric.util.reflect.Reflect;
import electric.util.reflect.Wrappers;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;

/**
 * Writes the source of an enumeration class: one public constant per value, and a public
 * String constructor that accepts only those values, so an enumeration is read from its text
 * like any simple value and written with toString().
 */
public final class EnumerationUtil
{
    private EnumerationUtil()
    {
    }

    /**
     * @param baseClass String or a primitive class; the type of the values
     * @param packageName the package, or null for none
     */
    public static void writeJava( PrintWriter out, String localClassName, String packageName, Class baseClass, String[] values )
    {
        // Any non-primitive base class is generated as String and compared with equals; primitives
        // are compared with ==.
        boolean string = !baseClass.isPrimitive();
        String base = string ? "String" : baseClass.getName();

        if( packageName != null )
        {
            out.println( "package " + packageName + ";" );
            out.println();
        }

        out.println( "public class " + localClassName + " implements java.io.Serializable" );
        out.println( "  {" );
        // declared before the constants, whose construction checks against it
        out.print( "  private static final " + base + "[] values = {" );

        for( int i = 0; i < values.length; i++ )
            out.print( (i == 0 ? " " : ", ") + getLiteral( baseClass, values[ i ] ) );

        out.println( " };" );
        out.println();

        // Names already taken in the generated class, so no constant can be called values or
        // value.
        HashSet names = new HashSet();
        names.add( "values" );
        names.add( "value" );

        for( int i = 0; i < values.length; i++ )
            out.println( "  public static final " + localClassName + " " + getConstantName( values[ i ], names ) + " = new " + localClassName + "( " + quote( values[ i ], '"' ) + " );" );

        out.println();
        out.println( "  private final " + base + " value;" );
        out.println();
        out.println( "  public " + localClassName + "( String text )" );
        out.println( "    {" );
        // Parses the text into the base type; text that is no number throws NumberFormatException
        // from the generated constructor.
        out.println( "    value = " + getParser( baseClass ) + ";" );
        out.println();
        out.println( "    for( int i = 0; i < values.length; i++ )" );
        // Primitive values are matched with ==, so a float or double NaN value never matches.
        out.println( "      if( " + (string ? "values[ i ].equals( value )" : "values[ i ] == value") + " )" );
        out.println( "        return;" );
        out.println();
        out.println( "    throw new IllegalArgumentException( text + \" is not a value of " + localClassName + "\" );" );
        out.println( "    }" );
        out.println();
        out.println( "  public " + base + " getValue()" );
        out.println( "    {" );
        out.println( "    return value;" );
        out.println( "    }" );
        out.println();
        out.println( "  public String toString()" );
        out.println( "    {" );
        out.println( "    return String.valueOf( value );" );
        out.println( "    }" );
        out.println();
        out.println( "  public boolean equals( Object object )" );
        out.println( "    {" );
        out.println( "    return object instanceof " + localClassName + " && " + (string ? "value.equals( ((" + localClassName + ")object).value )" : "value == ((" + localClassName + ")object).value") + ";" );
        out.println( "    }" );
        out.println();
        out.println( "  public int hashCode()" );
        out.println( "    {" );
        // hashCode uses the text form, so it needs no code per base type.
        out.println( "    return toString().hashCode();" );
        out.println( "    }" );
        out.println( "  }" );
    }

    /**
     * A primitive value is parsed first, so the literal is always well formed, e.g. "08" gives 8.
     */
    private static String getLiteral( Class baseClass, String value )
    {
        // Strings are quoted as given, without parsing.
        if( !baseClass.isPrimitive() )
            return quote( value, '"' );

        Object parsed;

        try
        {
            parsed = Reflect.valueOf( value, baseClass );
        }
        catch( IOException exception )
        {
            // Generation stops part way; whatever was already printed stays in out.
            throw new IllegalArgumentException( value + " is not a " + baseClass.getName() );
        }

        if( baseClass == char.class )
            return quote( parsed.toString(), '\'' );

        if( baseClass == long.class )
            return parsed + "L";

        if( baseClass == float.class )
            return parsed + "F";

        return parsed.toString();
    }

    private static String getParser( Class baseClass )
    {
        if( !baseClass.isPrimitive() )
            return "text";

        if( baseClass == char.class )
            return "text.charAt( 0 )";

        String wrapper = Strings.getLocalJavaName( Wrappers.getWrapperClass( baseClass ).getName() );
        // E.g. int gives Integer.parseInt( text ).
        return wrapper + ".parse" + Strings.getCapitalized( baseClass.getName() ) + "( text )";
    }

    /**
     * A value that is no identifier is made one, e.g. "3" gives "_3"; clashes get a number.
     */
    private static String getConstantName( String value, HashSet names )
    {
        String name = JavaNames.getJavaName( value );

        // The first free name of name, name1, name2, ... is taken, e.g. a value "values" gives the
        // constant values1.
        for( int i = 1; names.contains( name ); i++ )
            name = JavaNames.getJavaName( value ) + i;

        names.add( name );
        return name;
    }

    /**
     * Quotes a string or char literal, escaping what cannot appear in it as is.
     */
    private static String quote( String value, char quote )
    {
        StringBuffer buffer = new StringBuffer().append( quote );

        for( int i = 0; i < value.length(); i++ )
        {
            char ch = value.charAt( i );

            // Both quote characters are escaped whichever one delimits the literal; either is
            // legal in both.
            if( ch == '\\' || ch == '"' || ch == '\'' )
                buffer.append( '\\' ).append( ch );
            else if( ch == '\n' )
                buffer.append( "\\n" );
            else if( ch == '\r' )
                buffer.append( "\\r" );
            else if( ch < ' ' || ch > '~' )
                buffer.append( "\\u" ).append( Integer.toHexString( 0x10000 + ch ).substring( 1 ) );
            else
                buffer.append( ch );
        }

        return buffer.append( quote ).toString();
    }
}
