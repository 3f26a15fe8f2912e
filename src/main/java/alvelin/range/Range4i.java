/*
 * Four integer extents; maxValue multiplies all of them, e.g. 2, 2, 3 and 5 give 60.
 */
package alvelin.range;

public class Range4i {
	
	public int mx;
	public int my;
	public int mz;
	public int mm;
	
	public Range4i(int mx, int my, int mz, int mm) {
		this.mx = mx;
		this.my = my;
		this.mz = mz;
		this.mm = mm;
	}
	
	public int maxValue() {
		return mx * my * mz * mm;
	}

}
