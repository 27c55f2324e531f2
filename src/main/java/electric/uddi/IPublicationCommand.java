package electric.uddi;

/**
 * A command of the publication API, sent to the publication endpoint.
 */
public interface IPublicationCommand extends ICommand
{
}
