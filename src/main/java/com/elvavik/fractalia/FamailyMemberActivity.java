/*
 * Shows the members of one gateway and, when the current member is its host, lets them delete
 * other members and read an invitation code. Every server call sets this activity as the listener,
 * and its answer comes back through response, told apart by flag: 10 the list, 11 a deletion, 13
 * the code. A successful deletion fetches the whole list again rather than removing the row
 * locally. Whether the user is host is read once from the shared value isHost, which
 * ActivityDevices stores when a gateway row is opened, and it drives both the invitation button
 * and each row's delete button.
 */
package com.elvavik.fractalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elvavik.fractalia.entity.GWMember;
import com.elvavik.fractalia.http.ConnetionTools;
import com.elvavik.fractalia.http.HttpResponseListener;
import com.elvavik.fractalia.rev.GWMemberList;
import com.elvavik.fractalia.rev.InviCodeRev;
import com.elvavik.fractalia.rev.Result;
import com.elvavik.fractalia.utils.RemainTools;
import com.elvavik.fractalia.view.ClickListener;
import com.elvavik.fractalia.view.LoadingDialog;
import com.elvavik.fractalia.view.Titlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of the gateway in the "gwid" extra. Only the host (shared value isHost "1") sees the
 * delete buttons of the other members and the invitation code.
 */
public class FamailyMemberActivity extends Activity implements HttpResponseListener {
	private Titlebar titlebar;
	private Button invitation;
	private ListView lv_member;
	private MemberAdapter adapter;
	private List<GWMember> data;
	private LoadingDialog dialog;
	/**
	 * Taken from the launching intent and sent with every request.
	 */
	private String gwid;
	/**
	 * Read once in onCreate; a later change to the shared value is not seen by this screen.
	 */
	private boolean isHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_famaily_member);
		dialog = new LoadingDialog(this);
		// getExtras returns null when the intent has no extras, so the caller must put "gwid" in a
		// bundle or this line throws.
		gwid = getIntent().getExtras().getString("gwid");
		// Written as "1".equals so a missing value counts as not host instead of throwing.
		isHost = "1".equals(Zksmart.zksmart.getShareVlues("isHost"));
		// initView must run before loadMembers: it reads isHost and creates the list and adapter
		// that the answer refills.
		initView();
		loadMembers();
	}

	private void initView() {
		titlebar = (Titlebar) findViewById(R.id.member_title);
		titlebar.setTitle(getString(R.string.FamailyMemberActivity_title));
		titlebar.setListener(new ClickListener() {
			@Override
			public void close() {
				finish();
			}
		});
		invitation = (Button) findViewById(R.id.btn_invitation);
		invitation.setVisibility(isHost ? View.VISIBLE : View.GONE);
		invitation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.startLoading();
				// setListener returns the tools object, so the call chains; the answer comes back
				// as flag 13.
				ConnetionTools.instean(FamailyMemberActivity.this).setListener(FamailyMemberActivity.this)
						.getInviCode(Zksmart.zksmart.getShareVlues("SID"), gwid);
			}
		});
		data = new ArrayList<GWMember>();
		adapter = new MemberAdapter();
		lv_member = (ListView) findViewById(R.id.lv_member);
		lv_member.setAdapter(adapter);
	}

	private void loadMembers() {
		dialog.startLoading();
		ConnetionTools con = ConnetionTools.instean(this);
		con.setListener(this);
		con.getGWMember(Zksmart.zksmart.getShareVlues("SID"), gwid);
	}

	/**
	 * Nothing is sent unless the positive button is pressed; cancel only closes the dialog.
	 */
	private void confirmDelete(final GWMember member) {
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.FamailyMemberActivity_delete_member))
				.setPositiveButton(getString(R.string.HomesDetailActivity_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								dialog.startLoading();
								ConnetionTools con = ConnetionTools.instean(FamailyMemberActivity.this);
								con.setListener(FamailyMemberActivity.this);
								con.delGWMember(Zksmart.zksmart.getShareVlues("SID"), gwid,
										String.valueOf(member.getId()));
							}
						})
				.setNegativeButton(getString(R.string.HomesDetailActivity_cancel), null).create().show();
	}

	/**
	 * 10 is the member list, 11 a deletion (the list is read again), 13 the invitation code.
	 */
	@Override
	public void response(int result, String body, int flag) {
		// Closed before the status check so it also closes on a failed request.
		dialog.stopLoading();
		if (result != 200) {
			Toast.makeText(this, R.string.RouteProvingActivity_network_error, Toast.LENGTH_LONG).show();
			return;
		}
		Gson gson = new Gson();
		switch (flag) {
		case 10:
			GWMemberList members = gson.fromJson(body, GWMemberList.class);
			if (members.getResult() == 1) {
				data.clear();
				// A missing list leaves no rows, as data was already cleared.
				if (members.getData() != null) {
					data.addAll(members.getData());
				}
				adapter.notifyDataSetChanged();
			} else {
				RemainTools.showToast(this, members.getError(), 0);
			}
			break;
		case 11:
			Result deleted = gson.fromJson(body, Result.class);
			if (deleted.getResult() == 1) {
				// Reopens the loading dialog and reads the list again, so the shown rows match the
				// server.
				loadMembers();
			} else {
				RemainTools.showToast(this, deleted.getError(), 0);
			}
			break;
		case 13:
			InviCodeRev code = gson.fromJson(body, InviCodeRev.class);
			if (code.getResult() == 1) {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.FamailyMemberActivity_invitation_code))
						.setMessage(code.getData().getCode())
						.setPositiveButton(getString(R.string.HomesDetailActivity_ok), null).create().show();
			} else {
				RemainTools.showToast(this, code.getError(), 0);
			}
			break;
		default:
			// Other flags are ignored.
			break;
		}
	}

	/**
	 * A row per member: name, phone number and, for the host, a delete button on the others' rows.
	 */
	private class MemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Members carry no row id here, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so everything below is set on every call, including the
				// button's visibility and listener, or a reused row would keep the previous
				// member's state.
				convertView = getLayoutInflater().inflate(R.layout.item_member, parent, false);
			}
			final GWMember member = data.get(position);
			((TextView) convertView.findViewById(R.id.member_name)).setText(member.getName());
			((TextView) convertView.findViewById(R.id.member_tel)).setText(member.getTel());
			Button delete = (Button) convertView.findViewById(R.id.member_delete);
			// Example: the host sees a delete button on a member whose isHost is "0" but not on a
			// row whose isHost is "1"; a non-host sees none.
			delete.setVisibility(isHost && !"1".equals(member.getIsHost()) ? View.VISIBLE : View.GONE);
			// Each bind sets a new listener that captures this row's member.
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete(member);
				}
			});
			return convertView;
		}
	}
}
