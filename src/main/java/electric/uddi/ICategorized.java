package electric.uddi;

/**
 * Something that carries a categoryBag.
 */
public interface ICategorized
{
  /**
   * The categories of the categoryBag, read the same way whatever kind of entry carries them.
   */
  public Category[] getCategories();
}
