package electric.util.dictionary.transactional;

/**
 * A put recorded in a View, applied to the store when the transaction commits.
 */
final class Put
  {
  /**
   * Wrapping the value lets operations tell a put from a removal by type.
   */
  final Object value;

  Put( Object value )
    {
    this.value = value;
    }
  }
