/*
 * Tests whether a business's or tModel's identifierBag contains one given identifier.
 */
package electric.uddi.selectors;

import electric.uddi.Business;
import electric.uddi.IUDDIServer;
import electric.uddi.Identifier;
import electric.uddi.TModel;
import electric.util.ArrayUtil;

/**
 * Selects the businesses and tModels whose identifierBag holds the identifier.
 */
public class IdentifierSelector implements ISelector
    {
    private Identifier identifier;

    public IdentifierSelector( Identifier identifier )
        {
        this.identifier = identifier;
        }

    public boolean selects( IUDDIServer server, Object object )
        {
        // Anything that is not a Business is cast to TModel, so any other type throws
        // ClassCastException; the server is unused.
        Identifier[] identifiers = object instanceof Business ? ((Business)object).getIdentifiers() : ((TModel)object).getIdentifiers();
        return ArrayUtil.contains( identifier, identifiers );
        }
    }
