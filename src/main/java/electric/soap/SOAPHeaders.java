package electric.soap;

import electric.util.Context;
import electric.xml.Element;
import electric.xml.Elements;

/**
 * Checks the mustUnderstand header entries of a received message.
 */
public final class SOAPHeaders implements ISOAPConstants
{
    private static final String NEXT_ACTOR = "http://schemas.xmlsoap.org/soap/actor/next";

    /**
     * Throws a MustUnderstand fault for the first entry addressed to this node (no actor, or the
     * "next" actor) with mustUnderstand set that no interceptor marked understood; an interceptor
     * marks an entry by setting a property named after its element in the context.
     */
    public static void checkHeaders( SOAPMessage message, Context context ) throws SOAPException
    {
        Element root = message.getRoot();
        // An optimized message, whose root is the call element, normally has no Header and is not
        // checked.
        Element header = root == null ? null : root.getElement( SOAP_ENVELOPE, "Header" );

        if ( header == null )
            return;

        for ( Elements entries = header.getElements(); entries.hasMoreElements(); )
        {
            Element entry = entries.next();
            String mustUnderstand = entry.getAttributeValue( SOAP_ENVELOPE, "mustUnderstand" );
            String actor = entry.getAttributeValue( SOAP_ENVELOPE, "actor" );

            // Only "1" or "true" count; entries for other actors are skipped, and an entry counts
            // as understood once its element name is a property in the context.
            if ( ("1".equals( mustUnderstand ) || "true".equals( mustUnderstand )) && (actor == null || actor.equals( NEXT_ACTOR )) && context.getProperty( entry.getName() ) == null )
                throw new SOAPException( "header " + entry.getName() + " was not understood", "MustUnderstand", null, null );
        }
    }
}
