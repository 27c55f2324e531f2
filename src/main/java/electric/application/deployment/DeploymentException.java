/*
 * Checked exception that carries only a message string.
 */
package electric.application.deployment;

public class DeploymentException extends Exception
{
	public DeploymentException( String message )
	{
		super(message);
	}
}
