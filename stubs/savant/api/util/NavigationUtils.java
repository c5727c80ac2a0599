package savant.api.util;

import java.util.ArrayList;
import java.util.List;

import savant.api.adapter.RangeAdapter;
import savant.api.event.LocationChangedEvent;

/**
 * Stand-in for the genome browser's class: the reference and range in view, and the listeners
 * told when they change.
 */
public class NavigationUtils {

	private static String reference;
	private static RangeAdapter range;
	private static final List<Listener<LocationChangedEvent>> listeners = new ArrayList<Listener<LocationChangedEvent>>();

	public static String getCurrentReferenceName() {
		return reference;
	}

	public static RangeAdapter getCurrentRange() {
		return range;
	}

	public static void navigateTo(String newReference, RangeAdapter newRange) {
		reference = newReference;
		range = newRange;
		for (Listener<LocationChangedEvent> listener : listeners) {
			listener.handleEvent(new LocationChangedEvent());
		}
	}

	public static void addLocationChangedListener(Listener<LocationChangedEvent> listener) {
		listeners.add(listener);
	}
}
