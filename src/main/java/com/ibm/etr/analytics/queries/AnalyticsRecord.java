/*
 * Reads a comma-separated file of 11-field records, groups them into a tree keyed by the first,
 * then the second, then the third field, and writes one CSV file per first-field key into an
 * output directory. main checks the argument count and the constructor checks the directory. run
 * then drives a fixed sequence: process parses every line and routes it down the tree through
 * processFields, and build asks every node to compute its derived values. dumpData then opens each
 * store's file in the shared static writer before the nested records write into it. Any exception
 * ends the run with exit status 1.
 */
package com.ibm.etr.analytics.queries;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class AnalyticsRecord extends AnalyticsRecordConstants {
  public static void main(String[] args) {
    P("Program starts...");
    P("");

    // Two arguments are required, the input file and an existing output directory; any other count
    // prints usage and returns without an error status.
    if (args.length != 2) {
      P("ERROR!  Exactly 2 parm required.");
      P("    java AnalyticsRecord <analytics-fileName> <output-path>");
      P("Program ends abnormally!!");

      return;
    }

    try {
      AnalyticsRecord analyticsRecord = new
        AnalyticsRecord(args);
      analyticsRecord.run();
    }
    catch (Exception e) {
      e.printStackTrace();
      P("");
      P("Program ends abnormally!!");
      System.exit(1);
    }
  
    P("");
    P("Program ends normally.");
  }

  private static final String copyright =
    "(C) Copyright Example Vendor 2004.";

  protected boolean DEBUG1 = false;
  protected boolean DEBUG2 = false;
  protected boolean DEBUG3 = false;

  protected String _analyticsFileName = "";
  protected String _outPath;
  protected BufferedReader _analyticsFile;

  public AnalyticsRecord(String[] args) throws Exception {
    _analyticsFileName = args[0];

    _outPath = args[1];
    // Only one trailing separator is removed, so "out//" becomes "out/"; output names are later
    // built as _outPath + "/" + key.
    if (_outPath.endsWith("/") == true ||
        _outPath.endsWith("\\") == true) {
      _outPath = _outPath.substring(0, _outPath.length()-1);
    }

    File dir = new File(_outPath);
    // The check runs before the input is opened, so a bad directory fails before any record is
    // read.
    if ((dir.exists() == false) || (dir.isDirectory() == false)) {
      throw new Exception("Invalid or nonexistent" +
        " directory: <" + _outPath + ">");
    }
  }

  public void run() throws Exception {
    try {
      _analyticsFile = new BufferedReader
        (new FileReader(_analyticsFileName));

      process();

      build();

      dumpData();
    }
    finally {
      // The reader stays null if the FileReader constructor threw, so close is called only when it
      // was opened.
      if (_analyticsFile != null) {
        _analyticsFile.close();
      }
    }
  }

  // Build the analyticsFile structure
  public void process() throws Exception {
    String lineString;

    // StringTokenizer skips empty tokens, so an empty field between two commas is not counted and
    // changes the field count checked below; a comma inside quotes still splits a field.
    while ((lineString = _analyticsFile.readLine()) != null) {
      StringTokenizer tokenizer =
        new StringTokenizer(lineString, ",");
      int nbrTokens = tokenizer.countTokens();
      if (nbrTokens != 11) {
        throw new Exception("Invalid number of fields"
          + " in record: <<" + lineString + ">>");
      }

      // Clean up the fields
      String[] fields = new String[nbrTokens];
      int tokenN = 0;
      while (tokenizer.hasMoreTokens() == true) {
        String token = tokenizer.nextToken();

        // Clean up the store number (first field)
        if (tokenN == 0) {
          // Only the first field loses its surrounding quotes, one at each end, e.g. the token
          // "12" with its quotes becomes 12; a token that is a lone quote character is left as is.
          if (token.startsWith("\"") && token.length() != 1) {
            token = token.substring(1);
          }
          if (token.endsWith("\"") && token.length() != 1) {
            token = token.substring(0, token.length()-1);
          }
        }

        fields[tokenN] = token;
        ++tokenN;
      }

      processFields(fields);

      if (DEBUG1 == true) {
        P(lineString);
        for (int iTokens = 0; iTokens < nbrTokens; ++iTokens) {
          P(fields[iTokens]);
        }
      }
    }

    return;
  }

  // Route one record to its store record
  public void processFields(String[] fields) throws Exception {
    // Each distinct first field gets one StoreAnalyticsRecord, created the first time it is seen;
    // later records with the same key reuse it.
    StoreAnalyticsRecord storeAnalyticsRecord =
      (StoreAnalyticsRecord) _hm.get(fields[0]);
    if (storeAnalyticsRecord == null) {
      storeAnalyticsRecord = new StoreAnalyticsRecord();
      _hm.put(fields[0], storeAnalyticsRecord);
    }
    if (DEBUG3 == true) {
      P(fields[1]);
    }

    storeAnalyticsRecord.processFields(fields);

    return;
  }


  // Build the StoreDayHourAnalyticsRecord-s
  public void build() throws Exception {
    // This must run after process has read every line, because each hour record computes from the
    // fields it holds when build is called.
    Set keys = _hm.keySet();
    Iterator iter = keys.iterator();

    while (iter.hasNext() == true) {
      String key = (String) iter.next();
      StoreAnalyticsRecord storeAnalyticsRecord =
        (StoreAnalyticsRecord) _hm.get(key);
      storeAnalyticsRecord.build();
    }

    if (DEBUG2 == true) {
      dumpAll();
    }

    return;
  }

  public void dumpAll() throws Exception {
    List entries = lexSort();
    for (int ii = 0; ii < entries.size(); ii++) {
      String key = (String) entries.get(ii);
      P("Store: <" + key + ">");
      StoreAnalyticsRecord storeAnalyticsRecord =
        (StoreAnalyticsRecord) _hm.get(key);
      storeAnalyticsRecord.dumpAll();
    }
  }

  public void dumpData() throws Exception {
    // Stores are visited in string order, so "10" comes before "9"; each gets its own
    // <key>_graph.csv, replacing any file of that name.
    List entries = lexSort();
    for (int ii = 0; ii < entries.size(); ii++) {
      String key = (String) entries.get(ii);
      StoreAnalyticsRecord storeAnalyticsRecord =
        (StoreAnalyticsRecord) _hm.get(key);

      // The writer goes into the static _outFile shared by every record class, which is how the
      // nested dumpData calls reach this file through writeResult; it must stay open until they
      // return.
      _outFile = new BufferedWriter
        (new FileWriter(_outPath + "/" + key +
          "_graph.csv"));
      try {
        writeResult("***  Store: " +
          key + "  ***");

        storeAnalyticsRecord.dumpData();
      }
      finally {
        _outFile.close();
      }
    }
  }

  public void dumpSVG() throws Exception {
  }
}
