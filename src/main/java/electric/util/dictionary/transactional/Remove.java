package electric.util.dictionary.transactional;

/**
 * A removal recorded in a View, applied to the store when the transaction commits.
 */
final class Remove
  {
  /**
   * Removals carry no data, so this one shared instance marks them all.
   */
  static final Remove REMOVE = new Remove();
  }
