/*
 * A Cordova plugin that appends bytes from one file to another: "cat" appends the whole source
 * file and "slice" appends a byte range of it. execute reads the arguments on the calling thread,
 * then wraps the work in a FileOp and hands it to threadhelper. threadhelper runs the FileOp on
 * Cordova's thread pool and turns any thrown exception into one of the numeric error codes. File
 * paths are taken from the path part of each URI argument.
 */
package info.alnetra.bin;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Bin extends CordovaPlugin {

  /**
   * Numeric codes sent to JavaScript through callbackContext.error.
   */
  public static int ABORT_ERR = 3;
  public static int ENCODING_ERR = 5;
  public static int INVALID_MODIFICATION_ERR = 9;
  public static int INVALID_STATE_ERR = 7;
  public static int NOT_FOUND_ERR = 1;
  public static int NOT_READABLE_ERR = 4;
  public static int NO_MODIFICATION_ALLOWED_ERR = 6;
  public static int PATH_EXISTS_ERR = 12;
  public static int QUOTA_EXCEEDED_ERR = 10;
  public static int SECURITY_ERR = 2;
  public static int SYNTAX_ERR = 8;
  public static int TYPE_MISMATCH_ERR = 11;
  public static int UNKNOWN_ERR = 1000;
	
  //-----------------------------------------------------------------
  // Plugin interface

  @Override
  public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
    if (action.equals("cat"))
    {
    	// Arguments are read before the work moves to the thread pool, so a missing or mistyped
    	// argument throws JSONException out of execute rather than reaching the callback.
    	final String src = args.getString(0);
    	final String dst = args.getString(1);
      threadhelper( new FileOp(){

          public void run() throws IOException, JSONException {
            JSONArray result = cat(src, dst);
            callbackContext.success(result);
          }

        }, callbackContext);
      }
    else if(action.equals("slice"))
    	{
    	final String src = args.getString(0);
    	final String dst = args.getString(1);
    	final int offset = args.getInt(2);
    	final int length = args.getInt(3);
      threadhelper( new FileOp(){

        public void run() throws IOException, JSONException {
          int result = slice(src, dst, offset, length);
          // slice returns the number of bytes it copied. A shorter count means the source ended
          // early, and UNKNOWN_ERR is sent even though those bytes were already appended.
          if(result == length)
          	callbackContext.success();
          else
          	callbackContext.error(UNKNOWN_ERR);
        }

      }, callbackContext);
    }
    else
    {
      return false;
    }
    
    return true;
  }

  
  private JSONArray cat(String srcUri, String dstUri) throws IOException, JSONException {
  	
  	String srcPath = Uri.parse(srcUri).getPath();
  	String dstPath = Uri.parse(dstUri).getPath();
  	File srcFile = new File(srcPath);
  	File dstFile = new File(dstPath);
  	JSONArray result = new JSONArray();
  	// Both sizes are taken before copying, so the result is the destination length before the
  	// append, then the source length. For example, a 100-byte destination and a 40-byte source
  	// give [100, 40], and the appended data starts at offset 100.
  	result.put(dstFile.length());
  	result.put(srcFile.length());
  	InputStream is = new FileInputStream(srcFile);
  	OutputStream os = null;
  	
	try {
		// Append mode keeps the destination's existing bytes.
		os = new FileOutputStream(dstFile, true);
		int read;
		byte[] buffer = new byte[1024];
		while ((read = is.read(buffer)) != -1) {
			os.write(buffer, 0, read);
		}
		os.flush();
	}
	finally {
		is.close();
		if (os != null) os.close();
	}
	return result;
  	
  }

  private int slice(String srcUri, String dstUri, int offset, int length) throws IOException, JSONException {
  	
  	String srcPath = Uri.parse(srcUri).getPath();
  	String dstPath = Uri.parse(dstUri).getPath();
  	File srcFile = new File(srcPath);
  	File dstFile = new File(dstPath);
  	InputStream is = new FileInputStream(srcFile);
  	OutputStream os = null;
  	int total = 0;
  	
	try {
		os = new FileOutputStream(dstFile, true);
		int read;
		byte[] buffer = new byte[1024];
		int skipped = 0;
		int skip;
		// skip may skip fewer bytes than asked, so the loop repeats until offset bytes are passed.
		while(skipped < offset)
		{
			skip = (int)(is.skip(offset - skipped));
			skipped += skip;
		}
		read = 0;
		while (total < length && (read = is.read(buffer)) != -1) {
			// This clamps the final chunk to the bytes still needed. With length 1500, the first
			// read adds 1024 and the next is cut to 476, so total reaches 1500 and the loop stops.
			if(read > (length - total))
				read = length - total;
			total += read;
			os.write(buffer, 0, read);
		}
		os.flush();
	}
	finally {
		is.close();
		if (os != null) os.close();
	}
	return total;
  	
  }
  
  //-----------------------------------------------------------------
  // Local methods

  private interface FileOp{
    void run() throws Exception;
  }
  
  private void threadhelper( final FileOp f, final CallbackContext ctx)
  {
    cordova.getThreadPool().execute(new Runnable() {
      public void run() {
        try {
          f.run();
        } catch (Exception e) {
        	e.printStackTrace();
          // MalformedURLException and FileNotFoundException are both subclasses of IOException, so
          // they must be tested before the IOException branch or they would get
          // INVALID_MODIFICATION_ERR.
          if (e instanceof MalformedURLException) {
            ctx.error(ENCODING_ERR);
          }
          else if (e instanceof FileNotFoundException) {
            ctx.error(NOT_FOUND_ERR);
          } else if (e instanceof IOException) {
            ctx.error(INVALID_MODIFICATION_ERR);
          } else {
            ctx.error(UNKNOWN_ERR);
          }
        }
       }
    });
  }

}
