package electric.util.tool;

public final class ToolUtil
{

	public static void setProperty( String prop )
	{
		int equalsIndex = prop.indexOf( "=" );
		
		// The first two characters are skipped, so "-Dname=value" sets "name" to "value"; a string
		// without "=" makes indexOf return -1 and substring throw.
		String name = prop.substring( 2, equalsIndex );
		String value = prop.substring( equalsIndex + 1 );
		
		System.getProperties().setProperty( name, value );
	}

	/**
	 * sets each leading "-Dname=value" argument and returns the index of the first other one
	 */
	public static int setLeadingProperties( String[] args )
	{
		int first = 0;
		while( first < args.length && args[first].startsWith( "-D" ) )
			setProperty( args[first++] );

		return first;
	}

}
