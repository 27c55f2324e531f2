package electric.util.holder;

/** The in-out int holder, in the form and under the name the holder tool writes. */
public class intInOut implements IInOut {
    /**
     * The value callers read and overwrite in place.
     */
    public int value;
    /**
     * The no-argument constructor leaves value at 0.
     */
    public intInOut() {}
    public intInOut(int value) { this.value = value; }
}
