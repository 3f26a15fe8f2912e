/*
 * Checks the light spreading worker in two ways. spread runs Lighting in the same process on a job
 * built by Parent.lightFrame and reads the "light" array from its reply. The process tests start
 * the worker through Parent and talk to it in frames over its stdin and stdout. A job is a grid of
 * w by h cells, each given as a level and a transparency, plus an x, y offset that the reply
 * returns as it came. A heartbeat time frame goes first, and the worker exits when that time is
 * stale or its input ends.
 */
package lorsanix;

import static org.junit.jupiter.api.Assertions.*;

import bdf.types.BdfNamedList;
import bdf.types.BdfObject;
import bdf.types.BdfReader;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import parent.Parent;

public class LightingTest {

    /** Cells given as level, transparency pairs, row by row. */
    private static BdfObject job(int w, int h, float... light) {
        // Offsets are 0, 0; only the job's BdfObject is passed on.
        return Parent.lightFrame(light, w, h, 0, 0).getObject();
    }

    private static float[] spread(BdfObject job) {
        // The constructor takes the job, work does the spreading, and serialize writes the result
        // into the reply.
        Lighting lighting = new Lighting(job);
        lighting.work();
        BdfObject reply = new BdfReader().getObject();
        lighting.serialize(reply);
        return reply.getNamedList().get("light").getFloatArray();
    }

    @Test
    @Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    public void workerAnswersALightJob() throws Exception {
        Process worker = Parent.start();
        try {
            // A current heartbeat goes first; a stale one ends the worker, as the next test shows.
            Parent.send(worker.getOutputStream(), Parent.timeFrame(System.currentTimeMillis()));
            float[] light = new float[5 * 3 * 2];
            // Every cell gets transparency 0.25 and level 0.
            for (int i = 0; i < 15; i++) light[i * 2 + 1] = 0.25f;
            // Cell (1, 1) of the 5-wide grid is index 6, so its level sits at 12.
            light[(1 + 1 * 5) * 2] = 1;
            // The frame arrives in two chunks, as a pipe may hand on a larger one.
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            Parent.send(frame, Parent.lightFrame(light, 5, 3, 7, -2));
            byte[] bytes = frame.toByteArray();
            // Sends 10 bytes, pauses, then sends the rest, so the worker must join a frame from
            // partial reads.
            worker.getOutputStream().write(bytes, 0, 10);
            worker.getOutputStream().flush();
            Thread.sleep(200);
            worker.getOutputStream().write(bytes, 10, bytes.length - 10);
            worker.getOutputStream().flush();

            BdfNamedList reply = Parent.receive(worker.getInputStream()).getNamedList();
            assertEquals("light", reply.get("task").getString());
            // Level 1 at (1, 1) loses 0.25 per step in x or y: (0, 0) is two steps away, so 0.5;
            // (4, 0) is four steps away, so 0.
            assertArrayEquals(new float[] {
                    0.5f, 0.75f, 0.5f, 0.25f, 0,
                    0.75f, 1, 0.75f, 0.5f, 0.25f,
                    0.5f, 0.75f, 0.5f, 0.25f, 0}, reply.get("light").getFloatArray());
            assertEquals(5, reply.get("w").getInteger());
            assertEquals(3, reply.get("h").getInteger());
            // The offsets come back as sent, -2 included.
            assertEquals(7, reply.get("x").getInteger());
            assertEquals(-2, reply.get("y").getInteger());
        } finally {
            // Runs even when an assertion fails, so no worker is left running.
            worker.destroyForcibly();
        }
    }

    @Test
    public void workerExitsWhenHeartbeatLapsesOrInputEnds() throws Exception {
        Process lapsed = Parent.start();
        // A heartbeat 20000 ms old counts as lapsed.
        Parent.send(lapsed.getOutputStream(), Parent.timeFrame(System.currentTimeMillis() - 20000));
        Process ended = Parent.start();
        Parent.send(ended.getOutputStream(), Parent.timeFrame(System.currentTimeMillis()));
        // Closing stdin ends the worker's input.
        ended.getOutputStream().close();
        for (Process worker : new Process[] {lapsed, ended}) {
            // Both workers must exit on their own within 5 seconds, with code 0.
            assertTrue(worker.waitFor(5, TimeUnit.SECONDS));
            assertEquals(0, worker.exitValue());
        }
    }

    /**
     * First case: level 1 leaves a cell of transparency 0.5 and arrives as 0.5, then each later
     * cell loses 0.25, giving 0.25 and then 0.
     */
    @Test
    public void spreadRules() {
        // The loss per step is the transparency of the cell that the light leaves.
        assertArrayEquals(new float[] {1, 0.5f, 0.25f, 0},
                spread(job(4, 1, 1, 0.5f, 0, 0.25f, 0, 0.25f, 0, 0.25f)));
        // Where two spreads meet, the brighter level stays.
        assertArrayEquals(new float[] {1, 0.75f, 0.5f, 0.5f, 0.75f},
                spread(job(5, 1, 1, 0.25f, 0, 0.25f, 0, 0.25f, 0, 0.25f, 0.75f, 0.25f)));
        // Light stops at the grid's edges and does not wrap to the next row.
        assertArrayEquals(new float[] {0.5f, 0.75f, 1, 0.25f, 0.5f, 0.75f},
                spread(job(3, 2, 0, 0.25f, 0, 0.25f, 1, 0.25f, 0, 0.25f, 0, 0.25f, 0, 0.25f)));
        // No lit cell gives all 0.
        assertArrayEquals(new float[] {0, 0}, spread(job(2, 1, 0, 0.25f, 0, 0.25f)));
    }
}
