package unnamed;

/// Holds a one-element counter array and an index.
final
public class CounterHolder {

	/**
	 * transient, so it is left out of Java serialization; the single slot lets holders of the
	 * array share one count.
	 */
	transient int[] counts= new int[1];

	int index=0;

}
