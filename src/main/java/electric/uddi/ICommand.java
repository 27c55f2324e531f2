package electric.uddi;

import electric.xml.io.ISerializable;

/**
 * One UDDI API message. A command reads and writes itself as its request element and is invoked
 * against a server, locally or on behalf of a SOAP request.
 */
public interface ICommand extends ISerializable
{
  /**
   * The UDDI version ("1.0" or "2.0") the request is sent as.
   */
  public String getVersion();

  /**
   * True if the request carries an authInfo token.
   */
  public boolean needsAuthorization();

  /**
   * Runs the command; returns the ISerializable reply, or null when there is no natural reply.
   */
  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException;
}
