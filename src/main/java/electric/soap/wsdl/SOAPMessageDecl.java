/*
 * Holds the SOAP binding details of one wsdl input or output message: its use, encoding style,
 * namespace, element kind and whether the use is literal. It is built either from given values or
 * by parsing a binding's message element. When parsing, a soap:body supplies use, encoding style
 * and namespace, while mime:multipartRelated and mime:content elements instead retype a message
 * part as a copy of the MIME data type carrying the listed content types. writeWSDL goes the other
 * way: it emits a soap:body alone, or a mime:multipartRelated when any part has a MIME type.
 */
package electric.soap.wsdl;

import electric.soap.ISOAPConstants;
import electric.util.ArrayUtil;
import electric.wsdl.MessageDecl;
import electric.wsdl.Part;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Parent;
import electric.xml.io.Type;
import electric.xml.io.mime.MIMEType;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;

public class SOAPMessageDecl implements ISOAPConstants, ISchemaConstants
{
	public MessageDecl messageDecl;

	public String use;
	/**
	 * Holds the encodingStyle value read from or written to soap:body, not the rpc/document
	 * binding style.
	 */
	public String style;
	public String namespace;

	/**
	 * Name of the element written for this message; SOAPOperation passes "input" or "output".
	 */
	public String type;

	/**
	 * True when use equals "literal" in any case.
	 */
	public boolean literal;

	/**
	 * Sets only namespace and literal; messageDecl, use, style and type stay null.
	 */
	public SOAPMessageDecl( String namespace, boolean literal )
	{
		this.namespace  = namespace;
		this.literal = literal;
	}
	
	public SOAPMessageDecl( MessageDecl decl, String namespace, String use, String style, String type )
	{
		this.messageDecl = decl;
		this.namespace  = namespace;
		this.use = use;
		this.style = style;
		this.type = type;
		this.literal = "literal".equalsIgnoreCase( use );
	}

	/**
	 * creates from xml
	 */
	public SOAPMessageDecl( Element input, MessageDecl decl, String type ) throws WSDLException
	{
		this.messageDecl = decl;
		this.type = type;
		parseSOAPBody( input );
		
		// Computed after parsing because use comes from the soap:body; when there is no soap:body,
		// use stays null and literal is false.
		this.literal = "literal".equalsIgnoreCase( use );
	}

	private void parseSOAPBody( Element input ) throws WSDLException
	{
		Element soapBody = input.getElement( "body" );
		
		// Only one form is read: a soap:body is chosen over multipartRelated, which is chosen over
		// mime:content.
		if ( soapBody != null )
		{
			use = soapBody.getAttributeValue("use");
			style = soapBody.getAttributeValue("encodingStyle");
			namespace = soapBody.getAttributeValue("namespace");
		}
		else if ( input.getElement( "multipartRelated" ) != null )
		{
			parseMultipart( input.getElement( "multipartRelated" ) );
		}
		else if ( input.getElement( "content" ) != null )
		{
			parseMimeContents( input.getElements( "content" ) );
		}
		// Also runs inside each nested call from parsePart, so the target namespace fallback is
		// applied as soon as the first part is parsed.
		if ( namespace == null )
			namespace = messageDecl.getMessage().getWSDL().getTargetNamespace();
	}

	private void parseMimeContents( Elements list ) throws WSDLException
	{
		String[] contentTypes = new String[0];
		String targetPartName = null;
		
		while ( list.hasMoreElements() )
		{
			Element mimeContent = list.next();
			// Once a part name has been seen, every later mime:content must carry that same name.
			String partName = mimeContent.getAttributeValue( "part" );
			if ( targetPartName == null )
				targetPartName = partName;
			else
			{
				if ( targetPartName == null || !targetPartName.equals( partName ) )
					throw new WSDLException( "alternative mime:content elements must point to the same message part" );
			}
			String contentType = mimeContent.getAttributeValue( "type" );
			if ( contentType == null )
				contentType = "*/*";
				
			if ( ArrayUtil.indexOf( contentType, contentTypes ) == -1 )
				contentTypes = (String[])ArrayUtil.addElement( contentTypes, contentType );
		}
		
		// With no part named, the part is implied only when the message has at most one part.
		if ( targetPartName == null && messageDecl.getMessage().getPartCount() > 1 )
			throw new WSDLException( "mime:content element must have part attribute when more than one message part available" );

		Part part = targetPartName == null ? messageDecl.getMessage().getPart(0) : messageDecl.getMessage().getPart( targetPartName );

		try
		{
			// The chosen part's type is replaced by its own copy of the MIME data type, which takes
			// the collected content types.
			MIMEType type = (MIMEType)Type.clone( messageDecl.getMessage().getWSDL().getType( "http://mime/:data" ) );
			part.setType( type );
			type.setContentTypes( contentTypes );
		}
		catch (SchemaException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Each mime:part goes through parsePart, so a soap:body part sets use, style and namespace,
	 * while content parts retype their message part.
	 */
	private void parseMultipart( Element multipart ) throws WSDLException
	{
		Elements parts = multipart.getElements( "part" );
		
		while ( parts.hasMoreElements() )
			parsePart( parts.next() );
	}

	private void parsePart( Element part ) throws WSDLException
	{
		Element soapBody;
		Elements list;

		if ( (soapBody = part.getElement("body")) != null )
		{
			// The mime:part element itself is passed, so parseSOAPBody reads the soap:body inside
			// it.
			parseSOAPBody( part );
		}		
		else if ( (list=part.getElements("content")).hasMoreElements() )
		{
			parseMimeContents( list );
		}
	}

	/**
	 * Collects, in message order, the parts whose type is a MIMEType; these are the attachment
	 * parts.
	 */
	private Part[] getMimeParts()
	{
		Part[] mimeParts = new Part[0];
		
		for ( int i=0; i<messageDecl.getMessage().getPartCount(); i++ )
			if ( messageDecl.getMessage().getPart( i ).getType() instanceof MIMEType )
				mimeParts = (Part[])ArrayUtil.addElement( mimeParts, messageDecl.getMessage().getPart( i ) );
		
		return mimeParts;
	}

	/**
	 * write the wsdl for this message
	 */
	void writeWSDL( Element op )
	{
		// A void message gets no input or output element at all.
		if ( messageDecl.isVoid() )  //void message
			return;
			
		Element input = op.addElement( op.getNamespacePrefix( "http://schemas.xmlsoap.org/wsdl/" ), type );
		input.setAttribute( "name", messageDecl.getMessage().getName() );

		Part[] mimeParts = getMimeParts();
		if ( mimeParts.length == 0 )
		{
			writeSoapBody( input );
		}
		else
		{
			writeMultiPart( input, mimeParts );
		}
	}

	/**
	 * The messageDecl parameter here is the wsdl input/output or mime:part element, not the field;
	 * use must be set, since equals is called on it.
	 */
	private void writeSoapBody( Element messageDecl )
	{
		Element soapBody = messageDecl.addElement( "soap", "body" );

		soapBody.setAttribute( "use", use );
		if ( namespace != null )
			soapBody.setAttribute( "namespace", namespace );
		// encodingStyle is written only for encoded use.
		if ( use.equals( "encoded" ) )
			soapBody.setAttribute( "encodingStyle", style );
	}

	/**
	 * The first mime:part carries the soap:body, and each attachment part then gets its own
	 * mime:part.
	 */
	private void writeMultiPart( Element input, Part[] mimeParts )
	{
		// <mime:multipartRelated>
		Element multipartRelated = input.addElement( "mime", "multipartRelated" );
		
		Element mimePart = multipartRelated.addElement( "mime", "part" );
		writeSoapBody( mimePart );
		
		for ( int i=0; i<mimeParts.length; i++ )
			writePart( multipartRelated, mimeParts[i] );
	}

	/**
	 * Writes one mime:content per content type, all naming the same part, so they read back as
	 * alternatives in parseMimeContents.
	 */
	private void writePart( Element multipartRelated, Part mimePart )
	{
		Parent part =  multipartRelated.addElement( "mime", "part" );		
		String[] contentTypes = ((MIMEType)mimePart.getType()).getContentTypes();

		for ( int i=0; i<contentTypes.length; i++ )
		{
			Element content = part.addElement( "mime", "content" );
			content.setAttribute( "part", mimePart.getName() );
			content.setAttribute( "type", contentTypes[i] );
		}
	}
	
}
