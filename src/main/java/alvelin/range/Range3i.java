/*
 * Three integer extents; maxValue returns their product, e.g. 2, 3 and 4 give 24.
 */
package alvelin.range;

public class Range3i {
	
	public int mx;
	public int my;
	public int mz;
	
	public Range3i(int mx, int my, int mz) {
		this.mx = mx;
		this.my = my;
		this.mz = mz;
	}
	
	public int maxValue() {
		return mx * my * mz;
	}

}
