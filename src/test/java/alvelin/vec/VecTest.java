/*
 * Checks the vector classes: arithmetic that returns new vectors, component picks, distances,
 * flooring to int, and ids that map a point inside a Range to one int and back, wrapping values
 * that fall outside. roundTrip saves a vector with its own BdfClassSave, encodes the result to
 * bytes and decodes them with a new reader, so the BDF tests go through encoding and not just the
 * object in memory. A saved array of the wrong length leaves every component zero.
 */
package alvelin.vec;

import static org.junit.jupiter.api.Assertions.*;

import alvelin.range.Range2i;
import alvelin.range.Range3i;
import alvelin.range.Range4i;
import bdf.types.BdfObject;
import bdf.types.BdfReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

public class VecTest {

    /** Saves with the class's own BdfClassSave, then reads the bytes back through a new reader. */
    public static BdfObject roundTrip(bdf.classes.IBdfClassManager saved) throws IOException {
        // A new reader holds an empty object for the saved class to fill.
        BdfReader reader = new BdfReader();
        saved.BdfClassSave(reader.getObject());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        reader.serialize().writeToStream(out);
        return new BdfReader(out.toByteArray()).getObject();
    }

    @Test
    public void arithmeticSwizzlesAndDistances() {
        Vec2d a = new Vec2d(1, 2);
        // (1, 2) + (3, 4) = (4, 6), times 2 is (8, 12); a itself keeps (1, 2), which the next line
        // relies on.
        assertTrue(a.add(new Vec2d(3, 4)).multiply(2).equal(new Vec2d(8, 12)));
        // (1, 2) - 1 = (0, 1), divided by (1, 2) is (0, 0.5).
        assertTrue(a.subtract(1).divide(new Vec2d(1, 2)).equal(new Vec2d(0, 0.5)));
        assertEquals(5, new Vec2d(0, 0).distance(new Vec2d(3, 4)), 1e-12);
        // Sums the absolute differences: |4 - 1| + |0 - 2| = 5; the Vec3i and Vec4i checks below
        // work the same way.
        assertEquals(5, a.squareDistance(new Vec2d(4, 0)), 1e-12);
        assertEquals(1, new Vec2d(3, 4).normalize().length(), 1e-12);
        // Puts 0 in the middle: (1, 2) becomes (1, 0, 2).
        Vec3d v = a.xny();
        assertArrayEquals(new double[] {1, 0, 2}, new double[] {v.x, v.y, v.z});
        // toInt floors: -1.5 becomes -2 and 2.5 becomes 2.
        assertTrue(new Vec2d(-1.5, 2.5).toInt().equal(new Vec2i(-2, 2)));

        // Integer division truncates toward zero: -3 / 2 gives -1, unlike toInt.
        assertTrue(new Vec2i(7, -3).divide(2).equal(new Vec2i(3, -1)));
        assertTrue(new Vec3i(new Vec2i(1, 2), 3).xz().equal(new Vec2i(1, 3)));
        assertEquals(6, new Vec3i(0, 0, 0).squareDistance(new Vec3i(1, -2, 3)));

        Vec4d d = new Vec4d(1, new Vec2d(2, 3), 4);
        assertEquals(2, new Vec4d(0, 0, 0, 0).distance(new Vec4d(1, 1, 1, 1)), 1e-12);
        assertEquals(1 + 4 + 9 + 16, d.dot(d), 1e-12);
        assertTrue(d.yz().equal(new Vec2d(2, 3)));
        // Takes the first, third and fourth components: (1, 3, 4).
        Vec3d m = d.xzm();
        assertArrayEquals(new double[] {1, 3, 4}, new double[] {m.x, m.y, m.z});
        // Floors each component: -0.5 becomes -1 and 2.5 becomes 2.
        assertTrue(new Vec4d(-0.5, 0, 1, 2.5).toInt().equal(new Vec4i(-1, 0, 1, 2)));
        assertTrue(new Vec4i(new Vec3i(1, 2, 3), 4).yzm().equal(new Vec3i(2, 3, 4)));
        assertEquals(4, new Vec4i(0, 0, 0, 0).squareDistance(new Vec4i(1, -1, 2, 0)));
    }

    @Test
    public void idsWrapAndInvert() {
        // x counts fastest: (2, 1) in 4 x 3 gives 2 + 1 * 4 = 6; (-2, -2) wraps to (2, 1) first,
        // so also gives 6.
        Range2i r2 = new Range2i(4, 3);
        assertEquals(6, new Vec2i(2, 1).getId(r2));
        assertEquals(6, new Vec2i(-2, -2).getId(r2));
        assertTrue(Vec2i.fromId(r2, 6).equal(new Vec2i(2, 1)));
        // Id -1 wraps to 11 = 3 + 2 * 4, so gives (3, 2).
        assertTrue(Vec2i.fromId(r2, -1).equal(new Vec2i(3, 2)));

        Range3i r3 = new Range3i(4, 3, 2);
        // (-2, 1, -1) wraps to (2, 1, 1): 2 + 1 * 4 + 1 * 12 = 18.
        assertEquals(18, new Vec3i(-2, 1, -1).getId(r3));
        // Every id in the range goes to a point and back unchanged.
        for (int id = 0; id < r3.maxValue(); id++) {
            assertEquals(id, Vec3i.fromId(r3, id).getId(r3));
        }

        Range4i r4 = new Range4i(2, 2, 2, 2);
        // w = -1 wraps to 1: 1 + 0 * 2 + 1 * 4 + 1 * 8 = 13.
        assertEquals(13, new Vec4i(1, 0, 1, -1).getId(r4));
        assertTrue(Vec4i.fromId(r4, 13).equal(new Vec4i(1, 0, 1, 1)));
        // Id -3 wraps to 13 in a range of 16.
        assertTrue(Vec4i.fromId(r4, -3).equal(new Vec4i(1, 0, 1, 1)));
    }

    @Test
    public void bdfRoundTrip() throws IOException {
        assertTrue(new Vec2d(roundTrip(new Vec2d(1.5, -2))).equal(new Vec2d(1.5, -2)));
        assertTrue(new Vec2i(roundTrip(new Vec2i(3, -4))).equal(new Vec2i(3, -4)));
        assertTrue(new Vec3i(roundTrip(new Vec3i(1, 2, 3))).equal(new Vec3i(1, 2, 3)));
        assertTrue(new Vec4d(roundTrip(new Vec4d(1, 2, 3, 0.25))).equal(new Vec4d(1, 2, 3, 0.25)));
        assertTrue(new Vec4i(roundTrip(new Vec4i(1, 2, 3, -4))).equal(new Vec4i(1, 2, 3, -4)));
    }

    @Test
    public void wrongLengthLeavesZero() throws IOException {
        // A longer array is refused too: three ints do not fill a Vec2i.
        assertTrue(new Vec2i(roundTrip(new Vec3i(1, 2, 3))).equal(new Vec2i(0, 0)));
        assertTrue(new Vec4i(roundTrip(new Vec2i(1, 2))).equal(new Vec4i(0, 0, 0, 0)));
        // The same happens without encoding, for an object built in memory.
        assertTrue(new Vec2d(new BdfObject().setDoubleArray(new double[] {1, 2, 3})).equal(new Vec2d(0, 0)));
        assertTrue(new Vec4d(roundTrip(new Vec2d(1, 2))).equal(new Vec4d(0, 0, 0, 0)));
    }
}
