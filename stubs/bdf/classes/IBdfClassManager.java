// Stand-in for the BDF binary data format library's IBdfClassManager: a class that loads itself
// from and saves itself to a BdfObject.
package bdf.classes;

import bdf.types.BdfObject;

public interface IBdfClassManager {
    void BdfClassLoad(BdfObject bdf);
    void BdfClassSave(BdfObject bdf);
}
