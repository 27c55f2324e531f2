package electric.uddi;

import electric.transaction.Transaction;
import electric.uddi.admin.User;
import electric.uddi.util.UDDIUtil;
import electric.util.UUID;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The UDDI API call for saving tModels (save_tModel), given directly or as the URLs of
 * documents holding them
 * <p>
 */
public final class SaveTModels implements IPublicationCommand
{
  private TModel[] tModels;
  /**
   * Only one of tModels and urls is set; invoke falls back to urls only when tModels is null.
   */
  private String[] urls;

  public SaveTModels()
  {
  }

  public SaveTModels( TModel[] tModels )
  {
    this.tModels = tModels;
  }

  public SaveTModels( String[] urls )
  {
    this.urls = urls;
  }

  public String toString()
  {
    return UDDIUtil.toString( this );
  }

  //-----------------------------------------------------------------------
  // ICommand Vesion: 1.0
  //  NeedsAuthorization: true

  public String getVersion()
  {
    return "1.0";
  }

  public boolean needsAuthorization()
  {
    return true;
  }

  public Object invoke( IUDDIServer server, Authorization authorization )
    throws UDDIException
  {
    try
    {
      Transaction.begin();

      User user = server.getPublisher( authorization );

      TModel[] list = tModels;
      if ( list == null )
      {
        list = new TModel[ urls.length ];
        for( int urlN = 0; urlN < urls.length; urlN++ )
        {
          // Each URL fills a fresh TModel, so the saved list has one entry per URL, in order.
          list[ urlN ] = new TModel();
          SaveBusinesses.readRegister( urls[ urlN ], list[ urlN ] );
        }
      }

      for( int tModelN = 0; tModelN < list.length; tModelN++ )
        saveTModel( server, list[ tModelN ], user );

      // the only way to update the user is to write it back
      server.putUser( user );

      Transaction.commit();

      return new TModels( list );
    }
    catch( UDDIException e )
    {
      Transaction.rollback();
      throw e;
    }
    catch( Throwable t )
    {
      Transaction.rollback();
      throw new UDDIException( t );
    }
  }

  /**
   * Stores the tModel, giving it a new key when it has none; an existing tModel must be owned
   * by the user. Saving a deleted (hidden) tModel makes it visible again.
   */
  public static void saveTModel( IUDDIServer server, TModel tModel, User user )
    throws UDDIException
  {
    String tModelKey = tModel.getTModelKey();
    if ( tModelKey == null || tModelKey.length() == 0 )
    {
      // New tModel keys carry the "uuid:" prefix and upper-case hex, unlike service keys, which
      // get no prefix.
      tModelKey = "uuid:" + new UUID().getKey().toUpperCase();
      tModel.setTModelKey( tModelKey );
      user.addTModelKey( tModelKey );
    }
    else
    {
      // The returned tModel is not used.
      server.readTModel( tModelKey );
      if ( !user.ownsTModel( tModelKey ) )
        throw new UDDIException( IUDDIConstants.E_userMismatch );
    }

    // Operator and authorized name always come from the server and the user, so any values in the
    // request are overwritten.
    tModel.setOperator( server.getOperator() );
    tModel.setAuthorizedName( user.getName() );
    tModel.setHidden( false );
    server.writeTModel( tModel );
  }

  //-----------------------------------------------------------------------
  // ISerializable

  public void write( IWriter writer )
    throws IOException
  {
    IWriter saveWriter = writer.writeElement( "save_tModel" );
    // Writes the tModels when they are set, and otherwise one uploadRegister element per URL.
    if ( tModels != null )
      UDDIUtil.writeList( saveWriter, tModels );
    else
      UDDIUtil.writeStringList( saveWriter, "uploadRegister", urls );
  }

  public void read( IReader reader )
    throws IOException
  {
    IReader[] tModelReaders = reader.getReaders( "tModel" );
    // Any tModel child selects the tModel form; with none, the request is read as URLs, which may
    // be empty.
    if ( tModelReaders.length > 0 )
      tModels = (TModel[])UDDIUtil.readList( tModelReaders, TModel.class );
    else
      urls = UDDIUtil.getTexts( reader, "uploadRegister" );
  }
}
