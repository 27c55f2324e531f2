package electric.uddi;

import electric.uddi.admin.User;

import java.util.Enumeration;

/**
 * The storage of a UDDI registry, as used by the commands and selectors. Every read of a key
 * that is not stored throws UDDIException 10210.
 */
public interface IUDDIServer
{
  public String getOperator();

  public String getInquiryServletPath();

  public Enumeration getBusinesses();

  public Business readBusiness( String busKey ) throws UDDIException;

  public void writeBusiness( Business business ) throws UDDIException;

  public void eraseBusiness( String busKey ) throws UDDIException;

  public Enumeration getServices();

  public Service readService( String servKey ) throws UDDIException;

  public void writeService( Service service ) throws UDDIException;

  public void eraseService( String servKey ) throws UDDIException;

  public Binding readBinding( String bindKey ) throws UDDIException;

  public void writeBinding( Binding binding ) throws UDDIException;

  public void eraseBinding( String bindKey ) throws UDDIException;

  public Enumeration getTModels();

  public TModel readTModel( String tModelKey ) throws UDDIException;

  public void writeTModel( TModel model ) throws UDDIException;

  public Enumeration getAssertions();

  public Assertion readAssertion( String assertKey ) throws UDDIException;

  public void writeAssertion( Assertion assertion ) throws UDDIException;

  public void eraseAssertion( String assertKey ) throws UDDIException;

  /**
   * The publisher the authorization belongs to; 10120 if it is not valid.
   */
  public User getPublisher( Authorization authInfo ) throws UDDIException;

  /**
   * A new authorization for the user, which only this server can check.
   */
  public Authorization getAuthorization( String userName, String password ) throws UDDIException;

  public void discardAuthorization( Authorization authInfo ) throws UDDIException;

  public void putUser( User user ) throws UDDIException;
}
