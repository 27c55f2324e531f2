/*
 * Holds one pending save or delete of an object for a storage driver. Status goes from WRITE to
 * WRITING under the object's lock, so cancelWrite succeeds only until invoke has marked the object
 * persistent.
 */
package electric.util.storage;

class Operation
{

	static final byte
		WRITE = 	0,
		WRITING = 	1,
		DELETE = 	2,
		CANCEL = 	3;

	Object	object;
	byte 	status;
	long 	time;

	Operation( Object object, byte status )
	{
		this.object = object;
		this.status = status;
		time = System.currentTimeMillis();
	}

	/**
	 *  invokes the operation
	 *
	 *  @param storage	invoke operation using this driver storage
	 */

	void invoke( IStorage storage )
	{
		// The status check and the switch to WRITING happen under the lock, so a racing
		// cancelWrite either wins first or returns false.
		synchronized( this )
		{
			if ( status == CANCEL )
				return;

			if ( status == WRITE )
			{
				status = WRITING;
				storage.markPersistent( object );
			}
		}

		if ( status == WRITING )
			storage.save( object );
		else
			if ( status == DELETE )
				storage.delete( object );
	}


	synchronized boolean cancelWrite()
	{
		if ( status == WRITE )
		{
			status = CANCEL;
			return true;
		}
		else
			return false;
	}
}
