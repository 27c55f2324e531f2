/*
 * Returns the absolute path of a project's first source path, or null when the project has no
 * source paths.
 */
package electric.ide.jbuilder;

import com.borland.jbuilder.node.JBProject;
import com.borland.jbuilder.paths.PathSet;

public class WizardUtils
{
	public static String getProjectSourcePath( JBProject project )
	{
		PathSet paths = project.getPaths();
		if ( paths.getSourcePath().length > 0 )
		{
			return paths.getSourcePath()[0].getFileObject().getAbsolutePath();
		}
		
		return null;
	}
}
