// Stand-in for the BDF binary data format library's BdfReader: holds one BdfObject, decoded from
// bytes or new, and encodes it again.
package bdf.types;

import bdf.data.BdfDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class BdfReader {
    private BdfObject object;

    public BdfReader() {
        object = new BdfObject();
    }

    /**
     * Bytes that do not decode, zero bytes among them, give an empty object.
     */
    public BdfReader(byte[] bytes) {
        try {
            object = BdfObject.read(new DataInputStream(new ByteArrayInputStream(bytes)));
        } catch (IOException e) {
            object = new BdfObject();
        }
    }

    public BdfObject getObject() {
        return object;
    }

    public BdfDatabase serialize() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            object.write(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new BdfDatabase(bytes.toByteArray());
    }
}
