package electric.uddi;

/**
 * A command that obtains or discards an authorization token; sent to the publication endpoint.
 */
public interface ISecurityPolicyCommand extends ICommand
{
}
