package savant.api.event;

/**
 * Stand-in for the genome browser's class: told when the location in view changes. The new
 * location is read from NavigationUtils.
 */
public class LocationChangedEvent {
}
