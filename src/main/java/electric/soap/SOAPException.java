package electric.soap;

import electric.util.classloader.ClassLoaders;
import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.schema.SchemaProperties;

import java.rmi.RemoteException;

/**
 * A SOAP fault: fault code, fault string, optional actor and detail element. A fault made from a
 * Java exception names the exception's class and message in its detail, so that a client can
 * throw the same kind of exception again (see forRethrow).
 */
public class SOAPException extends RemoteException implements ISOAPConstants
{
    private String faultString;
    private String faultCode;
    private String faultActor;
    protected Element detail;

    public SOAPException( String faultString, String faultCode, String faultActor, Element detail )
    {
        // RemoteException's message is the fault string, so getMessage carries it.
        super( faultString );
        this.faultString = faultString;
        this.faultCode = faultCode;
        this.faultActor = faultActor;
        this.detail = detail;
    }

    /**
     * A fault describing the throwable; the fault string is its toString().
     */
    public SOAPException( Throwable throwable, String faultCode )
    {
        this( throwable.toString(), faultCode, null, newDetail( throwable ) );
    }

    /**
     * Reads a Fault element.
     */
    public SOAPException( Element fault )
    {
        // Only the fault code is trimmed, because writeFault and callers look for its prefix
        // separator.
        this( fault.getString( "faultstring" ), fault.getTrimTextString( "faultcode" ), fault.getString( "faultactor" ), fault.getElement( "detail" ) );
    }

    private static Element newDetail( Throwable throwable )
    {
        Element detail = new Element( "detail" );
        Element name = detail.addElement();
        // Both detail children use this prefix for the tme namespace, and forRethrow reads them
        // back by these names.
        String prefix = Namespaces.getPrefix( name, SchemaProperties.getTmeNamespace(), "tme" );
        name.setName( prefix, "exceptionName" );
        name.setText( throwable.getClass().getName() );

        // A null message writes no message element.
        if ( throwable.getMessage() != null )
            detail.addElement( prefix, "message" ).setText( throwable.getMessage() );

        return detail;
    }

    /**
     * Returns the exception named in the detail, made again with its message, when it is unchecked
     * or assignable to one of the declared classes; otherwise returns this fault.
     */
    public Throwable forRethrow( Class[] declared )
    {
        // A fault with no detail, or no exceptionName in it, is returned as it is.
        String name = detail == null ? null : detail.getTrimTextString( "exceptionName" );

        if ( name == null )
            return this;

        try
        {
            Class type = ClassLoaders.loadClass( name );
            // Unchecked types may always be returned; a checked type only when one of the declared
            // classes accepts it, so the caller can throw it from a method declaring just those.
            boolean allowed = RuntimeException.class.isAssignableFrom( type ) || Error.class.isAssignableFrom( type );

            for ( int i = 0; !allowed && i < declared.length; i++ )
                allowed = declared[ i ].isAssignableFrom( type );

            if ( !allowed )
                return this;

            String message = detail.getString( "message" );

            try
            {
                // The String constructor is tried first; without one the no-arg constructor is
                // used and the message is lost.
                return (Throwable)type.getConstructor( new Class[]{ String.class } ).newInstance( new Object[]{ message } );
            }
            catch ( NoSuchMethodException e )
            {
                return (Throwable)type.newInstance();
            }
        }
        catch ( Exception e )
        {
            // Any failure to load, check or construct the named class falls back to this fault.
            return this;
        }
    }

    /**
     * Adds a Fault element for this exception to the body. An unprefixed fault code is put in
     * the envelope namespace.
     */
    Element writeFault( Element body )
    {
        String soap = Namespaces.getPrefix( body, SOAP_ENVELOPE, "soap" );
        Element fault = body.addElement( soap, "Fault" );
        String code = faultCode == null ? "Server" : faultCode;
        // An unprefixed code gets the envelope prefix, e.g. "Client" becomes "soap:Client"; a code
        // with a colon such as "ns:Custom" is kept.
        fault.addElement( "faultcode" ).setText( code.indexOf( ':' ) == -1 ? soap + ':' + code : code );
        // A faultstring element is always written, empty when there is no fault string.
        fault.addElement( "faultstring" ).setText( faultString == null ? "" : faultString );

        if ( faultActor != null )
            fault.addElement( "faultactor" ).setText( faultActor );

        if ( detail != null )
            fault.addElement( (Element)detail.clone() );

        return fault;
    }
}
