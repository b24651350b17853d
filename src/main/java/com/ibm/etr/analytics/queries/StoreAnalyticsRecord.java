/*
 * Second level of the record tree: groups one store's records by their second field, one
 * StoreDayAnalyticsRecord per distinct value, and passes the build and dump calls down to each.
 * Keys are ordered numerically through sort, so every second field must parse as a long.
 */
package com.ibm.etr.analytics.queries;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class StoreAnalyticsRecord extends
    AnalyticsRecordConstants {
  private static final String copyright =
    "(C) Copyright Example Vendor 2004.";

  protected boolean DEBUG1 = false;


  public StoreAnalyticsRecord() throws Exception {
  }

  public void processFields(String[] fields)
      throws Exception {
    if (DEBUG1 == true) {
      P(fields[1]);
    }
    // The child is created the first time a value of the second field is seen and reused for every
    // later record with that value.
    StoreDayAnalyticsRecord storeDayAnalyticsRecord =
      (StoreDayAnalyticsRecord) _hm.get(fields[1]);
    if (storeDayAnalyticsRecord == null) {
      storeDayAnalyticsRecord = new
        StoreDayAnalyticsRecord();
      _hm.put(fields[1], storeDayAnalyticsRecord);
    }

    storeDayAnalyticsRecord.processFields(fields);

    return;
  }

  public void build() throws Exception {
    Set keys = _hm.keySet();
    Iterator iter = keys.iterator();
    while (iter.hasNext() == true) {
      String key = (String) iter.next();
      StoreDayAnalyticsRecord storeDayAnalyticsRecord =
        (StoreDayAnalyticsRecord) _hm.get(key);
      storeDayAnalyticsRecord.build();
    }
  }

  public void dumpAll() throws Exception {
    // Uses the same numeric order as dumpData, but prints to standard output instead of the file.
    List entries = sort();
    for (int ii = 0; ii < entries.size(); ii++) {
      String key = (String) entries.get(ii);
      P("  Date: <" + key + ">");
      StoreDayAnalyticsRecord storeDayAnalyticsRecord =
        (StoreDayAnalyticsRecord) _hm.get(key);
      storeDayAnalyticsRecord.dumpAll();
    }
  }

  public void dumpData() throws Exception {
    List entries = sort();
    for (int ii = 0; ii < entries.size(); ii++) {
      String key = (String) entries.get(ii);
      StoreDayAnalyticsRecord storeDayAnalyticsRecord =
        (StoreDayAnalyticsRecord) _hm.get(key);

      // Each day's output starts with a header line, written to the file the top level opened for
      // this store.
      writeResult("***  Date: " + key + "  ***");

      storeDayAnalyticsRecord.dumpData();
    }
  }

  public void dumpSVG() throws Exception {
  }
}
