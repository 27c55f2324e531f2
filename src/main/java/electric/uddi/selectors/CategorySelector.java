/*
 * Tests whether a registry object's categoryBag contains one given category.
 */
package electric.uddi.selectors;

import electric.uddi.Category;
import electric.uddi.ICategorized;
import electric.uddi.IUDDIServer;
import electric.util.ArrayUtil;

/**
 * Selects the businesses, services and tModels whose categoryBag holds the category.
 */
public class CategorySelector implements ISelector
    {
    private Category category;

    public CategorySelector( Category category )
        {
        this.category = category;
        }

    public boolean selects( IUDDIServer server, Object object )
        {
        // The server is unused; an object that is not ICategorized throws ClassCastException.
        return ArrayUtil.contains( category, ((ICategorized)object).getCategories() );
        }
    }
