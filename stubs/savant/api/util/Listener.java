package savant.api.util;

/**
 * Stand-in for the genome browser's class: what the browser tells of its events.
 */
public interface Listener<E> {

	void handleEvent(E event);
}
