package electric.xml.io;

import java.io.IOException;

/**
 * Implemented by objects that write and read their own XML form.
 */
public interface ISerializable
{
  /**
   * The form written here is the one read() must accept.
   */
  public void write( IWriter writer ) throws IOException;

  public void read( IReader reader ) throws IOException;
}
