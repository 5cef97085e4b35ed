/*
 * Plays the video attached to one event and opens the event's location on a map. onCreate reads
 * the Hint extra "msg" and asks for the video details. A reply with flag 23 stores the VideoMsg
 * and posts code 0, whose startVideo() maps the video URL to a file under sdcard/ZkSmart/file,
 * downloading it on a worker thread when absent. Code 2 then hands that path to the VideoView.
 * Once the player is prepared the loading dialog closes and the play button appears. play() then
 * starts playback plus a thread that moves the seek bar while the volatile isPlaying stays true.
 */
package com.elvavik.fractalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.fractalia.entity.Hint;
import com.elvavik.fractalia.entity.VideoMsg;
import com.elvavik.fractalia.http.ConnetionTools;
import com.elvavik.fractalia.http.HttpResponseListener;
import com.elvavik.fractalia.rev.VideoDetailRev;
import com.elvavik.fractalia.utils.HttpDownloadUtil;
import com.elvavik.fractalia.utils.RemainTools;
import com.elvavik.fractalia.view.ClickListener;
import com.elvavik.fractalia.view.LoadingDialog;
import com.elvavik.fractalia.view.Titlebar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 视频事件详情页
 *
 */
public class MsgDetailActivity extends Activity implements
		HttpResponseListener, View.OnClickListener {

	private MediaPlayer.OnPreparedListener videoPrepareListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Closes the dialog startVideo showed and reveals the play button that initView hid.
			dialog.setCanceledOnTouchOutside(true);
			dialog.dismiss();
			btn_play.setVisibility(View.VISIBLE);
		}
	};

	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener mVideoTouchlistener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves every touch unconsumed, so the view's own handling still
			// runs.
			return false;
		}
	};

	// 播放完成后的监听事件
	private MediaPlayer.OnCompletionListener mVideoComListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			dialog.setCanceledOnTouchOutside(true);
			dialog.dismiss();
		}
	};

	// 播放错误时的监听事件
	private MediaPlayer.OnErrorListener videoErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {

			Toast.makeText(MsgDetailActivity.this,
					MsgDetailActivity.this.getString(R.string.MsgDetailActivity_file_no_support), Toast.LENGTH_SHORT)
					.show();
			// Returning false marks the error as unhandled, which makes MediaPlayer also call the
			// completion listener.
			return false;
		}
	};

	/**
	 * Written on the main thread and read by play()'s polling thread; volatile makes a cleared
	 * value visible there so the loop ends.
	 */
	private volatile boolean isPlaying;
	// 视频播放控件
	private VideoView video;
	// 时间
	private TextView time;
	// 视频播放进度
	private SeekBar seekBar;
	// 播放按钮
	private Button btn_play;
	// 位置信息按钮
	private Button location;
	// 事件信息
	private Hint hint;
	// 视频信息
	private VideoMsg msg;
	// 自定义标题栏
	private Titlebar titlebar;
	// 加载框
	private LoadingDialog dialog;

	/**
	 * Result of downFile, set on the download thread; 0 means the file arrived.
	 */
	private int flag = -1;

	// 本地视频路径
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_msg_detail);

		dialog = new LoadingDialog(this);
		dialog.setHint(getString(R.string.MsgDetailActivity_load_video));

		// Only when extras exist is hint read and the detail request sent; otherwise hint stays
		// null and initView is skipped.
		if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				hint = (Hint) getIntent().getSerializableExtra("msg");
				//获取视频信息
				ConnetionTools con = ConnetionTools.instean(MsgDetailActivity.this);
				con.setListener(this);
				con.videodetail(Zksmart.zksmart.getShareVlues("SID"), String.valueOf(hint.getId()));// 详情接口参数为事件id
			}
		}
		if (hint != null) {
			initView();
		}
		Zksmart.zksmart.addActivitys(this);

	}

	private void initView() {
		// 自定义标题栏
		titlebar = (Titlebar) findViewById(R.id.msg_detail_title);
		titlebar.setTitle(hint.getTitle());
		titlebar.setListener(new ClickListener() {

			@Override
			public void close() {
				finish();
			}
		});

		// 进度条
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		// 播放按钮
		btn_play = (Button) findViewById(R.id.btn_play);
		// Hidden until videoPrepareListener reports the player ready.
		btn_play.setVisibility(View.GONE);
		btn_play.setOnClickListener(this);

		//进度条拖放监听事件
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// 当进度条停止修改的时候触发
				// 取得当前进度条的刻度
				int progress = seekBar.getProgress();
				// Seeking happens only while playing; because play() sets the bar's maximum to the
				// duration, progress is already a position in milliseconds.
				if (video != null && video.isPlaying()) {
					// 设置当前播放的位置
					video.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// 当进度条开始修改的时候触发
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// 进度条的刻度修改的时候触发
			}
		});

		//查看位置详情
		location = (Button) findViewById(R.id.location);
		location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No detail reply yet or a missing coordinate is reported, otherwise the map opens.
				if (msg == null || msg.getLatitude() == null || msg.getLongitude() == null) {

					Toast.makeText(MsgDetailActivity.this,
							MsgDetailActivity.this.getString(R.string.MsgDetailActivity_get_location),
							Toast.LENGTH_LONG).show();
				} else {
					// Hands the coordinates to the map screen under the keys latitude and
					// longitude.
					Intent map = new Intent(MsgDetailActivity.this, GoogleMapUI.class);
					map.putExtra("latitude", msg.getLatitude());
					map.putExtra("longitude", msg.getLongitude());
					startActivity(map);
				}
			}
		});

		// 视频播放控件
		video = (VideoView) findViewById(R.id.vv);
		// 播放时间
		time = (TextView) findViewById(R.id.time);


	}

	//开始播放视频
	private void startVideo() {
		// Closed again by the prepared or completion listener, a rejected path, or a failed
		// download.
		dialog.show();
		time.setText(msg.getTime());

		//判断文件下载目录是否存在
		if (!new File("sdcard/ZkSmart/file/upload/").isDirectory()) {
			new File("sdcard/ZkSmart/file/upload/").mkdirs();
		}
		//判断本地视频是否存在
		File f = new File("sdcard/ZkSmart/file/"+msg.getUrl().substring(1,msg.getUrl().length()));
		// Both the full path and the download name, the URL past its eighth character (a.mp4 in
		// that example), must resolve inside their folders; otherwise the dialog closes and
		// nothing plays.
		if (!isInside(new File("sdcard/ZkSmart/file/"), f)
				|| !isInside(new File("sdcard/ZkSmart/file/upload/"),
						new File("sdcard/ZkSmart/file/upload/", msg.getUrl().substring(8, msg.getUrl().length())))) {
			dialog.setCanceledOnTouchOutside(true);
			dialog.dismiss();
			return;
		}
		// Same string as f, kept for code 2 to hand to the player.
		path = "sdcard/ZkSmart/file/"+msg.getUrl().substring(1,msg.getUrl().length());

		if (f.exists()){
			// A file already on disk skips the download.
			handler.sendEmptyMessage(2);
		}else{
			//启动开新的一条子线程 ，下载视频
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpDownloadUtil downLoadFile = new HttpDownloadUtil(MsgDetailActivity.this);
					//下载视频
					flag = downLoadFile.downFile("http://203.0.113.1:5580"+msg.getUrl(),msg.getUrl().substring(8,msg.getUrl().length()));

					// Only a return of 0 leads to playback; any other result closes the dialog
					// with the network error.
					if (flag == 0) {
						//下载完毕后，发送消息给handler
						handler.sendEmptyMessage(2);
					} else {
						handler.obtainMessage(1, getString(R.string.RouteProvingActivity_network_error)).sendToTarget();
					}
				}
			}).start();
		}
	}

	/**
	 * Canonical paths resolve ".." and links, and the separator added to base stops a sibling such
	 * as sdcard/ZkSmart/fileX from passing; file/../x.mp4 resolves outside and gives false, as
	 * does any IOException.
	 */
	private static boolean isInside(File base, File f) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return f.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.msg_detail, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_play:
				// The button always plays from the start.
				play(0);
				break;
			default:
				break;
		}
	}

	// 播放视频
	protected void play(final int msec) {
		btn_play.setVisibility(View.GONE);
		// 调用播放器
		video.start();
		// 定位位置
		video.seekTo(msec);
		// 进度条最大值为视频时长
		seekBar.setMax(video.getDuration());
		// Set here, not in the thread, so a later clear always ends it.
		isPlaying = true;
		// 启动新的一条子线程，同步更新信息
		new Thread() {
			// Polls every 300 ms until isPlaying is cleared by stop(), completion, an error or
			// onDestroy.
			public void run() {
				try {
					while (isPlaying) {
						// 取得视频正在播放的位置
						int current = video.getCurrentPosition();
						// 更新进度条
						seekBar.setProgress(current);

						sleep(300);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

		// Kept disabled until playback completes.
		btn_play.setEnabled(false);

		// Replaces mVideoComListener; clearing isPlaying ends the polling thread and the button
		// returns.
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				isPlaying = false;
				btn_play.setEnabled(true);
				btn_play.setVisibility(View.VISIBLE);

			}
		});
		// 设置视频遇到错误的时候, 进行自动重试
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			// Replaces videoErrorListener: an error restarts playback from 0 once; a second error
			// in a row goes to videoErrorListener, which reports it.
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				isPlaying = false;
				play(0);
				video.setOnErrorListener(videoErrorListener);
				return true;
			}
		});
	}

	// 停止播放
	protected void stop() {
		// Does nothing when the video is not playing.
		if (video != null && video.isPlaying()) {
			video.stopPlayback();
			btn_play.setEnabled(true);
			isPlaying = false;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					// Code 0 follows a successful detail reply, code 1 carries an error text in
					// obj, code 2 follows a ready local file.
					startVideo();
					break;
				case 1:
					dialog.dismiss();
					RemainTools.showToast(MsgDetailActivity.this, msg.obj
							.toString(), Toast.LENGTH_SHORT);
					break;

				case 2:
					// 设置本地视频路径
					video.setVideoURI(Uri.parse(path));
					// 设置播放相关监听
					video.setOnPreparedListener(videoPrepareListener);
					video.setOnTouchListener(mVideoTouchlistener);
					video.setOnCompletionListener(mVideoComListener);
					video.setOnErrorListener(videoErrorListener);
					break;
			}

		}

	};

	@Override
	public void response(int code, String body, int flag) {
		// Only a 200 reply with flag 23 is handled; other codes and flags are ignored.
		if (code == 200) {
			if (flag == 23) {
				// 解析json数据
				Type type = new TypeToken<VideoDetailRev>() {
				}.getType();
				VideoDetailRev c = new Gson().fromJson(body, type);
				if (c.getResult() == 1) {
					// Stored before code 0 so startVideo and the location button can read it.
					msg = c.getData();
					handler.sendEmptyMessage(0);
				} else {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = c.getError();
					handler.sendMessage(msg);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Ends play()'s progress thread.
		isPlaying = false;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Closes the loading dialog so its window does not outlive the finishing activity.
		dialog.setCanceledOnTouchOutside(true);
		dialog.dismiss();
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}

}
