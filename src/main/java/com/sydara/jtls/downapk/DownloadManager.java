/*
 * addNewDownloadTask adds the bean to a copy-on-write list and starts a thread per bean, so
 * getDownloadFiles can be iterated while other threads add. download creates the folder and
 * streams the body into folder/fileName in 8 KB chunks, adding each chunk to downloadSize. Its
 * finally always disconnects and sets isComplete, after a non-200 response or an exception too.
 */
package com.sydara.jtls.downapk;

import android.content.Context;

import com.sydara.jtls.tool.NetworkTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads files, each on its own thread, updating its DownloadFileBean as bytes arrive.
 */
public class DownloadManager {
	private final List<DownloadFileBean> files = new CopyOnWriteArrayList<DownloadFileBean>();

	public DownloadManager(Context ctx) {
	}

	public void addNewDownloadTask(final DownloadFileBean bean) {
		files.add(bean);
		new Thread() {
			public void run() {
				download(bean);
			}
		}.start();
	}

	public List<DownloadFileBean> getDownloadFiles() {
		return files;
	}

	private static void download(DownloadFileBean bean) {
		HttpURLConnection conn = null;
		try {
			new File(bean.folder).mkdirs();
			conn = NetworkTool.openUrl(bean.url);
			// Any other status writes no file, and fileSize stays 0.
			if (NetworkTool.connect(conn) == HttpURLConnection.HTTP_OK) {
				bean.fileSize = NetworkTool.getDataLength(conn);
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(new File(bean.folder, bean.fileName));
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						bean.downloadSize += n;
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			NetworkTool.disconnect(conn);
			bean.isComplete = true;
		}
	}
}
