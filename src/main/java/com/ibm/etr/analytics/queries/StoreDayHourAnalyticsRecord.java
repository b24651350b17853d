/*
 * Holds the last record seen for one hour. In build it fits a straight line r = intercept + slope
 * × t by least squares from the sums the record carries, then evaluates the line at t = hour × 60
 * and (hour + 1) × 60. build must run before dumpData, which writes the two resulting points and
 * returns them for merging.
 */
package com.ibm.etr.analytics.queries;

public class StoreDayHourAnalyticsRecord extends
    AnalyticsRecordConstants {
  private static final String copyright =
    "(C) Copyright Example Vendor 2004.";

  protected boolean DEBUG1 = false;

  protected String[] _fields;
  protected double[] _processedFields = null;

  /**
   * Indexes into the 11 input fields; indices 1, 6, 7 and 9 are copied but not used in the
   * computation.
   */
  protected final int HOUR = 2;
  protected final int SUMt = 3;
  protected final int SUMtt = 4;
  protected final int SUMr = 5;
  protected final int SUMtr = 8;
  protected final int SAMPLES = 10;

  public StoreDayHourAnalyticsRecord() throws Exception {
  }

  public void processFields(String[] fields)
      throws Exception {
    // Keeps the caller's array reference; a later record for the same hour replaces it entirely.
    _fields = fields;

    return;
  }

  public void build() throws Exception {
    int nbrFields = _fields.length;
    // The ten slots after the input hold, in order, Str, Stt, mean t, mean r, slope, intercept and
    // two (x, y) points; with 11 fields these are indices 11 to 20.
    _processedFields = new double[nbrFields + 10];

    // fill in the processedFields with the original
    // fields
    for (int ii = 0; ii < nbrFields; ++ii) {
      if (ii == 0) {   // not-a-number field
        _processedFields[ii] = -1.0;
      }
      else {
        // Every other field must parse as a double, or build throws NumberFormatException.
        _processedFields[ii] =
          new Double(_fields[ii]).doubleValue();
      }
    }

    // compute the processedFields
    double[] summation = new double[] {
      Str(),
      Stt(),
      tBar(),
      rBar(),
      0.0
    };

    // The slope is Str / Stt; with zero samples or all t equal it becomes NaN or infinite rather
    // than throwing. Example: n = 2 and sums t 30, tt 500, r 10, tr 170 give Stt 50, Str 20, slope
    // 0.4, means 15 and 5, and intercept 5 − 0.4 × 15 = -1.
    summation[4] = summation[0] / summation[1];
    _processedFields[nbrFields] = summation[0];
    _processedFields[nbrFields + 1] = summation[1];
    _processedFields[nbrFields + 2] = summation[2];
    _processedFields[nbrFields + 3] = summation[3];
    _processedFields[nbrFields + 4] = summation[4];
    _processedFields[nbrFields + 5] = summation[3] -
      summation[4] * summation[2];

    // The slope and intercept must already be stored, because rHat reads them from the array; hour
    // 9 is evaluated at t = 540 and t = 600.
    _processedFields[nbrFields + 6] = _processedFields[HOUR];
    _processedFields[nbrFields + 7] =
      rHat(_processedFields[HOUR] * 60.0);

    _processedFields[nbrFields + 8] = _processedFields[HOUR] + 1.0;
    _processedFields[nbrFields + 9] =
      rHat((_processedFields[HOUR] + 1.0) * 60.0);
  }

  protected double rHat(double tHat) throws Exception {
    double intercept = _processedFields[_fields.length +
      5];
    double beta = _processedFields[_fields.length +
      4];

    return intercept + beta * tHat;
  }

  /**
   * The sum of squared deviations of t is Σt² minus (Σt)² divided by the sample count.
   */
  protected double Stt() throws Exception {
    return _processedFields[SUMtt] -
      _processedFields[SUMt] * _processedFields[SUMt] /
      _processedFields[SAMPLES];
  }

  protected double Str() throws Exception {
    return _processedFields[SUMtr] -
      _processedFields[SUMt] * _processedFields[SUMr] /
      _processedFields[SAMPLES];
  }

  protected double tBar() throws Exception {
    return _processedFields[SUMt] /
      _processedFields[SAMPLES];
  }

  protected double rBar() throws Exception {
    return _processedFields[SUMr] /
      _processedFields[SAMPLES];
  }

  public void dumpAll() throws Exception {
    if (_processedFields == null) {
      for (int ii = 0; ii < _fields.length; ++ii) {
        P("      <" + _fields[ii] + ">");
      }
    }
    else {
      for (int ii = 0; ii < _processedFields.length;
          ++ii) {
        P("      <" + _processedFields[ii] + ">");
      }
    }
  }

  public double[] dumpData() throws Exception {
    if (_processedFields == null) {
      throw new Exception("Null _processedFields found in dumpData()!");
    }

    // The last four slots are the two points, written as x,y lines and also returned in a new
    // array for the day-level merge.
    int loc = _processedFields.length;
    writeResult(_processedFields[loc-4] + "," +
      _processedFields[loc-3]);
    writeResult(_processedFields[loc-2] + "," +
      _processedFields[loc-1]);

    double[] processedFields = new double[4];
    for (int ii = 4; ii > 0; ii--) {
      processedFields[4-ii] = _processedFields[loc-ii];
    }

    return processedFields;
  }

  public void dumpSVG() throws Exception {
  }
}
