/*
 * A mutable four-component double vector whose fourth component is m. Its many constructors splice
 * Vec2d and Vec3d pieces into x, y, z, m order, and projection methods split it back into smaller
 * vectors. Its arithmetic always returns a new Vec4d. BdfClassSave and BdfClassLoad use a
 * four-element double array in the same order, and the BdfObject constructor loads through
 * BdfClassLoad.
 */
package alvelin.vec;

import bdf.classes.IBdfClassManager;
import bdf.types.BdfObject;

import alvelin.MathHelpers;

public class Vec4d implements IBdfClassManager
{
    /**
     * m follows z in every constructor, array and projection.
     */
    public double x, y, z, m;

    public Vec4d(Vec3d vec, double m)
    {
        this(vec.x, vec.y, vec.z, m);
    }

    public Vec4d(double x, Vec3d vec)
    {
        this(x, vec.x, vec.y, vec.z);
    }

    /**
     * The first Vec2d supplies x and y, and the second supplies z and m.
     */
    public Vec4d(Vec2d vec1, Vec2d vec2)
    {
        this(vec1.x, vec1.y, vec2.x, vec2.y);
    }

    /**
     * This constructor and the next two place a Vec2d at the start, the end or the middle, with
     * the single doubles filling the remaining slots in order.
     */
    public Vec4d(Vec2d vec, double z, double m)
    {
        this(vec.x, vec.y, z, m);
    }

    public Vec4d(double x, double y, Vec2d vec)
    {
        this(x, y, vec.x, vec.y);
    }

    public Vec4d(double x, Vec2d vec, double m)
    {
        this(x, vec.x, vec.y, m);
    }

    public Vec3d xyz()
    {
        return new Vec3d(x, y, z);
    }

    /**
     * Each of these three-component projections drops one component and keeps the rest in their
     * original order.
     */
    public Vec3d xym()
    {
        return new Vec3d(x, y, m);
    }

    public Vec3d xzm()
    {
        return new Vec3d(x, z, m);
    }

    public Vec3d yzm()
    {
        return new Vec3d(y, z, m);
    }

    public Vec2d xy()
    {
        return new Vec2d(x, y);
    }

    public Vec2d xz()
    {
        return new Vec2d(x, z);
    }

    public Vec2d yz()
    {
        return new Vec2d(y, z);
    }

    public Vec4d(double x, double y, double z, double m)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.m = m;
    }

    /**
     * Euclidean distance over all four components: from (0,0,0,0) to (1,1,1,1) gives sqrt(4) = 2.
     */
    public double distance(Vec4d v2)
    {
        return MathHelpers.sqrt(MathHelpers.squared(x - v2.x) + MathHelpers.squared(y - v2.y)
                + MathHelpers.squared(z - v2.z) + MathHelpers.squared(m - v2.m));
    }

    public double dot(Vec4d other)
    {
        return x * other.x + y * other.y + z * other.z + m * other.m;
    }

    public double length()
    {
        return MathHelpers.sqrt(x * x + y * y + z * z + m * m);
    }

    /**
     * Divides by the length, so a zero vector comes back as four NaN components.
     */
    public Vec4d normalize()
    {
        final double len = length();
        return divide(len);
    }

    public static double distance(Vec4d v1, Vec4d v2)
    {
        return v1.distance(v2);
    }

    /**
     * Compares exactly with ==, so values that differ only by rounding are unequal, and any NaN
     * component makes the result false.
     */
    public boolean equal(Vec4d other)
    {
        if (x == other.x && y == other.y && z == other.z && m == other.m) return true;

        return false;
    }

    public Vec4d add(Vec4d other)
    {
        return new Vec4d(x + other.x, y + other.y, z + other.z, m + other.m);
    }

    public Vec4d subtract(Vec4d other)
    {
        return new Vec4d(x - other.x, y - other.y, z - other.z, m - other.m);
    }

    public Vec4d multiply(Vec4d other)
    {
        return new Vec4d(x * other.x, y * other.y, z * other.z, m * other.m);
    }

    public Vec4d divide(Vec4d other)
    {
        return new Vec4d(x / other.x, y / other.y, z / other.z, m / other.m);
    }

    public Vec4d add(double v)
    {
        return new Vec4d(x + v, y + v, z + v, m + v);
    }

    public Vec4d subtract(double v)
    {
        return new Vec4d(x - v, y - v, z - v, m - v);
    }

    public Vec4d multiply(double v)
    {
        return new Vec4d(x * v, y * v, z * v, m * v);
    }

    public Vec4d divide(double v)
    {
        return new Vec4d(x / v, y / v, z / v, m / v);
    }

    public Vec4d copy()
    {
        return new Vec4d(x, y, z, m);
    }

    /**
     * Sums the absolute component differences: from (0,0,0,0) to (1,-1,2,0) gives 4.
     */
    public double squareDistance(Vec4d other)
    {
        return Math.abs(other.x - x) + Math.abs(other.y - y) + Math.abs(other.z - z) + Math.abs(other.m - m);
    }

    public Vec4i toInt()
    {
        return new Vec4i(MathHelpers.floor(x), MathHelpers.floor(y), MathHelpers.floor(z), MathHelpers.floor(m));
    }

    @Override
    public void BdfClassLoad(BdfObject bdf)
    {
        final double[] arr = bdf.getDoubleArray();
        // A length other than 4 leaves every component unchanged.
        if (arr.length != 4) return;

        x = arr[0];
        y = arr[1];
        z = arr[2];
        m = arr[3];
    }

    @Override
    public void BdfClassSave(BdfObject bdf)
    {
        bdf.setDoubleArray(new double[] { x, y, z, m });
    }

    public Vec4d(BdfObject bdf)
    {
        BdfClassLoad(bdf);
    }
}
