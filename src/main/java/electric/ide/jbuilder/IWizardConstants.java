package electric.ide.jbuilder;

/**
 * Constants shared by the IDE wizards; WebReferencePage implements it but uses none, so it is empty.
 */
public interface IWizardConstants
{
}
