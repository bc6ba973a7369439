package info.alnetra.bin;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bin as the app's JavaScript reaches it: through config.xml and Cordova's PluginManager. */
@RunWith(RobolectricTestRunner.class)
public class BinTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Null content leaves the file uncreated, which serves both a missing source and a destination
   * the plugin must create.
   */
  private File file(String name, String content) throws IOException {
    File file = new File(folder.getRoot(), name);
    if (content != null) Files.writeString(file.toPath(), content);
    return file;
  }

  private static PluginResult exec(String action, Object... args) throws InterruptedException {
    for (int i = 0; i < args.length; i++) {
      if (args[i] instanceof File) args[i] = "file://" + ((File) args[i]).getPath();
    }
    return BinExample.exec("Bin", action, new JSONArray(Arrays.asList(args)).toString());
  }

  @Test
  public void catAppendsSrcAndAnswersBothLengths() throws Exception {
    File dst = file("dst", "0123");
    PluginResult result = exec("cat", file("src", "abcde"), dst);
    assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
    // The answer pairs dst's length before appending, 4 for "0123", with src's length, 5 for
    // "abcde".
    assertEquals("[4,5]", result.getMessage());
    assertEquals("0123abcde", Files.readString(dst.toPath()));
  }

  @Test
  public void sliceAppendsTheRange() throws Exception {
    File dst = file("dst", null);
    // Offset 2 and length 3 over "abcdefgh" select "cde".
    PluginResult result = exec("slice", file("src", "abcdefgh"), dst, 2, 3);
    assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
    assertEquals("cde", Files.readString(dst.toPath()));
  }

  @Test
  public void errorsAnswerTheirCodes() throws Exception {
    File dst = file("dst", "");
    PluginResult missing = exec("cat", file("missing", null), dst);
    assertEquals(PluginResult.Status.ERROR.ordinal(), missing.getStatus());
    // A missing source answers ERROR with code "1".
    assertEquals("1", missing.getMessage());

    // Offset 6 with length 5 runs past the 8-byte source, yet the two bytes "gh" are still
    // appended before code "1000" is answered.
    PluginResult pastEnd = exec("slice", file("src", "abcdefgh"), dst, 6, 5);
    assertEquals(PluginResult.Status.ERROR.ordinal(), pastEnd.getStatus());
    assertEquals("1000", pastEnd.getMessage());
    assertEquals("gh", Files.readString(dst.toPath()));

    // Any action the plugin does not handle answers INVALID_ACTION.
    assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), exec("split", dst, dst).getStatus());
  }
}
