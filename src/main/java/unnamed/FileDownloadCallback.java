/*
 * Completion callback for an OSS object download started from CloudStorageMessageFragment. On
 * failure it only logs the request and whichever exception details are present. On success it
 * streams the object content into the file at filePath in 1024-byte chunks and closes both
 * streams. It then sends message 1 to the fragment's handler if the whole object was written, or
 * deletes the file if not. Last, it sets the fragment's static download flag and sends a
 * FILEISDOWNLOADED broadcast whose download extra is 0 or -1.
 */
package unnamed;

import android.content.Intent;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.CloudStorageMessageFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDownloadCallback implements OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
	public final CloudStorageMessageFragment fragment;
	public final String filePath;

	public FileDownloadCallback(CloudStorageMessageFragment fragment,
								String filePath) {
		this.fragment = fragment;
		this.filePath = filePath;
	}

	@Override
	public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
		// Failure sends no broadcast and leaves isFileDownloaded unchanged.
		Log.d(fragment.TAG, "fail!!!!!!!!!!!!!!!!!!!!!!!!");
		Log.d(fragment.TAG, request.getBucketName());
		Log.d(fragment.TAG, request.getObjectKey());
		if (clientException != null) {
			clientException.printStackTrace();
			Log.d(fragment.TAG, clientException.toString());
		}
		if (serviceException != null) {
			Log.e("ErrorCode", serviceException.getErrorCode());
			Log.e("RequestId", serviceException.getRequestId());
			Log.e("HostId", serviceException.getHostId());
			Log.e("RawMessage", serviceException.getRawMessage());
		}
	}

	@Override
	public void onSuccess(GetObjectRequest request, GetObjectResult result) {
		Log.d(fragment.TAG, "success!!!!!!!!!!!!!!!!!!!!!!!");
		InputStream inputStream = result.getObjectContent();
		File file = new File(filePath);
		FileOutputStream fos = null;
		byte[] bytes = new byte[1024];
		int len;
		// downloaded stays 0 when every chunk is written and becomes -1 on any read or write
		// error; it is also the value broadcast below.
		int downloaded = 0;
		try {
			fos = new FileOutputStream(file);
			while ((len = inputStream.read(bytes)) != -1) {
				fos.write(bytes, 0, len);
				fos.flush();
			}
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			downloaded = -1;
		} finally {
			// Each stream is closed in its own try, so an error closing the file still lets the
			// object stream be closed.
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (downloaded == 0) {
			fragment.handler.sendEmptyMessage(1);
		} else {
			// a partial file would be taken as downloaded next time
			file.delete();
		}

		// ends the wait of downloadMessage; the broadcast tells the player whether it failed
		CloudStorageMessageFragment.isFileDownloaded = true;
		Intent download = new Intent();
		download.setAction("FILEISDOWNLOADED");
		download.putExtra("download", downloaded);
		fragment.mContext.sendBroadcast(download);
	}
}
