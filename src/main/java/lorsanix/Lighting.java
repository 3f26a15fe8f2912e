/*
 * Spreads light across a grid by flood fill. Listener builds it from a named list whose "light"
 * array holds a level and a transparency for each cell. Main then calls work and serialize in that
 * order. work seeds a fill from each lit cell; calculateLight passes the level, minus the cell's
 * transparency, to the four neighbours. serialize writes back one level per cell, plus the size
 * and the offset.
 */
package lorsanix;

import bdf.types.BdfNamedList;
import bdf.types.BdfObject;

public class Lighting implements Task {

    // Interleaved per cell: light level, then transparency
    private float[] light;
    private int width;
    private int height;
    private int x;
    private int y;

    /**
     * The light array must hold 2*w*h floats; x and y are only carried through to serialize
     * unchanged.
     */
    public Lighting(BdfObject bdf) {
        BdfNamedList nl = bdf.getNamedList();
        this.light = nl.get("light").getFloatArray();
        this.width = nl.get("w").getInteger();
        this.height = nl.get("h").getInteger();
        this.x = nl.get("x").getInteger();
        this.y = nl.get("y").getInteger();
    }

    @Override
    public void serialize(BdfObject bdf) {
        BdfNamedList nl = bdf.newNamedList();
        bdf.setNamedList(nl);
        // Only the even indexes are copied, one level per cell: with w=2, h=1, [a,t0,b,t1] becomes
        // [a,b].
        float[] light = new float[this.width * this.height];
        for (int i = 0; i < this.width * this.height; i++) {
            light[i] = this.light[i * 2];
        }
        nl.set("task", bdf.newObject().setString("light"));
        nl.set("light", bdf.newObject().setFloatArray(light));
        nl.set("w", bdf.newObject().setInteger(this.width));
        nl.set("h", bdf.newObject().setInteger(this.height));
        nl.set("x", bdf.newObject().setInteger(x));
        nl.set("y", bdf.newObject().setInteger(y));
    }

    private float getLight(int x, int y) {
        // Cell (x,y) is at index (x + y*width)*2; with width 3, cell (1,2) is at 14 and its
        // transparency at 15.
        return this.light[(x + y * this.width) * 2];
    }

    private void setLight(int x, int y, float v) {
        this.light[(x + y * this.width) * 2] = v;
    }

    private float getTransparency(int x, int y) {
        return this.light[(x + y * this.width) * 2 + 1];
    }

    /**
     * Cells outside the grid end that branch silently; work passes ignore=true so a seed cell that
     * already holds its own level still spreads.
     */
    public void calculateLight(int x, int y, float level, boolean ignore) {
        if(x >= 0 && y >= 0 && x < width && y < height) {
            float level_current = this.getLight(x, y);

            // A cell that already has at least this much light is not revisited, which is what
            // stops the recursion from looping between neighbours.
            if (level_current >= level && !ignore) return;

            this.setLight(x, y, level);
            // With level 5 and transparency 1, each neighbour is offered 4.
            float level_next = level - getTransparency(x, y);

            int[] adjacent = {x+1,y,	x,y+1,	x-1,y,		x,y-1};

            for (int i = 0; i < 8; i+=2) this.calculateLight(adjacent[i], adjacent[i + 1], level_next, false);
        }
    }

    @Override
    public void work() {
        for(int x = 0; x < this.width; x++) {
            for(int y = 0; y < this.height; y++) {
                float level = this.getLight(x, y);
                // Unlit cells are not used as seeds.
                if(level != 0) calculateLight(x, y, level, true);
            }
        }
    }

    @Override
    public boolean sendBack() {
        return true;
    }
}
