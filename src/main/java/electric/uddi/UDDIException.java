package electric.uddi;

import electric.soap.SOAPException;
import electric.xml.Element;
import electric.xml.XPath;
import electric.xml.io.literal.LiteralWriter;

import java.util.Hashtable;

/**
 * This class corresponds to the UDDI dispositionReport structure.
 * UDDIException extends electric.soap.SOAPException, and therefore may be
 * serialized as a SOAP:Fault detail. UDDIException defines getErrno(),
 * getErrCode(), getErrInfo(), and getOperator() methods to extract information
 * from the dispositionReport.
 * 
 * <P>
 * If a UDDIException is built from a fault without a dispositionReport, a
 * generic E_other dispositionReport is used instead.
 * 
 */
public class UDDIException extends SOAPException implements IUDDIConstants
{
	/*
	 * Constructors
	 */

	/**
	 * Constructs a UDDIException with the given messsage (specifying a generic
	 * E_other error).
	 * 
	 * @param message
	 *            the returned error message
	 */
	public UDDIException( String message )
	{
		// Errno 1 is E_other in the table below; message-only exceptions always report that
		// generic error with a Client fault code.
		super( message, "Client", null, getDetail( 1 ) );
	}

	/**
	 * Constructs a UDDIException with the given message in the given version
	 * rport (specifying a generic E_other error).
	 * 
	 * @param message
	 *            the returned error message
	 * @param version
	 *            the version of the dispositionReport
	 */
	public UDDIException( String message, String version )
	{
		this( message );
		setVersion( version );
	}

	/**
	 * Constructs a UDDIException with the given errno.
	 * 
	 * @param errno
	 *            the returned error code
	 */
	public UDDIException( int errno )
	{
		super( "Client Error", "Client", null, getDetail( errno ) );
	}

	/**
	 * Constructs a UDDIException with the given errno in the given version
	 * report.
	 * 
	 * @param errno
	 *            the returned error code
	 * @param version
	 *            the version of the dispositionReport
	 */
	public UDDIException( int errno, String version )
	{
		this( errno );
		setVersion( version );
	}

	/**
	 * Constructs a UDDIException from the given SOAPException fault.
	 * 
	 * @param fault
	 *            the SOAP fault in xml representation
	 */
	public UDDIException( Element fault )
	{
		super( fault );
		// A fault with no detail, or a detail with no dispositionReport, is given a generic
		// E_other report so the errno, errCode and errInfo getters always find one.
		if ( detail == null || getDispositionReport() == null )
		{
			detail = getDetail( 1 );
		}
	}

	/**
	 * Constructs a UDDIException from the given SOAPException fault, in the
	 * given version report
	 * 
	 * @param fault
	 *            the SOAP fault in xml representation
	 * @param version
	 *            the version of the dispositionReport
	 */
	public UDDIException( Element fault, String version )
	{
		this( fault );
		setVersion( version );
	}

	/**
	 * Constructs a UDDIException to represent the given throwable.
	 */
	public UDDIException( Throwable throwable )
	{
		// Only the throwable's message is kept; the throwable itself is not passed on as a cause.
		super( throwable.getMessage(), "Client", null, getDetail( 1 ) );
	}

	/**
	 * Constructs a UDDIException to represent the given throwable, in the given
	 * version report.
	 */
	public UDDIException( Throwable throwable, String version )
	{
		this( throwable );
		setVersion( version );
	}

	/*
	 * Methods
	 */

	public String toString()
	{
		return new StringBuffer().append( "UDDIException( " )
				.append( getErrno() ).append( ": " ).append( getErrCode() )
				.append( ", " ).append( getErrInfo() ).append( " )" )
				.toString();
	}

	/**
	 * Builds a detail element holding a dispositionReport for the given errno. Any failure while
	 * writing is swallowed, so the result can be an empty detail element; getDispositionReport()
	 * then returns null and setVersion() does nothing.
	 */
	private static Element getDetail( int errno )
	{
		Element element = new Element( "detail" );
		try
		{
			new DispositionReport( errno ).write( new LiteralWriter( element ) );
		}
		catch ( Exception e )
		{
		}
		return element;
	}

	public Element getDispositionReport()
	{
		return detail.getElement( "dispositionReport" );
	}

	/**
	 * Returns the errno of the dispositionReport.
	 */
	public int getErrno()
	{
		// Throws NumberFormatException if the errno attribute is missing or not numeric.
		return Integer.parseInt( getDispositionReport().getAttributeValue(
				ERRNO_XPATH ) );
	}

	/**
	 * Returns the errCode of the dispositionReport.
	 */
	public String getErrCode()
	{
		return getDispositionReport().getAttributeValue( ERRCODE_XPATH );
	}

	/**
	 * Returns the errInfo of the dispositionReport.
	 */
	public String getErrInfo()
	{
		return getDispositionReport().getTextString( ERRINFO_XPATH );
	}

	/**
	 * Returns the operator attribute of the detail.
	 */
	public String getOperator()
	{
		// Reads the operator attribute from the detail element itself, not from the
		// dispositionReport.
		return detail.getAttributeValue( "operator" );
	}

	/**
	 * The generic attribute and the namespace follow the version: "1.0" selects the version 1
	 * namespace and any other value selects the version 2 namespace. A null version throws
	 * NullPointerException once a report is present.
	 */
	public void setVersion( String version )
	{
		Element dispositionReport = getDispositionReport();
		if ( dispositionReport == null )
		{
			return;
		}
		dispositionReport.setAttribute( "generic", version );
		dispositionReport.setNamespace( "",
				version.equals( "1.0" ) ? "urn:uddi-org:api"
						: "urn:uddi-org:api_v2" );
	}

	/*
	 * Attribbutes
	 */

	private static final XPath ERRNO_XPATH = new XPath( "result/@errno" );
	private static final XPath ERRCODE_XPATH = new XPath(
			"result/errInfo/@errCode" );
	private static final XPath ERRINFO_XPATH = new XPath( "result/errInfo" );

	/**
	 * Maps an Integer errno to a two-element array of name and description; filled once in the
	 * static initializer.
	 */
	private static final Hashtable exceptions = new Hashtable();

	/**
	 * Runs after the static fields above it are set, so the table exists before the first lookup.
	 */
	static
	{
		initializeExceptions();
	}

	private static void initializeExceptions()
	{
		addException( 1, "E_other", "wraps another exception." );
		addException( 10020, "E_nameTooLong",
				"signifies that the partial name value passed exceeds the "
						+ "maximum name length designated by the policy of an "
						+ "implementation or Operator Site." );
		addException(
				10030,
				"E_tooManyOptions",
				"signifies that incompatible arguments were passed." );
		addException( 10040, "E_unrecognizedVersion",
				"signifies that the value of the generic attribute passed is "
						+ "unsupported by the Operator Instance being "
						+ "queried." );
		addException( 10050, "E_unsupported",
				"signifies that the implementor does not support a feature "
						+ "or API." );
		addException( 10060, "E_languageError",
				"signifies that an error was detected while processing "
						+ "elements that were annotated with xml:lang "
						+ "qualifiers. Presently, only the description element "
						+ "supports xml:lang qualifiacations." );
		addException( 10110, "E_authTokenExpired",
				"signifies that the authentication token information has "
						+ "timed out." );
		addException( 10120, "E_authTokenRequired",
				"signifies that an invalid authentication token was passed to "
						+ "an API call that requires authentication." );
		addException( 10130, "E_operatorMismatch",
				"signifies that an attempt was made to use the publishing API "
						+ "to change data that is mastered at another Operator "
						+ "Site. This error is only relevant to the public "
						+ "Operator Sites and does not apply to other UDDI "
						+ "compatible registries." );
		addException( 10140, "E_userMismatch",
				"signifies that an attempt was made to use the publishing API "
						+ "to change data that is controlled by another "
						+ "party. In certain cases, E_operatorMismatch takes "
						+ "precedence in reporting an error." );
		addException( 10150, "E_unknownUser",
				"signifies that the user ID and password pair passed in a "
						+ "get_authToken message is not known to the Operator "
						+ "Site or is not valid." );
		addException( 10160, "E_accountLimitExceeded",
				"signifies that a save request exceeded the quantity limits "
						+ "for a given structure type." );
		addException( 10210, "E_invalidKeyPassed",
				"signifies that the uuid_key value passed did not match with "
						+ "any known key values. The details on the invalid "
						+ "key will be included in the dispositionReport "
						+ "structure." );
		addException( 10220, "E_invalidURLPassed",
				"signifies that an error occurred during processing of a "
						+ "save function involving accessing data from a "
						+ "remote URL. The details of the HTTP Get report "
						+ "will be included in the dispositionReport "
						+ "structure." );
		addException( 10310, "E_keyRetired",
				"signifies that a uuid_key value passed has been removed from "
						+ "the registry. While the key was once valid as an "
						+ "accessor, and is still possibly valid, the publisher "
						+ "has removed the information referenced by the "
						+ "uuid_key passed." );
		addException( 10400, "E_busy",
				"signifies that the request cannot be processed at the "
						+ "current time." );
		addException( 10500, "E_fatalError",
				"signifies that a serious technical error has occurred "
						+ "while processing the request." );

		addException( 20000, "E_invalidCategory",
				"signifies that the given keyValue did not correspond to a "
						+ "category within the taxonomy identified by the "
						+ "tModelKey. Used with categorization only." );
		addException( 20100, "E_categorizationNotAllowed",
				"restrictions have been placed by the on "
						+ "the types of information that can categorized "
						+ "within a specific taxonomy. The data provided does "
						+ "not conform to the restrictions placed on the "
						+ "category used. Used with categorization only." );
		addException( 20200, "E_invalidValue",
				"a value that was passed in a keyValue attribute did not "
						+ "pass validation. This applies to checked "
						+ "categorizations, identifiers and other validated "
						+ "code lists. The error text will clearly indicate "
						+ "the key and value combination that failed "
						+ "validation." );
		addException( 20210, "E_valueNotAllowed",
				"signifies that a value did not pass validation because of "
						+ "contextual issues. The value may be valid in some "
						+ "contexts, but not in the context used. The error "
						+ "text may contain information about the contextual "
						+ "problem." );
		addException( 20230, "E_invalidProjection",
				"signifies that an attempt was made to save a businessEntity "
						+ "containing a service projection that does not match "
						+ "the businessService being projected. The serviceKey "
						+ "of at least one such businessService will be "
						+ "included in the dispositionReport." );

		addException( 30000, "E_assertionNotFound",
				"signifies that a particular publisher assertion (consisting "
						+ "of two businessKey values, and a keyed reference "
						+ "with three components) cannot be identified in a "
						+ "save or delete operation." );
		addException( 30100, "E_invalidCompletionStatus",
				"signifies that one of assertion status values passed is "
						+ "unrecognized. The completion status that caused "
						+ "the problem will be clearly indicated in the error "
						+ "text." );
		addException( 30110, "E_messageTooLarge",
				"signifies that the message is too large. The upper limit "
						+ "will be clearly indicated in the error text." );
		addException( 30200, "E_transferAborted",
				"signifies that a custody transfer request will not succeed." );
		addException( 30210, "E_requestDenied",
				"a custody transfer request has been refused." );
		addException( 30220, "E_publisherCancelled",
				"the target publisher cancelled the custody "
						+ "transfer operation." );
		addException( 30230, "E_secretUnknown",
				"the target publisher was unable to match the "
						+ "shared secret and the five (5) attempt limit was "
						+ "exhausted. The target operator automatically "
						+ "cancelled the transfer operation." );

		// Errno 0 is success; it sits in the same table so lookups by errno work for every report,
		// including successful ones.
		addException( 0, "E_success",
				"signifies no failure occurred. This return code is used "
						+ "with the dispositionReport for reporting results "
						+ "from requests with no natural response document." );
	}

	private static void addException( int errno, String name, String description )
	{
		Integer key = new Integer( errno );
		String[] values = new String[] { name, description };
		exceptions.put( key, values );
	}

	/**
	 * Returns the name of the UDDI error that corresponds to the given errno
	 * 
	 * @param errno
	 *            the UDDI errno
	 */
	public static String getExceptionName( int errno )
	{
		Integer key = new Integer( errno );
		String[] values = (String[])exceptions.get( key );
		// An errno not in the table makes values null, so this throws NullPointerException rather
		// than returning null.
		return values[0];
	}

	/**
	 * Returns the description of the UDDI error that corresponds to the given
	 * errno
	 * 
	 * @param errno
	 *            the UDDI errno
	 */
	public static String getExceptionDescription( int errno )
	{
		Integer key = new Integer( errno );
		String[] values = (String[])exceptions.get( key );
		// As with getExceptionName, an unknown errno throws NullPointerException.
		return values[1];
	}
}
