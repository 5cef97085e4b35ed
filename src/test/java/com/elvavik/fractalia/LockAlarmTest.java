package com.elvavik.fractalia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The lock-screen alarm (LockActivity with NotifyManager), as a pushed alarm opens it. */
@RunWith(RobolectricTestRunner.class)
public class LockAlarmTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Test
	public void showsTheAlarmRingsVibratesAndClosesOnItsButton() {
		playable();
		LockActivity lock = open("sos");
		assertEquals("Home", text(lock, R.id.lock_title));
		assertEquals("Front door", text(lock, R.id.lock_trigger));
		assertEquals("12:34:56", text(lock, R.id.lock_time));
		assertEquals("android.resource://com.elvavik.zksmart/raw/sos", playing());
		assertArrayEquals(new long[] { 2000, 2000 },
				shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		lock.findViewById(R.id.lock_close).performClick();
		assertTrue(lock.isFinishing());
	}

	/** Low battery rings its own tone, an unknown tone the general one; no player says so. */
	@Test
	public void lowBatteryAndUnknownTonesAndASoundThatCannotPlay() {
		playable();
		open("low");
		assertEquals("android.resource://com.elvavik.zksmart/raw/low", playing());
		players.clear();
		open("chime");
		assertEquals("android.resource://com.elvavik.zksmart/raw/global", playing());
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		open("sos");
		assertEquals(app.getString(R.string.NotifyManager_uri_tips),
				ShadowToast.getTextOfLatestToast());
	}

	/** Every tone plays, and the test sees each player the app makes. */
	private void playable() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** Opens the lock screen as MessageReceiver does for a locked phone, with that tone. */
	private LockActivity open(String tone) {
		Intent intent = new Intent(app, LockActivity.class).putExtra("title", "Home")
				.putExtra("trigger", "Front door").putExtra("time", "12:34:56")
				.putExtra("sound_uri", "android.resource://com.elvavik.zksmart/raw/" + tone)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return Robolectric.buildActivity(LockActivity.class, intent).setup().get();
	}

	/** The tone a started player plays. */
	private String playing() {
		for (ShadowMediaPlayer p : players) {
			if (p.getState() == ShadowMediaPlayer.State.STARTED) {
				return p.getSourceUri().toString();
			}
		}
		return null;
	}

	private static String text(LockActivity lock, int id) {
		return ((TextView) lock.findViewById(id)).getText().toString();
	}
}
