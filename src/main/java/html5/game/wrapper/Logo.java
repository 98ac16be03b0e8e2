/*
 * Runs the startup splash screen: it prepares local game resources, checks a server for app and
 * resource updates, and then hands control to the home page. show inflates the layout and builds
 * one static main-thread Handler that acts as a state machine, and worker threads move the flow
 * along by posting the message codes declared below. The normal path starts at START_CHECK, which
 * either extracts bundled assets (UnZipResThread) or fetches the version XML (checkWantToUpdate).
 * XML_SUC and then CHOICE_SERVER_OVER pick a server and either offer an APK update or run
 * CheckUpdateThread. That thread compares the remote manifest with local update.dat, downloads
 * changed files and ends with DOWNLOAD_END. State shared across steps lives in static fields,
 * CUserDatabase keys, UpdateManager.m_apkInfo and the files update.dat and temp.dat.
 */
package html5.game.wrapper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import html5.game.wrapper.download.service.CUserDatabase;
import html5.game.wrapper.util.MD5;
import html5.game.wrapper.util.ZipUtility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;

/**
 * Used through getInstance as one shared object; because handler is static and reassigned in show,
 * messages always reach the Logo that was shown last.
 */
@SuppressLint("HandlerLeak")
public class Logo {
	/**
	 * Message codes for the handler switch; each value must stay distinct across both groups
	 * below, and the private ones are only posted from inside this class.
	 */
	public static final int HANDLER_START_CHECK = 0;
	private static final int HANDLER_COPY_FINISHED = 1;
	private static final int HANDLER_COPY_FAILED = 2;
	public static final int HANDLER_START_GAME = 3;
	public static final int HANDLER_UNZIP_PROGRESS = 4;
	public static final int HANDLER_DOWNLOAD_END = 5;
	public static final int HANDLER_DOWNLOAD_PROGRESS = 6;
	public static final int HANDLER_UPDATE_LOGO_MSG = 11;
	public static final int HANDLER_END_LOGO_MSG = 12;
	public static final int HANDLER_START_TOUCH_SCREEN = 21;
	public static final int HANDLER_STEP_URL = 22;
	public static final int HANDLER_SEND_NET_INFO = 23;
	public static final int HANDLER_SEND_SELF_INFO = 24;
	public static final int HANDLER_SERVER_CHOICE = 28;
	public static final int HANDLER_CHOICE_SERVER_OVER = 29;
	public static final int HANDLER_XML_SUC = 30;

	/**
	 * Error and control codes interleaved with the flag; together with the list above they fill 0
	 * to 35 without repeats.
	 */
	public static final int SERVER_NOT_AVAILABLE = 27;
	public static final int HANDLER_RELOAD=26;
	/**
	 * Static so the device-info posts in CHOICE_SERVER_OVER happen once per process; only
	 * DestroyInstance resets it.
	 */
	private static boolean m_sendOver = false;
	public static final int HANDLER_UPDATE_FILE_FAIL = 31;
	public static final int NET_EXCEPTION = 25;
	public static final int HANDLER_NO_SDCARD = 32;
	public static final int HANDLER_SDCARD_FULL = 33;
	public static final int HANDLER_SERVER_NO_RESPONSE = 34;
	public static final int HANDLER_FILE_DAMAGED = 35;

	/**
	 * Keys into CUserDatabase; KEY_UNZIP holds "1" once extraction has completed and "0" while it
	 * is pending, KEY_VERSION holds the installed version code as a decimal string.
	 */
	public static final int KEY_UNZIP = 0;
	public static final int KEY_VERSION = 1;
	public static final int KEY_DOWN_CUR = 2;
	public static final int KEY_DOWNLOAD_NUM = 3;
	public static final int KEY_DOWNLOAD_SIZE = 4;
	public static final int KEY_DOWN_MAX = 5;

	/**
	 * Indexes into the String[] stored for each server in info.servers, which is built as {host,
	 * name, state} in checkWantToUpdate.
	 */
	public static final int POS_HOST = 0;
	public static final int POS_NAME = 1;
	public static final int POS_STATE = 2;

	/**
	 * Server state meaning usable; any other state value is also a key into info.messages for its
	 * label and error text.
	 */
	public static final int NORMAL = 1;

	/**
	 * Extracts war.zip from the APK assets into Config.homePath off the main thread, then records
	 * the version and copies the manifest before posting COPY_FINISHED, so startCheckFile sees
	 * both. Any exception, including the RuntimeException thrown by addUpdateFile, and an
	 * unmounted card both end in COPY_FAILED.
	 */
	private class UnZipResThread extends Thread {
		@Override
		public void run() {
			try {
				String state = Environment.getExternalStorageState();
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					ZipUtility.UnZipFolder(home.getAssets().open("war.zip"),
							Config.homePath, handler);
					addVersionFile();
					addUpdateFile();
					handler.sendEmptyMessage(HANDLER_COPY_FINISHED);// 解压完成
					// A .nomedia entry keeps the Android media scanner out of the extracted
					// folder; mkdirs creates it as a directory.
					File nomedia = new File(Config.homePath + "/.nomedia");
					if (!nomedia.exists())// 如果.nomedia不存在，创建
						nomedia.mkdirs();
				} else {
					handler.sendEmptyMessage(HANDLER_COPY_FAILED);// 复制所有文件失败
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(HANDLER_COPY_FAILED);// 复制所有文件失败
			}
		}
	}

	public static String hostmac;
	public HomePage home;

	/**
	 * The one error dialog at a time; handler cases check isShowing so repeated failures do not
	 * stack dialogs.
	 */
	AlertDialog alertDialog = null;

	LinearLayout root;

	private TextView version;
	private RelativeLayout logoMsgLayout;
	private LinearLayout logoMsg;
	private ImageView touchScreen;
	public static Logo instance;
	private TextView updateMsg;
	private ProgressBar progressBar;
	private Dialog progressDialog;

	/**
	 * Makes startTouchScreen effective only on its first call.
	 */
	private boolean touch = false;

	/**
	 * Created in show on the calling thread's looper; every worker thread posts through it, so
	 * show must run before any of them start.
	 */
	static Handler handler;

	File homeDir;

	/**
	 * Loop flag for TouchScreenThread; set by that thread and cleared on the main thread by
	 * endTouchScreen.
	 */
	boolean logoRunning;

	private String[] m_Items;

	/**
	 * remoteFiles maps each file name from the server manifest to its version and MD5;
	 * wantToUpdate is the subset still to download.
	 */
	HashMap<String, CRemoteInfo> remoteFiles;
	HashMap<String, CRemoteInfo> wantToUpdate;

	/**
	 * Progress counters for HANDLER_DOWNLOAD_PROGRESS; checkUpdateFile sets m_max to the queue
	 * size and m_cur counts files done, including ones resumed from temp.dat.
	 */
	private int m_cur = 1;
	private int m_max = 1;

	/**
	 * Clears the static state so the next getInstance builds a new Logo and device info is posted
	 * again.
	 */
	public static void DestroyInstance() {
		instance = null;
		hostmac = null;
		m_sendOver = false;
	}

	/**
	 * Non-cancelable dialog whose only button finishes the activity; shown when extraction fails.
	 */
	private void initFailed() {
		AlertDialog alertDialog = new AlertDialog.Builder(home)
				.setTitle(R.string.warm_and_prompt).setMessage(R.string.init_fail)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						home.finish();
					}

				}).create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Lets worker threads raise the network error dialog, which the handler then shows on the main
	 * thread.
	 */
	public void netException() {
		handler.sendEmptyMessage(NET_EXCEPTION);
	}

	/**
	 * Downloads the version XML with 15 s connect and read timeouts, parses it into a
	 * CApkVersionInfo and posts XML_SUC. Each failure adds one to tries in a catch and the loop
	 * test adds another, so with one failure per pass: 0→1→2, 2→3→4, 4→5 then 5<=3 fails, giving
	 * three attempts before netException.
	 */
	public void checkWantToUpdate() {
		new Thread() {
			public void run() {
				int tries = 0;
				do {
					try {
						HttpClient httpClient = new DefaultHttpClient();
						HttpParams httpParams = httpClient.getParams();
						HttpConnectionParams.setConnectionTimeout(httpParams,
								15000);
						HttpConnectionParams.setSoTimeout(httpParams, 15000);
						InputStream is = httpClient.execute(new HttpGet(
								Config.MainServerUrl + Config.UPDATE_VERXML))
								.getEntity().getContent();
						XmlPullParser xmlPullParser = Xml.newPullParser();
						try {
							xmlPullParser.setInput(is, "UTF-8");
							int evtType = xmlPullParser.getEventType();
							// info is created on START_DOCUMENT, which is the parser's first
							// event, so it exists before any START_TAG is handled.
							CApkVersionInfo info = null;
							String serv_name = null, serv_id = null, serv_host = null, serv_state = null, serv_mes = null, dev_name = null, mes_id = null, hint = null;
							while (evtType != XmlPullParser.END_DOCUMENT) {
								switch (evtType) {
								case XmlPullParser.START_TAG:
									String tag = xmlPullParser.getName();
									// Message entries map id to {hint, text}: the hint labels a
									// server state in the choice list and the text becomes the
									// unavailable-server dialog body.
									if (tag.equals("message")) {
										mes_id = xmlPullParser.getAttributeValue(null, "id");
										hint = xmlPullParser.getAttributeValue(null, "hint");
										serv_mes = xmlPullParser.nextText();
										// After nextText the parser normally sits on the END_TAG;
										// this moves it there otherwise so the following next()
										// continues after the element.
										if (xmlPullParser.getEventType() != XmlPullParser.END_TAG) {
											xmlPullParser.nextTag();
										}
										info.messages.put(mes_id, new String[] {hint,serv_mes});
									} else if (tag.equals("server")) {
										// Servers are keyed by their id string; choiceServer and
										// the handler later look them up as index plus one.
										serv_id = xmlPullParser.getAttributeValue(null, "id");
										serv_name = xmlPullParser.getAttributeValue(null, "name");
										serv_host = xmlPullParser.getAttributeValue(null, "host");
										serv_state = xmlPullParser.getAttributeValue(null, "state");
										info.servers.put(serv_id,new String[]{serv_host,serv_name,serv_state});
									} else if (tag.equals("device"))
									{
										// Allowed device names are compared with the Wi-Fi MAC
										// address in CHOICE_SERVER_OVER to let listed devices use
										// a server whose state is not NORMAL.
										dev_name=xmlPullParser.getAttributeValue(null, "name");
										info.allows.add(dev_name);
									}
									else if (tag.equals("fifa")) {
										info.verCode = Integer.parseInt(xmlPullParser.getAttributeValue(null, "verCode"));
										info.verName = xmlPullParser.getAttributeValue(null, "verName");
										info.apkName = xmlPullParser.getAttributeValue(null, "apkName");
										info.apkName = info.apkName.replace("#A", UpdateManager.getChid(home));
										info.availableVer = Integer.parseInt(xmlPullParser.getAttributeValue(null, "availableVer"));
										info.resUrl = xmlPullParser.getAttributeValue(null, "resUrl");
										info.versionInfo = xmlPullParser.getAttributeValue(null, "versionInfo");
									}
									break;
								case XmlPullParser.START_DOCUMENT:
									info = new CApkVersionInfo();
									break;
								}
								evtType = xmlPullParser.next();
							}
							// The parsed result goes to the main thread through the handler;
							// return leaves the retry loop on success.
							Message msg = new Message();
							msg.what = HANDLER_XML_SUC;
							msg.obj = info;
							handler.sendMessage(msg);
							return;
						} catch (Exception e) {
							tries++;
						} finally {
							if (is != null)
								try {
									is.close();
								} catch (Exception e) {}
						}
					} catch (Exception e) {
						tries++;
					}
				} while (tries++ <= 3);
				getInstance().netException();
			}

		}.start();
	}

	/**
	 * Shows a single-choice list of servers ordered by numeric id and posts the chosen index as
	 * arg1 of CHOICE_SERVER_OVER. The handler maps index i back to id i+1, so this needs ids 1..n
	 * with no gaps, for example ids 1, 2, 3 and index 0 giving "1".
	 */
	private void choiceServer() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(home);
		dialog.setIcon(R.drawable.f0);
	    dialog.setTitle(R.string.choice_server);
	    final ChoiceOnClickListener choiceListener = new ChoiceOnClickListener();
	    CApkVersionInfo info = UpdateManager.m_apkInfo;
	    //存储host
	    int[] host;
	    int i,j,tint;
	    String tstr;
	    //构造数组
	    host=new int[info.servers.size()];
	    m_Items=new String[host.length];
	    i=0;
	    // HashMap iteration order is arbitrary, which is why the arrays are sorted by id
	    // afterwards.
	    for (Map.Entry<String,String[]> entry:info.servers.entrySet())
	    {
	    	host[i]=Integer.parseInt(entry.getKey());
	    	String[] tmp=entry.getValue();
	    	//m_Items添入的String：名称  		状态
	    	m_Items[i++]=tmp[POS_NAME]+"    "+(Integer.parseInt(tmp[POS_STATE])==NORMAL?home.getString(R.string.normal):info.messages.get(tmp[POS_STATE])[0]);
	    }
	    //按id排序
	    for (i=0;i<host.length-1;i++)
	    	for (j=i+1;j<host.length;j++)
	    	{
	    		if (host[i]>host[j])
	    		{
	    			tint=host[i];
	    			host[i]=host[j];
	    			host[j]=tint;
	    			tstr=m_Items[i];
	    			m_Items[i]=m_Items[j];
	    			m_Items[j]=tstr;
	    		}
	    	}
	    //默认选中第一项
	    dialog.setSingleChoiceItems(m_Items, 0, choiceListener);
	    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int id) {
	        Message message = new Message();
	        message.what = HANDLER_CHOICE_SERVER_OVER;
	        message.arg1 = choiceListener.getWhich();
	        handler.sendMessage(message);
	      }
	    };
	    
	    // Consumes the back key so the dialog can only be closed through OK.
	    dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
	            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	                return true;
	            } else {
	                return false; // 默认返回 false
	            }  
	      }  
	    });
	    dialog.setPositiveButton(R.string.button_ok, okListener);
	    dialog.show();
	}
	
	/**
	 * Entry point: sets storage paths, builds the splash views and the handler, then starts the
	 * flow with START_CHECK.
	 */
	@SuppressLint("HandlerLeak")
	public void show(HomePage home) {
		this.home = home;
		
		try {
			// homePath is only reassigned when external storage is mounted; otherwise the Config
			// value stays as it is.
			if (Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED)) {
				Config.sdcardPath = Environment.getExternalStorageDirectory()
						.toString();
				Config.homePath = Config.sdcardPath + "/fifa_wrapper/";
			}
		} catch (Exception e) {
		}

		root = (LinearLayout) LayoutInflater.from(home).inflate(
				R.layout.logo, null);
		home.setContentView(root);

		logoMsgLayout = (RelativeLayout) root.findViewById(R.id.logoMsgLayout);
		touchScreen = (ImageView) logoMsgLayout.findViewById(R.id.touchScreen);

		logoMsg = (LinearLayout) logoMsgLayout.findViewById(R.id.logoMsg);
		updateMsg = (TextView) logoMsg.findViewById(R.id.downloadMsg);

		version = (TextView) logoMsgLayout.findViewById(R.id.version);
		version.setText(home.getString(R.string.version) + " "
				+ UpdateManager.getVerName(home));

		ImageView logoBg = (ImageView) logoMsgLayout.findViewById(R.id.logoBg);
		logoBg.setMaxWidth(home.getScreenWidth());
		logoBg.setMaxHeight(home.getScreenHeight());

		// Built after homePath is set so it points at the resolved storage folder.
		homeDir = new File(Config.homePath);

		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {

				// Reads KEY_UNZIP: "1" goes straight to the version check, anything else
				// (including null on first launch) creates homeDir and extracts assets. The retry
				// buttons below also post this code, restarting the whole flow.
				case HANDLER_START_CHECK:
					showUpdateMsg(instance.home
							.getString(R.string.initing));
					boolean unzipped = false;
					CUserDatabase database = new CUserDatabase(instance.home);
					String s = database.get(KEY_UNZIP);
					if ((s != null) && (s.equals("1"))) {
						unzipped = true;
						startCheckFile();
					}
					if (!unzipped) {
						if (!Logo.this.homeDir.exists()) {
							Logo.this.homeDir.mkdirs();
						}
						Logo.this.startToUnZipRes(Logo.getInstance().home
								.getString(R.string.checking_res));
					}

					break;
				case HANDLER_UNZIP_PROGRESS:
					if (Logo.this.progressBar != null) {
						Logo.this.progressBar.setProgress(msg.arg1);
					}
					break;

				case HANDLER_RELOAD:
					handler.sendEmptyMessage(HANDLER_START_CHECK);
					break;
				// Server refused: reuses the index-to-id+1 mapping, and literal backslash-n
				// sequences in the server text are turned into line breaks.
				case SERVER_NOT_AVAILABLE:
					if (alertDialog != null && alertDialog.isShowing())
						break;
					CApkVersionInfo info = UpdateManager.m_apkInfo;
					String[] host = info.servers.get(Integer.toString(msg.arg1+1));
					String errMsg = info.messages.get(host[POS_STATE])[1].replace("\\n", "\r\n");
					alertDialog = new AlertDialog.Builder(Logo.this.home)
					.setTitle(R.string.warm_and_prompt)
					.setMessage(errMsg)
					.setPositiveButton(R.string.try_again,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The Timer waits 2 s on its own thread, posts back through
									// the handler so the restart runs on the main thread, then
									// cancels itself after this single run.
									final Timer timer = new Timer();
									timer.schedule(new TimerTask() {
										public void run() {
											handler.sendEmptyMessage(HANDLER_START_CHECK);
											timer.cancel();
										}
									}, 2000);
								}

							})
					.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									instance.home.finish();
								}

							})
					.create();
					alertDialog.setCancelable(false);
					alertDialog.show();
					break;

				// These codes share one retry/cancel dialog; the inner switch picks the text, and
				// NET_EXCEPTION takes the default branch.
				case NET_EXCEPTION:
				case HANDLER_UPDATE_FILE_FAIL:
				case HANDLER_NO_SDCARD:
				case HANDLER_SDCARD_FULL:
				case HANDLER_SERVER_NO_RESPONSE:
				case HANDLER_FILE_DAMAGED:
					if (alertDialog != null && alertDialog.isShowing())
						break;
					int strId;
					switch (msg.what) {
					case HANDLER_UPDATE_FILE_FAIL:
						strId = R.string.update_file_fail;
						break;
					case HANDLER_NO_SDCARD:
						strId = R.string.no_sdcard;
						break;
					case HANDLER_SDCARD_FULL:
						strId = R.string.sdcard_full;
						break;
					case HANDLER_SERVER_NO_RESPONSE:
						strId = R.string.server_no_response;
						break;
					case HANDLER_FILE_DAMAGED:
						strId = R.string.file_damaged;
						break;
					default:
						strId = R.string.net_exception;
						break;
					}
					alertDialog = new AlertDialog.Builder(Logo.this.home)
							.setTitle(R.string.warm_and_prompt)
							.setMessage(strId)
							.setPositiveButton(R.string.try_again,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											final Timer timer = new Timer();
											timer.schedule(new TimerTask() {
												public void run() {
													handler.sendEmptyMessage(HANDLER_START_CHECK);
													timer.cancel();
												}
											}, 2000);
										}

									})
							.setNegativeButton(R.string.button_cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											instance.home.finish();
										}

									})
							.create();
					alertDialog.setCancelable(false);
					alertDialog.show();
					break;

				// stepinfosend routes through here so sendstep is always started from the main
				// thread.
				case HANDLER_STEP_URL:
					sendstep(msg.arg1);
					break;
				// Hides the status text, shows the touch prompt, starts its blinking thread and
				// makes a tap anywhere on root end the splash.
				case HANDLER_START_TOUCH_SCREEN:
					logoMsgLayout.findViewById(R.id.logoMsg).setVisibility(View.GONE);
					touchScreen.setVisibility(View.VISIBLE);
					touchScreenThread = new TouchScreenThread();
					touchScreenThread.start();
					root.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							handler.sendEmptyMessage(Logo.HANDLER_END_LOGO_MSG);
						}
					});
					break;
				case HANDLER_UPDATE_LOGO_MSG:
					updateTouchScreen(msg.arg1);
					break;
				case HANDLER_END_LOGO_MSG:
					endTouchScreen();
					break;
				// Percentage with arg1 clamped to arg2, e.g. arg1 = 3 and arg2 = 4 gives 300 / 4 =
				// 75%; arg2 is m_max, which is at least 1 once downloads are queued.
				case HANDLER_DOWNLOAD_PROGRESS:
					Logo.this.showUpdateMsg(Logo.getInstance().home
							.getString(R.string.updateing)
							+ Math.min(msg.arg2, msg.arg1) * 100 / msg.arg2 + "%");
					break;
				case HANDLER_DOWNLOAD_END:
					Logo.this.checkUpdateEnd();
					break;
				// Marks extraction done in the database before the version check, so later
				// launches skip extraction unless startToUnZipRes resets the flag.
				case HANDLER_COPY_FINISHED:
					if (Logo.this.progressDialog != null) {
						Logo.this.progressBar.setProgress(100);
						Logo.this.progressDialog.dismiss();
						Logo.this.progressDialog = null;
						Logo.this.progressBar = null;
					}
					new CUserDatabase(instance.home).update(KEY_UNZIP, "1");
					Logo.this.startCheckFile();
					break;
				case HANDLER_COPY_FAILED:
					Logo.this.initFailed();
					break;
				case HANDLER_SEND_NET_INFO:
					PostNetType();
					break;
				case HANDLER_SEND_SELF_INFO:
					PostSelfInfo();
					break;
				case HANDLER_SERVER_CHOICE:
					choiceServer();
					break;
				// Resolves the chosen server; a non-NORMAL server is used only when the device MAC
				// is in allows, otherwise SERVER_NOT_AVAILABLE is posted. Next comes an APK update
				// if the remote verCode is higher, else an incremental check when update.dat
				// exists and the stored version equals the installed one; a mismatch such as after
				// an app upgrade re-extracts assets.
				case HANDLER_CHOICE_SERVER_OVER:
					String[] server = UpdateManager.m_apkInfo.servers.get(Integer.toString(msg.arg1 + 1));
					WifiManager wifi = (WifiManager) instance.home.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifi.getConnectionInfo();
					if (Integer.parseInt(server[POS_STATE]) != NORMAL && !UpdateManager.m_apkInfo.allows.contains(wifiInfo.getMacAddress())) {
						Message notAvailable=new Message();
						notAvailable.what=SERVER_NOT_AVAILABLE;
						notAvailable.arg1=msg.arg1;
						handler.sendMessage(notAvailable);
						break;						
					}
					else Config.serverUrl = server[POS_HOST];
					// Both posts start separate threads, so the order of the two requests is not
					// fixed.
					if (!m_sendOver) {
						m_sendOver = true;
						handler.sendEmptyMessage(HANDLER_SEND_SELF_INFO);
						handler.sendEmptyMessage(HANDLER_SEND_NET_INFO);
					}
					if (UpdateManager.getVerCode(instance.home) < UpdateManager.m_apkInfo.verCode)
						Logo.this.doApkUpdate();
					else {
						File update = new File(Logo.this.homeDir.getPath() + "/update.dat");
						boolean unpacked = false;
						if (Logo.this.homeDir.exists() && update.exists()
								&& Logo.this.getVersionFromFile(Config.homePath) == UpdateManager.getVerCode(instance.home)) {
							unpacked = true;
						}
						if (unpacked)
							new Logo.CheckUpdateThread().start();
						else
							Logo.this.startToUnZipRes(instance.home
									.getString(R.string.checking_res));
					}
					break;
				// With more than one server the user chooses; otherwise index 0 is used, which
				// maps to id "1", so a single-server document must use id 1.
				case HANDLER_XML_SUC:
					UpdateManager.m_apkInfo = (CApkVersionInfo) msg.obj;
					if (UpdateManager.m_apkInfo.servers.size() > 1) {
						handler.sendEmptyMessage(HANDLER_SERVER_CHOICE);
						break;
					}
					Message m = new Message();
					m.what = HANDLER_CHOICE_SERVER_OVER;
					m.arg1 = 0;
					handler.sendMessage(m);
					break;
				}
			}
		};

		handler.sendEmptyMessage(HANDLER_START_CHECK);
	}

	/**
	 * Sets KEY_UNZIP to "0" before extracting so an interrupted extraction is redone on the next
	 * START_CHECK; msg fills the dialog while the status line always shows checking_res.
	 */
	private void startToUnZipRes(String msg) {
		CUserDatabase database = new CUserDatabase(home);
		database.update(KEY_UNZIP, "0");

		showUpdateMsg(home.getString(R.string.checking_res));

		showProgressDialog(msg);
		new UnZipResThread().start();
	}

	/**
	 * Posts the step number to the handler, which calls sendstep; step 1 is sent from PostNetType
	 * and step 3 from downloadEnd.
	 */
	private void stepinfosend(int step) {
		Message msg = new Message();
		msg.what = HANDLER_STEP_URL;
		msg.arg1 = step;
		handler.sendMessage(msg);
	}

	/**
	 * Fires one GET to the step endpoint with IMSI, IMEI and step; the response code is read only
	 * to complete the request, and every error is ignored.
	 */
	private void sendstep(final int step) {
		new Thread() {
			@SuppressWarnings("deprecation")
			public void run() {
				try {
					TelephonyManager tmanager = (TelephonyManager) Logo.this.home
							.getSystemService(Context.TELEPHONY_SERVICE);
					String imsi = tmanager.getSubscriberId();
					String imei = tmanager.getDeviceId();

					String url = Config.serverUrl + "/fifa/device/step";
					StringBuilder builder = new StringBuilder(url);
					builder.append("?");
					String body = "imsi=" + imsi + "&imei=" + imei + "&step="
							+ step;
					builder.append(body);

					// The signature is an MD5 over the query body plus a fixed suffix, not over
					// the base URL, so the receiver has to rebuild the same body string in the
					// same order.
					String tmp = builder.toString() + "&sign="
							+ MD5.enc(body + "&save=SIGN_SALT_PLACEHOLDER");

					URL uri = new URL(tmp);
					HttpURLConnection conn = (HttpURLConnection) uri
							.openConnection();
					conn.setReadTimeout(15000);
					conn.setRequestMethod("GET");

					conn.getResponseCode();
					conn.disconnect();
				} catch (Exception e) {
				}
			}

		}.start();
	}

	/**
	 * Reports step 1, then sends network type, extra info, channel, MAC and version code. Types
	 * inside the table map by index, e.g. 1 gives "TYPE_WIFI"; larger values fall back to "TYPE_"
	 * plus the type name. With no active network getActiveNetworkInfo returns null, the exception
	 * is swallowed and nothing is sent.
	 */
	private void PostNetType() {
		new Thread() {
			@SuppressWarnings("deprecation")
			public void run() {
				Logo.this.stepinfosend(1);
				try {
					ConnectivityManager cm = (ConnectivityManager) Logo.this.home
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = cm.getActiveNetworkInfo();
					// indexed by ConnectivityManager's TYPE_ constants
					String[] net = { "TYPE_MOBILE", "TYPE_WIFI", "TYPE_MOBILE_MMS",
							"TYPE_MOBILE_SUPL", "TYPE_MOBILE_DUN", "TYPE_MOBILE_HIPRI",
							"TYPE_WIMAX", "TYPE_BLUETOOTH", "TYPE_DUMMY", "TYPE_ETHERNET" };
					String type = info.getType() < net.length ? net[info.getType()] : "TYPE_" + info.getTypeName();
					String extra = info.getExtraInfo();

					TelephonyManager tmanager = (TelephonyManager) Logo.this.home
							.getSystemService(Context.TELEPHONY_SERVICE);
					String imsi = tmanager.getSubscriberId();
					String imei = tmanager.getDeviceId();

					WifiManager wifi = (WifiManager) Logo.this.home
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifi.getConnectionInfo();

					String url = Config.serverUrl
							+ "/fifa/device/net";
					StringBuilder builder = new StringBuilder(url);
					builder.append("?");
					// Parameter order is part of the signed string and must match the receiving
					// side.
					String body = "imsi=" + imsi + "&" + "imei=" + imei + "&"
							+ "type=" + type + "&" + "info=" + extra + "&"
							+ "chid=" + UpdateManager.getChid(Logo.this.home)
							+ "&" + "mac=" + wifiInfo.getMacAddress() + "&"
							+ "ver=" + UpdateManager.getVerCode(Logo.this.home);
					builder.append(body);

					String tmp = MD5.enc(body + "&save=SIGN_SALT_PLACEHOLDER");
					tmp = builder.toString() + "&sign=" + tmp;

					URL uri = new URL(tmp);
					HttpURLConnection conn = (HttpURLConnection) uri
							.openConnection();
					conn.setRequestMethod("GET");
					conn.setReadTimeout(15000);

					conn.getResponseCode();
					conn.disconnect();
				} catch (Exception e) {
				}
			}

		}.start();
	}

	/**
	 * Sends model and screen size with IMEI and IMSI; if hashing throws, sign is sent as the text
	 * "null".
	 */
	private void PostSelfInfo() {
		new Thread() {
			public void run() {
				// 获取手机唯一的ID (IMEI)
				TelephonyManager tmanager = (TelephonyManager) Logo.this.home
						.getSystemService(Context.TELEPHONY_SERVICE);
				String imei = tmanager.getDeviceId();
				// 获取手机IMSI
				String imsi = tmanager.getSubscriberId();
				// 获取手机型号
				String mtype = Build.MODEL; // 手机型号
				// 发送请求
				String url = Config.serverUrl
						+ "/fifa/device/look";
				StringBuilder builder = new StringBuilder(url);
				builder.append("?");
				String body = "imei=" + imei + "&imsi=" + imsi
						+ "&mtype=" + mtype + "&sw="
						+ Logo.this.home.getScreenWidth() + "&sh="
						+ Logo.this.home.getScreenHeight();
				builder.append(body);
				String tmp = null;
				try {
					tmp = MD5.enc(body + "&save=SIGN_SALT_PLACEHOLDER");
				} catch (Exception e) {
				}
				tmp = builder.toString() + "&sign=" + tmp;
				// Up to two attempts: success breaks out, and each exception counts one try.
				int tries = 0;
				do {
					try {
						URL uri = new URL(tmp);
						HttpURLConnection conn = (HttpURLConnection) uri
								.openConnection();
						conn.setRequestMethod("GET");
						conn.setReadTimeout(15000);
						conn.getResponseCode();
						conn.disconnect();
						break;
					} catch (Exception e) {
						tries++;
					}
				} while (tries < 2);
			}
		}.start();
	}

	/**
	 * Touches a view, so it may only be called on the main thread, as from handler cases and
	 * show-time methods.
	 */
	private void showUpdateMsg(String msg) {
		updateMsg.setText(msg);
	}

	/**
	 * Stores the horizontal bar in progressBar so UNZIP_PROGRESS and COPY_FINISHED can update and
	 * then clear it.
	 */
	private View createProgressView() {
		LinearLayout layout = new LinearLayout(home);

		LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(fillParams);

		progressBar = new ProgressBar(home, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setHorizontalScrollBarEnabled(true);
		progressBar.setLayoutParams(fillParams);

		layout.addView(progressBar);
		return layout;
	}

	/**
	 * Non-cancelable; closed only by COPY_FINISHED, which also drops the references.
	 */
	private void showProgressDialog(String msg) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(home);
		dialogBuilder.setTitle(R.string.warm_and_prompt);
		dialogBuilder.setMessage(msg);
		dialogBuilder.setView(createProgressView());

		progressDialog = dialogBuilder.create();
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void startCheckFile() {
		showUpdateMsg(home.getString(R.string.checking_ver));
		checkWantToUpdate();
	}

	/**
	 * Ignores homePath and reads KEY_VERSION instead, returning -1 when nothing is stored.
	 */
	public int getVersionFromFile(String homePath) {
		CUserDatabase database = new CUserDatabase(home);
		String verStr = database.get(KEY_VERSION);
		if (verStr != null) {
			return Integer.parseInt(verStr);
		}
		return -1;
	}

	/**
	 * Records the installed version code next to the extracted files; the comparisons before
	 * CheckUpdateThread use it to detect that the app changed.
	 */
	private void addVersionFile() {
		CUserDatabase database = new CUserDatabase(home);
		database.update(KEY_VERSION,
				Integer.toString(UpdateManager.getVerCode(home)));
	}

	/**
	 * Copies the bundled cache.manifest to update.dat as the local manifest, then deletes temp.dat
	 * because freshly extracted files supersede earlier partial-download records. Errors are
	 * rethrown so UnZipResThread reports COPY_FAILED.
	 */
	private void addUpdateFile() {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = home.getAssets().open("cache.manifest");
			fos = new FileOutputStream(new File(homeDir.getPath()
					+ "/update.dat"));

			byte[] buf = new byte[1024];
			for (int len; (len = is.read(buf)) != -1;) {
				fos.write(buf, 0, len);
			}
			fos.flush();
		} catch (Exception e) {
			// the unpacking fails with it
			throw new RuntimeException(e);
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (Exception e2) {
			}
		}
		delDownfileInfo();
	}

	/**
	 * Worker that fetches the remote manifest, works out which files are new or newer, and
	 * downloads them, resuming from temp.dat.
	 */
	private class CheckUpdateThread extends Thread {

		/**
		 * Local lines are "name,version"; each is registered with Resource, and a name whose
		 * remote version is higher is queued, e.g. local "a.js,3" against remote version 4. The
		 * first malformed line stops reading, and remote names Resource does not know are queued
		 * as new files.
		 */
		void checkUpdateFile(File updateFile) {
			String updateString = Resource.openLocalUpdateFile(updateFile);
			String[] oldList = updateString.split("\n");
			wantToUpdate = new HashMap<String, CRemoteInfo>();
			for (int i = 0; i < oldList.length; i++) {
				try {
					String[] tmp = oldList[i].split(",");
					oldList[i] = tmp[0].trim();
					int oldVersion = Integer.parseInt(tmp[1].trim());
					Resource.add(oldList[i], oldVersion);
					if (remoteFiles.containsKey(oldList[i])) {
						CRemoteInfo remInfo = remoteFiles.get(oldList[i]);
						if (remInfo.m_version > oldVersion)
							wantToUpdate.put(oldList[i], remInfo);
					}
				} catch (Exception e) {
					break;
				}
			}
			for (String fname : remoteFiles.keySet()) {
				if (!Resource.has(fname)) {
					CRemoteInfo remInfo = remoteFiles.get(fname);
					wantToUpdate.put(fname, remInfo);
				}
			}
			if (wantToUpdate.isEmpty()) {
				Logo.this.downloadEnd();
			} else {
				Logo.this.m_cur = 0;
				Logo.this.m_max = wantToUpdate.size();

				// 断点续传
				String dirpath = Environment.getExternalStorageDirectory()
						.toString() + "/fifa_wrapper/";
				File downfile = new File(dirpath + "/temp.dat");
				if (downfile.exists()) {
					String tempfile = Resource.openLocalUpdateFile(downfile);
					String[] list = tempfile.split("\n");
					for (int i = 0; i < list.length; i++) {
						String[] tmp = list[i].split(",");
						list[i] = tmp[0].trim();
						if (wantToUpdate.containsKey(list[i])) {
							int tempversion = Integer.parseInt(tmp[1].trim());
							if (tempversion >= wantToUpdate.get(list[i]).m_version) {
								wantToUpdate.remove(list[i]);
								Resource.add(list[i], tempversion);
								Logo.this.m_cur++;
							}
						}
					}
				}

				// Copies the queue into parallel arrays; the map is not changed during the loop,
				// so the iterator supplies exactly l names.
				int l = wantToUpdate.size();
				Iterator<String> it = wantToUpdate.keySet().iterator();
				String[] filenames = new String[l];
				int[] versions = new int[l];
				String[] md5 = new String[l];
				for (int i = 0; i < l; i++) {
					String fname = it.next();
					CRemoteInfo remInfo = wantToUpdate.get(fname);
					versions[i] = remInfo.m_version;
					md5[i] = remInfo.m_md5;
					filenames[i] = fname;
				}
				startDownload(filenames, versions, md5);
			}
		}

		/**
		 * A false return retries the same file via i--, and damaged counts consecutive failures,
		 * resetting on success: failures take damaged 0→1→2→3→4, and the fifth sees 4 > 3 and
		 * posts FILE_DAMAGED. An IOException ends the run with a network error. Each success is
		 * registered, appended to temp.dat and reported as progress.
		 */
		void startDownload(String[] filenames, int[] versions, String[] md5) {
			int damaged = 0;
			for (int i = 0; i < filenames.length; i++) {
				try {
					boolean rc = Resource.download(Logo.this.homeDir,
							filenames[i], md5[i]);
					if (!rc) {
						i--;
						if (damaged++ > 3) {
							handler.sendEmptyMessage(HANDLER_FILE_DAMAGED);
							return;
						}
					} else {
						damaged = 0;
						Resource.add(filenames[i], versions[i]);
						saveDownfileInfo(filenames[i], versions[i]);
						m_cur++;
						Message msg = new Message();
						msg.what = HANDLER_DOWNLOAD_PROGRESS;
						msg.arg1 = m_cur;
						msg.arg2 = m_max;
						handler.sendMessage(msg);
					}
				} catch (IOException e) {
					netException();
					return;
				}
			}

			if (damaged > 3) {
				handler.sendEmptyMessage(HANDLER_UPDATE_FILE_FAIL);
			} else {
				downloadEnd();
			}

		}

		/**
		 * Requires both update.dat and a KEY_UNZIP value other than null or "0", else
		 * UPDATE_FILE_FAIL. Remote lines are "name,version,md5", and an empty manifest after
		 * trimming is reported like a network failure.
		 */
		public void run() {
			File updateFile = null;
			boolean unpacked = false;
			if (!homeDir.exists()) {
				unpacked = false;
			} else {
				updateFile = new File(homeDir.getPath() + "/update.dat");
				unpacked = updateFile.exists();

				CUserDatabase database = new CUserDatabase(home);
				String hasFile = database.get(KEY_UNZIP);
				if ((hasFile == null) || (hasFile.equals("0"))) {
					unpacked = false;
				}
			}

			if (!unpacked) {
				handler.sendEmptyMessage(HANDLER_UPDATE_FILE_FAIL);
				return;
			}

			String updateString;
			try {
				updateString = Resource.getRemoteUpdateFile();
				updateString=updateString.trim();
				
				if (updateString.length()<1)
					throw new Exception("cache.manifest file is empty!");
			} catch (Exception e) {
				netException();
				return;
			}
			remoteFiles = new HashMap<String, CRemoteInfo>();
			String[] remoteFileList = updateString.split("\n");
			int[] remoteFilesVersion = new int[remoteFileList.length];
			String[] remoteFilesMD5 = new String[remoteFileList.length];
			for (int i = 0; i < remoteFileList.length; i++) {
				String[] tmp = remoteFileList[i].split(",");
				remoteFileList[i] = tmp[0].trim();
				remoteFilesVersion[i] = Integer.parseInt(tmp[1].trim());
				remoteFilesMD5[i] = tmp[2].trim();
				CRemoteInfo remInfo = new CRemoteInfo(remoteFilesVersion[i],
						remoteFilesMD5[i]);
				remoteFiles.put(remoteFileList[i], remInfo);
			}
			checkUpdateFile(updateFile);
		}
	}

	public void showScriptLoading() {
		showUpdateMsg(home.getString(R.string.starting));
	}

	/**
	 * Runs on the main thread via DOWNLOAD_END: writes Resource's manifest into homeDir, then
	 * opens the home page.
	 */
	private void checkUpdateEnd() {
		Resource.saveUpdateFile(homeDir);
		home.startHomePage();
	}

	/**
	 * Called on the worker thread once all files are present; temp.dat is removed because nothing
	 * is left to resume.
	 */
	private void downloadEnd() {
		Resource.saveUpdateFile(homeDir);
		delDownfileInfo();
		handler.sendEmptyMessage(HANDLER_DOWNLOAD_END);
		stepinfosend(3);
	}

	TouchScreenThread touchScreenThread;

	public void startTouchScreen() {
		if (!touch) {
			touch = true;
			handler.sendEmptyMessage(HANDLER_START_TOUCH_SCREEN);
		}
	}

	/**
	 * Blinks the touch prompt: alpha steps by 10 between 100 and 0 about every 33 ms and is scaled
	 * to 0..255, e.g. 50 gives 127.
	 */
	private class TouchScreenThread extends Thread {
		public void run() {
			logoRunning = true;
			int alpha = 100;
			boolean alt = false;
			while (logoRunning) {
				Message msg = new Message();
				msg.what = HANDLER_UPDATE_LOGO_MSG;
				msg.arg1 = (255 * alpha / 100);
				handler.sendMessage(msg);
				if (!alt) {
					alpha -= 10;
					if (alpha < 0) {
						alt = true;
						alpha = 0;
					}
				} else {
					alpha += 10;
					if (alpha > 100) {
						alpha = 100;
						alt = false;
					}
				}
				try {
					Thread.sleep(33);
				} catch (Exception e) {
				}
			}

		}
	}

	private void updateTouchScreen(int alpha) {
		if (touchScreen != null) {
			touchScreen.setAlpha(alpha);
		}
	}

	/**
	 * Acts only while the blink runs, so repeated taps navigate once; clearing logoRunning ends
	 * the thread's loop.
	 */
	public void endTouchScreen() {
		if (logoRunning) {
			touchScreen.setVisibility(View.GONE);
			logoRunning = false;
			touchScreenThread = null;
			touchScreen.setVisibility(View.GONE);
			instance.home.gotoWebViewScreen();
		}
	}

	/**
	 * Appends "name,version" to temp.dat in the format checkUpdateFile reads back; the path comes
	 * from external storage directly, not Config.homePath, and errors are ignored.
	 */
	private void saveDownfileInfo(String fname, int version) {
		String dirpath = Environment.getExternalStorageDirectory().toString()
				+ "/fifa_wrapper/";
		File update = new File(dirpath + "/temp.dat");

		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(update, true)));

			if (!update.exists()) {
				update.createNewFile();
			}

			writer.write(fname + "," + version + "\n");
		} catch (Exception e) {

		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (Exception e2) {
			}
		}
	}

	private void delDownfileInfo() {
		String dirpath = Environment.getExternalStorageDirectory().toString()
				+ "/fifa_wrapper/";
		File file = new File(dirpath + "/temp.dat");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Lazily creates the shared Logo; show must then be called on it to set home and the handler.
	 */
	public static Logo getInstance() {
		System.out.println("instance-------------:" + instance);
		if (instance == null)
			instance = new Logo();
		return instance;
	}

	/**
	 * Builds the text by replacing "#A" and "#B" with old and new version names. OK installs a
	 * cached APK whose versionCode matches the remote one, otherwise opens UpdateManager. Cancel
	 * re-shows this dialog while the installed code is below availableVer; otherwise it makes the
	 * same extract-or-check choice as CHOICE_SERVER_OVER.
	 */
	private void doApkUpdate() {
		String oldVer = UpdateManager.getVerName(home);
		String newVer = UpdateManager.m_apkInfo.verName;
		String msg = home.getString(R.string.new_version);
		msg = msg.replaceFirst("#A", oldVer).replaceFirst("#B", newVer);
		msg += "\r\n";
		msg += UpdateManager.m_apkInfo.versionInfo.replace("\\n", "\r\n");

		AlertDialog.Builder builder = new AlertDialog.Builder(home);
		builder.setTitle(R.string.update).setMessage(msg)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// This path and the one in the intent name the same file once show has set
						// sdcardPath from external storage.
						String apkPath = Config.sdcardPath + "/fifa_wrapper.apk";
						File file = new File(apkPath);

						boolean valid = false;
						if (file.exists()) {
							PackageManager pm = home.getPackageManager();
							PackageInfo info = pm.getPackageArchiveInfo(
									apkPath, PackageManager.GET_ACTIVITIES);
							if (info != null
									&& info.versionCode == UpdateManager.m_apkInfo.verCode)
								valid = true;
						}

						if (valid) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(
									Environment.getExternalStorageDirectory(),
									"fifa_wrapper.apk")),
									"application/vnd.android.package-archive");
							home.startActivityForResult(intent, 100);
						} else {
							home.startActivity(new Intent(home,
									UpdateManager.class));
						}
					}

				})
				.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (UpdateManager.getVerCode(home) < UpdateManager.m_apkInfo.availableVer) {
							Toast.makeText(home, R.string.version_old,
									Toast.LENGTH_SHORT).show();
							doApkUpdate();
						} else {
							File update = new File(homeDir.getPath()
									+ "/update.dat");
							boolean unpacked = false;
							if (homeDir.exists()
									&& update.exists()
									&& getVersionFromFile(Config.homePath) == UpdateManager
											.getVerCode(instance.home))
								unpacked = true;
							if (unpacked)
								new CheckUpdateThread().start();
							else
								startToUnZipRes(instance.home
										.getString(R.string.checking_res));

						}
					}
					
				});
		builder.create().show();
	}
	
	/**
	 * Remembers the last tapped index; its default of 0 matches the preselected first item.
	 */
	private class ChoiceOnClickListener implements
		DialogInterface.OnClickListener {
		private int which =0;
		public int getWhich() {
			return which;
		}
		public void onClick(DialogInterface dialog, int which) {
			this.which = which;
		}
	}
		

}
