/*
 * Shows the user's events in a pull-to-refresh list loaded 20 rows per page, and lets the user
 * check rows and delete them or delete everything. Every server reply arrives in response(), which
 * parses a page into mdata and posts codes to handler. handler moves mdata into data and redraws
 * the adapter. The per-pull handlers end the refresh or load-more gesture. offset counts pages
 * taken, is_refresh and is_loadmore tell which gesture a reply belongs to, and isSelectState
 * switches close, clear and back between leaving selection mode and their normal action.
 */
package com.elvavik.fractalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.elvavik.fractalia.adapter.MsgAdapter;
import com.elvavik.fractalia.db.DBManager;
import com.elvavik.fractalia.entity.HintData;
import com.elvavik.fractalia.http.ConnetionTools;
import com.elvavik.fractalia.http.HttpResponseListener;
import com.elvavik.fractalia.rev.HintRev;
import com.elvavik.fractalia.utils.NetworkCheck;
import com.elvavik.fractalia.view.ClearListener;
import com.elvavik.fractalia.view.ClickListener;
import com.elvavik.fractalia.view.LoadingDialog;
import com.elvavik.fractalia.view.SelectAllListener;
import com.elvavik.fractalia.view.TitlebarDel;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 事件列表页
 */
public class MsgActivity extends Activity implements HttpResponseListener{

	//列表
	private ListView msg_list;
	private MsgAdapter adapter;
	//数据源
	private List<HintData> data;
	//分页请求的数据源
	private List<HintData> mdata;
	//偏移量
	private int offset = 0;

	private DBManager dbManager;

	/**
	 * While true, response() leaves offset as it is and replaces data rather than appending to it.
	 */
	private boolean is_refresh = false;
	private boolean is_loadmore = false;

	//下拉刷新、上拉加载结果通知
	private Handler refresh_succed;
	private Handler loadmore_succed;

	/**
	 * Started in onCreate and stopped by handler codes 0, 2 and 21.
	 */
	private LoadingDialog dialog;

	/**
	 * True while rows show check boxes; handler code 4 sets it after a long press, and close, back
	 * or a delete that sent ids clears it.
	 */
	private boolean isSelectState = false;

	private TitlebarDel titlebar;

	/**
	 * Ids of the checked rows for one delete request.
	 */
	private List<String> stringList = new ArrayList<>();

	/**
	 * JSON array of those ids, e.g. ["7","9"], passed to delHint.
	 */
	private String hint_id = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// Must run before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_msg);

		dialog = new LoadingDialog(this);
		// Stays up until handler code 0, 2 or 21 stops it, which covers the first page, an empty
		// reply and the no-network path.
		dialog.startLoading();
		initView();

	}

	private void initView() {
		//自定义标题栏
		titlebar = (TitlebarDel) findViewById(R.id.msg_title);
		titlebar.setTitle(getString(R.string.MsgActivity_title));
		titlebar.setListener(new ClickListener() {
			@Override
			public void close() {
				// In selection mode this unchecks every row and leaves the mode instead of closing
				// the screen.
				if(isSelectState){
					titlebar.setSelect_all_Visibility(View.GONE);
					adapter.setSelectStates(false);
					for (int i = 0; i < data.size() ; i++) {
						data.get(i).setStatus(false);
					}
					adapter.notifyDataSetChanged();
					isSelectState = false;

				}else{
					finish();
				}
			}
		});


		titlebar.setClearListener(new ClearListener() {
			@Override
			public void clear() {

				// Selection mode deletes only the checked rows; otherwise the second dialog
				// deletes every event.
				if(isSelectState){
					LayoutInflater inflater = getLayoutInflater();
					View v = inflater.inflate(R.layout.dialog_hint, null);
					final TextView tv = (TextView) v.findViewById(R.id.dialog_hint);
					tv.setText(R.string.MsgActivity_select);
					//弹出提示框
					new AlertDialog.Builder(MsgActivity.this)
							.setView(v)
							.setPositiveButton(MsgActivity.this.getString(R.string.HomesDetailActivity_ok),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									//只提交本次选中的事件id
									stringList.clear();
									// Removing a row shifts the later rows down, so i steps back
									// to test the row that took its place: with rows 0 and 1
									// checked, row 0 is removed, i returns to 0 and the former row
									// 1 is tested next.
									for (int i = 0 ; i<data.size();i++){
										if(data.get(i).getStatus()){
											stringList.add(data.get(i).getId());
											data.remove(i);
											i--;
										}
									}

									Gson gson = new Gson();
									//把数组类型的事件id转换为JSON格式
									hint_id = gson.toJson(stringList);

									// With nothing checked the list serializes to "[]", so no
									// request is sent and selection mode stays on.
									if(!hint_id.equals("[]")){
										titlebar.setSelect_all_Visibility(View.GONE);
										adapter.setSelectStates(false);
										isSelectState = false;
										adapter.notifyDataSetChanged();
										Log.d("delete",hint_id);
										ConnetionTools connetionTools = ConnetionTools.instean(MsgActivity.this);
										connetionTools.setListener(MsgActivity.this);
										connetionTools.delHint(Zksmart.zksmart.getShareVlues("SID"), hint_id);
									}
								}
							})
							.setNegativeButton(MsgActivity.this.getString(R.string.HomesDetailActivity_cancel), null)
							.create()
							.show();
				}else{

					LayoutInflater inflater = getLayoutInflater();
					View v = inflater.inflate(R.layout.dialog_hint, null);
					final TextView tv = (TextView) v.findViewById(R.id.dialog_hint);
					tv.setText(R.string.MsgActivity_delete_message);

					//弹出提示框
					new AlertDialog.Builder(MsgActivity.this)
							.setView(v)
							.setPositiveButton(MsgActivity.this.getString(R.string.HomesDetailActivity_ok),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									//删除事件
									ConnetionTools con = ConnetionTools.instean(MsgActivity.this);
									con.setListener(MsgActivity.this);
									// Sends "0" in place of a JSON id list, then empties the local
									// list at once without waiting for the reply.
									con.delHint(Zksmart.zksmart.getShareVlues("SID"), "0");


									data.clear();
									// mdata is empty here, so code 0 only redraws the emptied
									// list.
									handler.sendEmptyMessage(0);
								}
							})
							.setNegativeButton(MsgActivity.this.getString(R.string.HomesDetailActivity_cancel), null)
							.create()
							.show();
				}
			}
		});

		titlebar.setSelectAllListener(new SelectAllListener() {
			@Override
			public void select() {
				// Starts true so that, after ANDing every row's status, it stays true only if all
				// rows are checked, and the button then unchecks all; any unchecked row makes it
				// check all. On an empty list nothing changes.
				boolean isSelectAll = true;
				for (int i = 0 ; i<data.size(); i++){
					isSelectAll &= data.get(i).getStatus();
				}

				if(isSelectAll){
					for (int i = 0 ; i<data.size(); i++){
						data.get(i).setStatus(false);
					}
				}else {
					for (int i = 0 ; i<data.size(); i++){
						data.get(i).setStatus(true);
					}
				}
				adapter.notifyDataSetChanged();

			}
		});

		PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.msg_list);
		pullToRefreshLayout.setOnPullListener(new MyPullListener());
		msg_list = (ListView) pullToRefreshLayout.getPullableView();
		data = new ArrayList<HintData>();
		mdata = new ArrayList<HintData>();

		// The adapter also receives handler.
		adapter = new MsgAdapter(this,handler,data,R.layout.msg_list,this);
		msg_list.setAdapter(adapter);

		msg_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Enables the check boxes first, then code 4 turns on selection mode; returning
				// true consumes the long press so no click follows.
				adapter.setSelectStates(true);
				handler.sendEmptyMessage(4);
				return true;
			}
		});

		// 判断网络是否连接
		if(new NetworkCheck(this).checkNet(this)){
			initData();
		}else{
			// Without a network, code 0 with an empty mdata only stops the loading dialog.
			this.handler.sendEmptyMessage(0);
			Toast.makeText(this, R.string.RouteProvingActivity_network_error, Toast.LENGTH_LONG).show();
		}

	}

	public class MyPullListener implements PullToRefreshLayout.OnPullListener{

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新监听
			// 判断网络是否连接
			if(!new NetworkCheck(MsgActivity.this).checkNet(MsgActivity.this)){
				// Ends the gesture at once with code 1, and no request is made.
				pullToRefreshLayout.refreshFinish(1);
			}else {
				is_refresh = true;
				reloadData();
				// Created after the request starts; response() posts 0, 1 or 2 here to end the
				// refresh and clear is_refresh.
				refresh_succed = new Handler() {
					@Override
					public void handleMessage(android.os.Message msg) {
						switch (msg.what) {
							case 0:
								is_refresh = false;
								// Code 0 when rows came back, 2 when the reply held none, 1 when it failed.
								pullToRefreshLayout.refreshFinish(0);
								break;

							case 1:
								is_refresh = false;
								pullToRefreshLayout.refreshFinish(2);
								break;

							case 2:
								is_refresh = false;
								pullToRefreshLayout.refreshFinish(1);
								break;
						}
					}
				};
			}
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 上拉加载监听
			// 判断网络是否连接
			if(!new NetworkCheck(MsgActivity.this).checkNet(MsgActivity.this)){
				pullToRefreshLayout.loadmoreFinish(1);
			}else {
				is_loadmore = true;
				initData();
				// Same scheme as refresh_succed, using the loadmoreFinish codes.
				loadmore_succed = new Handler() {
					@Override
					public void handleMessage(android.os.Message msg) {
						switch (msg.what) {
							case 0:
								is_loadmore = false;
								pullToRefreshLayout.loadmoreFinish(0);
								break;

							case 1:
								is_loadmore = false;
								pullToRefreshLayout.loadmoreFinish(2);
								break;

							case 2:
								is_loadmore = false;
								pullToRefreshLayout.loadmoreFinish(1);
								break;
						}
					}
				};
			}
		}
	}

	//请求加载历史记录
	private void initData() {
		ConnetionTools con = ConnetionTools.instean(MsgActivity.this);
		con.setListener(this);
		// Asks for the next page: start offset*20, count 20, e.g. offset 2 gives "40","20".
		con.getHint(Zksmart.zksmart.getShareVlues("SID"), String.valueOf(offset*20),"20");
	}

	//从头请求历史记录 并刷新列表
	private void reloadData() {
		ConnetionTools con = ConnetionTools.instean(MsgActivity.this);
		con.setListener(this);
		// Re-reads from row 0 as many rows as the pages taken so far, e.g. offset 3 gives
		// "0","60", so a refresh keeps the list length.
		con.getHint(Zksmart.zksmart.getShareVlues("SID"), "0", String.valueOf(offset*20));
	}

	//加载数据及删除数据处理
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					dialog.stopLoading();
					// Appends the rows of the latest reply, then empties mdata so the next reply
					// does not add them again.
					data.addAll(mdata);
					mdata.clear();
					adapter.notifyDataSetChanged();
					break;

				case 1:
					// Posted ahead of code 0 during a refresh, so the old rows go before the new
					// page is added.
					data.clear();
					break;

				case 2:
					dialog.stopLoading();
					Toast.makeText(MsgActivity.this, R.string.MsgActivity_no_event, Toast.LENGTH_LONG).show();
					break;

				case 3:
					Toast.makeText(MsgActivity.this, R.string.MsgActivity_del_success, Toast.LENGTH_LONG).show();
					break;

				case 4:
					isSelectState = true;
					titlebar.setSelect_all_Visibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					break;

				case 21:
					dialog.stopLoading();
					Toast.makeText(MsgActivity.this, R.string.RouteProvingActivity_network_error, Toast.LENGTH_LONG).show();
					break;
			}
		}

	};

	@Override
	public void response(int code, String body, int flag) {
		if(code == 200){
			if(flag == 20){

				// A flag 20 reply with result 1 only redraws; any other result posts code 1 with
				// the error in obj, and that code clears data.
				Type type = new TypeToken<HintRev>() {}.getType();
				HintRev c = new Gson().fromJson(body, type);
				if(c.getResult() == 1){
					handler.sendEmptyMessage(0);
				}else{

					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = c.getError();
					handler.sendMessage(msg);
				}
			}else if(flag == 39){
				// 解析json数据
				Type type = new TypeToken<HintRev>() {}.getType();
				HintRev rev = new Gson().fromJson(body, type);

				if(rev.getResult() == 1){
					if(!is_refresh){
						// Only the first load and load-more advance the page: the first reply
						// moves offset from 0 to 1, so the next load-more starts at row 20.
						offset++;
					}
					for(HintData item:rev.getData().getData()){
						// Every fetched row starts unchecked.
						item.setStatus(false);
						mdata.add(item);
					}

					// 查看是否需要刷新数据
					if(mdata.size() == 0){
						// 通知刷新加载控件，没有数据
						if(is_refresh){
							refresh_succed.sendEmptyMessage(1);
						}else if(is_loadmore){
							loadmore_succed.sendEmptyMessage(1);
						}else{
							handler.sendEmptyMessage(2);
						}
					}else{
						if(is_refresh){
							refresh_succed.sendEmptyMessage(0);
							// Both codes go to the same main-thread handler in order, so code 1
							// clears data before code 0 adds the fresh rows.
							handler.sendEmptyMessage(1);
						}

						if(is_loadmore){
							loadmore_succed.sendEmptyMessage(0);
						}
						handler.sendEmptyMessage(0);
					}
				}else{
					// 通知加载没有数据
					handler.sendEmptyMessage(2);
					// A result other than 1 shows the no-events toast and fails any pending pull.
					pullFailed();
				}

			}else if(flag == 40){
				// Code 3 shows the delete-succeeded toast.
				handler.sendEmptyMessage(3);
			}else{
				// 通知加载没有数据
				handler.sendEmptyMessage(2);
			}
		}else{
			// Any non-200 status hides the loading indicator, shows the network error and ends a
			// pending pull as failed.
			handler.sendEmptyMessage(21);
			pullFailed();
		}
	}

	/** Ends the pending pull-down refresh or pull-up load with code 1 and clears its flag. */
	private void pullFailed() {
		// With no pull pending, as on the first load, nothing is sent.
		if(is_refresh){
			refresh_succed.sendEmptyMessage(2);
		}else if(is_loadmore){
			loadmore_succed.sendEmptyMessage(2);
		}
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the title bar's close: it leaves selection mode first, and only
		// finishes when the mode is off.
		if(isSelectState){
			titlebar.setSelect_all_Visibility(View.GONE);
			adapter.setSelectStates(false);
			for (int i = 0; i < data.size() ; i++) {
				data.get(i).setStatus(false);
			}
			adapter.notifyDataSetChanged();
			isSelectState = false;

		}else{
			finish();
		}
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
