/*
 * Command-line tool that applies an activation code and user id to the default product
 * configuration, checks them with Codec, saves them and prints the current license details. main
 * hands the arguments to processArgs, which fills the static fields, then calls activate, which
 * validates and saves only when a user id was given and prints the license when any option was
 * seen. Because state passes through static fields, processArgs must run before activate. Normal
 * completion exits with status 1; any thrown error prints usage and exits with -1.
 */
package electric.util.license.tools;

import electric.util.Strings;
import electric.util.license.Codec;
import electric.util.license.LicensingException;
import electric.util.path.Paths;
import electric.util.product.IProductConfig;
import electric.util.product.Product;
import electric.util.product.ProductInfo;
import electric.util.product.ProductInfoSerializer;
import electric.util.product.ProductUtils;

/**
 * This utility activates your registration.
 * <PRE>
 * activate -a 07JE6A-XXXX-F6C1D-XXXX-12  -u 6xxx614 D
 *   activates GLUE Professional
 *
 *</PRE>
 * @see Codec
 */

public class Activate 
{
  private static String  userId;
  private static String  actCode;
  private static String  productName;
  private static int     productId;  
  /**
   * Set by each of -a, -e and -u, so even a plain -e run prints the stored license.
   */
  private static boolean printActivationInfo;
  
  /*
   * main
   *
   * @param args command params
   */

  static public void main(String[] args) 
  {	
    // With no arguments the usage is printed and main returns without calling System.exit.
    if ( args.length == 0 ) {
      printUsage();
      return;
    }

    // Argument errors from processArgs and validation failures from initProductInfo both land
    // here, are printed with the usage text and end the run with -1.
    try{
      processArgs(args);
      activate();
    } catch(Throwable e){
      System.out.println(e + "\n");
      printUsage();
      System.exit(-1);
    }

    System.exit(1);
  }

  private static void printUsage()
  {		
    System.out.println("usage: activate {-a activation-code -u user-id | -e}");
    System.out.println();
    System.out.println("where:");
    System.out.println("  -a activation-code = product activation code");
    System.out.println("  -e                 = display current license info");
    System.out.println("  -u user-id         = user id");    
    System.out.println();
    System.out.println("examples:");    
    System.out.println();
    System.out.println("activate -a 07JE6A-XXXX-F6C1D-XXXX-12 -u 6xxx614 D");
    System.out.println("  activate GLUE professional");    
    System.out.println();
    System.out.println("activate -e");
    System.out.println("  display current license information");
  }
  
  /**
   * Each option is recognised by its second character only, so "-a" and "/a" behave the same; an
   * option with a value advances a past it. For example {"-u","42","-a","C1"} sets userId to "42"
   * and actCode to "C1". After the loop -u and -a must both be present or both absent; -e alone
   * leaves both null.
   */
  protected static void processArgs(String[] args)
  {
    for (int a = 0; a < args.length; a++) {
      if ( args[a].length() == 1 )
        throw new IllegalArgumentException("both -u and -a are required arguments");        

      switch(args[a].charAt(1)) {
        case 'a' :
          // Skipping the value keeps it from being parsed as the next option.
          a++;
          actCode = Strings.getString("a", args, a);
          printActivationInfo = true;          
          break;
        case 'e' :
          printActivationInfo = true;          
          break;
        case 'u' :
          a++;
          userId = Strings.getString("u", args, a);
          printActivationInfo = true;          
          break;
        default:
          throw new IllegalArgumentException("illegal argument "+args[a].charAt(1));
      }
    }

    // A half-given pair is rejected here so activate can rely on actCode being set whenever userId
    // is.
    if ( userId != null && actCode == null )
    	throw new IllegalStateException("cannot perform activation. missing activation code");
    else
      if ( actCode != null && userId == null )
        throw new IllegalStateException("cannot perform activation. missing user id");      
  }

  private static void activate()
    throws Exception
  {
    // Runs validation before saving, so an invalid code throws out of activate and is never
    // written.
    if ( userId != null ) {
      initProductInfo();
      saveActivationInfo();     
    }

    if ( printActivationInfo )
      printActivationInfo();
  }

  /**
   * Sets the user id and code on the default configuration's ProductInfo and validates them,
   * turning a LicensingException into IllegalStateException so main reports it. If fetching the
   * configuration itself throws, the trace is printed and the method returns normally, so saving
   * still follows.
   */
  private static void initProductInfo()
    throws IllegalStateException
  {
    IProductConfig config = null;

    try {
      config = ProductUtils.getDefaultProductConfig();
    } catch (Exception e) {
      System.out.println("can't activate product");
      e.printStackTrace();
      return;
    }
      
    if ( config == null )
      throw new IllegalStateException("unable to locate product initializer");

    ProductInfo info = config.getProductInfo();
    info.setUserId(userId);
    info.setActivationCode(actCode);

    // will throw an exception if invalid
	  try{
      new Codec().validate(info);
    }
	  catch(LicensingException e){
      throw new IllegalStateException("invalid licensing information");
    }

    productName = config.getProductInfo().getName();
    productId = config.getProductInfo().getProductId();
  }

  /**
   * Fetches the default configuration again and serializes its ProductInfo with the new values;
   * failures are only printed, so printing the license still runs afterwards.
   */
  private static void saveActivationInfo()
  {
    try {
      ProductInfo info = ProductUtils.getDefaultProductConfig().getProductInfo();
      info.setActivationCode(actCode);
      info.setUserId(userId);
      ProductInfoSerializer.saveProductInfo(info);
      System.out.println("new activation information has been saved\n");
    } catch (Exception e) {
      System.out.println("error saving registration information "+e.toString());
    }
  }

  /**
   * Reads through Product.getProductConfig rather than the default configuration, returns early
   * when the code or user id is missing, then validates again before printing.
   */
  private static void printActivationInfo()
    throws Exception
  {
    IProductConfig config = Product.getProductConfig();
    ProductInfo info      = config.getProductInfo();

    if ( info.getActivationCode() == null || info.getUserId() == null ) {
      System.out.println("missing activation information");
      return;
    }

	  try{
		  new Codec().validate(info);
      printActivationInfo(info);
    } catch(LicensingException e) {
      // An expired registration is told apart by Codec.EXPIRED; every other licensing or general
      // failure is reported as invalid data.
      if ( e.getExceptionCode() == Codec.EXPIRED )
	      System.out.println("product registration expired");
      else
        System.out.println("invalid registration data");
    } catch(Exception or) {
    	System.out.println("invalid registration data");
    }
  }

  private static void printActivationInfo(ProductInfo info)
  {
    System.out.println("activation information for "+info.getName()+"\n");

    System.out.println("\tuser id          : "+info.getUserId());
    System.out.println("\tactivation code  : "+info.getActivationCode());
    new Codec().printProperties(info);    
    System.out.println();
    System.out.println("platform configuration file location - "+Paths.getElectricWebInfPath());
}

}
