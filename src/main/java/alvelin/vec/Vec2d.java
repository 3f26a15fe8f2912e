/*
 * A mutable pair of public double components. Its arithmetic always builds a new Vec2d and leaves
 * this one unchanged, and it converts to Vec3d and Vec2i. BdfClassSave stores the pair as a
 * two-element double array. BdfClassLoad reads that array back, and the BdfObject constructor
 * calls it.
 */
package alvelin.vec;

import bdf.classes.IBdfClassManager;
import bdf.types.BdfObject;

import alvelin.MathHelpers;

// 2d double vector
public class Vec2d implements IBdfClassManager
{
    public double x, y;

    public Vec2d(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Puts x in the first slot and y in the third, with 0 between; xyn puts the 0 last and nxy
     * puts it first.
     */
    public Vec3d xny()
    {
        return new Vec3d(x, 0, y);
    }

    public Vec3d xyn()
    {
        return new Vec3d(x, y, 0);
    }

    public Vec3d nxy()
    {
        return new Vec3d(0, x, y);
    }

    public Vec2d yx()
    {
        return new Vec2d(y, x);
    }

    // length between 2 points
    public double distance(Vec2d v2)
    {
        return MathHelpers.distance2d(x, y, v2.x, v2.y);
    }

    public static double distance(Vec2d v1, Vec2d v2)
    {
        return v1.distance(v2);
    }

    public double dot(Vec2d other)
    {
        return x * other.x + y * other.y;
    }

    public double length()
    {
        return MathHelpers.sqrt(x * x + y * y);
    }

    /**
     * A zero-length vector divides 0.0 by 0.0, so every component comes back NaN.
     */
    public Vec2d normalize()
    {
        final double len = length();
        return divide(len);
    }

    /**
     * Plain == on doubles means a NaN component never matches, while 0.0 and -0.0 do match.
     */
    public boolean equal(Vec2d other)
    {
        if (x == other.x && y == other.y) return true;

        return false;
    }

    public Vec2d add(Vec2d other)
    {
        return new Vec2d(x + other.x, y + other.y);
    }

    public Vec2d subtract(Vec2d other)
    {
        return new Vec2d(x - other.x, y - other.y);
    }

    public Vec2d multiply(Vec2d other)
    {
        return new Vec2d(x * other.x, y * other.y);
    }

    public Vec2d divide(Vec2d other)
    {
        return new Vec2d(x / other.x, y / other.y);
    }

    public Vec2d add(double v)
    {
        return new Vec2d(x + v, y + v);
    }

    public Vec2d subtract(double v)
    {
        return new Vec2d(x - v, y - v);
    }

    public Vec2d multiply(double v)
    {
        return new Vec2d(x * v, y * v);
    }

    public Vec2d divide(double v)
    {
        return new Vec2d(x / v, y / v);
    }

    public Vec2d copy()
    {
        return new Vec2d(x, y);
    }

    /**
     * Sums the absolute per-axis differences: from (1,2) to (4,-2) gives 3 + 4 = 7.
     */
    public double squareDistance(Vec2d other)
    {
        return Math.abs(other.x - x) + Math.abs(other.y - y);
    }

    public Vec2i toInt()
    {
        return new Vec2i(MathHelpers.floor(x), MathHelpers.floor(y));
    }

    @Override
    public void BdfClassLoad(BdfObject bdf)
    {
        final double[] arr = bdf.getDoubleArray();
        // Any other length leaves the fields as they were, so through the BdfObject constructor
        // both stay at their default 0.0.
        if (arr.length != 2) return;

        x = arr[0];
        y = arr[1];
    }

    @Override
    public void BdfClassSave(BdfObject bdf)
    {
        bdf.setDoubleArray(new double[] { x, y });
    }

    public Vec2d(BdfObject bdf)
    {
        BdfClassLoad(bdf);
    }
}
