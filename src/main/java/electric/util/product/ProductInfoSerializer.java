/*
 * Moves product details between the <product> element of config.xml and a ProductInfo. Reading
 * takes the name, the version parts, the activation code and the user id, with -1 for any version
 * element that is absent. Saving loads the same config.xml and overwrites or adds those elements.
 * It then writes the whole document back through ProductUtils.
 */
package electric.util.product;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;

import java.io.IOException;

/**
 * @exclude
 */
public class ProductInfoSerializer
{
    public static ProductInfo readProductInfo( String path )
        throws IOException, ParseException
    {
        // Loads config.xml from the WEB-INF directory under the given path before reading it.
        return readProductInfo( ProductUtils.getConfigDocument( path ));
    }
    
    public static ProductInfo readProductInfo( Document configDoc )
    {
        ProductInfo productInfo = null;

		int
			majorVersion = -1,
			minorVersion = -1,
			patchVersion = -1;
			
        // Each value comes from the <product> child of the document's root element.
        Element product = configDoc.getRoot().getElement( "product" );
		String productName = product.getString( "name" );

		//missing version elements are read as -1
		if( product.hasElement( "majorVersion" ) )
		{
	        majorVersion = product.getInt( "majorVersion" );
		}
		if( product.hasElement( "minorVersion" ) )
		{
        	minorVersion = product.getInt( "minorVersion" );
		}
		if( product.hasElement( "patchVersion" ) )
		{	
 			patchVersion = product.getInt( "patchVersion" );
		}
		
        String activationCode = product.getString( "activationCode" );
        String userId = product.getString( "userId" );
        
		//create a product info for the config.xml's <product> elements
        productInfo = new ProductInfo( productName, -1, majorVersion, minorVersion, patchVersion );

        productInfo.setActivationCode( activationCode );
        productInfo.setUserId( userId );

        return productInfo;
    }

    public static void saveProductInfo( ProductInfo productInfo ) 
        throws IOException, ParseException
    {
        // A null path resolves to the app path set on Paths, or else the common directory. This is
        // the same WEB-INF directory that saveConfigDocument writes to.
        Document configDoc = ProductUtils.getConfigDocument( (String)null, 1 );
        
        Element product = configDoc.getRoot().getElement( "product" );

		//set the product elements in the config.xml, creating them if they do not exist

		product.setElement( "name" ).setText( productInfo.getName() );
		// Versions are written as decimal text; a value of -1 would be written as "-1" and read
		// back later as unset.
		product.setElement( "majorVersion" ).setText( productInfo.getMajorVersion() + "" );
		product.setElement( "minorVersion" ).setText( productInfo.getMinorVersion() + "" );
		product.setElement( "patchVersion" ).setText( productInfo.getPatchVersion() + "" );
		
        // When the element exists its text is replaced in place. When it is missing, it is added
        // at the end of <product>.
        Element activationCode = product.getElement( "activationCode" );

        if( activationCode == null )
        {
            activationCode = new Element( "activationCode" );

			//add some whitespace. This doesn't affect parsing but makes the config.xml more readable.
            product.addText( "  " );
            product.addElement( activationCode );
            product.addText( "\n" );
        }
        activationCode.setText( productInfo.getActivationCode() );

	 	
        Element userId = product.getElement( "userId" );
        if( userId == null )
        {
            userId = new Element( "userId" );
            
			//add some whitespace. This doesn't affect parsing but makes the config.xml more readable.
            product.addText( "    " );
            product.addElement( userId );
            product.addText( "\n  " );
        }
        userId.setText( productInfo.getUserId() );

        // Writes the entire document, not just the <product> element.
        ProductUtils.saveConfigDocument( configDoc );
    }
    
}
