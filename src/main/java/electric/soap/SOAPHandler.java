package electric.soap;

import electric.service.IService;
import electric.soap.wsdl.SOAPBinding;
import electric.soap.wsdl.SOAPOperation;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.Value;
import electric.util.async.Async;
import electric.util.log.Log;
import electric.util.reflect.Reflect;
import electric.wsdl.Binding;
import electric.wsdl.WSDL;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;
import java.util.Vector;

/**
 * Server side of SOAP: hands a request to the target published at a path and returns the
 * response. An ISOAPHandler target gets the raw message. For a published IService the operation
 * is found in the service's SOAP bindings, the arguments are read, the method is invoked through
 * the service's reference and the return value and out arguments are written back; a failure
 * becomes a fault (Client for requests that cannot be read, else Server). Transports such as
 * HTTP extend this class.
 */
public class SOAPHandler implements ISOAPConstants
{
    private static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );

    /**
     * Failures of an IService target, or a target of another kind, come back as a fault message
     * rather than being thrown.
     */
    public SOAPMessage invoke( SOAPMessage request, Object target, String path, Context context ) throws IOException
    {
        // An ISOAPHandler target gets the request untouched: no logging, interceptors, header
        // check or fault conversion.
        if ( target instanceof ISOAPHandler )
            return ((ISOAPHandler)target).handle( request );

        if ( Log.isLogging( SOAP_EVENT ) )
            Log.log( SOAP_EVENT, "request for " + path + "\n" + request + "\n" );

        SOAPMessage response;

        try
        {
            // A path with nothing invocable behind it is the client's fault.
            if ( !(target instanceof IService) )
                throw new SOAPException( "no service published at " + path, "Client", null, null );

            response = invoke( request, (IService)target, context );
        }
        catch ( Throwable e )
        {
            if ( Log.isLogging( EXCEPTION_EVENT ) )
                Log.log( EXCEPTION_EVENT, e );

            // A fresh message holds only the fault; setException makes anything but a
            // SOAPException a Server fault.
            response = new SOAPMessage();
            response.setException( e );
        }

        if ( Log.isLogging( SOAP_EVENT ) )
            Log.log( SOAP_EVENT, "response for " + path + "\n" + response + "\n" );

        return response;
    }

    private SOAPMessage invoke( SOAPMessage request, IService service, Context context ) throws Throwable
    {
        Context serviceContext = new Context();
        serviceContext.addContext( context );
        serviceContext.addContext( service.getContext() );
        // scratch is shared by the inbound interceptors, the header check and the outbound
        // interceptors, so marks set while reading the request are seen by the check and later.
        Context scratch = new Context();
        SOAPInterceptors.callInterceptors( serviceContext, "inboundSoapRequestInterceptor", request, scratch );

        // Optimized messages have no envelope and so no Header.
        if ( !request.isOptimized() )
            SOAPHeaders.checkHeaders( request, scratch );

        SOAPOperation operation = null;
        Object[] args = null;
        // For an empty Body the call is null, which getOperations matches only against bare
        // operations without parameters.
        Element call = request.isOptimized() ? request.getRoot() : request.getBody().getFirstElement();
        Vector candidates = getOperations( service.getWSDL(), call );
        Exception failure = null;
        // Starting above every misfit score, any candidate that reads wins over none; a candidate
        // with no nulls ends the loop early.
        int best = Integer.MAX_VALUE;

        // overloaded methods share a request name: of those whose arguments read and fit, the
        // one that read the fewest nulls wins
        for ( int c = 0; best > 0 && c < candidates.size(); c++ )
        {
            SOAPOperation candidate = (SOAPOperation)candidates.elementAt( c );

            try
            {
                // A fresh array and reader per candidate, so a candidate that fails halfway leaves
                // nothing in the chosen arguments.
                Object[] read = new Object[ candidate.parameters.length ];
                IReader reader = getReader( request, candidate, call );

                if ( request.hasAttachments() )
                    SOAPAttachments.registerAttachments( request, reader );

                for ( int i = 0; i < read.length; i++ )
                    read[ i ] = candidate.parameters[ i ].readRequest( reader );

                int nulls = misfits( candidate.method.getParameterTypes(), read );

                // Strict less-than keeps the earlier candidate on ties, and getOperations puts
                // exact argument-count matches first.
                if ( nulls < best )
                {
                    best = nulls;
                    operation = candidate;
                    args = read;
                }
            }
            catch ( SOAPException e )
            {
                // A SOAPException stops the search at once; other exceptions only mark that
                // candidate as failed.
                throw e;
            }
            catch ( Exception e )
            {
                failure = e;
            }
        }

        // failure is set here, because getOperations never returns an empty list and a candidate
        // leaves operation null only by throwing.
        if ( operation == null )
            throw new SOAPException( failure, "Client" );

        // a one-way method gets a fresh Async as its last argument
        Object[] callArgs = operation.method.getParameterTypes().length > args.length ? (Object[])ArrayUtil.addElement( args, new Async() ) : args;
        // The added Async goes only to the method; the response below is written from args.
        Value result = service.getReference().invoke( operation.method, callArgs, serviceContext );
        SOAPMessage response = new SOAPMessage();

        // An async operation answers with an empty literal envelope, without return value or out
        // arguments.
        if ( operation.isAsync() )
            response.setDocument( SOAPEnvelopes.newLiteralEnvelope( operation.getVersion() ) );
        else
            writeResponse( response, request.isOptimized(), operation, result.getObject(), args );

        // Outbound interceptors see only successful responses; a throw above skips them.
        SOAPInterceptors.callInterceptors( serviceContext, "outboundSoapResponseInterceptor", response, scratch );
        return response;
    }

    /**
     * Finds the operations whose request element (for bare operations: first parameter element)
     * has the name of the call element, those with as many input parameters as the call has
     * children first.
     */
    private Vector getOperations( WSDL wsdl, Element call ) throws SOAPException
    {
        String name = call == null ? null : call.getName();
        int count = call == null ? 0 : call.getElements().size();
        Vector found = new Vector();
        int exact = 0;
        Binding[] bindings = wsdl.getBindings( SOAPBinding.class );

        for ( int i = 0; i < bindings.length; i++ )
        {
            SOAPOperation[] operations = ((SOAPBinding)bindings[ i ]).getSOAPOperations();

            for ( int j = 0; j < operations.length; j++ )
            {
                SOAPOperation operation = operations[ j ];
                String expected = !operation.bare ? operation.requestName : operation.parameters.length == 0 ? null : operation.parameters[ 0 ].getName();

                if ( expected == null ? name == null : expected.equals( name ) )
                    found.insertElementAt( operation, operation.inArgCount == count ? exact++ : found.size() );
            }
        }

        if ( found.isEmpty() )
            throw new SOAPException( "no operation for " + name, "Client", null, null );

        return found;
    }

    /**
     * Returns the number of null arguments, or a large number when an argument is not of its
     * parameter's type.
     */
    private static int misfits( Class[] types, Object[] args )
    {
        int nulls = 0;

        // Bounded by both lengths, so a trailing Async parameter beyond the arguments read is not
        // checked.
        for ( int i = 0; i < args.length && i < types.length; i++ )
        {
            if ( args[ i ] == null )
                nulls++;
            else if ( !Reflect.matchesLoosely( types[ i ], args[ i ].getClass() ) )
                return Integer.MAX_VALUE - 1;
        }

        return nulls;
    }

    private IReader getReader( SOAPMessage request, SOAPOperation operation, Element call )
    {
        // Optimized requests resolve references within the call element, encoded ones within the
        // Body; bare literal operations read their parts straight from the Body.
        if ( request.isOptimized() )
            return new EncodedReader( call, operation.namespaces, call );
        else if ( !operation.input.literal )
            return new EncodedReader( call, operation.namespaces, request.getBody() );
        else
            return new LiteralReader( operation.bare ? request.getBody() : call, operation.namespaces );
    }

    /**
     * Writes the return value and the output arguments in the form the client reads them: a bare
     * response element when the request was optimized, else an encoded response element, a
     * literal wrapper, or for bare operations the parts directly in the body.
     */
    private void writeResponse( SOAPMessage response, boolean optimized, SOAPOperation operation, Object result, Object[] args ) throws IOException
    {
        IWriter writer;

        if ( optimized )
        {
            response.setOptimizedDocument( SOAPEnvelopes.newOptimizedEnvelope() );
            // The response element itself is the document root.
            Element root = response.getDocument().newRoot();
            root.setName( Namespaces.getPrefix( root, operation.output.namespace ), operation.responseName );
            writer = new EncodedWriter( root, operation.namespaces, null );
        }
        else if ( !operation.output.literal )
        {
            response.setDocument( SOAPEnvelopes.newEncodedEnvelope( operation.getVersion() ) );
            Element body = response.getBody();
            Element element = body.addElement();
            element.setName( Namespaces.getPrefix( element, operation.output.namespace ), operation.responseName );
            writer = new EncodedWriter( element, operation.namespaces, body );
        }
        else
        {
            response.setDocument( SOAPEnvelopes.newLiteralEnvelope( operation.getVersion() ) );
            Element body = response.getBody();

            if ( operation.bare )
                writer = new LiteralWriter( body, operation.namespaces );
            else
            {
                Element wrapper = body.addElement();
                // Whether the wrapper is qualified follows the schema of the first output part's
                // type.
                Type type = operation.operation.getOutputMessage().getPart( 0 ).getType();

                if ( type.getSchema().getQualifyElements() )
                    wrapper.setName( Namespaces.getPrefix( wrapper, type.getNamespace() ), operation.responseName );
                else
                    wrapper.setName( operation.responseName );

                writer = new LiteralWriter( wrapper, operation.namespaces );
            }
        }

        if ( operation.returnValue != null )
            operation.returnValue.writeResponse( writer, result );

        // Every parameter is given its argument; which parameters write anything is left to the
        // parameter.
        for ( int i = 0; i < args.length; i++ )
            operation.parameters[ i ].writeResponse( writer, args[ i ] );

        if ( operation.hasAttachments() )
        {
            // The return value and the raw objects of output parameters are offered as
            // attachments.
            SOAPAttachments.addAttachment( response, result );

            for ( int i = 0; i < args.length; i++ )
                if ( operation.parameters[ i ].isOutput() )
                    SOAPAttachments.addAttachment( response, operation.parameters[ i ].getRawObject( args[ i ] ) );
        }
    }
}
