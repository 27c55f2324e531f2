/*
 * Holds one product's name, id and version numbers, plus an activation code, user id and free-form
 * properties that can be set later. Product configurators return one built from constants.
 * ProductInfoSerializer builds another from config.xml, with -1 for each version part it does not
 * find, and verify checks that second one against the first.
 */
package electric.util.product;

import electric.util.log.Log;

import java.util.Hashtable;

/**
 * @exclude
 */
public final class ProductInfo
{
	private static final long
		COMMENT_EVENT = Log.getCode( "COMMENT" );

    private String name;
    private int productId;
    private int majorVersion;
    private int minorVersion;
    private int patchVersion;

    private String activationCode;
    private String userId;
    /**
     * Created on the first setProperty; until then getProperty returns null for every name.
     */
    private java.util.Hashtable properties;
    
    public ProductInfo( String name, int productId, int majorVersion, int minorVersion, int patchVersion )
    {
        this.name = name;
        this.productId = productId;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.patchVersion = patchVersion;
    }

    public String getName()
    {
        return name;
    }

    public int getMajorVersion()
    {
        return majorVersion;
    }

    public int getMinorVersion()
    {
        return minorVersion;
    }

    public int getPatchVersion()
    {
        return patchVersion;
    }

    public int getProductId()
    {
        return productId;
    }

    /**
     * Version 2.0.3 gives "2.0.3"; 2.0.0 gives "2.0", because a patch of 0 or less is left out.
     */
    public String getVersion()
    {
        String version = majorVersion + "." + minorVersion;

        if( patchVersion > 0 )
        {
            version += "." + patchVersion;
        }
        return version;
    }
    
    public void setActivationCode( String activationCode )
    {
        this.activationCode = activationCode;
    }

    public String getActivationCode()
    { 
        return activationCode;
    }

    public void setUserId( String userId )
    {
        this.userId = userId;
    }
    
    public String getUserId()
    {
        return userId;
    }

    public void setProperty( String name, Object value )
    {
        if( properties == null )
        {
            properties = new java.util.Hashtable();
        }
        properties.put( name, value );
    }

    public Object getProperty( String name )
    {
        if( properties == null )
        {
            return null;
        }
        return properties.get( name );
    }

	/**
	 * This object holds the expected values and the argument holds those read from config.xml. The
	 * name is compared without regard to case, and productId and the activation data are not
	 * compared at all. For example, a config with majorVersion 4 and no other version elements
	 * (read as -1) matches a product 4.1.2. A config with majorVersion 5 does not.
	 */
	public boolean verify( ProductInfo runtimeProductInfo )
	{		
		String 
			runtimeName = runtimeProductInfo.getName();
		
		int
			runtimeMajorVersion = runtimeProductInfo.getMajorVersion(),
			runtimeMinorVersion = runtimeProductInfo.getMinorVersion(),
			runtimePatchVersion = runtimeProductInfo.getPatchVersion();

		//each runtime value must be unset (null or -1) or equal to this product's value
		boolean isNameCorrect =
				runtimeName == null
			||	(   runtimeName != null
				 && runtimeName.equalsIgnoreCase( getName() ) );

		boolean isValid =
				isNameCorrect 
			&&	(   runtimeMajorVersion == -1 
				 || runtimeMajorVersion == getMajorVersion() )
			&&	(   runtimeMinorVersion == -1 
				 || runtimeMinorVersion == getMinorVersion() )
			&&	(   runtimePatchVersion == -1 
				 || runtimePatchVersion == getPatchVersion() );

		// The two COMMENT messages are written only when COMMENT logging is on; false is returned
		// either way.
		if( !isValid )
		{
			if( Log.isLogging( COMMENT_EVENT ) )
			{
				Log.log( COMMENT_EVENT, "product information from the configuration file doesn't match" );
				Log.log( COMMENT_EVENT, "make sure to upgrade config.xml to the version of the file from the distribution" );
			}
		}
		
		return( isValid );
	}
	
};
