/*
 * Checks Matrix4 by applying matrices to points: identity, translate, scale, rotate and
 * projection. It also checks the order in which multiply and transform compose, and that the BDF
 * save and load round trip keeps all values. MathHelpers.init runs before the tests, as in
 * MathHelpersTest.
 */
package alvelin.matrix;

import static org.junit.jupiter.api.Assertions.*;

import alvelin.MathHelpers;
import alvelin.vec.Vec3d;
import alvelin.vec.VecTest;
import bdf.types.BdfObject;

import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class Matrix4Test {

    @BeforeAll
    public static void init() {
        MathHelpers.init();
    }

    private static void assertVec(double x, double y, double z, Vec3d v) {
        assertArrayEquals(new double[] {x, y, z}, new double[] {v.x, v.y, v.z}, 1e-4);
    }

    @Test
    public void transformsPoints() {
        Vec3d p = new Vec3d(1, 2, 3);
        assertVec(1, 2, 3, Matrix4.multiply(Matrix4.identity(), p));
        assertVec(11, 22, 33, Matrix4.multiply(Matrix4.translate(10, 20, 30), p));
        assertVec(2, 6, -3, Matrix4.multiply(Matrix4.scale(new Vec3d(2, 3, -1)), p));
        // 90 degrees about +z takes (1, 2) to (2, -1), a clockwise turn seen from +z.
        assertVec(2, -1, 3, Matrix4.multiply(Matrix4.rotate(90, 0, 0, 1), p));

        // Near maps to -1 and far to +1, after the divide by w = -z.
        Matrix4 proj = Matrix4.projection(2, 90, 1, 3);
        // With aspect 2, x is halved; at 90 degrees y keeps scale 1; z = -1 is the near plane, so
        // it maps to -1.
        assertVec(0.5, 2, -1, Matrix4.multiply(proj, new Vec3d(1, 2, -1)));
        assertEquals(1, Matrix4.multiply(proj, new Vec3d(0, 0, -3)).z, 1e-5);
    }

    @Test
    public void multipliesAndComposes() {
        // multiply(a, b) applies a first, then b.
        Matrix4 m = Matrix4.multiply(Matrix4.scale(new Vec3d(2, 2, 2)), Matrix4.translate(1, 0, 0));
        // (1, 1, 1) is scaled to (2, 2, 2) and then moved to (3, 2, 2).
        assertVec(3, 2, 2, Matrix4.multiply(m, new Vec3d(1, 1, 1)));

        // transform scales, then rotates, then moves to the position.
        Matrix4 t = Matrix4.transform(new Vec3d(5, 0, 0), new Vec3d(0, 0, 90), new Vec3d(2, 2, 2));
        // (1, 0, 0) is scaled to (2, 0, 0), turned to (0, -2, 0), then moved to (5, -2, 0).
        assertVec(5, -2, 0, Matrix4.multiply(t, new Vec3d(1, 0, 0)));
    }

    @Test
    public void bdfRoundTripAndWrongLength() throws IOException {
        Matrix4 m = Matrix4.translate(1, 2, 3);
        assertArrayEquals(m.getArray(), new Matrix4(VecTest.roundTrip(m)).getArray());
        // Three floats instead of sixteen leave the identity.
        Matrix4 bad = new Matrix4(new BdfObject().setFloatArray(new float[] {1, 2, 3}));
        assertArrayEquals(Matrix4.identity().getArray(), bad.getArray());
    }
}
