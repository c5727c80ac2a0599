package savant.api.adapter;

import savant.data.sources.DataSource;

/**
 * Stand-in for the genome browser's class: a track open in the browser.
 */
public interface TrackAdapter {

	String getName();

	DataSource<?> getDataSource();
}
