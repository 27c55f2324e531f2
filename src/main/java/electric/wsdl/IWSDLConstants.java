/*
 * Names the string keys for endpoint, namespace, description and target namespace with its prefix,
 * shared by implementing classes.
 */
package electric.wsdl;

public interface IWSDLConstants
{
	
	public static final String ENDPOINT = "endpoint";
	public static final String NAMESPACE = "namespace";
	public static final String DESCRIPTION = "description";
	public static final String TARGET_NAMESPACE = "targetNamespace";
	public static final String TARGET_NAMESPACE_PREFIX = "targetNamespacePrefix";
	
}
