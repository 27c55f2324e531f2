/*
 * Contract for a product configurator: configuration from config.xml, its ProductInfo, and an
 * optional extra description.
 */
package electric.util.product;

import electric.xml.Document;

/**
 * @exclude
 */
public interface IProductConfig
{
	public void configure( Document configDoc, String configFileURL, boolean test ) 
        throws Throwable;

    public ProductInfo getProductInfo();
    
    public String getExtraDescription();    
};
