/*
 * Computes the min, max and mean of a float panel in one pass and keeps them as final public
 * fields.
 */
package com.torranex.pinkogram;

public class PanelStats {

    public PanelStats(float[] panel) {
        int num = panel.length;
        float min = Float.POSITIVE_INFINITY;
        float max = Float.NEGATIVE_INFINITY;
        float mean = 0;
        float val;
        for (int i = 0; i < num; ++i) {
            if ((val = panel[i]) < min) min = val;
            if (val > max) max = val;
            mean += val;
        }
        // An empty array yields mean NaN from 0/0, with min left at +infinity and max at
        // -infinity.
        mean /= num;
        this.min = min;
        this.max = max;
        this.mean = mean;
    }

    public final float min, max, mean;

}
