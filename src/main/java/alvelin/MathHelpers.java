/*
 * Sine and arcsine come from lookup tables that init fills. Cosine, tangent, arccosine, direction
 * vectors and 2D rotation all read the sine table, so init must run before any of them; until then
 * the tables are null and a lookup throws NullPointerException. The remaining helpers are plain
 * scalar arithmetic: modulo, floor, powers, distances and linear mapping.
 */
package alvelin;

import alvelin.vec.Vec2d;
import alvelin.vec.Vec3d;

public class MathHelpers {

    static public final double FallSpeed = 0.00098;

    /**
     * Both tables are shared by every caller and are replaced whole by each call to init.
     */
    private static double[] TRIG_SIN_VALUES = null;
    private static double[] TRIG_ASIN_VALUES = null;

    public static final double PI = Math.PI;
    public static final double TWO_PI = Math.PI * 2;
    public static final double HALF_PI = Math.PI / 2.0;

    /**
     * This needs to get called before the first use of the lookup-based functions.
     * **/
    public static void init(){
        // 1048576 is 2^20 entries per table, which is about 8 MiB of doubles each.
        init(1048576);
    }

    public static void init(int size){
        TRIG_SIN_VALUES = new double[size];
        TRIG_ASIN_VALUES = new double[size];
        for(int i = 0; i < size; i++){
            // Entry i is the sine of i/size of a full turn; with size 4 the entries are sin 0, sin
            // π/2, sin π and sin 3π/2.
            TRIG_SIN_VALUES[i] = Math.sin(((double)i / size) * TWO_PI);
            // Entry i is the arcsine of -1 + 2i/(size-1), so the last entry is asin(1).
            TRIG_ASIN_VALUES[i] = Math.asin(((double)(2*i) / (size - 1)) - 1);
        }
    }

    public static double sin(double a){
        // mod folds any angle into [0, TWO_PI) before it is scaled to an index, so negative angles
        // work. For example, a = -HALF_PI folds to 3π/2, which lands at index 0.75*size and reads
        // -1. The index truncates, so results step down to the table resolution.
        return TRIG_SIN_VALUES[(int)((mod(a,TWO_PI) / TWO_PI) * TRIG_SIN_VALUES.length)];
    }

    public static double cos(double a){
        return sin(a + HALF_PI);
    }

    public static double tan(double a){
        return sin(a) / sin(a + HALF_PI);
    }

    public static double asin(double a){
        // Inputs outside the arcsine domain return NaN instead of indexing past the table.
        if(a < -1 || a > 1)return Double.NaN;
        // Maps [-1, 1] onto [0, length-1], so a = 1 reads the last entry. The index truncates
        // toward the lower entry.
        return TRIG_ASIN_VALUES[(int)(( a + 1) / 2 * (TRIG_ASIN_VALUES.length - 1))];
    }

    public static double acos(double a){
        return HALF_PI - asin(a);
    }

    public static double atan(double a){
        return Math.atan(a);
    }

    public static double atan2(double y, double x){
        // For x < 0, atan(y/x) lands in the wrong half-plane and is shifted by ±PI. For example, y
        // = 1, x = -1 gives -π/4 + π = 3π/4. Both inputs zero, or NaN inputs, fall through to NaN.
        if (x > 0)      return atan(y / x);
        if (x < 0)
            if (y >= 0) return atan(y / x) + PI;
            else if (y < 0)  return atan(y / x) - PI;
        if (x == 0)
            if (y > 0)  return  HALF_PI;
            else if (y < 0)  return -HALF_PI;
        return Double.NaN;
    }

    public static double smoothStep(double a){
        // Equal to 3a²-2a³, which gives 0 at 0, 0.5 at 0.5 and 1 at 1. Inputs are not clamped.
        return (a * a * (3 - (2 * a)));
    }

    public static double sqrt(double a){
        return Math.sqrt(a);
    }

    public static double nextPowerOf(double x, double n) {
        // Multiplies up from 1 until the value reaches x, so x = 10 and n = 2 gives 16, and any x
        // ≤ 1 gives 1. It needs n > 1 whenever x > 1, or i never reaches x.
        double i=1;
        while(i < x){
            i = i * n;
        }
        return i;
    }

    public static int nextPowerOf(double x, int n) {
        int i=1;
        while(i < x){
            i = i * n;
        }
        return i;
    }

    public static double squared(double x){
        return x * x;
    }

    public static double pow(int c, double x){
        // A count c of zero or less returns 1.
        double res = 1;
        for(int i = 0; i < c; i++){
            res *= x;
        }
        return res;
    }

    public static double distance3d(double x1, double y1, double z1, double x2, double y2, double z2){
        return sqrt(squared(x2 - x1) + squared(y2 - y1) + squared(z2 - z1));
    }

    public static double distance2d(double x1, double y1, double x2, double y2){
        return sqrt(squared(x2 - x1) + squared(y2 - y1));
    }

    public static double map(double x, double in_min, double in_max, double out_min, double out_max) {
        // Linear rescale: x = 5 from 0..10 into 0..100 gives 50. Equal in_min and in_max divide by
        // zero.
        return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;
    }

    public static Vec2d moveTowards2(double amount, double angle){
        // x comes from sine and y from cosine, so angle 0 points along +y.
        return new Vec2d(sin(angle) * amount,  cos(angle) * amount);
    }

    public static Vec3d moveTowards3(double amount, Vec2d angles){
        Vec3d points = new Vec3d( 0,0,0);
        // angles.y sets the z share and angles.x splits the remaining cos(angles.y) share between
        // x and y, so the vector length stays close to amount.
        points.z = sin(angles.y) * amount;
        double m = cos(angles.y);
        points.x = sin(angles.x) * m * amount;
        m = cos(angles.x) * m;
        points.y = m * amount;
        return points;
    }

    public static double mod(double a, double b) {
        // The second % keeps the result in [0, b) for positive b, unlike Java's %. For example,
        // mod(-1, 4) gives 3.
        return ((a % b) + b) % b;
    }

    public static int mod(int a, int b) {
        return ((a % b) + b) % b;
    }

    public static int floor(double a) {
        // Whole numbers return directly, so -2.0 stays -2 instead of dropping to -3.
        if(((int)a) == a){
            return (int) a;
        }
        if(a < 0){
            // The cast truncates toward zero, so negatives are moved down first: -2.5 becomes
            // (int)(-3.5), which is -3.
            return (int)(a - 1);
        }
        return (int)a;
    }

    public static double positive(double a){
      if(a < 0)return -a;
      return a;
    }

    public static int positive(int a){
        if(a < 0)return -a;
        return a;
    }

    public static Vec2d rotate2(Vec2d pos, double angle){
        // Counterclockwise rotation, so (1, 0) rotated by HALF_PI gives roughly (0, 1).
        double s = sin(angle);
        double c = cos(angle);
        return new Vec2d(pos.x * c - pos.y * s,pos.x * s + pos.y * c);
    }

    public static double biggest(double a, double b) {
        if(a > b)return a;
        return b;
    }

    public static double smallest(double a, double b) {
        if(a < b)return a;
        return b;
    }

}
