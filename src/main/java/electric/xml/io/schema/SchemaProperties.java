package electric.xml.io.schema;

/**
 * Process-wide schema settings: the known XSD namespaces, the default one, and the namespaces
 * the platform uses for its own types, map-file annotations and Java-package namespaces.
 */
public final class SchemaProperties
{
  /**
   * The default is taken from the first entry once, at class load; a later setXSDS call does not
   * change it.
   */
  private static String[] xsds = { "http://www.w3.org/2001/XMLSchema", "http://www.w3.org/2000/10/XMLSchema", "http://www.w3.org/1999/XMLSchema" };
  private static String defaultSchema = xsds[ 0 ];
  private static final String TME_NAMESPACE = "http://electric/";
  private static final String TME_MAP = TME_NAMESPACE + "map/";
  private static String tmePackage = TME_NAMESPACE + "package/";

  private SchemaProperties()
  {
  }

  public static String getDefaultSchema()
  {
    return defaultSchema;
  }

  /**
   * A null schema keeps the current default.
   */
  public static void setDefaultSchema( String schema )
  {
    if( schema != null )
      defaultSchema = schema;
  }

  public static String[] getXSDS()
  {
    // Returns the array itself, so a caller changing it changes the setting.
    return xsds;
  }

  public static void setXSDS( String[] schemas )
  {
    // Stored as given; the default schema is not updated to match.
    xsds = schemas;
  }

  /**
   * Namespace of the platform's own types and headers.
   */
  public static String getTmeNamespace()
  {
    return TME_NAMESPACE;
  }

  /**
   * Namespace of the map:* annotations in map files and schemas.
   */
  public static String getTmeMap()
  {
    return TME_MAP;
  }

  /**
   * Prefix of the namespaces made from Java package names; it always ends in '/'.
   */
  public static String getTmePackage()
  {
    return tmePackage;
  }

  /**
   * Sets the prefix of the Java-package namespaces.
   */
  public static void setNamespaces( String prefix )
  {
    // A null prefix throws NullPointerException. E.g. "urn:x" becomes "urn:x/", while "urn:x/" is
    // kept as is.
    tmePackage = prefix.endsWith( "/" ) ? prefix : prefix + "/";
  }
}
