/*
 * Callback interface that receives a single int size through onDownloadSize.
 */
package html5.game.wrapper.download.network;

public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
