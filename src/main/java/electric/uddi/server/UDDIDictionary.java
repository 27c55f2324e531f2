package electric.uddi.server;

import electric.uddi.IUDDIConstants;
import electric.uddi.UDDIException;
import electric.util.dictionary.transactional.TransactionalDictionary;

import java.util.Enumeration;

/**
* Wrapper for a local dictionary to present a more uddi style view.
*/
public final class UDDIDictionary implements IUDDIConstants
    {
    private TransactionalDictionary dictionary;

    /**
    * Constructor set up the backing store and caching for this dictionary.
    * @param store backing store for this dictionary
    * @param cache indicates if the entire dictionary should be cached
    * @param encoded indicates if all data in the dictionary is encoded (compressed/encrypted)
    */
    public UDDIDictionary( String store, boolean cache, boolean encoded )
        {
        // Encoding is switched on right after construction, before any entry is read or written
        // through this wrapper.
        dictionary = new TransactionalDictionary( store, cache );
		  dictionary.setEncoded( encoded );
        }

    /**
    * Get the object associated with a key.
    * @param key the key
    * @return the associated data
    * @throws UDDIException if key can not be found in dictionary
    */
	public Object get( String key )
        throws UDDIException
        {
        Object result = null;
        try
		  {
            // Any failure of the store, checked or not, becomes a UDDIException that carries only
            // the failure's text.
            result = dictionary.get( key );
		  }
		  catch( Throwable t )
		  {
				throw new UDDIException( t.toString() );                                              
		  }
	
        // A missing key and a key mapped to null both fail here. Use peek to test for presence
        // without an exception.
        if ( result == null )
            throw new UDDIException( E_invalidKeyPassed );
        
        return result;
        }
        
    /**
    * Add a new entry to the dictionary, overwriting any existing entry.
    * @param key the new key
    * @param data the new data object
    */
	public void put( String key, Object data )
        throws UDDIException
        {
        try
		  {
        dictionary.put( key, data );
		  }
		  catch( Throwable t )
		  {
				throw new UDDIException( t.toString() );                                              
		  }
        }
        
    /**
    * Remove an object from the dictionary.
    * @param key the key
    */
    public void remove( String key )
        throws UDDIException
        {
		  try
		  {
            dictionary.remove( key );
		  }
		  catch( Throwable t )
		  {
				throw new UDDIException( t.toString() );                                              
		  }
        }
        
    /**
    * Get the value associated with key.  If key does not exist, null is returned.
    * @param key the key
    */
	public Object peek( String key )
        {
        // Unlike get, a miss is not an error here, and failures of the store are not wrapped.
        return dictionary.peek( key );
        }
        
    /**
    * Get the number of objects in the dictionary.
    * @return the number of elements
    */
    public int size()
        {
        return dictionary.size();
        }
        
    /**
    * Get an Enumeration for accesing al the elements of this dictionary.
    * @return a elements ({@link Enumeration})
    */
    public Enumeration elements()
        {
        return dictionary.elements();
        }

    /**
    * Get an {@link Enumeration} for iterating through all the keys of this dictionary.
    * @return a keys ({@link Enumeration}) for this dictionary
    */
    public Enumeration keys()
        {
        return dictionary.keys();
        }
        
    /**
    * Delete all dictionary entries.
    */
    public void clear()
        {
        dictionary.clear();
        }
    }
