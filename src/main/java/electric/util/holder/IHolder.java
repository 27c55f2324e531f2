package electric.util.holder;

/**
 * Marks a holder class, which carries a parameter value in its public field "value".
 */
public interface IHolder {
}
