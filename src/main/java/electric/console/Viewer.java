/*
 * Produces text and HTML fragments for the console's service inspection pages, working from a WSDL
 * document loaded by URL. Every public method that reads a WSDL goes through getWSDL, then picks
 * operations from the first SOAP binding, so the index written into the method links is the same
 * index that methodName, soapAction, inputs, outputs and invoke later use. invoke binds to the
 * service through the Registry, converts the form strings to the parameter types and returns the
 * result as text. javaInterface and javaHelper use WSDL2Java to turn the same WSDL into Java
 * source held in a string.
 */
package electric.console;

import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.servlet.OutboundHTTPResponse;
import electric.soap.SOAPException;
import electric.soap.wsdl.SOAPBinding;
import electric.soap.wsdl.SOAPOperation;
import electric.util.Context;
import electric.util.JavaNames;
import electric.util.Strings;
import electric.util.html.HTML;
import electric.util.reflect.Reflect;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.wsdl.loader.WSDLLoader;
import electric.wsdl.tools.WSDL2Java;
import electric.xml.Elements;
import electric.xml.ParseException;
import electric.xml.XPath;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Viewer
{
  /**
   * Relative paths that are evaluated against the WSDL root element.
   */
  private final static XPath documentationXPath = new XPath("service/documentation");
  private final static XPath locationXPath = new XPath("service/port/address/@location");

  /**
   * Links from this overload lead to methodFrameset.esp and carry every inspector parameter, so
   * the method page can return to the inspector for the same service.
   */
  public static String methods(
    String registry,
    String urn,
    String description,
    String className,
    String mode)
    throws
      IOException,
      ParseException,
      ClassNotFoundException,
      RegistryException,
      WSDLException
  {
    return methods(
      getWSDL(registry + urn +".wsdl"),
      "methodFrameset.esp",
      "&url="+ registry +"&urn="+ urn +"&wsdl="+ registry + urn +".wsdl&description="+ description +"&className="+ className +"&mode="+ mode);
  }

  /**
   * Used when only a WSDL URL is known: links lead to methodFrameset2.esp and carry only that URL.
   */
  public static String methods(
    String wsdlURL)
    throws
      IOException,
      ParseException,
      ClassNotFoundException,
      RegistryException,
      WSDLException
  {
    return methods(
      getWSDL(wsdlURL),
      "methodFrameset2.esp",
      "&wsdl="+ wsdlURL);
  }

  private static String methods(
    WSDL wsdl,
    String methodJSP,
    String getParam)
    throws
      IOException,
      ParseException,
      ClassNotFoundException,
      RegistryException
  {
    // Done before the operations are read so that the WSDL document has been parsed.
    wsdl.getDocument(); // make sure wsdl file is parsed
    SOAPOperation soapOperations[] = getOperations(wsdl);

    HTML html = new HTML();

    // Each operation becomes a link carrying its array index. For example, "add" with no
    // documentation followed by "sub" with documentation "minus" renders as add, sub (minus).
    // Operations are separated by a comma, or by a newline after one that has documentation, and
    // nothing follows the last one.
    for (int i=0; i< soapOperations.length; i++)
    {
      SOAPOperation soapOperation = soapOperations[i];
      String name = soapOperation.operation.getName();
      String documentation = soapOperation.operation.getDocumentation();
      String linkText = (documentation == null) ? name : name + " ("+ documentation +")";
      html.link(methodJSP + "?index="+ i + getParam).text(name);
      if (documentation != null)
        html.text(" ("+ documentation +")");
      if (i < soapOperations.length-1)
      {
        if (documentation == null)
          html.text(", ");
        else
          html.newline();
      }
    }

    return html.asString();
  }

  public static String description(
    String wsdlURL)
    throws
      IOException,
      ParseException,
      ClassNotFoundException,
      RegistryException,
      WSDLException
  {
    // "none" is a placeholder URL and is echoed back without loading anything.
    if (wsdlURL.equals("none"))
    {
      return "none";
    }
    else
    {
      WSDL wsdl = getWSDL(wsdlURL);
      String documentation = wsdl.getDocument().getRoot().getTextString(documentationXPath);
      return (documentation != null) ? documentation : "none";
    }
  }

  public static String endpoint(
    String wsdlURL)
    throws
      IOException,
      ParseException,
      ClassNotFoundException,
      RegistryException,
      WSDLException
  {
    WSDL wsdl = getWSDL(wsdlURL);
    // Reads the location attribute of the service's port address; it falls back to "none" when the
    // attribute is absent.
    String endpoint = wsdl.getDocument().getRoot().getAttributeValue(locationXPath);

    return (endpoint != null) ? endpoint : "none";
  }

  public static String soapAction(
    String wsdlURL,
    int methodIndex)
    throws
      IOException,
      ParseException,
      ClassNotFoundException,
      RegistryException,
      WSDLException
  {
    WSDL wsdl = getWSDL(wsdlURL);
    SOAPOperation soapOperation = getOperation(wsdl, methodIndex);

    String soapAction = soapOperation.soapAction;
    // A null soapAction and an empty one both show as "none".
    return ((soapAction != null) && (soapAction.length() != 0)) ? soapAction : "none";
  }
    
  public static String back(
    String registry,
    String urn)
    throws
      IOException,
      ParseException,
      ClassNotFoundException,
      RegistryException
  {
    return "inspector.esp?url="+ registry +"&urn="+ urn;
  }
  
  public static String methodName(
    String wsdlURL,
    int methodIndex)
    throws
      IOException,
      ParseException,
      ClassNotFoundException,
      RegistryException,
      WSDLException
  {
    WSDL wsdl = getWSDL(wsdlURL);
    SOAPOperation soapOperation = getOperation(wsdl, methodIndex);
    return soapOperation.operation.getName();
  }

  public static String inputs(
    String wsdlURL,
    int methodIndex)
    throws
      IOException,
      ParseException,
      ClassNotFoundException,
      RegistryException,
      WSDLException
  {
    WSDL wsdl = getWSDL(wsdlURL);
    SOAPOperation soapOperation = getOperation(wsdl, methodIndex);

    // Each parameter gets a text box named arg0, arg1 and so on, prefilled with its short Java
    // type in angle brackets, e.g. "<int>". An operation with no parameters shows a bold "none" in
    // its place.
    HTML html = new HTML().form("post", "xxx");
    if (soapOperation.parameters.length == 0)
    {
      html.bold().text("none");
    }
    else
    {
      for (int i=0; i< soapOperation.parameters.length; i++)
      {
        String name = soapOperation.parameters[i].getName();
        html.bold().text(name +" ");
        String javaClassName = JavaNames.getShortJavaName(soapOperation.parameters[i].getJavaClass());
        html.textBox("arg"+i, 30, -1, "<"+ javaClassName +">");
        if (i < (soapOperation.parameters.length-1))
          html.newline();
      }
    }

    Elements elements = html.getElements();
    StringBuffer buffer = new StringBuffer();

    // The fragment is built from the top-level elements, one per line.
    while (elements.hasMoreElements())
      buffer.append(elements.next().toString()).append("\n");

    return buffer.toString();
  }

  public static String outputs(
    String wsdlURL,
    int methodIndex)
    throws
      IOException,
      ParseException,
      ClassNotFoundException,
      RegistryException,
      WSDLException
  {
    WSDL wsdl = getWSDL(wsdlURL);
    SOAPOperation soapOperation = getOperation(wsdl, methodIndex);

    HTML html = new HTML();

    // A null returnValue means the operation returns nothing, which is shown as "none"; otherwise
    // the return value's name and short Java type are shown.
    if (soapOperation.returnValue == null)
    {
      html.bold().text("none");
    }
    else
    {
      String name = soapOperation.returnValue.getName();
      html.bold().text(name +" ");
      String javaClassName = JavaNames.getShortJavaName(soapOperation.returnValue.getType().getJavaClass());
      html.text("<"+ javaClassName +">");
    }

    return html.toString();
  }

  private static SOAPOperation[] getOperations(
    WSDL wsdl)
  {
    // Only the first SOAP binding is used. An index taken from one WSDL load is valid for another
    // only while that binding and its operation order stay the same.
    SOAPBinding soapBinding = (SOAPBinding) wsdl.getBindings(SOAPBinding.class)[0];
    return soapBinding.getSOAPOperations();
  }

  private static SOAPOperation getOperation(
    WSDL wsdl,
    int methodIndex)
  {
    // An index outside the operations array throws ArrayIndexOutOfBoundsException.
    return getOperations(wsdl)[methodIndex];
  }

  public static String invoke(
    String url,
    int methodIndex,
    String arg1,
    String arg2,
    String arg3,
    String arg4,
    String arg5,
    String arg6,
    String arg7)
  {
    // "none" is the URL used before the user has sent the form, so a prompt is returned instead of
    // making a call.
    if (url.equals("none"))
    {
      return "press send button to invoke method and see result";
    }

    try
    {
      WSDL wsdl = getWSDL(url);
      SOAPOperation soapOperation = getOperation(wsdl, methodIndex);

      //prepare arguments for method
      String args[] = {arg1, arg2, arg3, arg4, arg5, arg6, arg7};
      Object values[] = new Object[soapOperation.parameters.length];
      for (int i=0; i< values.length; i++)
        values[i] = Reflect.valueOf(args[i], soapOperation.parameters[i].getJavaClass());

      //bind to the service and invoke the method
      Object result = Registry.bind(url, new Context()).invoke(
        soapOperation.operation.getName(),
        values,
        soapOperation.getArgClasses());

      return toString(result);
    }
    catch (SOAPException e)
    {
      e.printStackTrace();
      return OutboundHTTPResponse.escapeHTML( e.toString() );
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      return OutboundHTTPResponse.escapeHTML( e.toString() );
    }
  }

  public static String toString(
    Object object)
  {
    // Makes a null result show as the word "null".
    return (object == null) ? "null" : object.toString();
  }

  public static String javaInterface(
    String wsdlURL)
    throws
      IOException,
      ParseException,
      ClassNotFoundException,
      RegistryException,
      WSDLException
  {
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);

    WSDL wsdl = getWSDL(wsdlURL);

    SOAPBinding soapBinding = (SOAPBinding) wsdl.getBindings(SOAPBinding.class)[0];

    String serviceName = WSDL2Java.getServiceName(wsdl);
    String javaPackage = Strings.getJavaPackage(serviceName);
    // The interface is named "I" followed by the local part of the service name, and the package
    // comes from the rest of that name; javaHelper derives the same names, so the two generated
    // sources refer to each other.
    String interfaceName = "I"+ Strings.getLocalJavaName(serviceName);

    WSDL2Java.writeInterface(soapBinding, javaPackage, interfaceName, printWriter, false);
    return stringWriter.toString();
  }

  public static String javaHelper(
    String wsdlURL)
    throws
      IOException,
      ParseException,
      ClassNotFoundException,
      RegistryException,
      WSDLException
  {
    WSDL wsdl = getWSDL(wsdlURL);

    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);

    String serviceName = WSDL2Java.getServiceName(wsdl);
    String javaPackage = Strings.getJavaPackage(serviceName);
    String className = Strings.getLocalJavaName(serviceName);
    String interfaceName = "I"+ className;
    String url = wsdlURL;

    // The helper is generated with the WSDL URL it was given, unchanged.
    WSDL2Java.writeHelper(javaPackage, className, interfaceName, url, printWriter);
    return stringWriter.toString();
  }

  /**
   * The single place where WSDL documents are loaded; every public WSDL reader in this class calls
   * it.
   */
  private static WSDL getWSDL(
    String url)
    throws
      IOException,
      ParseException,
      ClassNotFoundException,
      RegistryException,
      WSDLException
  {
    return WSDLLoader.getWSDL(url);
  }
}
