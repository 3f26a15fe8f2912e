// Stand-in for the BDF binary data format library's BdfDatabase: the encoded bytes of one object.
package bdf.data;

import java.io.IOException;
import java.io.OutputStream;

public class BdfDatabase {
    private final byte[] bytes;

    public BdfDatabase(byte[] bytes) {
        this.bytes = bytes;
    }

    public int size() {
        return bytes.length;
    }

    public void writeToStream(OutputStream out) throws IOException {
        out.write(bytes);
    }
}
