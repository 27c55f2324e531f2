package electric.util.directory;

import java.io.File;

/**
 * Provides notification of filesystem changes relative to a Directory List.
 * <p/>
 */
public interface IFileEventListener
{
  /**
   * Receive an event describing all files added since the last notification.
   * @param files Array of Files.
   */
  void filesAdded( File[] files );
  
  /**
   * Receive an event describing all files removed since the last notification.
   * @param files Array of Files.
   */
  void filesRemoved( File[] files );
  
  /**
   * Receive an event describing all files modified since the last notification.
   * note: Timestamp resolution has a noticable effect on identification of a modified file.
   * @param files Array of Files.
   */
  void filesModified( File[] files );
  
}
