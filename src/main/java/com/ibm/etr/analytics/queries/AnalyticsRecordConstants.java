/*
 * Provides the state and helpers shared by every level of the record tree. Each instance has a map
 * from string keys to child records, and all instances write through one static output writer. Map
 * keys can be ordered as strings, longs or doubles.
 */
package com.ibm.etr.analytics.queries;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AnalyticsRecordConstants {
  private static final String copyright =
    "(C) Copyright Example Vendor 2004.";

  protected boolean DEBUG1 = false;

  /**
   * Each instance has its own map; the subclass decides what the keys are and which child type the
   * values hold.
   */
  protected HashMap _hm = new HashMap();
  /**
   * Static, so the writer opened for the current store is visible to every record instance; only
   * one output file can be open at a time.
   */
  protected static BufferedWriter _outFile;

  protected boolean _addSmoothedData = true;

  public AnalyticsRecordConstants() throws Exception {
  }

  public List lexSort() throws Exception {
    // Returns a fixed-size list backed by a new array, sorted in String natural order.
    Object[] entries = _hm.keySet().toArray();
    List entryList = Arrays.asList(entries);

    Collections.sort(entryList);

    return entryList;
  }

  public List sort() throws Exception {
    return longSort();
  }

  /**
   * Parses every key as a long, so a non-numeric key throws NumberFormatException, then sorts
   * numerically and turns each value back into a string. Callers look up _hm with these strings,
   * so keys must already be in that form: a key "07" comes back as "7" and would not be found.
   */
  public List longSort() throws Exception {
    ArrayList longList = new ArrayList();

    Set keys = _hm.keySet();
    Iterator iter = keys.iterator();
    while (iter.hasNext() == true) {
      String key = (String) iter.next();
      longList.add(new Long(key));
    }

    long[] longArray = new long[longList.size()];
    int nn = 0;
    iter = longList.iterator();
    while (iter.hasNext() == true) {
      longArray[nn] = ((Long) iter.next()).longValue();
      ++nn;
    }

    Arrays.sort(longArray);

    String[] longArray2 = new String[longArray.length];
    for (int ii = 0; ii < longArray.length; ii++) {
      longArray2[ii] = "" + longArray[ii];
    }

    return Arrays.asList(longArray2);
  }

  /**
   * Works like longSort but on the given map's keys as doubles; each result is "" + double, e.g.
   * 420.0 becomes "420.0", so keys made by Double.toString come back unchanged.
   */
  public List doubleSort(HashMap hashMap) throws Exception {
    ArrayList doubleList = new ArrayList();

    Set keys = hashMap.keySet();
    Iterator iter = keys.iterator();
    while (iter.hasNext() == true) {
      String key = (String) iter.next();
      doubleList.add(new Double(key));
    }

    double[] doubleArray = new double[doubleList.size()];
    int nn = 0;
    iter = doubleList.iterator();
    while (iter.hasNext() == true) {
      doubleArray[nn] = ((Double) iter.next()).doubleValue();
      ++nn;
    }

    Arrays.sort(doubleArray);

    String[] doubleArray2 = new String[doubleArray.length];
    for (int ii = 0; ii < doubleArray.length; ii++) {
      doubleArray2[ii] = "" + doubleArray[ii];
    }

    return Arrays.asList(doubleArray2);
  }

  public void writeResult(String resultString)
      throws Exception {
    if (DEBUG1 == true) {
      P(resultString);
      if (_outFile == null) {
        P("_outFile is null");
      }
      else {
        P("_outFile is NOT null");
      }
    }

    // Throws NullPointerException if no writer has been opened yet.
    _outFile.write(resultString);
    _outFile.newLine();
  }

  public static void P() {
    P("");
  }

  public static void P(String text) {
    System.out.println(text);
  }
}
