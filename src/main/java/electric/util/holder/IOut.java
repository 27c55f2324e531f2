package electric.util.holder;

/**
 * Marks a holder for an out parameter.
 */
public interface IOut extends IHolder {
}
