package electric.xml.io.schema;

import java.io.IOException;

/**
 * Thrown when a schema or a type mapping cannot be read, resolved or written. It is an
 * IOException, so readers and writers that declare only IOException can pass it on.
 */
public class SchemaException extends IOException
{
  /**
   * Only a message is kept; any cause has to be put into its text.
   */
  public SchemaException( String message )
  {
    super( message );
  }
}
