/*
 * Adds a JBuilder wizard that gathers a web reference on one page and saves that page's values as
 * preferences on completion. The shared static action is enabled only when a browser can be found
 * from the context and has an active user project, and its createWizard returns a new wizard.
 * invokeWizard must run before finish, because finish reads the page that invokeWizard creates.
 */
package electric.ide.jbuilder;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.wizard.BasicWizard;
import com.borland.primetime.wizard.Wizard;
import com.borland.primetime.wizard.WizardAction;
import com.borland.primetime.wizard.WizardHost;
import com.borland.primetime.wizard.WizardPage;

public class WebReferenceWizard extends BasicWizard
{
	private static final String WIZARD_TITLE = "Add Web Reference";
	private static final String WIZARD_SHORT_TEXT = "GLUE: Add Web Reference...";
	private static final String WIZARD_LONG_TEXT = "Add a web reference to the project";
	private static final char WIZARD_MNEMONIC = 'w';
	
	private WizardHost host;
	private WebReferencePage addressPage;
	
	/**
	 * WIZARD_WebReference action 
	 */
	public static final WizardAction WIZARD_WebReference = 
		new WebReferenceWizardAction( WIZARD_SHORT_TEXT, WIZARD_MNEMONIC, WIZARD_LONG_TEXT );
		
	/**
	 * Invoke the wizard
	 */
	public WizardPage invokeWizard( WizardHost host )
	{
		this.host = host;
		setWizardTitle( WIZARD_TITLE );
		addressPage = new WebReferencePage();
		// The page is registered before delegating, so the base wizard has it to show.
		addWizardPage( addressPage );
		return super.invokeWizard( host );
	}

	/**
	 * Called after the Wizard completes sucessfully
	 */
	protected void finish()
	{
		// Runs only after a successful completion, so cancelling leaves preferences unchanged.
		addressPage.setPreferences();
	}
	
	private static final class WebReferenceWizardAction extends WizardAction
	{
		public WebReferenceWizardAction( String shortText, char mnemonic, String longText )
		{
			super( shortText, mnemonic, longText );
		}
		
		public void update( Object context )
		{
			// ensure we are a user project
			Browser browser = Browser.findBrowser( context );
			// The action is disabled when no browser is found or no user project is open.
			setEnabled( browser != null && browser.getActiveUserProject() != null );
		}

		protected Wizard createWizard()
		{
			return new WebReferenceWizard();
		}
	}
}
