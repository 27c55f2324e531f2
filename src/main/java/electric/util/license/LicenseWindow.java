/*
 * Shows a frame that asks for an activation code and user id, checks them with the Codec and
 * reports the result through a SharedLock obtained on the frame. The constructor places the fields
 * at fixed pixel positions over a custom-painted BufferPanel, loads a header image chosen by mode,
 * shows the frame and then obtains the lock. Clicks inside fixed pixel rectangles act as Activate
 * and Cancel buttons. Activate stores the trimmed fields into ProductInfo and validates them:
 * success sets CODEACCEPTED and closes the frame, while failure shows a message and leaves it
 * open. Cancel or the window's close box sets CLOSED, and closeWindow releases the lock.
 */
package electric.util.license;

import electric.util.io.Streams;
import electric.util.product.ProductInfo;
import electric.util.thread.SharedLock;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class LicenseWindow extends Frame implements MouseMotionListener, MouseListener, KeyListener, WindowListener
{
	/**
	 * Indexed by mode: Codec.INVALIDCODE (0) selects the activate header and Codec.EXPIRED (1)
	 * selects the expired header, so mode must be 0 or 1.
	 */
	static private final String[] headers = {"/activate.gif", "/expired.gif"};

	/**
	 * Keys set on windowLock before it is released; License treats the presence of CLOSED as a
	 * cancelled activation.
	 */
	public static final String CLOSED = "CLOSED";
	public static final String CODEACCEPTED = "CODEACCEPTED";

	static private final int WIDTH = 444;
	static private final int HEIGHT = 308;

	private Image headerImage;
	private Image backgroundImage;

	public static final Font windowFont = new Font( "Helvetica", Font.BOLD, 14 );
	public static final Font textFieldFont = new Font( "Helvetica", Font.PLAIN, 16 );

	private TextField activationCode;
	private TextField userId;
	/**
	 * Text drawn by BufferPanel. null means no message, and activate also reads null as proof that
	 * validation passed.
	 */
	private String messageString;

	private SharedLock windowLock;
	private ProductInfo productInfo;
	private int mode;
	Container containerPanel;

	Codec codec;


	public static void main( String[] args ) throws Exception
	{
		new LicenseWindow( Codec.INVALIDCODE, null, null );
	}

	public LicenseWindow( int mode, Codec codec, ProductInfo productInfo ) throws FileNotFoundException
	{
		super( "Activate Product" );

		this.codec = codec;
		this.productInfo = productInfo;

		containerPanel = new BufferPanel( this );
		setLayout( null );

		add( containerPanel );
		containerPanel.setLocation( 0, 0 );
		containerPanel.setSize( WIDTH, HEIGHT );
		containerPanel.setLayout( null );

		this.productInfo = productInfo;
		this.mode = mode;

		activationCode = new TextField( "", 50 );
		activationCode.setSize( 308, 30 );
		activationCode.setLocation( 12, 137 );
		activationCode.setFont( textFieldFont );

		userId = new TextField( "", 50 );
		userId.setSize( 311, 30 );
		userId.setLocation( 12, 186 );
		userId.setFont( textFieldFont );

		Dimension screenDimension = getToolkit().getScreenSize();

		// Centers the frame on the screen. For example, a 1024x768 screen gives (1024-444)/2 = 290
		// and (768-308)/2 = 230.
		setLocation( ( screenDimension.width - WIDTH )/2, ( screenDimension.height - HEIGHT )/2 );
		initImage();

		containerPanel.add( userId );
		containerPanel.add( activationCode );
		containerPanel.repaint();

		repaint();
		pack();
		show();
		// Runs after pack, so the frame ends at the fixed WIDTH x HEIGHT whatever size pack chose.
		setSize( WIDTH, HEIGHT );
		containerPanel.repaint();
		setResizable( false );

		activationCode.requestFocus();

		addMouseMotionListener( this );
		addMouseListener( this );
		addWindowListener( this );

		// Obtained last, after the frame is shown and the listeners are added; closeWindow
		// releases it.
		windowLock = SharedLock.obtain( this );
	}


	public void paint( Graphics g )
	{
		super.paint( g );
		containerPanel.paint( g );
	}


	private void initImage() throws FileNotFoundException
	{
		Toolkit toolkit = getToolkit();

		try
		{
			// Header graphic (activate or expired)
			headerImage = toolkit.createImage( getImageBytes( headers[ mode ] ) );

			// textfield area graphic
			backgroundImage = toolkit.createImage( getImageBytes( "/formarea.gif" ) );
		}
		catch ( IOException e )
		{
			throw new FileNotFoundException( "unable to find graphical resources" );
		}

		// waitForAll blocks until both images have loaded, so the first paint can draw them. A
		// failure here is only printed, not thrown.
		MediaTracker mediaTracker = new MediaTracker( this );

		try
		{
			mediaTracker.addImage( headerImage, 1 );
			mediaTracker.addImage( backgroundImage, 2 );
			mediaTracker.waitForAll();

		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/* Event handling */


	private boolean isActivateButtonEnabled( int x, int y )
	{
		// Counts only when both fields hold text, so with an empty field the area shows no hand
		// cursor and ignores clicks.
		return x >= 336 && x <= 413 && y >= 136 && y <= 163 && activationCode.getText().length() > 0 && userId.getText().length() > 0;
	}


	private boolean isCancelButtonEnabled( int x, int y )
	{
		return x >= 336 && x <= 435 && y >= 169 && y <= 195;
	}


	/* key listener implementation */


	public void keyTyped( KeyEvent e )
	{
		TextField textField = (TextField)e.getSource();
		textField.setText( textField.getText() + e.getKeyChar() );
	}


	public void keyPressed( KeyEvent e )
	{

	}


	public void keyReleased( KeyEvent e )
	{

	}


	/* mouse motion listener implementation */

	public void mouseDragged( MouseEvent e )
	{

	}


	public void mouseMoved( MouseEvent e )
	{
		int x = e.getX();
		int y = e.getY();

		if ( isActivateButtonEnabled( x, y ) || isCancelButtonEnabled( x, y ) )
			setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
		else
			setCursor( Cursor.getDefaultCursor() );
	}


	/* MouseListener implementation */


	public void mouseClicked( MouseEvent e )
	{
		int x = e.getX();
		int y = e.getY();

		if ( isActivateButtonEnabled( x, y ) )
			activate();
		else if ( isCancelButtonEnabled( x, y ) )
		{
			// Set before closeWindow so the flag is already on the lock when the lock is released.
			windowLock.setProperty( CLOSED, "" );
			closeWindow();
		}
	}


	public void mouseEntered( MouseEvent e )
	{

	}


	public void mouseExited( MouseEvent e )
	{

	}


	public void mousePressed( MouseEvent e )
	{

	}


	public void mouseReleased( MouseEvent e )
	{

	}


	/* WindowListener implementation */


	public void windowActivated( WindowEvent e )
	{

	}


	public void windowClosed( WindowEvent e )
	{

	}


	public void windowClosing( WindowEvent e )
	{
		windowLock.setProperty( CLOSED, "" );
		closeWindow();
	}


	public void windowDeactivated( WindowEvent e )
	{

	}


	public void windowDeiconified( WindowEvent e )
	{

	}


	public void windowIconified( WindowEvent e )
	{

	}


	public void windowOpened( WindowEvent e )
	{

	}


	private void activate()
	{
		try
		{
			// On success, validate also stores the expiration date and connection limit into this
			// same productInfo.
			productInfo.setActivationCode( this.activationCode.getText().trim() );
			productInfo.setUserId( this.userId.getText().trim() );
			codec.validate( productInfo );

			messageString = null;
		}
		catch ( LicensingException e )
		{
			// An expired code gets its own message; every other LicensingException code is
			// reported as invalid.
			if ( e.getExceptionCode() == Codec.EXPIRED )
				messageString = "activation expired. contact The Mind Electric sales";
			else
				messageString = "invalid activation information";

			repaint();
		}

		if ( messageString == null )
		{
			windowLock.setProperty( CODEACCEPTED, "" );
			closeWindow();
		}
	}


	private void closeWindow()
	{
		removeAll();
		removeMouseMotionListener( this );
		removeMouseListener( this );
		hide();
		dispose();

		// Released after dispose, so anyone reading the lock properties sees the frame already
		// gone.
		windowLock.release();
	}


	private byte[] getImageBytes( String key ) throws IOException
	{
		// The leading slash resolves the name from the classpath root. A missing resource becomes
		// FileNotFoundException, which initImage turns into its own message.
		InputStream inputStream = getClass().getResourceAsStream( key );

		if ( inputStream == null )
		 throw new FileNotFoundException( key );

		return Streams.readFully( inputStream );
	}


	/**
	 * Draws the background at y=89 and then the header at y=22 on top of it. Any message goes at
	 * (15,110), inside the background area.
	 */
	static class BufferPanel extends Container
	{
		private final LicenseWindow parent;

		BufferPanel( LicenseWindow parent )
		{
			this.parent = parent;
		}


		public void paint( Graphics g )
		{
			super.paint( g );
			g.drawImage( parent.backgroundImage, 0, 89, this );
			g.drawImage( parent.headerImage, 0, 22, this );

			if ( parent.messageString != null )
			{
				g.setColor( new Color( 0, 0, 0 ) );
				g.setFont( LicenseWindow.windowFont );
				g.drawString( parent.messageString, 15, 110 );
			}
		}
	}
}
