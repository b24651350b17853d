/*
 * Tests AnalyticsRecord end to end by sending both console streams into one buffer, writing input
 * CSV text into a temporary folder and comparing the per-store graph files and messages it
 * produces. Some tests call main and only check output files. Others build an AnalyticsRecord,
 * assign _analyticsFile themselves and then call process, dumpAll, build or run in order.
 */
package com.ibm.etr.analytics.queries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnalyticsRecordTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Both System.out and System.err write into this one buffer, so assertions see the two streams
   * interleaved in one string.
   */
  private final ByteArrayOutputStream console = new ByteArrayOutputStream();
  private PrintStream out;
  private PrintStream err;

  @Before
  public void captureConsole() {
    // The original streams are kept so restoreConsole can put them back; otherwise later tests
    // would print into this test's buffer.
    out = System.out;
    err = System.err;
    System.setOut(new PrintStream(console, true));
    System.setErr(new PrintStream(console, true));
  }

  @After
  public void restoreConsole() {
    System.setOut(out);
    System.setErr(err);
  }

  /**
   * Returns the path of a new temporary file holding the text; the TemporaryFolder rule deletes it
   * after each test.
   */
  private String input(String text) throws Exception {
    File file = tmp.newFile();
    Files.writeString(file.toPath(), text);
    return file.getPath();
  }

  private static String read(File file) throws Exception {
    return Files.readString(file.toPath());
  }

  @Test
  public void analysesSampleIntoOneGraphFilePerStore() throws Exception {
    File out = tmp.newFolder("out");
    AnalyticsRecord.main(new String[] {"data/sample.csv", out.getPath()});

    // Two files means one graph file per store in the sample, stores 1 and 2.
    assertEquals(2, out.list().length);
    // Each date prints two blocks split by a blank line; in the second block the two hour-10
    // points 25.0 and 26.0 become one point at their mean 25.5.
    assertEquals("***  Store: 1  ***\n"
        + "***  Date: 20041005  ***\n"
        + "9.0,10.0\n10.0,25.0\n10.0,26.0\n11.0,-4.0\n\n"
        + "9.0,10.0\n10.0,25.5\n11.0,-4.0\n"
        + "***  Date: 20041006  ***\n"
        + "12.0,30.0\n13.0,30.0\n\n"
        + "12.0,30.0\n13.0,30.0\n",
        read(new File(out, "1_graph.csv")));
    assertEquals("***  Store: 2  ***\n"
        + "***  Date: 20041005  ***\n"
        + "8.0,4.0\n9.0,19.0\n\n"
        + "8.0,4.0\n9.0,19.0\n",
        read(new File(out, "2_graph.csv")));
  }

  @Test
  public void rejectsInputMistakes() throws Exception {
    // With one argument main prints the usage text and writes nothing into the temporary root.
    AnalyticsRecord.main(new String[] {"data/sample.csv"});
    assertTrue(console.toString().contains("ERROR!  Exactly 2 parm required.\n"
        + "    java AnalyticsRecord <analytics-fileName> <output-path>\n"));
    assertEquals(0, tmp.getRoot().list().length);

    String missing = new File(tmp.getRoot(), "missing").getPath();
    Exception noDir = assertThrows(Exception.class,
        () -> new AnalyticsRecord(new String[] {"data/sample.csv", missing}));
    assertEquals("Invalid or nonexistent directory: <" + missing + ">", noDir.getMessage());

    // The second line has 4 fields against the first line's 11, so it should fail after the first
    // line parses.
    String file = input("1,20041005,9,1100,605200,25,0,0,13800,0,2\n1,20041005,10,1860\n");
    File out = tmp.newFolder("out");
    AnalyticsRecord record = new AnalyticsRecord(new String[] {file, out.getPath()});
    record._analyticsFile = new BufferedReader(new FileReader(file));
    Exception fields = assertThrows(Exception.class, record::process);
    assertEquals("Invalid number of fields in record: <<1,20041005,10,1860>>", fields.getMessage());
    // run fails on the same input, and the output folder staying empty shows no graph file is
    // written.
    assertThrows(Exception.class, record::run);
    assertEquals(0, out.list().length);
  }

  // The worked example in StoreDayHourAnalyticsRecord: t = 1, 2 and r = 2, 4 give beta 2, intercept 0.
  @Test
  public void dumpAllTracesRawFieldsThenComputedFit() throws Exception {
    // The store field is quoted, and dumpAll prints it as <s> without the quotes.
    String file = input("\"s\",1,0,3,5,6,0,0,10,0,2\n");
    AnalyticsRecord record = new AnalyticsRecord(new String[] {file, tmp.getRoot().getPath()});
    record._analyticsFile = new BufferedReader(new FileReader(file));
    record.process();
    record.dumpAll();
    String head = "Store: <s>\n  Date: <1>\n    Hour: <0>\n";
    assertEquals(head + "      <s>\n      <1>\n      <0>\n      <3>\n      <5>\n      <6>\n"
        + "      <0>\n      <0>\n      <10>\n      <0>\n      <2>\n", console.toString());

    console.reset();
    record.DEBUG2 = true;
    record.build();
    // The store field s prints as -1.0 here. With tBar 1.5 and rBar 3, Stt = 0.25 + 0.25 = 0.5 and
    // Str = 0.5 + 0.5 = 1, so beta = 1 / 0.5 = 2 and intercept = 3 - 2 * 1.5 = 0. At t = 60 the
    // fit gives 2 * 60 = 120.
    assertEquals(head + "      <-1.0>\n      <1.0>\n      <0.0>\n      <3.0>\n      <5.0>\n"
        + "      <6.0>\n      <0.0>\n      <0.0>\n      <10.0>\n      <0.0>\n      <2.0>\n"
        // Str, Stt, tBar, rBar, beta, intercept, then hour 0 at t = 0 and hour 1 at t = 60
        + "      <1.0>\n      <0.5>\n      <1.5>\n      <3.0>\n      <2.0>\n      <0.0>\n"
        + "      <0.0>\n      <0.0>\n      <1.0>\n      <120.0>\n", console.toString());
  }

  @Test
  public void laterLineForSameHourReplacesEarlier() throws Exception {
    // Both lines share store 3, date 20041005 and hour 9. The expected file holds only values from
    // the second line, so the first line's 3, 5 and 6 leave no trace.
    String file = input("3,20041005,9,3,5,6,0,0,10,0,2\n3,20041005,9,1100,605200,25,0,0,13800,0,2\n");
    File out = tmp.newFolder("out");
    AnalyticsRecord.main(new String[] {file, out.getPath()});

    assertEquals("***  Store: 3  ***\n***  Date: 20041005  ***\n"
        + "9.0,10.0\n10.0,25.0\n\n9.0,10.0\n10.0,25.0\n",
        read(new File(out, "3_graph.csv")));
  }
}
