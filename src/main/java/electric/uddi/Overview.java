/*
 * Models an overviewDoc element: a growable list of descriptions plus an optional URL.
 * Descriptions are added or removed by swapping in a new array from ArrayUtil, and are serialized
 * with Description's list helpers.
 */
package electric.uddi;

import electric.util.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * overviewDoc element
 */
 
final public class Overview implements ISerializable, IUDDIConstants
{
  /**
   * Starts empty so that addDescription and write work on a new instance.
   */
  private Description[] descriptions = new Description[0]; // description
  private String overviewURL;
  
  public Overview ()
  {
  }
  
  /**
   * Goes through addDescription, so the new instance holds exactly one description.
   */
  public Overview ( Description description, String overviewURL )
  {
    addDescription( description );
    this.overviewURL = overviewURL;
  }
  
  public String toString ()
  {
    return "Overview( description: "+descriptions+", overviewURL: "+overviewURL+" )";
  }

  public Description[] getDescriptions ()
  {
    return descriptions;
  }
  
  public void setDescriptions ( Description[] descriptions )
  {
    this.descriptions = descriptions;
  }

  public void addDescription ( Description description )
  {
    // Reassigns the field to the array ArrayUtil returns.
    descriptions = (Description[]) ArrayUtil.addElement( descriptions, description );
  }
  
  public void removeDescription ( Description description )
  {
    descriptions = (Description[]) ArrayUtil.removeElement( descriptions, description );
  }
  
  //======================================================================

  public void setOverviewURL ( String overviewURL )
  {
    this.overviewURL = overviewURL;
  }

  public String getOverviewURL ()
  {
    return overviewURL;
  }

  // ======================================================================

  public void write ( IWriter writer ) throws IOException
  {
    IWriter overviewWriter = writer.writeElement( "overviewDoc" );
    Description.writeList( overviewWriter, descriptions );
    // The overviewURL child is left out when no URL is set.
    if ( overviewURL != null ) overviewWriter.writeString( "overviewURL", overviewURL );
  }
  
  /**
   * Descriptions come from the children of the reader itself; the URL comes from the overviewURL
   * child.
   */
  public void read ( IReader reader ) throws IOException
  {
    descriptions = Description.readList( reader );
    overviewURL = reader.readString( "overviewURL" );
  }
}
