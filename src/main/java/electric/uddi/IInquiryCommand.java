package electric.uddi;

/**
 * A command of the inquiry API, sent to the inquiry endpoint.
 */
public interface IInquiryCommand extends ICommand
{
}
