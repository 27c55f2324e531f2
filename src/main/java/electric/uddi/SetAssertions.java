/*
 * Carries out set_publisherAssertions: replaces all of the publisher's assertions with the given
 * ones inside one transaction, then returns the assertions as stored. Existing assertions are
 * deleted one by one and the new ones are added, both against the same user object, which is saved
 * before commit.
 */
package electric.uddi;

import electric.transaction.Transaction;
import electric.uddi.admin.User;
import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * set_publisherAssertions
 */
 
public class SetAssertions implements IPublicationCommand
{
  private Assertion[] assertions;

  public SetAssertions ()
  {}
  
  public SetAssertions ( Assertion[] assertions )
  {
    this.assertions = assertions;
  }
  
  public String toString ()
  {
    return UDDIUtil.toString( this );
  }
  
  public String getVersion ()
  {
    return "2.0";
  }
  
  public boolean needsAuthorization ()
  {
    return true;
  }

  public Object invoke ( IUDDIServer server, Authorization authToken ) throws UDDIException 
  {
    try {
      // Every step up to commit runs in this transaction, and any failure rolls it back.
      Transaction.begin();

      User user = server.getPublisher( authToken );
      //delete existing assertions
      Assertions existingAssertions = GetAssertions.getAssertions( server, authToken );
      for ( int i=0; i<existingAssertions.list.length; i++ ) {
        DeleteAssertions.deleteAssertion( server, existingAssertions.list[i], user );
      }
      
      //add new assertions
      for ( int i=0; i<assertions.length; i++ ) {
        AddAssertions.addAssertion( server, assertions[i], user );
      }
      // Saves the user object changed by the delete and add calls before committing.
      server.putUser( user );
      Transaction.commit();
      
      // Read after commit, so the result shows the stored state.
      return GetAssertions.getAssertions( server, authToken );
    } catch ( UDDIException e ) {
      Transaction.rollback();
      throw e;
    } catch ( Throwable t ) {
      // Other throwables are rolled back and wrapped, while a UDDIException is rethrown as it is.
      Transaction.rollback();
      throw new UDDIException( t );
    }
  }
  
  public void write ( IWriter writer ) throws IOException
  {
    // The assertions are written directly inside the set_publisherAssertions element, and read
    // gathers them from the publisherAssertion children.
    UDDIUtil.writeList( writer.writeElement( "set_publisherAssertions" ), assertions );
  }
  
  public void read ( IReader reader ) throws IOException
  {
    assertions = (Assertion[]) UDDIUtil.readList( reader.getReaders( "publisherAssertion" ), Assertion.class );
  }

}
