/*
 * Keeps an in-memory table of cached resource paths and their versions, downloads single resources
 * from the update server into a cache directory, and reads and writes the manifest and version
 * files. Keys are normalized by removeHeader, so a full http URL and a path with a leading slash
 * land on the same entry. download refuses paths that resolve outside the cache directory, detects
 * gzip bodies by their first two bytes, and can check the saved bytes against an expected MD5
 * string. saveUpdateFile writes the current table to update.dat, and removeAll empties it.
 */
package html5.game.wrapper;

import html5.game.wrapper.util.MD5;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Resource {
    /**
     * Maps a normalized resource path to its version number; has and add both normalize through
     * removeHeader, and saveUpdateFile writes the table out as path,version lines.
     */
    private static Hashtable<String, Integer> localFiles = new Hashtable<>();
    public static Hashtable<String, Integer> sendInfo = new Hashtable<>();

    public enum STATE {
        TAG_FAIL,
        TAG_SUCCESS,
        TAG_NET_FAIL
    }

    public static boolean has(String key) {
        String k = removeHeader(key);
        return localFiles.containsKey(k);
    }

    public static void add(String key, int version) {
        String k = removeHeader(key);
        localFiles.put(k, version);
    }

    /**
     * Joins the first two bytes big-endian, masking the second to 0..255; for the gzip header
     * bytes 0x1f and 0x8b this gives 0x1f8b.
     */
    private static int getShort(byte[] data) {
        return (data[0] << 8) | (data[1] & 255);
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links; the separator
     * appended to the base stops a sibling such as /data/cache2 from passing as inside
     * /data/cache. A path equal to the base itself does not pass.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Returns true when the body was saved and, if md5 is non-null, matches it; false for a path
     * outside cacheDir, a non-200 status, a write failure or a mismatch. Only failures while
     * connecting or opening the body are retried, up to four attempts, after which an IOException
     * is thrown.
     */
    public static boolean download(File cacheDir, String relativePath, String md5) throws IOException {
        if (!isInsideDir(cacheDir, new File(cacheDir.getPath() + "/" + relativePath))) {
            return false;
        }
        int retryCount = 0;
        boolean rcode = false;
        while (retryCount < 4) {
            HttpClient client = new DefaultHttpClient();
            HttpParams hp = client.getParams();
            HttpConnectionParams.setConnectionTimeout(hp, 15000);
            HttpConnectionParams.setSoTimeout(hp, 15000);
            HttpGet httpGet = new HttpGet(UpdateManager.m_apkInfo.resUrl + "/" + relativePath);
            httpGet.setHeader("Accept-Encoding", "gzip");
            InputStream in;
            try {
                HttpResponse response = client.execute(httpGet);
                // an error page is not the file
                if (response.getStatusLine().getStatusCode() != 200) {
                    EntityUtils.consume(response.getEntity());
                    return false;
                }
                BufferedInputStream bis = new BufferedInputStream(response.getEntity().getContent());
                // Marks the stream so the two peeked bytes can be pushed back with reset, leaving
                // the gzip header in place for GZIPInputStream or the raw bytes intact for a plain
                // copy.
                bis.mark(2);
                byte[] header = new byte[2];
                int readResult = bis.read(header);
                bis.reset();
                int headerInt = getShort(header);
                // 0x1f8b is the gzip magic number
                if (readResult != -1 && headerInt == 8075) {
                    in = new GZIPInputStream(bis);
                } else {
                    in = bis;
                }
            } catch (IllegalStateException | IOException e) {
                // only connection failures are retried
                retryCount++;
                continue;
            }
            FileOutputStream out = null;
            try {
                if (in != null) {
                    // Creates missing parent folders so nested relative paths such as img/ui/a.png
                    // can be written; an existing file is overwritten.
                    File file = new File(cacheDir.getPath() + "/" + relativePath);
                    File fileDir = file.getParentFile();
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int bytesRead = in.read(buffer);
                        if (bytesRead == -1) {
                            break;
                        }
                        out.write(buffer, 0, bytesRead);
                    }
                }
                out.flush();
                // With no md5 given, any completed copy counts as success.
                if (md5 == null) {
                    rcode = true;
                } else {
                    rcode = false;
                    File saved = new File(cacheDir.getPath() + "/" + relativePath);
                    if (saved.exists()) {
                        FileInputStream fis = null;
                        try {
                            // The saved file is read back into one buffer sized by its length, so
                            // the digest covers exactly the bytes on disk, after any gzip
                            // decoding.
                            long fsize = saved.length();
                            fis = new FileInputStream(saved);
                            ByteBuffer btBuf = ByteBuffer.allocate((int) fsize);
                            byte[] buffer = new byte[1024];
                            while (true) {
                                int len = fis.read(buffer);
                                if (len <= 0) {
                                    break;
                                }
                                btBuf.put(buffer, 0, len);
                            }
                            btBuf.flip();
                            byte[] btArray = new byte[btBuf.limit()];
                            btBuf.get(btArray);
                            // The comparison is case-sensitive against the string MD5.enc returns,
                            // and any read error leaves the result false.
                            rcode = md5.equals(MD5.enc(btArray));
                        } catch (Exception e) {
                            rcode = false;
                        } finally {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                rcode = false;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                }
            }
            // A response that got past connecting ends the loop whatever the copy result, so write
            // or checksum failures are not retried.
            break;
        }
        // Only exceeds 3 when all four attempts failed to connect, since every other path breaks
        // or returns first.
        if (retryCount > 3) {
            throw new IOException();
        }
        return rcode;
    }

    /**
     * Fetches the manifest text from Config.serverUrl with 15-second connect and read timeouts; a
     * non-200 status yields an empty string, network errors propagate, and the connection manager
     * is shut down on both paths.
     */
    public static String getRemoteUpdateFile() throws Exception {
        String updateFileURL = Config.serverUrl + "/cache3.manifest";
        HttpGet getRequest = new HttpGet(updateFileURL);
        HttpParams hp = getRequest.getParams();
        HttpConnectionParams.setSoTimeout(hp, 15000);
        HttpConnectionParams.setConnectionTimeout(hp, 15000);
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse getResponse = client.execute(getRequest);
            int resStatusCode = getResponse.getStatusLine().getStatusCode();
            return resStatusCode == 200 ? EntityUtils.toString(getResponse.getEntity()) : "";
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Reads the whole file as UTF-8 and trims surrounding whitespace; any Exception while opening
     * or reading gives null, close failures are ignored, and only non-Exception throwables reach
     * the outer handler, which closes the streams and rethrows.
     */
    public static String openLocalUpdateFile(File file) {
        DataInputStream dis = null;
        ByteArrayOutputStream bos = null;
        try {
            try {
                dis = new DataInputStream(new FileInputStream(file));
                bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1048576];
                while (true) {
                    int n = dis.read(buffer);
                    if (n == -1) {
                        break;
                    }
                    bos.write(buffer, 0, n);
                }
                byte[] data = bos.toByteArray();
                String content = new String(data, "UTF-8");
                content = content.trim();
                try {
                    if (bos != null) {
                        bos.close();
                    }
                    if (dis == null) {
                        return content;
                    }
                    dis.close();
                    return content;
                } catch (Exception e) {
                    return content;
                }
            } catch (Exception e2) {
                try {
                    if (bos != null) {
                        bos.close();
                    }
                    if (dis == null) {
                        return null;
                    }
                    dis.close();
                    return null;
                } catch (Exception e3) {
                    return null;
                }
            }
        } catch (Throwable th) {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (dis != null) {
                    dis.close();
                }
            } catch (Exception e4) {
            }
            throw th;
        }
    }

    public static void removeAll() {
        localFiles.clear();
    }

    public static String removeHeader(String url) {
        String result = url;
        if (result.startsWith("http://")) {
            result = result.replace("http://", "");
            result = result.substring(result.indexOf('/'));
        }
        if (result.startsWith("/")) {
            return result.substring(1);
        }
        return result;
    }

    /**
     * Writes one path,version line per entry to update.dat inside the given directory, replacing
     * earlier content; lines follow Hashtable iteration order, and every exception is swallowed,
     * so a failed save gives no signal.
     */
    public static void saveUpdateFile(File file) {
        File updateFile = new File(file.getPath() + "/update.dat");
        FileWriter fw = null;
        try {
            if (!updateFile.exists()) {
                updateFile.createNewFile();
            }
            fw = new FileWriter(updateFile);
            for (String url : localFiles.keySet()) {
                int v = localFiles.get(url);
                fw.write(url + "," + v + "\n");
            }
            fw.flush();
        } catch (Exception e) {
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (Exception e3) {
                }
            }
        }
    }
}
