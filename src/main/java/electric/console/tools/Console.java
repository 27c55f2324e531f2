/*
 * Command-line entry point that starts the console application. main checks the arguments first,
 * setting each -D system property as it goes, and only then launches the application from the
 * "console" path under the Electric home directory. Any error on either step prints the stack
 * trace and the usage text, then exits with status -1.
 */
package electric.console.tools;

import electric.application.AppLauncher;
import electric.util.path.Paths;
import electric.util.tool.ToolUtil;

/**
  * main entry point for console 
  */
public class Console
{
  /**
    * Start the Electric Console.
    */
  public static void main(String[] args)
  {
    try
    {
      processArgs(args);
      runapp();
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      printUsage();
      System.exit(-1);
    }
  }

  private static void printUsage()
  {
    System.out.println("usage: console [-jaas policyfile] [-Dname=value]*");
    System.out.println();
    System.out.println("where:");
    System.out.println("  -jaas policyfile = turn on java2 security using the specified policy file");
    System.out.println("  -Dname=value = set java system property");
    System.out.println();
    System.out.println("examples:");
    System.out.println();
    System.out.println("console");
    System.out.println("  start console application on http://localhost:8100");
  }

  private static void processArgs(String args[]) throws Throwable
  {
    int i=0;
    // A leading "-jaas" is skipped together with the policy file that follows it, and only when
    // that second argument is present.
    if ((args.length > 1) && (args[0].equals("-jaas")))
      i += 2;

    while (i < args.length)
    {
      // Every remaining argument must be a -D option, but only the character at index 1 is
      // checked. An empty argument makes charAt(1) throw, and main reports that throw the same way
      // as these exceptions.
      if (args[i].length() == 1)
        throw new IllegalArgumentException("a plain - is not a valid argument");

      switch (args[i].charAt(1))
      {
        case 'D':
          // Example: with "-jaas p.policy -Dport=9000", scanning starts at index 2 and ToolUtil
          // receives "-Dport=9000".
          ToolUtil.setProperty(args[i]);
          i++;
          break;

        default:
          throw new IllegalArgumentException("illegal argument "+ args[i].charAt(1));
      }
    }
  }

  private static void runapp() throws Exception
  {
    String electricHome = Paths.getElectricHome();
    // The home path is joined to "console" with no separator added, so any separator must already
    // end the home path.
    String path = electricHome +"console";
    AppLauncher.startApplication(path);
  }
}
