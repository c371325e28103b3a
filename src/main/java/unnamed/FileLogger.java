/*
 * Static helpers that log to Android logcat and append the same line to dated text files in a LOG
 * folder under "acmehome" on external storage. writeLog first appends to a per-type file ("I", "E"
 * and "D" map to INFO, ERROR and DEBUG), then to a combined daily file whose lines carry the type
 * letter. Each write opens and closes its file, and the yyyyMMdd date starts new files each
 * calendar day.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {
	public static final String logDir = Environment.getExternalStorageDirectory()
            + File.separator + "acmehome" + File.separator;
	
	//打印Debug信息
	public static void logDebug(String tag, String text) {
		Log.d(tag, text);
		writeLog("D",tag, text);
	}
	
	public static void logError(String tag, String text) {
		Log.e(tag, text);
		writeLog("E", tag, text);
	}

	
	/*
	 * E 报错信息
	 * D 测试信息
	 * 
	 */
	public static void writeLog(String type, String tag, String text) {
		// Texts equal to these lifecycle names still reach logcat through the callers but are
		// written to no file.
		if (text.equals("onCreate") || text.equals("onResume") || text.equals("onCreateView") || text.equals("onPause")
				|| text.equals("onStop") || text.equals("onDestroy")) {
			return;
		}
		String comment = logDir + File.separator + "LOG";
		File dir = new File(comment);
		if (!dir.exists()) {
			// If the folder cannot be created, no file is written at all.
			if (!dir.mkdirs()) {
				return;
			}
		}

		// logDebug and logError pass only "D" and "E". Any other type skips the per-type files and
		// reaches only the combined file below.
		switch (type) {
		case "I": {
			File file = new File(dir, "LOG_" + currentDate() + "_INFO.log");
			try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
				// "rw" opens without truncating, so seeking to the current length appends. Each
				// entry is preceded by an empty line.
				raf.seek(raf.length());
				raf.write(("\n" + currentTime() + tag + ":" + text + "\n").getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		case "E": {
			File file = new File(dir, "LOG_" + currentDate() + "_ERROR.log");
			try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
				raf.seek(raf.length());
				raf.write(("\n" + currentTime() + tag + ":" + text + "\n").getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		case "D": {
			File file = new File(dir, "LOG_" + currentDate() +"_DEBUG"+ ".log");
			try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
				raf.seek(raf.length());
				raf.write(("\n" + currentTime() + tag + ":" + text + "\n").getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		}
		File file = new File(dir, "LOG_" + currentDate() + ".log");
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.seek(raf.length());
			// The combined line adds the type, e.g. "[09:15:02]E:Tag:text".
			raf.write(("\n" + currentTime() + type+":"+ tag + ":" + text + "\n").getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}


	
	public static  String currentTime() {
		// A new formatter is built on each call using the default locale and time zone.
		return new SimpleDateFormat("[HH:mm:ss]").format(new Date());
	}
	
	public static String currentDate() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}
}
