package unnamed;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.accessApi.APICheckUpdate;
import com.telraria.smarthome.app.MainHandler;
import com.telraria.smarthome.ui.fragment.SettingsFragment;

/**
 * Settings' "about / update" button: asks the manage server for a newer app version off the UI
 * thread; a newer one is offered in a dialog whose OK (ApkUpdateListener) downloads and installs
 * it, otherwise the user is told the app is up to date.
 */
public class UpdateController implements View.OnClickListener {
    public final SettingsFragment fragment;
    /** Who downloads the APK (DownloadClickListener goes through it). */
    public final SettingsFragment apkDownloader;

    public UpdateController(SettingsFragment fragment) {
        this.fragment = fragment;
        this.apkDownloader = fragment;
    }

    @Override
    public void onClick(View v) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JsonObject updateData = APICheckUpdate.checkAppUpdate(new Object());
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        showResult(updateData);
                    }
                });
            }
        }).start();
    }

    public final void showResult(JsonObject updateData) {
        if (fragment.getActivity() == null) {
            return;
        }
        if (updateData == null) {
            Toast.makeText(fragment.getActivity(), R.string.latest_version, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            String url = updateData.get("file_url").toString();
            String md5 = updateData.get("file_md5code").toString();
            int size = updateData.getInt("file_size");
            String versionName = updateData.get("version_name").toString();
            new AlertDialog.Builder(fragment.getActivity())
                    .setCancelable(false)
                    .setTitle(fragment.getString(R.string.app_update))
                    .setMessage(fragment.getString(R.string.find_new_version) + " " + versionName
                            + fragment.getString(R.string.whether_update))
                    .setPositiveButton(fragment.getString(R.string.ok), new ApkUpdateListener(this, versionName, md5, size, url))
                    .setNegativeButton(fragment.getString(R.string.cancel), null)
                    .show();
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }
}
