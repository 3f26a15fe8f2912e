/*
 * Holds three public double coordinates that callers read and change directly.
 */
package alvelin.vec;

// 3d double vector
public class Vec3d
{
    public double x, y, z;

    public Vec3d(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
