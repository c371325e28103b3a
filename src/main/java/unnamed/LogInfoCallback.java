/*
 * Handles log lines sent to a LogInfoFragment. A message with what equal to 1 carries a line in
 * its "log" extra. That line is colored by level and placed at the top of the fragment's text view
 * when its level is enabled in isPrint (0 debug, 1 info, 2 error). Afterwards the view scrolls to
 * the bottom if isScroll2Bottom is set. Other messages are ignored, and returning false lets the
 * Handler's own handleMessage still run.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;

import com.telraria.smarthome.ui.fragment.LogInfoFragment;

public class LogInfoCallback implements Handler.Callback {

    public final LogInfoFragment fragment;

    public LogInfoCallback(LogInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message message) {
        String line;
        if (message.what == 1) {
            line = message.getData().getString("log");
            Html.fromHtml(line);
            if (line.length() > 11) {
                switch (line.substring(10, 11)) {
                    case "D":
                        if (this.fragment.isPrint[0]) {
                            // The existing text is saved, replaced with a blank line, then
                            // re-appended after the new colored line, so the newest entry comes
                            // first. For example, text "B" becomes "\n", the new line, "\n", "B".
                            Spanned spanned = Html.fromHtml("<font color='#0000DD'>" + line + "</font>");
                            CharSequence text = this.fragment.tv.getText();
                            this.fragment.tv.setText("\n");
                            this.fragment.tv.append(spanned);
                            this.fragment.tv.append("\n");
                            this.fragment.tv.append(text);
                        }
                        break;
                    case "I":
                        if (this.fragment.isPrint[1]) {
                            Spanned spanned = Html.fromHtml("<font color='#000000'>" + line + "</font>");
                            CharSequence text = this.fragment.tv.getText();
                            this.fragment.tv.setText("\n");
                            this.fragment.tv.append(spanned);
                            this.fragment.tv.append("\n");
                            this.fragment.tv.append(text);
                        }
                        break;
                    case "E":
                        if (this.fragment.isPrint[2]) {
                            Spanned spanned = Html.fromHtml("<font color='#FF0000'>" + line + "</font>");
                            CharSequence text = this.fragment.tv.getText();
                            this.fragment.tv.setText("\n");
                            this.fragment.tv.append(spanned);
                            this.fragment.tv.append("\n");
                            this.fragment.tv.append(text);
                        }
                        break;
                }
            }
            if (this.fragment.isScroll2Bottom)
                LogInfoFragment.scroll2Bottom(this.fragment.scroll, this.fragment.inner);
        }
        return false;
    }
}
