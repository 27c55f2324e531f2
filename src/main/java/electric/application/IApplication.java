package electric.application;

import electric.application.deployment.DeploymentException;
import electric.application.service.ServiceDescriptor;
import electric.directory.DirectoryException;
import electric.registry.RegistryException;
import electric.util.mime.MIMEData;

/**
 * The deployment API of an application, also published as the remote deployment service
 * (system/application). Deployment failures are reported only as DeploymentException.
 */
public interface IApplication
{
    /**
     * stores the jar under WEB-INF/lib
     */
    void addJar( String jarName, MIMEData data ) throws DeploymentException;

    /**
     * True when the jar existed and was deleted.
     */
    boolean removeJar( String jarName ) throws DeploymentException;

    /**
     * stores the descriptor as WEB-INF/services/<path>.xml, publishing it on path
     */
    void addService( String path, ServiceDescriptor descriptor ) throws DeploymentException;

    /**
     * as above, from the bytes of a descriptor file
     */
    void addService( String path, MIMEData descriptor ) throws DeploymentException;

    /**
     * True when a descriptor file was deleted.
     */
    boolean removeService( String path ) throws DeploymentException;

    void addServlet( String name, String className, String urlPattern ) throws DeploymentException;

    /**
     * True when a servlet of that name was removed.
     */
    boolean removeServlet( String name ) throws DeploymentException;

    /**
     * enables the servlet of that name, or else the service with that path
     */
    void enable( String id ) throws DeploymentException;

    /**
     * The counterpart of enable, with the same lookup order.
     */
    void disable( String id ) throws DeploymentException;

    /**
     * the publish paths of the service descriptors of the application
     */
    String[] getEndpoints();

    /**
     * One descriptor per endpoint of getEndpoints, in the same order.
     */
    ServiceDescriptor[] getServiceDescriptors() throws RegistryException, DirectoryException;

    /**
     * the descriptor of the service with that publish path, or null if there is none
     */
    ServiceDescriptor getServiceDescriptor( String endpoint ) throws RegistryException;
}
