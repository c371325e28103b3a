/*
 * Displays a log file in a scrollable text view. LogLoader runs on a background thread at view
 * creation and on each refresh, whether from the button or from swipe-to-refresh. loadMore reads
 * the shared RandomAccessFile raf backwards from nextend. It posts each line to handler as a
 * message with what 1 and the text under "log", so LogInfoCallback applies it on the handler's
 * thread. A multi-choice dialog selects the DEBUG/INFO/ERROR filter levels. raf is closed in
 * onDestroy.
 */
package com.telraria.smarthome.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.telraria.smarthome.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import unnamed.PrintTempChoiceListener;
import unnamed.LogClearDialogListener;
import unnamed.RefreshButtonClickListener;
import unnamed.LogLongClickListener;
import unnamed.RefreshHolder;
import unnamed.LogInfoCallback;
import unnamed.LogLoader;
import unnamed.ScrollToBottomRunnable;

public class LogInfoFragment extends Fragment {

	public static final String TAG = "LogInfoFragment";
	public View parentView;
	
	public SwipeRefreshLayout srl;
	public Button btn_refresh;// 刷新按钮
	public TextView tv;// 显示日志内容的控件
	/**
	 * Bound to the constructing thread's looper, so messages sent from loadMore's background
	 * thread are handled there.
	 */
	public Handler handler = new Handler(new LogInfoCallback(this));
	public ScrollView scroll;
	public LinearLayout inner;
	/**
	 * Static and shared by every instance. It is bound to the looper of the thread that loads the
	 * class.
	 */
	public static Handler handler1 = new Handler();
	public AlertDialog.Builder builder;
	/**
	 * 打印状态,默认只有DEBUG打印
	 */
	public boolean[] isPrint = { true, false, false };
	/**
	 * 临时打印状态
	 */
	public boolean[] isPrintTemp = { true, false, false };
	public RandomAccessFile raf = null;
	public long nextend = -1;
	public File file;
	public Thread t;
	public boolean isScroll2Bottom = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After this assignment both fields refer to the same array, so checks changed in the
		// dialog show in both.
		isPrintTemp = isPrint;

		builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("选择过滤级别");
		// The dialog takes its initial checks from isPrint: index 0 is DEBUG, 1 is INFO and 2 is
		// ERROR.
		builder.setMultiChoiceItems(new String[] { "DEBUG", "INFO", "ERROR" },
				isPrint, new PrintTempChoiceListener(this));

		builder.setPositiveButton(getString(R.string.ok),
				new LogClearDialogListener(this));

		// A null listener means cancel just dismisses the dialog.
		builder.setNegativeButton(getString(R.string.cancel), null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_log_info, container,
				false);

		tv = (TextView) parentView.findViewById(R.id.tv);
		scroll = (ScrollView) parentView.findViewById(R.id.scroll);
		inner = (LinearLayout) parentView.findViewById(R.id.inner);
		btn_refresh = (Button) parentView.findViewById(R.id.btn_refresh);
		srl = (SwipeRefreshLayout) parentView.findViewById(R.id.srl);

		btn_refresh.setOnClickListener(new RefreshButtonClickListener(this));

		tv.setOnLongClickListener(new LogLongClickListener(this));

		srl.setOnRefreshListener(new RefreshHolder(this));

		// A new load thread starts every time the view is created.
		t = new Thread(runLog);

		t.start();

		return parentView;
	}

	public final void refresh() {
		try {
			// Sleeps 100 ms on the calling thread, then replaces t with a new loader thread. The
			// previous thread is not stopped.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		t = new Thread(runLog);
		t.start();
	}

	public static void scroll2Bottom(ScrollView scroll, View inner) {

		// Posts the scroll to handler1's looper instead of running it immediately.
		handler1.post(new ScrollToBottomRunnable(scroll, inner));
	}

	public final void loadMore() {

		try {
			if (raf == null)
				return;

			// A nextend of -1 means start at the last byte: a length of 5 gives 4. Each call sends
			// at most 50 lines, and nextend persists so the next call continues above them.
			long length = raf.length();
			if (nextend == -1)
				nextend = length + 0 - 1;

			int linenumber = 0;
			String line;
			raf.seek(nextend);
			// 从文件末尾往前读, 每次最多50行
			while (nextend > 0 && linenumber < 50) {

				// Trace for "ab\ncd": bytes 4 'd' and 3 'c' are skipped. Byte 2 '\n' makes
				// readLine return "cd", and the extra decrement steps past the newline. Reaching 0
				// then reads "ab".
				int c = raf.read();// 找最后的换行符
				if (c == '\n' || c == '\r') {
					line = raf.readLine();
					if (line != null) {
						Message mes = Message.obtain();
						mes.what = 1;
						Bundle b = new Bundle();
						b.putString("log", new String(line.getBytes("ISO8859_1"), "UTF-8")); // readLine按ISO8859-1解码, 这里还原为UTF-8
						mes.setData(b);
						handler.sendMessage(mes);

						linenumber++;
					} else {
						System.out.println(line);
					}
					nextend--;
				}
				nextend--;
				raf.seek(nextend);

				// The first line has no newline before it, so it is read directly from offset 0,
				// and the loop then ends.
				if (nextend == 0) {
					line = raf.readLine();
					Message mes = Message.obtain();
					mes.what = 1;
					Bundle b = new Bundle();
					b.putString("log", new String(line.getBytes("ISO8859_1"), "UTF-8")); // readLine按ISO8859-1解码, 这里还原为UTF-8
					mes.setData(b);
					handler.sendMessage(mes);

					linenumber++;
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The field initializer runs at construction, so runLog exists before onCreateView starts it.
	 */
	public Runnable runLog = new LogLoader(this);

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (raf != null) {
				// The file is only closed when it was opened.
				raf.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
