package electric.soap;

/** A bean argument of the SOAP tests' service. */
public class Spot {
    /**
     * These are plain public fields. The move checks read both after the round trip.
     */
    public int x;
    public int y;
}
