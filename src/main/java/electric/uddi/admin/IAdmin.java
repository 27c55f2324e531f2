package electric.uddi.admin;

import electric.uddi.UDDIException;

/**
 * Administration of the publishers of a UDDI registry.
 */
public interface IAdmin
{
  public User[] getUsers() throws UDDIException;

  /**
   * Users are looked up and deleted by name.
   */
  public User getUser( String name ) throws UDDIException;

  public User saveUser( User user ) throws UDDIException;

  public void deleteUser( String name ) throws UDDIException;

  public void deleteUsers() throws UDDIException;
}
