/*
 * Provides a wizard page for choosing a WSDL by URL or local file, previewing it, and generating
 * Java client files into the active project's source tree. Every edit to the URL field resets the
 * page: Load is enabled only while the field has text, Add Web Reference is disabled, and the
 * preview is cleared. Load fetches and parses the WSDL, and only a successful parse enables Add
 * Web Reference. Generation passes this page to WSDL2Java as the file listener, so written()
 * reports each created file and can add it to the project. The Options tab is filled from global
 * properties in getPreferences() at construction and written back only by setPreferences().
 */
package electric.ide.jbuilder;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.borland.jbuilder.node.JBProject;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.Message;
import com.borland.primetime.ide.MessageCategory;
import com.borland.primetime.node.Project;
import com.borland.primetime.properties.GlobalProperty;
import com.borland.primetime.vfs.Url;
import com.borland.primetime.vfs.ui.UrlChooser;
import com.borland.primetime.vfs.ui.UrlFilter;
import com.borland.primetime.wizard.BasicWizardPage;

import electric.http.OutboundHTTPRequest;
import electric.util.Context;
import electric.util.path.Paths;
import electric.util.product.Product;
import electric.wsdl.tools.IFileListener;
import electric.wsdl.tools.WSDL2Java;
import electric.xml.Document;
import electric.xml.io.mapping.ILoaderConstants;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Implements IFileListener so WSDL2Java can call written() back for each file it generates.
 */
public class WebReferencePage extends BasicWizardPage implements IFileListener, IWizardConstants, ILoaderConstants {

    private static final String HTTP = "http:";
    private static final String HTTPS = "https:";
    private static final String WSDL_EXT = "wsdl";
    private static final String DEFAULT_INTERFACE_PREFIX = "I";
    private static final String DEFAULT_PACKAGE = "web.references";
    /**
     * Category under which written() posts one message per generated file in the IDE message view.
     */
    private static final MessageCategory GLUE_MESSAGES = new MessageCategory( "GLUE - www.vendor.example" );
    /**
     * These four global properties persist the Options tab between wizard runs. The two booleans
     * are stored as the strings "true" and "false", which getPreferences() compares literally.
     */
    private static final GlobalProperty checkExceptionProperty = new GlobalProperty( "GLUE", "checkedExceptions" );
    private static final GlobalProperty addToProjectProperty = new GlobalProperty( "GLUE", "addToProject" );
    private static final GlobalProperty interfacePrefixProperty = new GlobalProperty( "GLUE", "interfacePrefix" );
    private static final GlobalProperty interfaceSuffixProperty = new GlobalProperty( "GLUE", "interfaceSuffix" );
    
    /**
     * Set in jbInit() from the active browser. It owns the URL chooser and is cast to JFrame to
     * switch the default button, so it must be a JFrame. written() looks up its own browser
     * instead.
     */
    Browser browser = null;

    JTabbedPane tabbedPane1 = new JTabbedPane();
    VerticalFlowLayout layoutWSDL = new VerticalFlowLayout();
    JPanel panelWSDL = new JPanel(layoutWSDL);
    JPanel panelURL = new JPanel();
    FlowLayout flowLayoutURL = new FlowLayout(FlowLayout.LEFT);
    JLabel labelURL = new JLabel();
    JTextField textURL = new JTextField();
    JButton buttonBrowse = new JButton();
    JButton buttonLoad = new JButton();
    JPanel panelPackage = new JPanel();
    FlowLayout flowLayoutPkg = new FlowLayout(FlowLayout.LEFT);
    JLabel labelPackage = new JLabel();
    JTextField textPackage = new JTextField();
    JPanel panelWSDLLabel = new JPanel();
    FlowLayout flowLayoutWSDLLabel = new FlowLayout(FlowLayout.LEFT);
    JLabel labelWSDL = new JLabel();
    FlowLayout flowLayoutWSDLText = new FlowLayout(FlowLayout.LEFT);
    JPanel panelWSDLText = new JPanel();
    JScrollPane scrollPane = new JScrollPane();
    JTextArea textWSDLText = new JTextArea();
    JPanel panelAddReference = new JPanel();
    FlowLayout flowLayoutAddReference = new FlowLayout(FlowLayout.LEFT);
    JButton buttonAddReference = new JButton();
    JPanel panelOptions = new JPanel();
    VerticalFlowLayout layoutOptions = new VerticalFlowLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    GridBagLayout gridLayout1 = new GridBagLayout();
    JPanel panelOptionsLabels = new JPanel();
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout(0);
    JLabel labelInterfaceSuffix = new JLabel();
    JLabel labelInterfacePrefix = new JLabel();
    JLabel jLabel1 = new JLabel();
    JLabel jLabel2 = new JLabel();
    JLabel labelMapPath = new JLabel();
    JLabel labelOutputMapDirectory = new JLabel();
    JLabel labelAppHome = new JLabel();
    JPanel panelOptionsFields = new JPanel();
    JTextField textInterfacePrefix = new JTextField();
    JTextField textInterfaceSuffix = new JTextField();
    JCheckBox checkExceptions = new JCheckBox();
    JCheckBox checkAdd = new JCheckBox();
    VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout(0);
    JTextField textMapPath = new JTextField();
    JTextField textOutputMapDirectory = new JTextField();
    JTextField textAppHome = new JTextField();
    //
    // Start constructors...
    //
    public WebReferencePage()
    {
        // jbInit() must run before getPreferences(), which fills the fields it lays out. An
        // exception from either is shown in a dialog rather than rethrown, so the page can still
        // open partly initialized. If jbInit() fails, getPreferences() is skipped and the fields
        // keep their blank defaults.
        try
        {
            jbInit();
            getPreferences();
        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog( null, "Unexpected problem initializing wizard: "+e.getMessage(), "Problem", JOptionPane.ERROR_MESSAGE );
        }
    }

    //
    // Start overriden methods...
    //
    public void written( String fileName, String directory )
    {
        // Called once per generated file. The path is built by plain concatenation of directory
        // and fileName, so the directory string must already end with a separator.
        Browser browser = Browser.findBrowser( this );
        Project project = (JBProject) browser.getActiveProject();

        browser.getMessageView().addMessage( GLUE_MESSAGES, new Message( "Created file "+directory+fileName ) );
        
        if( isAddFilesToProject() )
        {
            File file = new File( directory + fileName );
            //
            // Add file to project...
            //
            Url url = new Url( file );
            // The file is registered through the project's node lookup, then the project tree is
            // refreshed so the new node shows without further user action.
            project.getNode( url );
            browser.getProjectView().refreshTree();
        }
    }

    //
    // Start public methods...
    //
    public void setPreferences()
    {
        // Changes made in the Options tab persist only when this runs. The booleans are written as
        // "true"/"false" to match the literal comparison in getPreferences(), and the prefix and
        // suffix are trimmed like the getters below.
        checkExceptionProperty.setValue( (checkExceptions.isSelected())?"true":"false" );
        addToProjectProperty.setValue( (checkAdd.isSelected())?"true":"false" );
        interfacePrefixProperty.setValue( textInterfacePrefix.getText().trim() );
        interfaceSuffixProperty.setValue( textInterfaceSuffix.getText().trim() );
    }
    
    /**
     * Every getter trims its field, so a field holding only spaces reads as an empty string.
     */
    public String getURL()
    {
        return textURL.getText().trim();
    }

    public String getPackage()
    {
        return textPackage.getText().trim();
    }

    public boolean isCheckedExceptions()
    {
        return checkExceptions.isSelected();
    }

    public boolean isAddFilesToProject()
    {
        return checkAdd.isSelected();
    }

    public String getInterfacePrefix()
    {
        return textInterfacePrefix.getText().trim();
    }

    public String getInterfaceSuffix()
    {
        return textInterfaceSuffix.getText().trim();
    }

    public String getOutputMapDirectory()
    {
        return textOutputMapDirectory.getText().trim();
    }

    public String getAppHome()
    {
        return textAppHome.getText().trim();
    }

    public String getMapPath()
    {
        return textMapPath.getText().trim();
    }

    /**
     * Fallback used by generation when the Map Path field is blank after trimming.
     */
    public String getDefaultMapPath()
    {
        return Paths.getWebInfPath()+File.separator+"maps";
    }


    /**
     * The page uses a null layout, and the tabbed pane is placed by its explicit bounds of 530 by
     * 270. Load and Add Web Reference both start disabled. The URL listener and the Load handler
     * then enable them in that order: text first, then a successful load.
     */
    private void jbInit() throws Exception
    {
        this.browser = Browser.getActiveBrowser();
        this.setPageStyle( 1 );
        this.setSmallIcon( new ImageIcon(WebReferenceWizard.class.getResource("/tmelogo.png")) );
        this.setInstructions( "Select WSDL, set Options, and press Add Web Reference to generate Java files." );
        this.setPageTitle( "Provide Web Service Information" );
        this.setLayout( null );
        tabbedPane1.setMinimumSize( new Dimension( 282, 280 ) );
        tabbedPane1.setPreferredSize( new Dimension( 530, 280 ) );
        tabbedPane1.setBounds( new Rectangle( 530, 270 ) );
        labelURL.setText( "URL:         " );
        textURL.setToolTipText( "An URL or local filename pointing to a WSDL" );
        textURL.setColumns( 30 );
        // Wires the reset-on-edit behaviour, so any change to the URL invalidates a previously
        // loaded WSDL.
        textURL.getDocument().addDocumentListener( new URLDocumentListener() );
        buttonBrowse.setMaximumSize( new Dimension( 43, 24 ) );
        buttonBrowse.setMinimumSize( new Dimension( 43, 24 ) );
        buttonBrowse.setPreferredSize( new Dimension( 43, 24 ) );
        buttonBrowse.setToolTipText( "Browse the local file system" );
        buttonBrowse.setText( "..." );
        buttonBrowse.addActionListener( new BrowseButtonActionListener() );
        buttonLoad.setToolTipText( "Press to load the WSDL" );
        buttonLoad.setText( "Load" );
        buttonLoad.setEnabled( false );
        buttonLoad.setMaximumSize( new Dimension( 63, 24 ) );
        buttonLoad.setMinimumSize( new Dimension( 63, 24 ) );
        buttonLoad.setPreferredSize( new Dimension( 63, 24 ) );
        buttonLoad.addActionListener( new LoadButtonActionListener() );
        panelURL.setLayout( flowLayoutURL );
        buttonAddReference.setMaximumSize( new Dimension( 143, 24 ) );
        buttonAddReference.setMinimumSize( new Dimension( 143, 24 ) );
        buttonAddReference.setPreferredSize( new Dimension( 143, 24 ) );
        labelWSDL.setMaximumSize( new Dimension( 38, 10 ) );
        labelWSDL.setMinimumSize( new Dimension( 38, 10 ) );
        labelWSDL.setPreferredSize( new Dimension( 38, 10 ) );
        textWSDLText.setFont( new Font( "Dialog", 0, 10 ) );
        panelWSDLLabel.setMinimumSize( new Dimension( 48, 15 ) );
        panelWSDLLabel.setPreferredSize( new Dimension( 515, 15 ) );
        panelPackage.setMinimumSize( new Dimension( 73, 26 ) );
        panelPackage.setPreferredSize( new Dimension( 515, 26 ) );
        panelPackage.setToolTipText( "" );
        panelURL.setMinimumSize( new Dimension( 190, 30 ) );
        panelURL.setPreferredSize( new Dimension( 515, 30 ) );
        panelAddReference.setMinimumSize( new Dimension( 153, 29 ) );
        panelAddReference.setPreferredSize( new Dimension( 515, 29 ) );
        panelURL.add( labelURL, null );
        panelURL.add( textURL, null );
        panelURL.add( buttonBrowse, null );
        panelURL.add( buttonLoad, null );
        labelPackage.setText( "Package: " );
        textPackage.setToolTipText( "The package used to store web service files" );
        textPackage.setColumns( 30 );
        panelPackage.setLayout( flowLayoutPkg );
        panelPackage.add( labelPackage, null );
        panelPackage.add( textPackage, null );
        labelWSDL.setText( "WSDL:" );
        panelWSDLLabel.setLayout( flowLayoutWSDLLabel );
        panelWSDLLabel.add( labelWSDL, null );
        textWSDLText.setToolTipText( "WSDL from the URL or the local file system" );
        textWSDLText.setEditable( false );
        textWSDLText.setColumns( 54 );
        textWSDLText.setRows( 5 );
        panelWSDLText.setLayout( flowLayoutWSDLText );
        panelWSDLText.add( scrollPane, null );
        scrollPane.getViewport().add( textWSDLText, null );
        buttonAddReference.setToolTipText( "Press to convert the WSDL to a Java web reference" );
        buttonAddReference.setText( "Add Web Reference" );
        // Stays disabled until LoadButtonActionListener has fetched and parsed the WSDL.
        buttonAddReference.setEnabled( false );
        buttonAddReference.addActionListener( new WebReferenceButtonActionListener() );
        panelAddReference.setLayout( flowLayoutAddReference );
        panelAddReference.add( buttonAddReference, null );
        panelWSDL.add( panelURL, null );
        panelWSDL.add( panelPackage, null );
        panelWSDL.add( panelWSDLLabel, null );
        panelWSDL.add( panelWSDLText, null );
        panelWSDL.add( panelAddReference, null );
        panelOptionsLabels.setLayout( verticalFlowLayout1 );
        panelOptionsLabels.add( labelInterfacePrefix, null );
        panelOptionsLabels.add( labelInterfaceSuffix, null );
        // jLabel2 and jLabel1 carry no text. They fill the label column beside the two check
        // boxes, keeping each 22-pixel label row aligned with its field in the fields column.
        panelOptionsLabels.add( jLabel2, null );
        panelOptionsLabels.add( jLabel1, null );
        panelOptionsLabels.add( labelMapPath, null );
        panelOptionsLabels.add( labelOutputMapDirectory, null );
        panelOptionsLabels.add( labelAppHome, null );
        labelInterfaceSuffix.setMaximumSize( new Dimension( 82, 22 ) );
        labelInterfaceSuffix.setMinimumSize( new Dimension( 82, 22 ) );
        labelInterfaceSuffix.setPreferredSize( new Dimension( 116, 22 ) );
        labelInterfaceSuffix.setText( "Interface Suffix:" );
        labelInterfacePrefix.setMaximumSize( new Dimension( 83, 22 ) );
        labelInterfacePrefix.setMinimumSize( new Dimension( 83, 22 ) );
        labelInterfacePrefix.setPreferredSize( new Dimension( 116, 22 ) );
        labelInterfacePrefix.setText( "Interface Prefix:" );
        jLabel1.setMaximumSize( new Dimension( 41, 22 ) );
        jLabel1.setMinimumSize( new Dimension( 41, 22 ) );
        jLabel1.setPreferredSize( new Dimension( 41, 22 ) );
        jLabel2.setMaximumSize( new Dimension( 41, 22 ) );
        jLabel2.setMinimumSize( new Dimension( 41, 22 ) );
        jLabel2.setPreferredSize( new Dimension( 83, 22 ) );
        labelMapPath.setMaximumSize( new Dimension( 54, 22 ) );
        labelMapPath.setMinimumSize( new Dimension( 54, 22 ) );
        labelMapPath.setPreferredSize( new Dimension( 54, 22 ) );
        labelMapPath.setText( "Map Path:" );
        labelOutputMapDirectory.setMaximumSize( new Dimension( 116, 22 ) );
        labelOutputMapDirectory.setMinimumSize( new Dimension( 116, 22 ) );
        labelOutputMapDirectory.setPreferredSize( new Dimension( 116, 22 ) );
        labelOutputMapDirectory.setText( "Output Map Path:" );
        labelAppHome.setMaximumSize( new Dimension( 116, 22 ) );
        labelAppHome.setMinimumSize( new Dimension( 116, 22 ) );
        labelAppHome.setPreferredSize( new Dimension( 116, 22 ) );
        labelAppHome.setText( "Application Home:" );
        gridLayout1.setConstraints( panelOptionsLabels, constraints );
        constraints.weightx = 0.85;
        textInterfacePrefix.setToolTipText( "The prefix used for generated interfaces" );
        textInterfacePrefix.setColumns( 33 );
        textInterfaceSuffix.setToolTipText( "The suffix used for generated interfaces" );
        textInterfaceSuffix.setColumns( 33 );
        checkExceptions.setToolTipText( "Checked for code which checks exceptions" );
        checkExceptions.setText( "Throw Checked Exceptions" );
        checkAdd.setToolTipText( "Add generated files to the project" );
        checkAdd.setText( "Add Files to Project" );
        textMapPath.setToolTipText( "The path to read map files from" );
        textMapPath.setColumns( 33 );
        textOutputMapDirectory.setToolTipText( "The directory to write the map file to" );
        panelOptionsFields.setLayout( verticalFlowLayout2 );
        panelOptionsFields.add( textInterfacePrefix, null );
        panelOptionsFields.add( textInterfaceSuffix, null );
        panelOptionsFields.add( checkExceptions, null );
        panelOptionsFields.add( checkAdd, null );
        panelOptionsFields.add( textMapPath, null );
        panelOptionsFields.add( textOutputMapDirectory, null );
        panelOptionsFields.add( textAppHome, null );
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.weightx = 0.15;
        gridLayout1.setConstraints( panelOptionsFields, constraints );
        panelOptions.setLayout( gridLayout1 );
        // Both panels use RELATIVE grid positions, so the fields column lands directly to the
        // right of the labels column in one row.
        panelOptions.add( panelOptionsLabels, new GridBagConstraints( -1, -1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        panelOptions.add( panelOptionsFields, new GridBagConstraints( -1, -1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        tabbedPane1.add( panelWSDL, "WSDL" );
        tabbedPane1.add( panelOptions, "Options" );
        this.add( tabbedPane1, null );

        ((JFrame)browser).getRootPane().setDefaultButton(buttonLoad);
        textURL.requestFocus();
    }

    private void getPreferences()
    {
        // Checked exceptions are off unless the stored value is exactly "true", while Add Files to
        // Project is on unless a value other than "true" is stored. Unset prefix and suffix become
        // "I" and "".
        checkExceptions.setSelected( (checkExceptionProperty.getValue() != null && checkExceptionProperty.getValue().equals( "true" ))?true:false );
        checkAdd.setSelected( (addToProjectProperty.getValue() == null || addToProjectProperty.getValue().equals( "true" ))?true:false );
        textInterfacePrefix.setText( (interfacePrefixProperty.getValue() == null ? DEFAULT_INTERFACE_PREFIX : interfacePrefixProperty.getValue()) );
        textInterfaceSuffix.setText( (interfaceSuffixProperty.getValue() == null ? "" : interfaceSuffixProperty.getValue()) );
        textPackage.setText( DEFAULT_PACKAGE );
        Project project = ((JBProject)Browser.findBrowser( this ).getProjectView().getActiveProject());
        // Forward slashes become the platform separator and a trailing separator is added. If the
        // project path already ends in WEB-INF, the last 8 characters ("WEB-INF" plus the
        // separator) are removed. Example: "/work/app/WEB-INF/" becomes "/work/app/", giving the
        // map directory "/work/app/WEB-INF/maps".
        String dir = project.getProjectPath().getFile().replace( '/', File.separatorChar ) + File.separatorChar;
        if( dir.endsWith( "WEB-INF"+File.separator ) )
            dir = dir.substring( 0, dir.length() - 8 );
        textOutputMapDirectory.setText( dir + "WEB-INF" + File.separator + "maps" );
        // The map read path starts out equal to the map output directory, so maps written by one
        // generation are found by the next.
        textMapPath.setText( textOutputMapDirectory.getText() );
        textAppHome.setText( dir );
        textAppHome.setToolTipText( "The root of your install directory. Defaults to the current project." );
    }

    private boolean isRemote()
    {
        // Lower-cases the URL first, so "HTTP:" and "Https:" count as remote.
        return getURL().toLowerCase().startsWith( HTTP ) || getURL().toLowerCase().startsWith( HTTPS );
    }

    private class URLDocumentListener implements DocumentListener
    {
        /**
         * Insert, remove and attribute changes all do the same reset. So generation always runs
         * against the URL text that was last loaded: any edit after a load disables Add Web
         * Reference until Load succeeds again.
         */
        public void insertUpdate(DocumentEvent e)
        {
            buttonLoad.setEnabled(hasChars(e));
            buttonAddReference.setEnabled(false);
            textWSDLText.setText("");
        }

        public void removeUpdate(DocumentEvent e)
        {
            buttonLoad.setEnabled(hasChars(e));
            buttonAddReference.setEnabled(false);
            textWSDLText.setText("");
        }

        public void changedUpdate(DocumentEvent e)
        {
            buttonLoad.setEnabled(hasChars(e));
            buttonAddReference.setEnabled(false);
            textWSDLText.setText("");
        }

        private boolean hasChars(DocumentEvent e)
        {
            // True while the field holds at least one character, including spaces that the getters
            // would trim away.
            return (e.getDocument().getLength() > 0);
        }
    }

    private class WSDLFileFilter implements UrlFilter
    {
        public boolean accept( Url url )
        {
            // Case-insensitive suffix test on "wsdl" with no dot, so "a.WSDL" and "a.mywsdl" both
            // pass.
            return url.getFile().toLowerCase().endsWith( WSDL_EXT );
        }

        public String getDescription()
        {
            return "WSDL Files (*.wsdl)";
        }

    }

    private class AllFilesFilter implements UrlFilter
    {
        public boolean accept( Url url )
        {
            return true;
        }

        public String getDescription()
        {
            return "All Files (*.*)";
        }
    }

    private class BrowseButtonActionListener implements ActionListener
    {
        public void actionPerformed( ActionEvent e )
        {
            // The chooser opens at the current file only when the field names an existing local
            // file. The prefix test here is case-sensitive, unlike isRemote(), so "HTTP:..." is
            // treated as a file path and usually just fails the exists() check.
            Url previous = null;
            String urlStr = getURL();
            if( urlStr.length() > 0 && !urlStr.startsWith( HTTP ) && !urlStr.startsWith( HTTPS ) )
            {
                File f = new File( urlStr );
                if( f.exists() )
                    previous = new Url( f );
            }

            UrlChooser chooser = null;
            if( previous == null )
                chooser = new UrlChooser( browser, 0 );
            else
                chooser = new UrlChooser( browser, 0, previous );

            chooser.addUrlFilter( new WSDLFileFilter() );
            chooser.addUrlFilter( new AllFilesFilter() );
            chooser.show();
            Url url = chooser.getUrl();
            if( url != null )
            {
                //
                // Set the text field to the file chosen and enable the Load button...
                //
                textURL.setText(url.getFile());
                buttonLoad.setEnabled( true );
            }
        }
    }

    private class LoadButtonActionListener implements ActionListener
    {
        public void actionPerformed( ActionEvent e )
        {
            textWSDLText.setText( "Loading..." );
            byte bytes[] = null;
            try
            {
                // The product is started at most once per process, and only when Application Home
                // is non-blank. Later loads never restart it, even if Application Home has been
                // edited since.
                if( getAppHome() != null && !getAppHome().equals( "" ) && !Product.isStarted() )
                    Product.startup( getAppHome() );

                OutboundHTTPRequest request = new OutboundHTTPRequest();
                bytes = request.get( getURL(), new Context() );

                if( bytes != null )
                {
                    // Parsing both checks the WSDL and produces the text shown in the preview. If
                    // get() returns null, the preview keeps "Loading..." and Add Web Reference
                    // stays disabled.
                    Document document = new Document( bytes );
                    textWSDLText.setText( document.toString() );
                }
            }
            catch( Throwable t )
            {
                // The stack trace is printed into an in-memory stream so the whole trace, prefixed
                // by the application path and exception text, can be shown in the preview area.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                PrintStream ps = new PrintStream( baos );
                t.printStackTrace( ps );
                textWSDLText.setText( "Problem loading WSDL:\n"+Paths.getAppPath()+" "+t.toString() + "\n" + new String( baos.toByteArray() ) );
                bytes = null;
            }

            // Scrolls the preview back to its first line, for both the WSDL text and the error
            // text.
            textWSDLText.setCaretPosition( 0 );
            // Generation is enabled only when bytes were fetched and parsing did not throw; the
            // exception path clears bytes, so this check follows both the fetch and the parse.
            buttonAddReference.setEnabled( (bytes != null) );

            // Moves the Enter key from Load to Add Web Reference once generation is possible.
            if( buttonAddReference.isEnabled() )
                ((JFrame)browser).getRootPane().setDefaultButton(buttonAddReference);
        }
    }

    private class WebReferenceButtonActionListener implements ActionListener
    {
        public void actionPerformed( ActionEvent e )
        {
            try
            {
                // Builds the output directory as source path, separator, package as a path,
                // separator. Example: source "/p/src" with package "web.references" gives
                // "/p/src/web/references/". The trailing separator matters because written() joins
                // the directory and file name directly.
                String sourcePath = WizardUtils.getProjectSourcePath( (JBProject) Browser.findBrowser( this ).getProjectView().getActiveProject() );
                StringBuffer sb = new StringBuffer( sourcePath );
                sb.append( File.separator );
                sb.append( getPackage().replace( '.', File.separatorChar ) ).append( File.separator );
                String pkg = getPackage();
                // A blank package is passed to the generator as null, although the output
                // directory above still gets an extra trailing separator.
                if( pkg.length() <= 0 )
                    pkg = null;

                // A blank Map Path falls back to getDefaultMapPath(). The page itself is passed
                // last so each created file is reported through written().
                WSDL2Java.wsdl2java( getInterfacePrefix(),
                                     getInterfaceSuffix(),
                                     getURL(),
                                     sb.toString(),
                                     getOutputMapDirectory(),
                                     (getMapPath().length() > 0)?getMapPath():getDefaultMapPath(),
                                     null,
                                     pkg,
                                     isCheckedExceptions(),
                                     true,
                                     WebReferencePage.this );

                // Clearing the URL fires the listener, which disables Load. The user must choose
                // and load a WSDL again before another generation.
                textURL.setText( "" );
                textWSDLText.setText( "" );
                buttonAddReference.setEnabled( false );
            }
            catch( Throwable t )
            {
                // Any failure, including errors rather than only exceptions, is shown in a dialog.
                // The URL and preview are left as they were so the user can adjust the options and
                // retry.
                JOptionPane.showMessageDialog( null, "Unexpected problem while generating web service code: "+ t.getMessage(), "Problem", JOptionPane.ERROR_MESSAGE );
            }
        }
    }
}
