// Stand-in for the charting library (MPAndroidChart), written for this project; not the real library.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/** The data sets shown together by one line chart. */
public class LineData {
    private final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<ILineDataSet>() : new ArrayList<>(dataSets);
    }

    public List<ILineDataSet> getDataSets() { return dataSets; }
    public int getDataSetCount() { return dataSets.size(); }
    public ILineDataSet getDataSetByIndex(int index) { return dataSets.get(index); }

    /** Number of entries over all data sets. */
    public int getEntryCount() {
        int n = 0;
        for (ILineDataSet set : dataSets) n += set.getEntryCount();
        return n;
    }

    public float getXMin() { return extreme(0); }
    public float getXMax() { return extreme(1); }
    public float getYMin() { return extreme(2); }
    public float getYMax() { return extreme(3); }

    /** Extreme over the sets that have entries: 0 x min, 1 x max, 2 y min, 3 y max. */
    private float extreme(int which) {
        boolean max = which % 2 == 1;
        float result = max ? -Float.MAX_VALUE : Float.MAX_VALUE;
        for (ILineDataSet s : dataSets) {
            if (s.getEntryCount() == 0) continue;
            float v = which == 0 ? s.getXMin() : which == 1 ? s.getXMax() : which == 2 ? s.getYMin() : s.getYMax();
            result = max ? Math.max(result, v) : Math.min(result, v);
        }
        return result;
    }
}
