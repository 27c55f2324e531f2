package electric.util.holder;

/**
 * Marks a holder for an in-out parameter.
 */
public interface IInOut extends IHolder {
}
