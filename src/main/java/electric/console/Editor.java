/*
 * Backs the console's service-editing pages: mode marks the option a form should show as selected,
 * while save and delete change the service registry and then end by throwing a RedirectException.
 * That exception is how each method tells the caller which page to show next, on success as well
 * as on failure. Both methods reach the registry through the admin application that
 * Console.getAdmin returns for the registry URL.
 */
package electric.console;

import electric.application.IApplication;
import electric.application.service.ServiceDescriptor;
import electric.util.RedirectException;
import electric.util.Strings;

public class Editor
{

  /**
   * Returns "checked" only when the two strings are equal and "" otherwise, so the result can be
   * placed straight into a form control; a null selected value throws NullPointerException.
   */
  public static String mode(
    String option,
    String selected)
  {
    return selected.equals(option) ? "checked" : "";
  }

  /**
   * Never returns normally: success ends in a redirect to the inspector page, and any failure ends
   * in a redirect to the failure page.
   */
  public static void save(
    String registry,
    String urn,
    String description,
    String className,
    String mode)
    throws RedirectException
  {
    try
    {
      //ensure urn starts with '/'
      if (!urn.startsWith("/"))
        urn = "/"+ urn;

      IApplication admin = Console.getAdmin(registry);
      // Only the class name is given to the descriptor; the other three constructor arguments stay
      // null, and the remaining settings are assigned as fields below.
      ServiceDescriptor serviceDescriptor = new ServiceDescriptor(className, null, null, null);
      serviceDescriptor.description = description;
      serviceDescriptor.activation = mode;
      serviceDescriptor.publish = true;
      admin.addService(urn, serviceDescriptor);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      
      // The exception text becomes the message, so the user sees why the save failed before going
      // back to the form.
      String url = "failure.esp?message=error: "+ e.toString() +",<br>press the back button and correct the error";
      // Spaces are replaced with %20 so the message fits inside a single query-string value.
      url = Strings.replace(url, " ", "%20");
      throw new RedirectException(url);
    }

    //redirect to inspector page
    StringBuffer url = new StringBuffer();
    url.append("inspector.esp");
    url.append("?url="+ registry);
    url.append("&urn="+ urn);
    url.append("&wsdl="+ registry + urn +".wsdl");
    url.append("&description="+ description);
    url.append("&className="+ className);
    url.append("&mode="+ mode);
    
    String string = url.toString();
    string = Strings.replace(string, " ", "%20");
    throw new RedirectException(string);
  }

  /**
   * Like save, this always ends by throwing a RedirectException: to the failure page if
   * removeService throws, otherwise to a success page that links back to endpoint.esp for the same
   * registry.
   */
  public static void delete(
    String registry,
    String urn)
    throws RedirectException
  {
    //remove Service
    try
    {
      IApplication admin = Console.getAdmin(registry);
      admin.removeService(urn);
    }
    catch (Exception e)
    {
      String url = "failure.esp?message=error: "+ e.toString() +",<br>press the back button and correct the error";
      url = Strings.replace(url, " ", "%20");
      throw new RedirectException(url);
    }

    //redirect to success page
    String url = "success.esp?message=service deleted OK, click <a href=\"endpoint.esp?url="+ registry +"\">here</a> to go the home page";
    url = Strings.replace(url, " ", "%20");
    throw new RedirectException(url);
  }
}
