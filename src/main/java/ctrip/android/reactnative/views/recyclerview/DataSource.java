/*
 * Flattens section and row data sent from JS into RecyclerView positions. parse walks the
 * sections, giving each a header slot followed by its rows, records each section's header
 * position, and counts items both with and without header slots. The lookup methods turn a flat
 * position back into section and row, and heights come from optional maps that setItemHeights
 * precomputes into lists in the same flat order. setItemHeights relies on the identities set by
 * parse, so parse must run first.
 */
package ctrip.android.reactnative.views.recyclerview;

import android.support.v4.util.ArrayMap;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import ctrip.crn.proxy.utils.ReactNativeJson;

import java.util.ArrayList;
import java.util.List;

public class DataSource {
    public ReadableArray rowIdentities;
    public ReadableArray sectionIdentities;
    private int dataCount;
    /**
     * Equals dataCount plus one slot per section.
     */
    private int dataCountWithHeader;
    /**
     * Section index to flat position of its header, in the layout that includes headers; keys are
     * 0 to sections - 1.
     */
    private ArrayMap<Integer, Integer> headerPositions = new ArrayMap<>();
    ReadableMap sourceMap;
    public ReadableMap sectionHeights;
    public ReadableMap itemHeights;
    private List<Double> itemHeightsList = new ArrayList<>();
    private List<Double> itemHeightsListWithHeader = new ArrayList<>();

    public static DataSource parse(ReadableMap sourceMap) {
        return parse(new DataSource(),sourceMap);
    }

    /**
     * Example: sections with 2 and 3 rows give header positions 0 and 3, dataCountWithHeader 7 and
     * dataCount 5; counts and header positions are reset, so an existing instance can be reparsed.
     */
    public static DataSource parse(DataSource dataSource, ReadableMap sourceMap) {

        dataSource.rowIdentities = sourceMap.getArray("rowIdentities");
        dataSource.sectionIdentities = sourceMap.getArray("sectionIdentities");
        dataSource.sourceMap = sourceMap;
        dataSource.dataCount = 0;
        dataSource.dataCountWithHeader = 0;
        dataSource.headerPositions.clear();
        for (int section = 0; section < dataSource.sectionIdentities.size(); section++) {
            dataSource.dataCountWithHeader++;
            dataSource.headerPositions.put(section, dataSource.dataCountWithHeader - 1);
            for (int row = 0; row < dataSource.rowIdentities.getArray(section).size(); row++) {
                dataSource.dataCountWithHeader++;
                dataSource.dataCount++;
            }
        }
        return dataSource;
    }

    public void setSectionHeights(ReadableMap sectionHeights) {
        // A map without a non-null sectionHeaders entry is ignored and the previous heights stay
        // in place.
        if (sectionHeights.hasKey("sectionHeaders") && !sectionHeights.isNull("sectionHeaders")) {
            this.sectionHeights = sectionHeights;
        }
    }

    public void setItemHeights(ReadableMap itemHeights) {

        this.itemHeights = itemHeights;
        // A null map clears the reference but leaves the precomputed height lists as they were.
        if (itemHeights != null) {
            itemHeightsListWithHeader.clear();
            itemHeightsList.clear();
            for (int section = 0; section < sectionIdentities.size(); section++) {
                // The -1 placeholder takes the header slot so indexes in the with-header list
                // match adapter positions.
                itemHeightsListWithHeader.add((double) -1);
                for (int row = 0; row < rowIdentities.getArray(section).size(); row++) {
                    double height = getItemHeight(section, row);
                    itemHeightsListWithHeader.add(height);
                    itemHeightsList.add(height);
                }
            }
        }
    }

    /**
     * rowHeights may be an array indexed by section or a map keyed by section identity, and each
     * section an array indexed by row or a map keyed by row identity; any failed lookup leaves -1.
     */
    private double getItemHeight(int section, int row) {
        double height = -1;
        try {
            if (itemHeights.getType("rowHeights") == ReadableType.Array) {
                if (itemHeights.getArray("rowHeights").getType(section) == ReadableType.Array) {
                    height = itemHeights.getArray("rowHeights").getArray(section).getDouble(row);
                } else {
                    height = itemHeights.getArray("rowHeights").getMap(section).getDouble(rowIdentities.getArray(section).getString(row));
                }
            } else {
                if (itemHeights.getMap("rowHeights").getType(sectionIdentities.getString(section)) == ReadableType.Array) {
                    height = itemHeights.getMap("rowHeights").getArray(sectionIdentities.getString(section)).getDouble(row);
                } else {
                    height = itemHeights.getMap("rowHeights").getMap(sectionIdentities.getString(section)).getDouble(rowIdentities.getArray(section).getString(row));
                }
            }
        } catch (Exception e) {

        }
        return height;
    }


    /**
     * Returns 0 when the position is outside the precomputed list, such as when setItemHeights was
     * never called.
     */
    public double getItemHeight(int pos,boolean needHeader) {

        double height = 0;
        try {
            if (needHeader) {
                height = itemHeightsListWithHeader.get(pos);
            } else {
                height = itemHeightsList.get(pos);
            }
        } catch (Exception e) {

        }
        return height;
    }

    public int getCount(boolean isNeedHeader) {

        return isNeedHeader ? dataCountWithHeader : dataCount;
    }

    public boolean isHeaderView(int position) {
        for (int pos : headerPositions.values()) {
            if (pos == position) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 when the position is not a header or no height is found; fractional heights are
     * truncated to int.
     */
    public int getSectionHeaderHeight(int position) {
        int height = -1;

        if (headerPositions.containsValue(position)) {
            int section = 0;
            for (int index = 0; index < headerPositions.size(); index++) {
                // Because the keys are 0 to sections - 1, the loop index doubles as the section
                // key.
                if (headerPositions.get(index) == position) {
                    section = index;
                    break;
                }
            }
            try {
                if (sectionHeights.getType("sectionHeaders") == ReadableType.Array) {
                    height = (int) sectionHeights.getArray("sectionHeaders").getDouble(section);
                } else {
                    height = (int) sectionHeights.getMap("sectionHeaders").getDouble(sectionIdentities.getString(section));
                }
            } catch (Exception e) {

            }
        }
        return height;
    }

    public int getSectionPosition(int position) {
        // ArrayMap sorts Integer keys by hash, which is the value itself, so this scans sections
        // from last to first and returns the first whose header is at or before position; with
        // headers at 0 and 3, position 5 gives 1 and position 2 gives 0.
        for (int i = headerPositions.size() - 1; i >= 0; i--) {
            int key = headerPositions.keyAt(i);
            if (position >= headerPositions.get(key)) {
                return key;
            }
        }
        return -1;
    }

    public int getRowPosition(int position, boolean isNeedHeader) {
        int pos = position;
        if (isNeedHeader) {
            int section = getSectionPosition(position);
            // Subtracting the header position and one more for the header slot gives the row
            // within the section.
            pos = position - headerPositions.get(section) - 1;
        }
        return pos;
    }

    // 给recyclerview的直接 position，不是 row position！！
    public int getHeaderPosition(int section) {
        // Unknown sections give -1.
        return headerPositions.keySet().contains(section) ? headerPositions.get(section) : -1;
    }

    /**
     * Returns one row's data as a JSON string, looking it up in _dataBlob with the same
     * array-or-map rules as row heights; array entries are returned through their own toString.
     */
    public String getRowData(int section, int row) {
        String data;
        if (sourceMap.getType("_dataBlob") == ReadableType.Array) {
            ReadableArray array = sourceMap.getArray("_dataBlob");
            if (array.getType(section) == ReadableType.Array) {
                if (array.getArray(section).getType(row) == ReadableType.Array) {
                    data = array.getArray(section).getArray(row).toString();
                } else {
                    data = ReactNativeJson.convertMapToJson(array.getArray(section).getMap(row)).toString();
                }
            } else {
                if (array.getMap(section).getType(rowIdentities.getArray(section).getString(row)) == ReadableType.Array) {
                    data = array.getMap(section).getArray(rowIdentities.getArray(section).getString(row)).toString();
                } else {
                    data = ReactNativeJson.convertMapToJson(array.getMap(section).getMap(rowIdentities.getArray(section).getString(row))).toString();
                }
            }
        } else {
            ReadableMap map = sourceMap.getMap("_dataBlob");
            if (map.getType(sectionIdentities.getString(section)) == ReadableType.Array) {
                if (map.getArray(sectionIdentities.getString(section)).getType(row) == ReadableType.Array) {
                    data = map.getArray(sectionIdentities.getString(section)).getArray(row).toString();
                } else {
                    data = ReactNativeJson.convertMapToJson(map.getArray(sectionIdentities.getString(section)).getMap(row)).toString();
                }
            } else {
                if (map.getMap(sectionIdentities.getString(section)).getType(rowIdentities.getArray(section).getString(row)) == ReadableType.Array) {
                    data = map.getMap(sectionIdentities.getString(section)).getArray(rowIdentities.getArray(section).getString(row)).toString();
                } else {
                    data = ReactNativeJson.convertMapToJson(map.getMap(sectionIdentities.getString(section)).getMap(rowIdentities.getArray(section).getString(row))).toString();
                }
            }
        }
        return data;
    }
}
