package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * <code>DispoitionReport</code> objects are messages that form part of the payload sent by a SOAP message. They expose
 * error information that is used to determine the success or failure of an API call
 * <p>
 * A disposition report contains an optional <code>operator</code> string, and a
 * structured result section.  This section contains a numeric result value and a text message intended for
 * consumption by a person. Generally, the text messages are present only when reporting errors. 
 *
 */
public final class DispositionReport implements ISerializable, IUDDIConstants
{
  /**
   * Static and shared by every report. It is only consulted by the errno-only constructor.
   */
  private static IUDDIServer server;
  
  private int    errNo;
  private String errCode;
  private String errInfo;
  private String siteOperator;
  
  public DispositionReport()
  {
  }
  
  public DispositionReport( int errno )
  {
    this.errNo = errno;
    this.errCode = UDDIException.getExceptionName( errno );
    this.errInfo = UDDIException.getExceptionDescription( errno );
    // The operator is null if setUDDIServer has not been called yet. In that case write omits the
    // operator attribute.
    this.siteOperator = getSiteOperator();
  }

  /**
   * Values are stored as given, with no lookup from the errno.
   */
  public DispositionReport( int errno, String errCode, String errInfo, String siteOperator )
  {
    this.errNo = errno;
    this.errCode = errCode;
    this.errInfo = errInfo;
    this.siteOperator = siteOperator;
  }

  public String toString()
  {
    return "DispositionReport( errno="+errNo+", errCode="+errCode+", errInfo="+errInfo+", operator="+siteOperator+" )";
  }
  
  public void write( IWriter writer )
    throws IOException
  {
    IWriter reportWriter  = writer.writeElement( "dispositionReport" );
    if ( siteOperator != null )
      reportWriter.writeAttribute( "operator", siteOperator );
    IWriter resultWriter = reportWriter.writeElement( "result" );
    // errno is written as a decimal string. read parses it back with Integer.parseInt, which
    // throws NumberFormatException on non-numeric text.
    resultWriter.writeAttribute( "errno", Integer.toString( errNo ) );
    IWriter errInfoWriter = resultWriter.writeElement( "errInfo" );
    // errCode and errInfo are written unconditionally, unlike the operator attribute.
    errInfoWriter.writeAttribute( "errCode", errCode );
    errInfoWriter.writeText( errInfo );
  }

  public void read( IReader reader )
    throws IOException
  {
    siteOperator = reader.readAttributeValue( "operator" );
    IReader resultReader = reader.getReader( "result" );
    errNo = Integer.parseInt( resultReader.readAttributeValue( "errno" ) );
    IReader errInfoReader = resultReader.getReader( "errInfo" );
    errCode = errInfoReader.readAttributeValue( "errCode" );
    errInfo = errInfoReader.readString();
  }
  
  
  //-------------------------------------------------------------------------------
  // The server set here is used to get the operator name

  public static void setUDDIServer( IUDDIServer server )
  {
    DispositionReport.server = server;
  }
  
  private static String getSiteOperator()
  {
    // Returns null instead of failing when no server has been registered.
    return server != null ? server.getOperator() : null;
  }
  
}
