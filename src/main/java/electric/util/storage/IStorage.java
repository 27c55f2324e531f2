package electric.util.storage;

/**
 * Implementations must accept markPersistent before the save of the same object.
 */
public interface IStorage
{
	/**
	 *  save the specified object
	 */

	public void save( Object object );


	/**
	 *  delete the specified object
	 *
	 */

	public void delete( Object object );


	/**
	 *  mark an object persistent without actually writing it
	 *
	 *  @param object	the object to mark persistent
	 */

	public void markPersistent( Object object );
}
