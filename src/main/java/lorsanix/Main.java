/*
 * Starts Listener, then polls it every 10 ms for a task. Each task is worked and serialized into a
 * fresh named list, then written to standard output as a 4-byte length, the body and a newline.
 * This is the same framing Listener reads.
 */
package lorsanix;

import bdf.data.BdfDatabase;
import bdf.types.BdfObject;
import bdf.types.BdfReader;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;

public class Main
{
    public static PrintStream err;

    public static void main(String[] args) throws IOException, InterruptedException
    {
        Listener listener = new Listener();
        listener.start();

        while(true)
        {
            Task task = listener.getTask();

            if(task == null) {
                Thread.sleep(10);
                continue;
            }

            // Work runs on the main thread, so Listener keeps reading frames meanwhile.
            task.work();

            BdfReader reader = new BdfReader();
            BdfObject bdf = reader.getObject();
            task.serialize(bdf);

            BdfDatabase data = reader.serialize();
            ByteBuffer size_buff = ByteBuffer.allocate(4);
            size_buff.putInt(0, data.size());
            System.out.write(size_buff.array());
            data.writeToStream(System.out);
            System.out.write('\n');
            // Flushing sends the whole frame to the parent at once.
            System.out.flush();
        }
    }
}
