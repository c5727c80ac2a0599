package savant.view.tracks;

import java.io.File;

import savant.api.adapter.TrackAdapter;
import savant.data.sources.BAMDataSource;
import savant.data.sources.DataSource;

/**
 * Stand-in for the genome browser's class: a track over an indexed BAM file, named after it.
 */
public class BAMTrack implements TrackAdapter {

	private final String name;
	private final BAMDataSource dataSource;

	public BAMTrack(File bam) {
		this.name = bam.getName();
		this.dataSource = new BAMDataSource(bam);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public DataSource<?> getDataSource() {
		return dataSource;
	}
}
