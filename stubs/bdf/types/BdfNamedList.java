// Stand-in for the BDF binary data format library's BdfNamedList: BdfObjects by name, in the order
// they were set.
package bdf.types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class BdfNamedList {
    private final LinkedHashMap<String, BdfObject> objects = new LinkedHashMap<>();

    /**
     * A name that is not set gives an empty object.
     */
    public BdfObject get(String key) {
        BdfObject object = objects.get(key);
        return object == null ? new BdfObject() : object;
    }

    public BdfNamedList set(String key, BdfObject object) {
        objects.put(key, object);
        return this;
    }

    void write(DataOutputStream out) throws IOException {
        out.writeInt(objects.size());
        for (Map.Entry<String, BdfObject> entry : objects.entrySet()) {
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
    }

    static BdfNamedList read(DataInputStream in) throws IOException {
        BdfNamedList nl = new BdfNamedList();
        for (int i = in.readInt(); i > 0; i--) {
            nl.objects.put(in.readUTF(), BdfObject.read(in));
        }
        return nl;
    }
}
