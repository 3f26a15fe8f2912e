/*
 * A mutable four-component int vector whose fourth component is m. Its constructors splice Vec2i
 * and Vec3i parts in x, y, z, m order, and its projections return smaller vectors. getId and
 * fromId convert between a point and a single int index over a Range4i, using the same x-fastest
 * ordering as Vec2i and Vec3i. Arithmetic returns new instances, and the Bdf hooks exchange a
 * four-element int array; the BdfObject constructor loads through BdfClassLoad.
 */
package alvelin.vec;

import bdf.classes.IBdfClassManager;
import bdf.types.BdfObject;

import alvelin.MathHelpers;
import alvelin.range.Range4i;

public class Vec4i implements IBdfClassManager
{
    public int x, y, z, m;

    public Vec4i(int x, int y, int z, int m)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.m = m;
    }

    public Vec4i(Vec3i vec, int m)
    {
        this(vec.x, vec.y, vec.z, m);
    }

    public Vec4i(int x, Vec3i vec)
    {
        this(x, vec.x, vec.y, vec.z);
    }

    /**
     * Takes x and y from the first Vec2i and z and m from the second.
     */
    public Vec4i(Vec2i vec1, Vec2i vec2)
    {
        this(vec1.x, vec1.y, vec2.x, vec2.y);
    }

    public Vec4i(Vec2i vec, int z, int m)
    {
        this(vec.x, vec.y, z, m);
    }

    public Vec4i(int x, int y, Vec2i vec)
    {
        this(x, y, vec.x, vec.y);
    }

    public Vec4i(int x, Vec2i vec, int m)
    {
        this(x, vec.x, vec.y, m);
    }

    public Vec3i xyz()
    {
        return new Vec3i(x, y, z);
    }

    public Vec3i xym()
    {
        return new Vec3i(x, y, m);
    }

    public Vec3i xzm()
    {
        return new Vec3i(x, z, m);
    }

    public Vec3i yzm()
    {
        return new Vec3i(y, z, m);
    }

    public Vec2i xy()
    {
        return new Vec2i(x, y);
    }

    public Vec2i xz()
    {
        return new Vec2i(x, z);
    }

    public Vec2i yz()
    {
        return new Vec2i(y, z);
    }

    /**
     * Euclidean distance over all four axes: from (0,0,0,0) to (2,2,2,2) gives sqrt(16) = 4.
     */
    public double distance(Vec4i v2)
    {
        return MathHelpers.sqrt(MathHelpers.squared(x - v2.x) + MathHelpers.squared(y - v2.y)
                + MathHelpers.squared(z - v2.z) + MathHelpers.squared(m - v2.m));
    }

    public static double distance(Vec4i v1, Vec4i v2)
    {
        return v1.distance(v2);
    }

    /**
     * The multiplier is called mu because m is already a component. Each axis is reduced with
     * MathHelpers.mod, then packed with x fastest. With mx 2, my 3, mz 4 and mm 5, (1,2,3,4) gives
     * 1 + 2*2 + 3*6 + 4*24 = 119. The index is an int, so distinct ids need the product of the
     * four range values to fit in an int.
     */
    public int getId(Range4i range)
    {
        final int x = MathHelpers.mod(this.x, range.mx);
        final int y = MathHelpers.mod(this.y, range.my);
        final int z = MathHelpers.mod(this.z, range.mz);
        final int m = MathHelpers.mod(this.m, range.mm);

        int id = 0, mu = 1;
        id += x; mu = range.mx;
        id += y * mu; mu *= range.my;
        id += z * mu; mu *= range.mz;
        id += m * mu;

        return id;
    }

    public static Vec4i fromId(Range4i range, int id)
    {
        // Every remainder is subtracted before its division, so each division is exact. For 119
        // with the ranges above: x = 1 and 118/2 = 59; y = 2 and 57/3 = 19; z = 3 and 16/4 = 4; m
        // = 4, which restores (1,2,3,4).
        final int x = MathHelpers.mod(id, range.mx); id -= x; id /= range.mx;
        final int y = MathHelpers.mod(id, range.my); id -= y; id /= range.my;
        final int z = MathHelpers.mod(id, range.mz); id -= z; id /= range.mz;
        final int m = MathHelpers.mod(id, range.mm);

        return new Vec4i(x, y, z, m);
    }

    public boolean equal(Vec4i other)
    {
        if (x == other.x && y == other.y && z == other.z && m == other.m) return true;

        return false;
    }

    public Vec4i add(Vec4i other)
    {
        return new Vec4i(x + other.x, y + other.y, z + other.z, m + other.m);
    }

    public Vec4i subtract(Vec4i other)
    {
        return new Vec4i(x - other.x, y - other.y, z - other.z, m - other.m);
    }

    public Vec4i multiply(Vec4i other)
    {
        return new Vec4i(x * other.x, y * other.y, z * other.z, m * other.m);
    }

    public Vec4i divide(Vec4i other)
    {
        // Each quotient truncates toward zero, and a zero component in other throws
        // ArithmeticException.
        return new Vec4i(x / other.x, y / other.y, z / other.z, m / other.m);
    }

    public Vec4i add(int v)
    {
        return new Vec4i(x + v, y + v, z + v, m + v);
    }

    public Vec4i subtract(int v)
    {
        return new Vec4i(x - v, y - v, z - v, m - v);
    }

    public Vec4i multiply(int v)
    {
        return new Vec4i(x * v, y * v, z * v, m * v);
    }

    public Vec4i divide(int v)
    {
        return new Vec4i(x / v, y / v, z / v, m / v);
    }

    public Vec4i copy()
    {
        return new Vec4i(x, y, z, m);
    }

    /**
     * Returns the int sum of absolute component differences: from (0,0,0,0) to (1,-1,2,0) gives 4.
     */
    public int squareDistance(Vec4i other)
    {
        return Math.abs(other.x - x) + Math.abs(other.y - y) + Math.abs(other.z - z) + Math.abs(other.m - m);
    }

    public Vec4d toDouble()
    {
        return new Vec4d(x, y, z, m);
    }

    @Override
    public void BdfClassLoad(BdfObject bdf)
    {
        final int[] arr = bdf.getIntegerArray();
        // Arrays that don't have exactly four entries are ignored, so a fresh BdfObject-built
        // vector stays all zero.
        if (arr.length != 4) return;

        x = arr[0];
        y = arr[1];
        z = arr[2];
        m = arr[3];
    }

    @Override
    public void BdfClassSave(BdfObject bdf)
    {
        bdf.setIntegerArray(new int[] { x, y, z, m });
    }

    public Vec4i(BdfObject bdf)
    {
        BdfClassLoad(bdf);
    }
}
