package electric.soap;

import electric.soap.wsdl.SOAPOperation;

/**
 * Computes the SOAPAction of an operation built from a Java method; may be given as the
 * "soapAction" context property instead of a fixed string.
 */
public interface ISOAPAction
{
    /**
     * Returns the SOAPAction value to use for the given operation.
     */
    public String getSOAPAction( SOAPOperation operation );
}
