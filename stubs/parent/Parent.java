// Stand-in for the game that starts the light worker as a child process. It is no game: it reads a
// grid from a file, sends the worker one heartbeat and one light job in BDF frames, prints the
// reply, then closes the worker's input and waits for it to exit by itself.
package parent;

import bdf.data.BdfDatabase;
import bdf.types.BdfNamedList;
import bdf.types.BdfObject;
import bdf.types.BdfReader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class Parent {

    /**
     * Usage: Parent GRID_FILE [X Y]. GRID_FILE has one line a row, cells separated by spaces, each
     * cell level/transparency, for example 1/0.25.
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        List<String> rows = Files.readAllLines(Paths.get(args[0]));
        rows.removeIf(String::isBlank);
        int h = rows.size();
        int w = rows.get(0).trim().split("\\s+").length;
        float[] light = new float[w * h * 2];
        for (int y = 0; y < h; y++) {
            String[] cells = rows.get(y).trim().split("\\s+");
            for (int x = 0; x < w; x++) {
                String[] cell = cells[x].split("/");
                light[(x + y * w) * 2] = Float.parseFloat(cell[0]);
                light[(x + y * w) * 2 + 1] = Float.parseFloat(cell[1]);
            }
        }

        Process worker = start();
        OutputStream to_worker = worker.getOutputStream();
        send(to_worker, timeFrame(System.currentTimeMillis()));
        send(to_worker, lightFrame(light, w, h,
                args.length > 2 ? Integer.parseInt(args[1]) : 0,
                args.length > 2 ? Integer.parseInt(args[2]) : 0));

        BdfNamedList reply = receive(worker.getInputStream()).getNamedList();
        float[] levels = reply.get("light").getFloatArray();
        int reply_w = reply.get("w").getInteger();
        System.out.println("x " + reply.get("x").getInteger() + " y " + reply.get("y").getInteger()
                + " w " + reply_w + " h " + reply.get("h").getInteger());
        for (int y = 0; y * reply_w < levels.length; y++) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < reply_w; x++) {
                row.append(x == 0 ? "" : " ").append(levels[x + y * reply_w]);
            }
            System.out.println(row);
        }

        to_worker.close();
        System.out.println("exit code " + worker.waitFor());
    }

    /** Starts lorsanix.Main with this program's java and class path. */
    public static Process start() throws IOException {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "lorsanix.Main")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
    }

    /** A frame whose named list holds "task" only; its callers add the rest. */
    private static BdfReader frame(String task) {
        BdfReader reader = new BdfReader();
        BdfObject bdf = reader.getObject();
        bdf.setNamedList(bdf.newNamedList().set("task", bdf.newObject().setString(task)));
        return reader;
    }

    public static BdfReader timeFrame(long millis) {
        BdfReader reader = frame("time");
        BdfObject bdf = reader.getObject();
        bdf.getNamedList().set("millis", bdf.newObject().setLong(millis));
        return reader;
    }

    /** light holds level, then transparency, for cell x + y * w. */
    public static BdfReader lightFrame(float[] light, int w, int h, int x, int y) {
        BdfReader reader = frame("light");
        BdfObject bdf = reader.getObject();
        bdf.getNamedList().set("light", bdf.newObject().setFloatArray(light))
                .set("w", bdf.newObject().setInteger(w))
                .set("h", bdf.newObject().setInteger(h))
                .set("x", bdf.newObject().setInteger(x))
                .set("y", bdf.newObject().setInteger(y));
        return reader;
    }

    /** One frame, written at once: 4-byte big-endian length, payload, a trailing newline. */
    public static void send(OutputStream out, BdfReader reader) throws IOException {
        BdfDatabase data = reader.serialize();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(ByteBuffer.allocate(4).putInt(0, data.size()).array());
        data.writeToStream(frame);
        frame.write('\n');
        out.write(frame.toByteArray());
        out.flush();
    }

    public static BdfObject receive(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] payload = new byte[data.readInt()];
        data.readFully(payload);
        data.readByte();
        return new BdfReader(payload).getObject();
    }
}
