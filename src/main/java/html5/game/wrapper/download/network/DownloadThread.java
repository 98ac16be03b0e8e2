package html5.game.wrapper.download.network;

import android.os.Handler;
import android.os.Message;

import html5.game.wrapper.UpdateManager;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Streams the remainder of one file into a preallocated file, starting at the downloader's saved
 * offset.
 */
public class DownloadThread extends Thread {
	
	private URL		m_downUrl;
	private File	m_saveFile;
	private FileDownloader m_downloader;
	private Handler m_handler;
	private volatile boolean m_kill;
	
	public DownloadThread(FileDownloader downloader, URL downUrl, File saveFile, int block, Handler handler){
		this.m_downUrl = downUrl;
		this.m_saveFile = saveFile;
		this.m_downloader = downloader;
		this.m_handler = handler;
	}
	
	public void kill() {
		m_kill = true;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		RandomAccessFile randOut = null;
		InputStream inStream = null;
		try{
			conn = (HttpURLConnection)m_downUrl.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Range", "bytes=" + m_downloader.getDownSize() + "-" + m_downloader.getFileSize());
			conn.connect();
			// A server that ignores the range sends the whole file, so progress restarts at zero.
			if (m_downloader.getDownSize() > 0 && conn.getResponseCode() != 206) m_downloader.update(-m_downloader.getDownSize());
			inStream = conn.getInputStream();
			byte[] buffer = new byte[1024 * 400];
			int offset = 0;
			randOut = new RandomAccessFile(m_saveFile, "rwd");
			randOut.seek(m_downloader.getDownSize());
			// The kill flag is checked only between reads, so a stop takes effect after the
			// current read returns or times out.
			while (!m_kill && (offset = inStream.read(buffer)) != -1) {
				// Stops once the stored progress reaches the expected length, even if the server
				// keeps sending.
				if (m_downloader.getDownSize() >= m_downloader.getFileSize()) break;
				randOut.write(buffer, 0, offset);
				
				// Progress is persisted after every chunk so a later create() can resume from this
				// offset.
				m_downloader.update(offset);
				// Message codes sent to the handler: UPDATE_PROCESS carries progress in arg1,
				// DOWN_OVER marks the end of the loop, DOWNLOAD_NET_EXCEPTION marks any failure.
				Message msg = new Message();
				msg.what = UpdateManager.UPDATE_PROCESS;
				msg.arg1 = m_downloader.getDownSize();
				m_handler.sendMessage(msg);
			}
			// Also sent after a kill, so DOWN_OVER does not by itself mean the file is complete.
			m_handler.sendEmptyMessage(UpdateManager.DOWN_OVER);
		}
		catch(Exception e){
			m_handler.sendEmptyMessage(UpdateManager.DOWNLOAD_NET_EXCEPTION);
		}
		finally{
			if (conn != null) conn.disconnect();
			try{	
				if (randOut != null) randOut.close();
				if (inStream != null) inStream.close();
			}
			catch(Exception e){
				
			}
		}
	}
}
