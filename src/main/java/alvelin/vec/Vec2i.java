/*
 * The integer form of Vec2d, whose arithmetic returns new instances. getId packs a point into one
 * int index over a Range2i, and fromId unpacks it. Save and load use a two-element int array, and
 * the BdfObject constructor loads through BdfClassLoad.
 */
package alvelin.vec;

import bdf.classes.IBdfClassManager;
import bdf.types.BdfObject;

import alvelin.MathHelpers;
import alvelin.range.Range2i;

// 2d integer vector
public class Vec2i implements IBdfClassManager
{
    public int x, y;

    public Vec2i(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public Vec3i xny()
    {
        return new Vec3i(x, 0, y);
    }

    public Vec3i xyn()
    {
        return new Vec3i(x, y, 0);
    }

    public Vec3i nxy()
    {
        return new Vec3i(0, x, y);
    }

    public Vec2i yx()
    {
        return new Vec2i(y, x);
    }

    public double distance(Vec2i v2)
    {
        return MathHelpers.distance2d(x, y, v2.x, v2.y);
    }

    public static double distance(Vec2i v1, Vec2i v2)
    {
        return v1.distance(v2);
    }

    /**
     * Reduces each coordinate with MathHelpers.mod by range.mx and range.my, then packs x + y *
     * range.mx. With mx 4 and my 3, (2,1) gives 2 + 1*4 = 6, and (6,1) gives the same id because 6
     * mod 4 is 2.
     */
    public int getId(Range2i range)
    {
        final int x = MathHelpers.mod(this.x, range.mx);
        final int y = MathHelpers.mod(this.y, range.my);

        int id = 0, m = 1;
        id += x; m = range.mx;
        id += y * m;

        return id;
    }

    public static Vec2i fromId(Range2i range, int id)
    {
        // Subtracting the remainder first leaves a multiple of range.mx, so the division is exact.
        // With mx 4 and my 3, id 6 gives x = 2, then (6-2)/4 = 1 and y = 1.
        final int x = MathHelpers.mod(id, range.mx); id -= x; id /= range.mx;
        final int y = MathHelpers.mod(id, range.my);

        return new Vec2i(x, y);
    }

    public boolean equal(Vec2i other)
    {
        if (x == other.x && y == other.y) return true;

        return false;
    }

    public Vec2i add(Vec2i other)
    {
        return new Vec2i(x + other.x, y + other.y);
    }

    public Vec2i subtract(Vec2i other)
    {
        return new Vec2i(x - other.x, y - other.y);
    }

    public Vec2i multiply(Vec2i other)
    {
        return new Vec2i(x * other.x, y * other.y);
    }

    public Vec2i divide(Vec2i other)
    {
        // Java int division truncates toward zero, so (-7,7) divided by (2,2) gives (-3,3), and a
        // zero component in other throws ArithmeticException.
        return new Vec2i(x / other.x, y / other.y);
    }

    public Vec2i add(int v)
    {
        return new Vec2i(x + v, y + v);
    }

    public Vec2i subtract(int v)
    {
        return new Vec2i(x - v, y - v);
    }

    public Vec2i multiply(int v)
    {
        return new Vec2i(x * v, y * v);
    }

    public Vec2i divide(int v)
    {
        return new Vec2i(x / v, y / v);
    }

    public Vec2i copy()
    {
        return new Vec2i(x, y);
    }

    public double squareDistance(Vec2i other)
    {
        return Math.abs(other.x - x) + Math.abs(other.y - y);
    }

    public Vec2d toDouble()
    {
        return new Vec2d(x, y);
    }

    @Override
    public void BdfClassLoad(BdfObject bdf)
    {
        final int[] arr = bdf.getIntegerArray();
        // A wrong-length array leaves x and y untouched, which means 0 when called from the
        // BdfObject constructor.
        if (arr.length != 2) return;

        x = arr[0];
        y = arr[1];
    }

    @Override
    public void BdfClassSave(BdfObject bdf)
    {
        bdf.setIntegerArray(new int[] { x, y });
    }

    public Vec2i(BdfObject bdf)
    {
        BdfClassLoad(bdf);
    }
}
