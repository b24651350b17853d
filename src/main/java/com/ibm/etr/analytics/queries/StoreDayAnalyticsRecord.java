/*
 * Third level of the record tree: groups one day's records by their third field into hour records.
 * After build it writes each hour's two fitted points and, unless _addSmoothedData is false, a
 * merged list of points. The merge keys _dataPoints by each point's x value as a string, so an x
 * shared by two adjacent hours holds the average of their y values. That list is written after a
 * blank line in numeric x order.
 */
package com.ibm.etr.analytics.queries;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class StoreDayAnalyticsRecord extends
    AnalyticsRecordConstants {
  private static final String copyright =
    "(C) Copyright Example Vendor 2004.";

  protected boolean DEBUG1 = false;
  /**
   * Maps an x value, formatted by Double.toString, to its merged y value; it is filled only during
   * dumpData.
   */
  HashMap _dataPoints = new HashMap();

  public StoreDayAnalyticsRecord() throws Exception {
  }

  public void processFields(String[] fields)
      throws Exception {
    // Hours are keyed by the raw third field; a second record for the same hour replaces the first
    // one's fields inside the hour record.
    StoreDayHourAnalyticsRecord
        storeDayHourAnalyticsRecord =
        (StoreDayHourAnalyticsRecord)
        _hm.get(fields[2]);
    if (storeDayHourAnalyticsRecord == null) {
      storeDayHourAnalyticsRecord = new
        StoreDayHourAnalyticsRecord();
      _hm.put(fields[2], storeDayHourAnalyticsRecord);
    }

    storeDayHourAnalyticsRecord.processFields(fields);

    return;
  }

  public void build() throws Exception {
    Set keys = _hm.keySet();
    Iterator iter = keys.iterator();
    while (iter.hasNext() == true) {
      String key = (String) iter.next();
      StoreDayHourAnalyticsRecord
        storeDayHourAnalyticsRecord =
          (StoreDayHourAnalyticsRecord) _hm.get(key);
      storeDayHourAnalyticsRecord.build();
    }
  }

  public void dumpAll() throws Exception {
    List entries = sort();
    for (int ii = 0; ii < entries.size(); ii++) {
      String key = (String) entries.get(ii);
      P("    Hour: <" + key + ">");
      StoreDayHourAnalyticsRecord
        storeDayHourAnalyticsRecord =
          (StoreDayHourAnalyticsRecord) _hm.get(key);
      storeDayHourAnalyticsRecord.dumpAll();
    }
  }

  public void dumpData() throws Exception {
    // Hours go in numeric order; each hour writes its own two lines, then its four returned values
    // are merged before the next hour is visited.
    List entries = sort();
    for (int ii = 0; ii < entries.size(); ii++) {
      String key = (String) entries.get(ii);
      StoreDayHourAnalyticsRecord
        storeDayHourAnalyticsRecord =
          (StoreDayHourAnalyticsRecord) _hm.get(key);

      double[] processedFields =
        storeDayHourAnalyticsRecord.dumpData();
      dumpData(processedFields);
      if (DEBUG1 == true) {
        P("Processed fields: ");
        for (int ii2 = 0; ii2 < processedFields.length;
            ii2++) {
          P("  " + processedFields[ii2]);
        }
      }
    }

    if (_addSmoothedData == false) {
      return;
    }

    writeResult("");
    // doubleSort returns keys in the same Double.toString form they were stored with, so each
    // lookup here finds its value.
    List entries2 = doubleSort(_dataPoints);
    for (int ii = 0; ii < entries2.size(); ii++) {
      String key = (String) entries2.get(ii);
      Double value = (Double) _dataPoints.get(key);

      writeResult(key + "," + value.toString());
    }
  }

  // Merge two (x, y) points into _dataPoints, averaging with any existing value
  public void dumpData(double[] processedFields)
      throws Exception {
    if (_addSmoothedData == false) {
      return;
    }

    // Both point keys use Double.toString formatting, the same form doubleSort produces, so
    // lookups match. Hour 9 gives keys 9.0 and 10.0 and hour 10 gives 10.0 and 11.0, so 10.0 is
    // merged.
    String first = new Double(processedFields[0])
      .toString();
    Double firstDouble = (Double) _dataPoints.get(first);
    if (firstDouble == null) {
      _dataPoints.put(first, new Double
        (processedFields[1]));
    }
    else {
      // An existing y is averaged with the new one: 5.0 then 7.0 at the same x gives 6.0; a
      // further hit would average with this running value, not with all earlier ones.
      double dataPoint = (processedFields[1] +
        firstDouble.doubleValue()) / 2.0;

      _dataPoints.remove(first);
      _dataPoints.put(first, new Double
        (dataPoint));
    }

    first = "" + processedFields[2];
    firstDouble = (Double) _dataPoints.get(first);
    if (firstDouble == null) {
      _dataPoints.put(first, new Double
        (processedFields[3]));
    }
    else {
      double dataPoint = (processedFields[3] +
        firstDouble.doubleValue()) / 2.0;

      _dataPoints.remove(first);
      _dataPoints.put(first, new Double
        (dataPoint));
    }
  }

  public void dumpSVG() throws Exception {
  }
}
