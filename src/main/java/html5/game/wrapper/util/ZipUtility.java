package html5.game.wrapper.util;

import android.os.Handler;

import html5.game.wrapper.Logo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtility {
	/**
	 * Unpacks every entry of the zip under outPath, sending Logo.HANDLER_UNZIP_PROGRESS with the
	 * percent of the stream read in arg1 after each entry; a failure throws.
	 */
	public static void UnZipFolder(InputStream zipStream, String outPath, Handler handler) throws Exception {
		long total = Math.max(zipStream.available(), 1);
		ZipInputStream in = new ZipInputStream(zipStream);
		try {
			byte[] buffer = new byte[8192];
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				File file = new File(outPath, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					try {
						for (int len; (len = in.read(buffer)) != -1;) {
							out.write(buffer, 0, len);
						}
					} finally {
						out.close();
					}
				}
				int percent = (int) ((total - zipStream.available()) * 100 / total);
				handler.sendMessage(handler.obtainMessage(Logo.HANDLER_UNZIP_PROGRESS, percent, 0));
			}
		} finally {
			in.close();
		}
	}
}
