package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * findQualifiers element: the names of the qualifiers that change how a find command matches.
 * The default qualifier matches names by case-insensitive prefix.
 */

public final class Qualifier implements ISerializable, IUDDIConstants
{
  /**
   * Starts empty, so a Qualifier made without arguments reports false for both qualifiers.
   */
  private String[] qualifiers = new String[0];

  public Qualifier()
  {
  }

  /**
   * @param qualifiers qualifier names such as EXACT_NAME_MATCH or CASE_SENSITIVE_MATCH
   */
  public Qualifier( String[] qualifiers )
  {
    this.qualifiers = qualifiers;
  }

  /**
   * True only when EXACT_NAME_MATCH is among the names read or given.
   */
  public boolean getExactNameMatch()
  {
    return ArrayUtil.contains( EXACT_NAME_MATCH, qualifiers );
  }

  public boolean getCaseSensitiveMatch()
  {
    return ArrayUtil.contains( CASE_SENSITIVE_MATCH, qualifiers );
  }

  public void write( IWriter writer ) throws IOException
  {
    UDDIUtil.writeStringList( writer.writeElement( FIND_QUALIFIERS ), FIND_QUALIFIER, qualifiers );
  }

  public void read( IReader reader ) throws IOException
  {
    qualifiers = UDDIUtil.getTexts( reader, FIND_QUALIFIER );
  }

  /**
   * Reads the findQualifiers child of the reader, or returns null when there is none.
   */
  public static Qualifier readQualifier( IReader reader ) throws IOException
  {
    // A missing findQualifiers element gives null rather than an empty Qualifier, so callers must
    // check for null.
    IReader qualifiersReader = reader.getReader( FIND_QUALIFIERS );
    if ( qualifiersReader == null )
      return null;

    Qualifier qualifier = new Qualifier();
    qualifier.read( qualifiersReader );
    return qualifier;
  }
}
