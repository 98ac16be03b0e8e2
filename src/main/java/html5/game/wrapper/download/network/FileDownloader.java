/*
 * Downloads one file over HTTP so that it can resume later, keeping the byte count and remote size
 * in CUserDatabase across runs. create must be called first. It asks the server for the size,
 * checks free external storage, and either loads the saved progress or resets it. download then
 * preallocates the file and starts a DownloadThread. That thread reads getDownSize and getFileSize
 * and reports each chunk through update. end either clears saved progress or stops the thread,
 * depending on whether kill came first.
 */
package html5.game.wrapper.download.network;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import html5.game.wrapper.UpdateManager;
import html5.game.wrapper.download.service.CUserDatabase;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileDownloader {
	private int m_fileSize;
	/**
	 * Bytes written so far; every change through update is mirrored under KEY_DOWNLOAD_SIZE.
	 */
	private int m_downloadSize;
	private File m_saveFile;
	private String m_downloadUrl;
	private DownloadThread m_thread;
	private CUserDatabase m_udb;
	/**
	 * Set only by kill; end reads it to choose between finishing and keeping progress.
	 */
	private boolean m_kill;
	private Handler m_handler;
	
	/**
	 * Walks header fields by index until getHeaderField returns null. LinkedHashMap keeps the
	 * server's order, and a repeated key keeps only its last value.
	 */
	public static Map<String, String> getHttpResponseHeader(HttpURLConnection http) {
		int i = 0;
		Map<String, String> header = new LinkedHashMap<String, String>();
		while (true) {
			String value = http.getHeaderField(i);
			if (value == null) {
				break;
			}
			header.put(http.getHeaderFieldKey(i), value);
			i++;
		}
		return header;
	}
	
	/**
	 * Returns true or throws, never false: on a non-200 reply, an unknown length or too little
	 * space. The connection is disconnected in finally on every outcome.
	 */
	public boolean create(Context context, String downloadUrl, File savePath, Handler handler) throws Exception {
		m_handler = handler;
		HttpURLConnection conn = null;
		try {
			this.m_downloadUrl = downloadUrl;
			URL url = new URL(this.m_downloadUrl);
			if (!savePath.exists())savePath.mkdirs();
			
			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Referer", downloadUrl);
			// getResponseCode opens the connection implicitly, so no explicit connect is needed
			// here.
			if (conn.getResponseCode() == 200) {
				this.m_fileSize = conn.getContentLength();
				if (this.m_fileSize < 0) {
					throw new RuntimeException("Unkown file size ");
				}
				// Needs four times the file size free on external storage, e.g. a 100 MB file
				// needs 400 MB.
				if ((long) this.m_fileSize * 4 > getAvailableSize()) {
					throw new Exception("sdcard_full");
				}
				String filename = "fifa_wrapper.tmp";
				m_saveFile = new File(savePath, filename);
				m_udb = new CUserDatabase(context);
				String fileSize = m_udb.get(CUserDatabase.KEY_FILE_SIZE);
				// A stored value that is not numeric makes parseInt throw, and the exception
				// leaves create.
				int localFileSize = fileSize != null ? Integer.parseInt(fileSize) : 0;
				// A different remote size means the saved partial data belongs to another file, so
				// progress restarts at zero and the old part goes.
				if (localFileSize != this.m_fileSize) {
					m_saveFile.delete();
					// Only an existing record is zeroed. On a first run KEY_DOWNLOAD_SIZE stays
					// absent, and a later get returns null, read as 0.
					if (fileSize != null) {
						m_udb.update(CUserDatabase.KEY_DOWNLOAD_SIZE, "0");
						m_udb.update(CUserDatabase.KEY_FILE_SIZE, "0");
					}
					m_udb.update(CUserDatabase.KEY_FILE_SIZE, Integer.toString(this.m_fileSize));
					m_downloadSize = 0;
				}	
				else {
					// Same size means resume. For example, with 5000000 stored as the size and
					// 2000000 as progress, the thread asks for bytes=2000000-5000000 and seeks to
					// 2000000.
					String downloadSize = m_udb.get(CUserDatabase.KEY_DOWNLOAD_SIZE);
					this.m_downloadSize = downloadSize != null ? Integer.parseInt(downloadSize) : 0;
				}
				return true;
			}
			else {
				throw new Exception("server no response");
			}
		}
		finally {
			if (conn != null) conn.disconnect();
		}
	}
	
	/**
	 * Returns the count at start time, not the final size, because the thread runs asynchronously.
	 * An existing partial file is not preallocated again, so its bytes stay.
	 */
	public int download() {
		try{
			if(!m_saveFile.exists()){
				// preallocate the target file
				RandomAccessFile file = new RandomAccessFile(m_saveFile, "rw");
				try {
					if(this.m_fileSize>0) file.setLength(this.m_fileSize);
				}
				finally {
					file.close();
				}
			}
			URL url = new URL(this.m_downloadUrl);
			m_thread = new DownloadThread(this, url, m_saveFile, 1, m_handler);
			m_thread.setPriority(7);
			m_thread.start();
		}
		catch(Exception e){
			// no thread runs: report the failure as the thread would
			m_handler.sendEmptyMessage(UpdateManager.DOWNLOAD_NET_EXCEPTION);
		}
		// return downloaded size
		return m_downloadSize;
	}
	
	/**
	 * Without a prior kill, clears saved progress and sends UPDATE_OVER; after a kill, progress is kept
	 * so the next run can resume.
	 */
	public void end() {
		// Reached without kill, the download is treated as finished, and both keys reset so that
		// the next create starts fresh.
		if (!m_kill) {
			m_udb.update(CUserDatabase.KEY_DOWNLOAD_SIZE, "0");
			m_udb.update(CUserDatabase.KEY_FILE_SIZE, "0");
			m_handler.sendEmptyMessage(UpdateManager.UPDATE_OVER);
		}
		else {
			if (m_thread != null) m_thread.kill();
		}
	}
	
	@SuppressWarnings("deprecation")
	public long getAvailableSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
	
	public int getDownSize() {
		return m_downloadSize;
	}
	
	public int getFileSize(){
		return m_fileSize;
	}
	
	/**
	 * The thread stops at its next loop check, and a following end keeps progress because m_kill
	 * is set.
	 */
	public void kill() {
		m_kill = true;
		if (m_thread != null) m_thread.kill();
	}
	
	/**
	 * num may be negative: DownloadThread passes minus the current count to restart at zero. For
	 * example, 1000 plus 409600 stores "410600".
	 */
	protected void update(int num){
		m_downloadSize += num;
		m_udb.update(CUserDatabase.KEY_DOWNLOAD_SIZE, Integer.toString(this.m_downloadSize));
	}
}
