/*
 * A mutable triple of int components, with arithmetic that returns new instances and projections
 * down to Vec2i. getId flattens a point into an int index over a Range3i, and fromId rebuilds it
 * with the same ordering. BdfClassSave and BdfClassLoad exchange a three-element int array, and
 * the BdfObject constructor calls BdfClassLoad.
 */
package alvelin.vec;

import bdf.classes.IBdfClassManager;
import bdf.types.BdfObject;

import alvelin.MathHelpers;
import alvelin.range.Range3i;

// 3d integer vector
public class Vec3i implements IBdfClassManager
{ 
    public int x, y, z;

    public Vec3i(int x, int y, int z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Splices a Vec2i's components before z; the next constructor puts them after x instead.
     */
    public Vec3i(Vec2i vec, int z)
    {
        this(vec.x, vec.y, z);
    }

    public Vec3i(int x, Vec2i vec)
    {
        this(x, vec.x, vec.y);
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

    public double distance(Vec3i v2)
    {
        return MathHelpers.distance3d(x, y, z, v2.x, v2.y, v2.z);
    }

    public static double distance(Vec3i v1, Vec3i v2)
    {
        return v1.distance(v2);
    }

    /**
     * Each coordinate is reduced with MathHelpers.mod, then packed with x varying fastest. With mx
     * 4, my 3 and mz 2, (3,2,1) gives 3 + 2*4 + 1*12 = 23.
     */
    public int getId(Range3i range)
    {
        final int x = MathHelpers.mod(this.x, range.mx);
        final int y = MathHelpers.mod(this.y, range.my);
        final int z = MathHelpers.mod(this.z, range.mz);

        int id = 0, m = 1;
        id += x; m = range.mx;
        id += y * m; m *= range.my;
        id += z * m;

        return id;
    }

    public static Vec3i fromId(Range3i range, int id)
    {
        // Peels off one axis at a time, subtracting each remainder so that every division is
        // exact. For id 23 with the ranges above: 23 mod 4 = 3, then 20/4 = 5; 5 mod 3 = 2, then
        // 3/3 = 1; 1 mod 2 = 1, which gives (3,2,1).
        final int x = MathHelpers.mod(id, range.mx); id -= x; id /= range.mx;
        final int y = MathHelpers.mod(id, range.my); id -= y; id /= range.my;
        final int z = MathHelpers.mod(id, range.mz);

        return new Vec3i(x, y, z);
    }

    public boolean equal(Vec3i other)
    {
        if (x == other.x && y == other.y && z == other.z) return true;

        return false;
    }

    public Vec3i add(Vec3i other)
    {
        return new Vec3i(x + other.x, y + other.y, z + other.z);
    }

    public Vec3i subtract(Vec3i other)
    {
        return new Vec3i(x - other.x, y - other.y, z - other.z);
    }

    public Vec3i multiply(Vec3i other)
    {
        return new Vec3i(x * other.x, y * other.y, z * other.z);
    }

    public Vec3i divide(Vec3i other)
    {
        return new Vec3i(x / other.x, y / other.y, z / other.z);
    }

    public Vec3i add(int v)
    {
        return new Vec3i(x + v, y + v, z + v);
    }

    public Vec3i subtract(int v)
    {
        return new Vec3i(x - v, y - v, z - v);
    }

    public Vec3i multiply(int v)
    {
        return new Vec3i(x * v, y * v, z * v);
    }

    public Vec3i divide(int v)
    {
        return new Vec3i(x / v, y / v, z / v);
    }

    public Vec3i copy()
    {
        return new Vec3i(x, y, z);
    }

    /**
     * Returns the int sum of absolute differences: from (0,0,0) to (1,-2,3) gives 1 + 2 + 3 = 6.
     */
    public int squareDistance(Vec3i other)
    {
        return Math.abs(other.x - x) + Math.abs(other.y - y) + Math.abs(other.z - z);
    }

    public Vec3d toDouble()
    {
        return new Vec3d(x, y, z);
    }

    @Override
    public void BdfClassLoad(BdfObject bdf)
    {
        final int[] arr = bdf.getIntegerArray();
        // Arrays of another length are ignored, and the components keep their current values.
        if (arr.length != 3) return;

        x = arr[0];
        y = arr[1];
        z = arr[2];
    }

    @Override
    public void BdfClassSave(BdfObject bdf)
    {
        bdf.setIntegerArray(new int[] { x, y, z });
    }

    public Vec3i(BdfObject bdf)
    {
        BdfClassLoad(bdf);
    }
}
