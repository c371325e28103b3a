/*
 * Item click handler for the directory chooser list that moves the fragment into the clicked
 * entry. It reads the fragment's current entry array and calls its directory-change method.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.telraria.smarthome.ui.fragment.DirectoryChooserFragment;

/**
 * Listener for list item click
 */
public class DirectoryItemClickListener implements
		AdapterView.OnItemClickListener {
	public final DirectoryChooserFragment fragment;

	public DirectoryItemClickListener(DirectoryChooserFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		this.fragment.debug("Selected index: %d", position);

		// A missing array or an out-of-range position leaves the current directory unchanged.
		if (this.fragment.mFilesInDir != null
				&& position >= 0
				&& position < this.fragment.mFilesInDir.length) {
			this.fragment
					.changeDirectory(this.fragment.mFilesInDir[position]);
		}
	}
};
