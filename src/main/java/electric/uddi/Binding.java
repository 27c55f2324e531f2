package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.ArrayUtil;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
 * A binding is an abstraction of the information required to connect to a
 * service described. The specific address information may be generic or
 * specific. The information needed to complete the connection to the service
 * and the information needed to then use the service is frequently different.
 * For example, to use the service, you must submit a SOAP message. Or to
 * download an applet that can use the service, you get more information and so
 * on. Your applications must distinguish between connecting and using. The
 * bindingTemplate is used to communicate all the information needed to connect
 * to and use the service.
 * 
 */
public final class Binding implements ISerializable, IUDDIConstants
{
    /**
     * Starts as an empty string rather than null, so a new binding has a bindingKey value to
     * write.
     */
    private String bindingKey="";
    private String serviceKey;
    private Description[] descriptions;
    private AccessPoint accessPoint;
    private String hostingRedirector;
    private TModelInstance[] tModelInstances;

    public Binding()
    {
	// Empty arrays let write and the add and remove methods work before anything is set.
	this.descriptions = new Description[0];
	this.tModelInstances = new TModelInstance[0];
    }

    public String toString()
    {
	try
	{
	    IWriter writer = new LiteralWriter( new Element( "Binding" ) );
	    write( writer );
	    // Returns the whole scratch "Binding" root, so the output includes that wrapper around
	    // bindingTemplate.
	    return writer.getElement().toString();
	}
	catch ( IOException e )
	{
	    return e.toString();
	}
    }

    /**
     * set the bindingkey for this template.
     */
    public void setBindingKey( String bindingKey )
    {
	this.bindingKey = bindingKey;
    }

    /**
     * Get the bindingKey for this bindingTemplate.
     */
    public String getBindingKey()
    {
	return bindingKey;
    }

    /**
     * Set the serviceKey for this bindingTemplate.
     */
    public void setServiceKey( String serviceKey )
    {
	this.serviceKey = serviceKey;
    }

    /**
     * Get the serviceKey for this bindingTemplate.
     */
    public String getServiceKey()
    {
	return serviceKey;
    }

    /**
     * return an arry of description objects for this binding.
     */
    public Description[] getDescriptions()
    {
	return descriptions;
    }

    /**
     * set the descriptions for this binding.
     */
    public void setDescriptions( Description[] descriptions )
    {
	this.descriptions = descriptions;
    }

    /**
     * add a description for this binding.
     */
    public void addDescription( Description description )
    {
	this.descriptions = (Description[]) ArrayUtil.addElement( descriptions, description );
    }

    /**
     * remove a description for this binding.
     */
    public void removeDescription(Description description)
    {
	this.descriptions = (Description[]) ArrayUtil.removeElement( descriptions, description );
    }

    /**
     * Set the accessPoint for this bindingTemplate.
     */
    public void setAccessPoint( AccessPoint accessPoint )
    {
	this.accessPoint = accessPoint;
    }

    /**
     * Get the accessPoint for this bindingTemplate.
     */
    public AccessPoint getAccessPoint()
    {
	return accessPoint;
    }

    /**
     * Set the hostingRedirector for this bindingTemplate.
     */
    public void setHostingRedirector( String hostingRedirector )
    {
	this.hostingRedirector = hostingRedirector;
    }

    /** 
     * Get the hostingRedirector for this bindingTemplate. 
     */
    public String getHostingRedirector()
    {
	return hostingRedirector;
    }

    /**
     * add a tModelInstance for this binding.
     */
    public void addTModelInstance( TModelInstance instance )
    {
	tModelInstances = (TModelInstance[]) ArrayUtil.addElement( tModelInstances, instance );
    }

    /**
     * remove a tModelInstance for this Binding.
     */
    public void removeTModelInstance( TModelInstance instance )
    {
	tModelInstances = (TModelInstance[]) ArrayUtil.removeElement( tModelInstances , instance );
    }

    /**
     * return an array of tModelInstance information for this binding.
     */
    public TModelInstance[] getTModelInstances()
    {
	return tModelInstances;
    }

    /**
     * write this object to an IWriter object.
     */
    public void write( IWriter writer ) throws IOException
    {
	IWriter bindingWriter = writer.writeElement( "bindingTemplate" );
	bindingWriter.writeAttribute( "bindingKey", bindingKey );
	bindingWriter.writeAttribute( "serviceKey", serviceKey );
	
	// Children are written in bindingTemplate schema order: descriptions, then accessPoint or
	// hostingRedirector, then tModelInstanceDetails.
	Description.writeList( bindingWriter, descriptions );
	if ( accessPoint != null )
	{
	    accessPoint.write( bindingWriter );
	}
	if ( hostingRedirector != null )
	{
	    // The redirector is held as the bindingKey it points to and written as the bindingKey
	    // attribute of an empty hostingRedirector element.
	    bindingWriter.writeElement( "hostingRedirector" ).writeAttribute(
		    "bindingKey", hostingRedirector);
	}
	// tModelInstanceDetails is omitted entirely when there are no instances.
	if ( tModelInstances.length > 0 )
	{		
	    UDDIUtil.writeList( bindingWriter, "tModelInstanceDetails" , tModelInstances);
	}
    }

    /**
     * read this object state from a IReader object.
     */
    public void read( IReader reader ) throws IOException
    {
	bindingKey = reader.readAttributeValue( "bindingKey" );
	serviceKey = reader.readAttributeValue( "serviceKey" );

	descriptions = Description.readList( reader );

	// read in access point reader.
	IReader accessPointReader = reader.getReader( "accessPoint" );
	// Without an accessPoint element the field keeps its current value.
	if ( accessPointReader != null )
	{
	    accessPoint = new AccessPoint();
	    accessPoint.read(accessPointReader);
	}
	// read the binding key of the hosting redirector.
	IReader hostingRedirectorReader = reader.getReader( "hostingRedirector" );
	// The redirector's bindingKey is read back from the attribute where write puts it.
	if ( hostingRedirectorReader != null )
	{
	    hostingRedirector = hostingRedirectorReader.readAttributeValue( "bindingKey" );
	}

	// read the tModelInstance infos from the data.
	tModelInstances=(TModelInstance[]) UDDIUtil.readList( reader.getReader( "tModelInstanceDetails" ), 
                                                              TModelInstance.class );
    }
}
