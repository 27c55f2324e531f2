package electric.application.servlet;

import electric.application.Application;
import electric.util.directory.ExtensionFilter;
import electric.util.directory.IFileEventListener;
import electric.util.directory.MonitoredRoot;

import java.io.File;

/**
 * Watches an application's WEB-INF directory for web.xml and config.xml and reports their changes
 * to the application. A web.xml that exists when monitoring begins counts as added.
 */
public class WebInfMonitor implements IFileEventListener
{
    /**
     * Compared against File.getName exactly, so case matters.
     */
    private static final String WEB_XML = "web.xml";
    private static final String CONFIG_XML = "config.xml";

    private Application application;
    private MonitoredRoot root;

    public WebInfMonitor ( Application application, String webInfDir )
    {
        this.application = application;

        // Without a hot deployable file source nothing is watched and root stays null.
        if ( !application.getFileLoader().isFileSourceHotDeployable() )
        {
            // The file name is appended directly, so webInfDir must end with a separator.
            if ( application.getFileLoader().exists( webInfDir + WEB_XML ) )
                application.webXmlFileAdded();

            return;
        }

        // Only .xml files are reported to this listener.
        root = new MonitoredRoot( new File( webInfDir ), false, false, new ExtensionFilter( new String[]{ ".xml" } ) );
        root.addEventListener( this );
        // The first cycle reports the files already there as added.
        root.cycle();

        // With hot deploy off, only the initial cycle runs and later changes go unseen.
        if ( Application.isHotDeployOn() )
            root.start();
    }

    public void filesAdded ( File[] files )
    {
        // An added config.xml is the one the application just started with, so only web.xml counts.
        if ( contains( files, WEB_XML ) )
            application.webXmlFileAdded();
    }

    public void filesRemoved ( File[] files )
    {
        if ( contains( files, WEB_XML ) )
            application.webXmlFileRemoved();
    }

    public void filesModified ( File[] files )
    {
        // A changed config.xml restarts the whole application, which reloads web.xml as well.
        if ( contains( files, CONFIG_XML ) )
            restart();
        else if ( contains( files, WEB_XML ) )
            application.webXmlFileModified();
    }

    /**
     * The monitor's thread is a daemon, and between stop and start the application may have no
     * server thread left, so the restart runs on a thread of its own that keeps the process alive.
     */
    private void restart()
    {
        Thread thread = new Thread( new Runnable()
        {
            public void run()
            {
                application.configXmlFileModified();
            }
        }, application.getApplicationName() + " restart" );

        thread.setDaemon( false );
        thread.start();
    }

    private static boolean contains ( File[] files, String name )
    {
        for ( int i=0; i<files.length; i++ )
            if ( files[i].getName().equals( name ) )
                return true;

        return false;
    }

    public void stop()
    {
        // root is null when the file source is not hot deployable.
        if ( root == null )
            return;

        // Listeners are removed before stopping, so a cycle still in progress reports nothing
        // more.
        root.removeAllListeners();
        root.stop();
    }
}
