/*
 * Shows AppInfo rows through ArrayAdapter and adds each app's icon to the row view that the base
 * adapter builds.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.google.zxing.client.android.R;

import java.util.List;

public class AppPickerAdapter extends ArrayAdapter<AppInfo> {
  
  public final List<AppInfo> apps;
  
  public AppPickerAdapter(AppPickerHost appPickerHost,
                   Context context,
                   int resource,
                   int textViewResourceId,
                   List<AppInfo> objects,
                   List<AppInfo> apps) {
    super(context, resource, textViewResourceId, objects);
    this.apps = apps;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The base class fills the row's text from objects, and the icon is then read from apps at the
    // same position, so apps must be at least as long as objects; a null icon leaves the ImageView
    // as it is.
    View view = super.getView(position, convertView, parent);
    AppInfo item = apps.get(position);
    Drawable appIcon = item.icon;
    if (appIcon != null) {
      ImageView appIconView = (ImageView) view.findViewById(R.id.app_picker_list_item_icon);
      appIconView.setImageDrawable(appIcon);
    }
    return view;
  }
}
