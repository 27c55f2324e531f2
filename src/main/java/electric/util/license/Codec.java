package electric.util.license;

import electric.util.Strings;
import electric.util.holder.java.lang.StringOut;
import electric.util.product.ProductInfo;

import java.text.DateFormat;
import java.util.Date;

/**
 * Performs validation of an activation code.
 * <p>
 * An activation code is sequence of characters that represents the expiration date of the activation as well as the connection limit. The codec requires a unique user id to accompany the activation code.
 *
 */

public final class Codec 
{        
	/**
	 * These codes also index the header images in LicenseWindow (0 for activate, 1 for expired).
	 */
	static public int INVALIDCODE  = 0;
	static public int EXPIRED      = 1;

	// sentinel date meaning the activation never expires
	private static final long NO_EXPIRATION = 1007186400000L;

	/**
	 * SHORT date style in the default locale; used only for the stored expiration string.
	 */
	private static final DateFormat dateFormat = DateFormat.getDateInstance( DateFormat.SHORT );


	/**
	 * Validates the activation code within the product info applying it the user specified by the product info.  The valid expiration date and connection limit will be stored in the product information
	 *
	 * @param productInfo contains the activation code and user id that is being validated
	 */

	public void validate( ProductInfo productInfo ) throws LicensingException
	{
		String activationCode = productInfo.getActivationCode();
		String userId = productInfo.getUserId();
		
		String code = Strings.stripChar( activationCode, '-' );

		StringOut produceNumberStringOut = new StringOut();
		StringOut expDateStringOut = new StringOut();
		// The first output receives the hex date characters and the second receives the text
		// compared with the user id; the returned index locates the remainder.
		int codeIndex = getEncodedData( code, produceNumberStringOut, expDateStringOut );

		// The user id comparison ignores case.
		if ( !expDateStringOut.value.equalsIgnoreCase( userId ) )
			throw new LicensingException( INVALIDCODE );

		String expDate = validateExpiration( produceNumberStringOut.value );
		Integer connectionLimit = new Integer( getConnectionLimit( code, codeIndex, productInfo.getProductId() ) );

		if ( expDate != null )
			productInfo.setProperty( "expirationDate", expDate );

		// -1 signifies unlimited
		productInfo.setProperty( "connectionLimit", connectionLimit );
	}


	/**
	 * Layout: two hex digits give the pair count n, then a flag character, then 2n interleaved
	 * characters, then one hex length digit and that many remainder characters. For example, "03"
	 * gives n = 3, pairs at indices 3..8, the length digit at 9 and the remainder from 10.
	 */
	private int getEncodedData( String code, StringOut expDateStringOut, StringOut userIdStringOut ) throws LicensingException
	{
		char[] codeChars = code.toCharArray();

		StringBuffer expDateStringBuffer = new StringBuffer();
		StringBuffer userIdStringBuffer = new StringBuffer();
		int expDateLength = 0;

		try
		{
			// number of interleaved character pairs is the first 2 hex characters of the code
			expDateLength = Integer.parseInt( new String( codeChars, 0, 2 ), 16 );
			
			// A flag of '8' appends the remainder to the second output; any other flag appends it
			// to the first.
			boolean expLast = codeChars[ 2 ] == '8';
			int expDateEndIndex = expDateLength * 2;

			// expiration date and user id characters alternate starting at index 3
			for ( int i = 0; i < expDateEndIndex; i += 2 )
			{
				expDateStringBuffer.append( codeChars[ 3 + i ] );
				userIdStringBuffer.append( codeChars[ 4 + i ] );
			}

			String remainder = getRemainder( code, expDateEndIndex );

			if ( expLast )
				userIdStringBuffer.append( remainder );
			else
				expDateStringBuffer.append( remainder );

			expDateStringOut.value = expDateStringBuffer.toString();
			userIdStringOut.value = userIdStringBuffer.toString();

			// the returned index locates the remainder in the code

			return expDateEndIndex;
		}
		catch ( Exception e )
		{
			// Any parse or index failure, such as a code shorter than the layout needs, is
			// reported as INVALIDCODE.
			throw new LicensingException( INVALIDCODE );
		}
	}


	private String getRemainder( String code, int rIndex )
	{
		char[] codeChars = code.toCharArray();
		int remainderLength = Integer.parseInt( new String( codeChars, 3 + rIndex, 1 ), 16 );

		return new String( codeChars, 4 + rIndex, remainderLength );
	}


	private String validateExpiration( String expDateKey ) throws LicensingException
	{
		// A non-hex date string throws NumberFormatException here, not LicensingException.
		long date = Long.parseLong( expDateKey, 16 );
		long now = System.currentTimeMillis();

		if ( date < now && date != NO_EXPIRATION )
			throw new LicensingException( EXPIRED );

		return ( date == NO_EXPIRATION ) ? null : dateFormat.format( new Date( date ) );
	}


	private int getConnectionLimit( String code, int rIndex, int productId ) throws LicensingException
	{
		char[] codeChars = code.toCharArray();
		String remainder = getRemainder( code, rIndex );

		// rBreak is the index of the last remainder character.
		int rBreak = rIndex + remainder.length() + 3;
		int sum = 0;

		// factors are added up
		for ( int i = rBreak; i >= 0; i-- )
			sum += codeChars[ i ] >> productId;

		// Every character after rBreak is read as one hex number.
		int total = Integer.parseInt( new String( codeChars, rBreak + 1, code.length() - 4 - rIndex - remainder.length() ), 16 );

		if ( total % sum != 0 )
			throw new LicensingException( INVALIDCODE );

		// The total must be a multiple of the character sum: equal means unlimited (-1); otherwise
		// the quotient is the limit, e.g. sum 50 and total 500 give 10.
		return ( total == sum ) ? -1 : total / sum;
	}


	/**
	 * Prints the properties in the ProductInfo.  Used for verbose mode.
	 *
	 * @param productInfo the struct that the properties are read from
	 */

	public void printProperties( ProductInfo productInfo )
	{
		String expDate = (String)productInfo.getProperty( "expirationDate" );
		System.out.println( "\texpiration date  : " + ( ( expDate == null ) ? "none" : expDate ) );

		Integer connLim = (Integer)productInfo.getProperty( "connectionLimit" );
		System.out.println( "\tconnection limit : " + ( ( connLim.intValue() == -1 ) ? "unlimited" : ( connLim.intValue() + " connections" ) ) );
	}	 
}
