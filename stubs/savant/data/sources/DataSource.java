package savant.data.sources;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import savant.api.adapter.RangeAdapter;
import savant.api.util.Resolution;

/**
 * Stand-in for the genome browser's class: the records of a file, by reference and range. The
 * filter is not used by the stand-ins.
 */
public interface DataSource<E> {

	/**
	 * In the file's order.
	 */
	Set<String> getReferenceNames();

	List<E> getRecords(String reference, RangeAdapter range, Resolution resolution, Object filter) throws IOException;
}
