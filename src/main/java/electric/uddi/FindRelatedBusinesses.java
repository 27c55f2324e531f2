/*
 * Implements find_relatedBusinesses: after confirming the given business is stored, it takes the
 * completed assertions involving that business, optionally narrowed by a keyed reference. It
 * groups them into one RelatedBusinessInfo per business on the other side. Unlike the find
 * commands, exceptions from the server pass through unwrapped.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * find_relatedBusinesses: the businesses related to a business by completed assertions
 * <p>
 */
public final class FindRelatedBusinesses implements IInquiryCommand
{
  private String businessKey;
  private Identifier keyedReference;
  private Qualifier qualifier;

  public FindRelatedBusinesses()
  {
  }

  public FindRelatedBusinesses( String businessKey, Identifier keyedReference, Qualifier qualifier )
  {
    this.businessKey = businessKey;
    this.keyedReference = keyedReference;
    this.qualifier = qualifier;
  }

  public String toString()
  {
    return UDDIUtil.toString( this );
  }

  //-----------------------------------------------------------------------
  // ICommand Vesion: 2.0
  //  NeedsAuthorization: false

  public String getVersion()
  {
    return "2.0";
  }

  public boolean needsAuthorization()
  {
    return false;
  }

  public Object invoke( IUDDIServer server, Authorization authorization )
    throws UDDIException
  {
    // check that the business exists
    server.readBusiness( businessKey );

    // Only assertions that GetAssertions reports under status:complete are considered.
    Assertion[] assertions = GetAssertions.getAssertions( server, businessKey, "status:complete", keyedReference );

    // one entry per related business, holding every relationship to it
    RelatedBusinessInfo[] infos = new RelatedBusinessInfo[0];
    for( int assertionN = 0; assertionN < assertions.length; assertionN++ )
    {
      Assertion assertion = assertions[ assertionN ];
      // The key of the business on the other end of the assertion, relative to businessKey.
      String relatedKey = assertion.getRelatedKey( businessKey );
      RelatedBusinessInfo info = null;
      // Linear search over the groups built so far. Example: assertions A–B, A–C and A–B queried
      // for A give two entries, with B's entry holding two relationships.
      for( int infoN = 0; infoN < infos.length && info == null; infoN++ )
        if ( relatedKey.equals( infos[ infoN ].getBusinessKey() ) )
          info = infos[ infoN ];

      // A first sighting reads the related business from the server to build its entry; later
      // sightings only add the relationship.
      if ( info != null )
        info.addRelationship( assertion.getKeyedReference() );
      else
        infos = (RelatedBusinessInfo[])ArrayUtil.addElement( infos,
          new RelatedBusinessInfo( server.readBusiness( relatedKey ), assertion.getKeyedReference() ) );
    }

    return new RelatedBusinessInfos( infos, false );
  }

  //-----------------------------------------------------------------------
  // ISerializable

  public void write( IWriter writer )
    throws IOException
  {
    IWriter findWriter = writer.writeElement( "find_relatedBusinesses" );
    // The business key is written as a child element, not as an attribute as in find_service.
    findWriter.writeString( "businessKey", businessKey );
    if ( keyedReference != null )
      keyedReference.write( findWriter );
    if ( qualifier != null )
      qualifier.write( findWriter );
  }

  public void read( IReader reader )
    throws IOException
  {
    businessKey = reader.readString( "businessKey" );
    keyedReference = Identifier.readIdentifier( reader );
    qualifier = Qualifier.readQualifier( reader );
  }
}
