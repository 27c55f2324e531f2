package electric.util.license;

import electric.util.product.ProductInfo;
import electric.util.thread.SharedLock;

import java.awt.Window;

/**
 * Checks whether a valid activation is in place.  If not, it presents a GUI
 * dialog requesting the valid activation information.
 *
 */

public final class License
{
	/**
	 * Checks the activation information in the product info.  If the product information is valid the method returns without taking any other action.  If activation is not valid the method loads and presents the licensed window
	 * enabling the user to provide the valid information.
	 *
	 */

	public static void checkLicense( Codec codec, ProductInfo productInfo ) throws Exception
	{		
		// A missing code or user id opens the dialog in activate mode without calling the codec.
		if ( productInfo.getActivationCode() == null || productInfo.getUserId() == null )
			assignFromGUI( Codec.INVALIDCODE, codec, productInfo );
		else
		{
			try
			{
				codec.validate( productInfo );
			}
			catch ( LicensingException e )
			{
				// The exception code picks the dialog header, so an expired code shows the expired
				// image.
				assignFromGUI( e.getExceptionCode(), codec, productInfo );
			}
			catch ( Exception e )
			{
				assignFromGUI( Codec.INVALIDCODE, codec, productInfo );
			}
		}
	}


	private static void assignFromGUI( int exceptionCode, Codec codec, ProductInfo productInfo ) throws LicensingException
	{
		try
		{
			// waits until the window is closed, then fails if it was cancelled
			Window licenseBox = new LicenseWindow( exceptionCode, codec, productInfo );
			SharedLock windowLock = SharedLock.obtain( licenseBox );
			licenseBox.dispose();

			// CLOSED is set only by cancel or window close; an accepted code leaves it unset and
			// returns normally.
			if ( windowLock.getProperty( LicenseWindow.CLOSED ) != null )
				throw new LicensingException( "missing registration information" );
		}
		catch ( LicensingException le )
		{
			// Rethrown unchanged so its message is kept instead of being wrapped again.
			throw le;
		}
		catch ( Exception e )
		{
			throw new LicensingException( e.toString() );
		}
	}
}
