package electric.console;

import electric.application.IApplication;
import electric.registry.Registry;
import electric.util.Strings;

/**
 * Gives the console pages access to the deployment service of the application they administer.
 */
public class Console
{
    /**
     * Binds to the deployment service published at system/application under the given services
     * root url, for example http://localhost:8004/app1/services.
     */
    public static IApplication getAdmin( String servicesRootUrl ) throws Exception
    {
        return (IApplication) Registry.bind( Strings.splice( servicesRootUrl, "system/application.wsdl" ), IApplication.class );
    }
}
