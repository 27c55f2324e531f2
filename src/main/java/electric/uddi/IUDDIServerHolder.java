package electric.uddi;

/**
 * Gives access to the in-process UDDI server behind a published handler.
 */
public interface IUDDIServerHolder
{
  /**
   * Commands take an IUDDIServer, so they can be invoked on the returned server directly.
   */
  public IUDDIServer getUDDIServer();
}
