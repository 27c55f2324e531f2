/*
 * Watches a directory of .jsp files, but only when the application's file source is hot
 * deployable. Whenever a JSP is removed or modified, it deletes the generated .java and .class
 * files under the temp directory. The constructor builds and starts the monitor with itself as the
 * listener, and stop halts it. Added files trigger nothing.
 */
package electric.application.servlet;

import electric.application.Application;
import electric.util.directory.ExtensionFilter;
import electric.util.directory.IFileEventListener;
import electric.util.directory.MonitoredRoot;
import electric.util.io.FileUtil;
import electric.util.log.Log;

import java.io.File;

public class JSPMonitor implements IFileEventListener
{
    private static final long DEPLOY_EVENT = Log.getCode( "DEPLOYMENT" );
    
    private Application application;
    private MonitoredRoot root;
    private File tempDir;
    
    public JSPMonitor ( Application application, String dir, String tempDir )
    {
        this.application = application;
        
        // When the source is not hot deployable, root and tempDir stay null, so no events arrive
        // and stop does nothing.
        if ( !application.getFileLoader().isFileSourceHotDeployable() )
            return;
        
        this.tempDir = new File( tempDir );
        ExtensionFilter extensionFilter = new ExtensionFilter( new String[]{ ".jsp" } );
        root = new MonitoredRoot( new File( dir ), true, false, extensionFilter );
        
        // don't monitor the directory holding the temp dir
        root.getRoot().removeSubDirectory( new File( this.tempDir.getParent() ).getName() );
        
        root.addEventListener( this );
        root.start();
    }
    
    public void filesAdded ( File[] files )
    {
    }
    
    public void filesRemoved ( File[] files )
    {
        if ( Log.isLogging( DEPLOY_EVENT ) )
            Log.log( DEPLOY_EVENT, "some jsp files were removed. cleaning out WEB-INF\tmp directory" );
        
        clearOutTmpDir( tempDir );
    }

    public void filesModified ( File[] files )
    {
        if ( Log.isLogging( DEPLOY_EVENT ) )
            Log.log( DEPLOY_EVENT, "some jsp files were modified. cleaning out WEB-INF\tmp directory" );
        
        clearOutTmpDir( tempDir );
    }
    
    private void clearOutTmpDir ( File tempDir )
    {
        // The filter limits deletion to .java and .class files, so other content of the temp
        // directory is kept.
        ExtensionFilter extensionFilter = new ExtensionFilter( new String[]{ ".java", ".class" } );
        FileUtil.delete( tempDir, true, extensionFilter );
    }
    
    public void stop()
    {
        if ( root != null )
            root.stop();
    }
}
