package savant.api.util;

import java.util.ArrayList;
import java.util.List;

import savant.api.adapter.TrackAdapter;

/**
 * Stand-in for the genome browser's class: the tracks open in the browser.
 */
public class TrackUtils {

	private static final List<TrackAdapter> tracks = new ArrayList<TrackAdapter>();

	public static List<TrackAdapter> getTracks() {
		return tracks;
	}

	public static void addTrack(TrackAdapter track) {
		tracks.add(track);
	}
}
