/*
 * A value pair of two segment numbers, equal only when both numbers match in the same order.
 */
package SolraRia;

public class CoupleOfSegments {

	private int segment1;
	private int segment2;

	public CoupleOfSegments(int segment1, int segment2) {
		super();
		this.segment1 = segment1;
		this.segment2 = segment2 ;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// One plus segment1, then 31 times that plus segment2: (2,3) hashes to 31*3+3=96.
		result += getSegment1() ;
		result = prime * result + getSegment2();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CoupleOfSegments other = (CoupleOfSegments) obj;
		if ((other.getSegment1() == segment1) && (other.getSegment2() == segment2)) {
			return true;
		}
		return false;
	}

	public int getSegment1() {
		return segment1;
	}

	public int getSegment2() {
		return segment2;
	}




}
