/*
 * Two integer extents; maxValue returns their product, e.g. 4 and 3 give 12.
 */
package alvelin.range;

public class Range2i {
	
	public int mx;
	public int my;
	
	public Range2i(int mx, int my) {
		this.mx = mx;
		this.my = my;
	}
	
	public int maxValue() {
		return mx * my;
	}

}
