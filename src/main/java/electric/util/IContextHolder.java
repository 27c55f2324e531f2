package electric.util;

/**
 * An object that carries a Context, such as a published service or a proxy.
 */
public interface IContextHolder {
    /**
     * The context this holder carries; setContext replaces it.
     */
    Context getContext();

    void setContext(Context context);
}
