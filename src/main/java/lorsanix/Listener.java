/*
 * Reads length-prefixed frames from standard input on a background thread. A "light" frame becomes
 * a pending Lighting task, and a "time" frame refreshes a liveness stamp. The process exits once
 * that stamp is more than 10 seconds old. getTask hands over the pending task and clears it under
 * the object's lock, so each task is taken once, and a newer frame replaces one not yet picked up.
 */
package lorsanix;

import bdf.types.BdfNamedList;
import bdf.types.BdfObject;
import bdf.types.BdfReader;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Listener extends Thread {
    private Task task;
    private static long parentLastTime;

    public Listener() {
        this.task = null;
    }

    public synchronized Task getTask() {
        Task t = this.task;
        this.task = null;
        return t;
    }

    private synchronized void setTask(Task task) {
        this.task = task;
    }

    @Override
    public void run() {
        super.run();
        parentLastTime = System.currentTimeMillis();

        while (true) {
            try {
                // Checked once per pass, before the thread blocks reading the next frame.
                if (System.currentTimeMillis() - parentLastTime > 10000) {
                    System.exit(0);
                    return;
                }
                // The 4-byte length uses ByteBuffer's default big-endian order.
                ByteBuffer size_bytes = ByteBuffer.allocate(4);

                // readNBytes waits for a frame that arrives in several chunks, and gives 0 only at
                // the end of the stream.
                int read_count = System.in.readNBytes(size_bytes.array(), 0, 4);

                // The parent closed standard input; the main loop would otherwise wait for ever.
                if(read_count == 0) {
                    System.exit(0);
                    return;
                }

                byte[] database_b = new byte[size_bytes.getInt(0)];
                System.in.readNBytes(database_b, 0, database_b.length);
                // A frame is length, body and one trailing byte, the same layout Main writes.
                System.in.read(new byte[1]); // remove endl from stream

                BdfReader reader = new BdfReader(database_b);
                BdfObject bdf = reader.getObject();
                BdfNamedList nl = bdf.getNamedList();
                String command = nl.get("task").getString();

                // Unknown commands reach the short sleep; "light" and "time" skip it.
                switch (command) {
                    case "light":
                        setTask(new Lighting(bdf));
                        continue;
                    case "time":
                        parentLastTime = nl.get("millis").getLong();
                        continue;
                }
                Thread.sleep(10);
            } catch (IOException | InterruptedException e) {
                // A read failure ends only this thread; Main keeps polling.
                e.printStackTrace();
                return;
            }
        }
    }
}
