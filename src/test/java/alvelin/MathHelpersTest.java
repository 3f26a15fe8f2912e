/*
 * Checks MathHelpers against java.lang.Math and against worked values. It covers the trigonometric
 * functions and their inverses, atan2 in each quadrant, integer and power helpers, and small
 * geometry helpers. MathHelpers.init runs once before any test, and every test here relies on
 * that.
 */
package alvelin;

import static org.junit.jupiter.api.Assertions.*;

import alvelin.vec.Vec2d;
import alvelin.vec.Vec3d;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class MathHelpersTest {

    @BeforeAll
    public static void init() {
        MathHelpers.init();
    }

    @Test
    public void lookupTrigMatchesMath() {
        // Steps of 0.37 from -7 to 7 go past plus and minus 2 pi, so wrapping is covered; 1e-4
        // allows for lookup error.
        for (double a = -7; a < 7; a += 0.37) {
            assertEquals(Math.sin(a), MathHelpers.sin(a), 1e-4);
            assertEquals(Math.cos(a), MathHelpers.cos(a), 1e-4);
        }
        assertEquals(1, MathHelpers.tan(Math.PI / 4), 1e-4);
        // 0.5236 and 1.0472 are pi / 6 and pi / 3 to four places.
        assertEquals(0.5236, MathHelpers.asin(0.5), 1e-3);
        assertEquals(-Math.PI / 2, MathHelpers.asin(-1), 1e-3);
        assertEquals(Math.PI / 2, MathHelpers.asin(1), 1e-3);
        assertEquals(1.0472, MathHelpers.acos(0.5), 1e-3);
        assertEquals(Math.PI / 2, MathHelpers.acos(0), 1e-3);
        // An input just past 1 gives NaN, not a clamped angle.
        assertTrue(Double.isNaN(MathHelpers.asin(1.01)));
    }

    @Test
    public void atan2InEachQuadrant() {
        // Arguments are (y, x): atan2(1, -1) lands in the second quadrant at 3 pi / 4.
        assertEquals(Math.PI / 4, MathHelpers.atan2(1, 1), 1e-12);
        assertEquals(3 * Math.PI / 4, MathHelpers.atan2(1, -1), 1e-12);
        assertEquals(-3 * Math.PI / 4, MathHelpers.atan2(-1, -1), 1e-12);
        assertEquals(-Math.PI / 4, MathHelpers.atan2(-1, 1), 1e-12);
        assertEquals(Math.PI / 2, MathHelpers.atan2(2, 0), 1e-12);
        assertEquals(-Math.PI / 2, MathHelpers.atan2(-2, 0), 1e-12);
        // The origin gives NaN, where Math.atan2(0, 0) gives 0.
        assertTrue(Double.isNaN(MathHelpers.atan2(0, 0)));
    }

    @Test
    public void integerHelpers() {
        // Rounds toward negative infinity, and whole negatives stay as they are.
        assertEquals(-2, MathHelpers.floor(-1.5));
        assertEquals(-3, MathHelpers.floor(-3.0));
        assertEquals(2, MathHelpers.floor(2.9));
        // The result takes the divisor's sign: -1 mod 3 is 2, where Java's % gives -1; -2.5 mod 3
        // is 0.5.
        assertEquals(2, MathHelpers.mod(-1, 3));
        assertEquals(0.5, MathHelpers.mod(-2.5, 3.0), 1e-12);
        // Smallest power of the base at or above the value: 100 gives 2^7 = 128, 0.5 gives 2^0 =
        // 1, 10 in base 3 gives 27.
        assertEquals(128, MathHelpers.nextPowerOf(100, 2));
        assertEquals(1, MathHelpers.nextPowerOf(0.5, 2));
        assertEquals(27.0, MathHelpers.nextPowerOf(10.0, 3.0), 1e-12);
        // The first argument is the exponent: pow(3, 2) is 2^3 = 8 and pow(0, 5) is 5^0 = 1.
        assertEquals(8, MathHelpers.pow(3, 2), 1e-12);
        assertEquals(1, MathHelpers.pow(0, 5), 1e-12);
    }

    @Test
    public void geometryHelpers() {
        assertEquals(0.5, MathHelpers.smoothStep(0.5), 1e-12);
        // Linear remap: 5 is halfway through 0..10, so 50 in 0..100.
        assertEquals(50, MathHelpers.map(5, 0, 10, 0, 100), 1e-12);
        // Distance from the origin to (1, 2, 2) is sqrt(1 + 4 + 4) = 3.
        assertEquals(3, MathHelpers.distance3d(0, 0, 0, 1, 2, 2), 1e-12);
        // A quarter turn takes (1, 0) to (0, 1), counterclockwise.
        Vec2d r = MathHelpers.rotate2(new Vec2d(1, 0), Math.PI / 2);
        assertEquals(0, r.x, 1e-5);
        assertEquals(1, r.y, 1e-5);
        // Angle 0 points along +y, so a step of 2 gives (0, 2).
        Vec2d m2 = MathHelpers.moveTowards2(2, 0);
        assertEquals(0, m2.x, 1e-5);
        assertEquals(2, m2.y, 1e-5);
        // An angle pair of (0, pi / 2) sends the step of 2 along +z.
        Vec3d m3 = MathHelpers.moveTowards3(2, new Vec2d(0, Math.PI / 2));
        assertArrayEquals(new double[] {0, 0, 2}, new double[] {m3.x, m3.y, m3.z}, 1e-5);
        assertEquals(3, MathHelpers.biggest(-1, 3), 0);
        assertEquals(-1, MathHelpers.smallest(-1, 3), 0);
        // Gives the absolute value.
        assertEquals(2, MathHelpers.positive(-2));
    }
}
