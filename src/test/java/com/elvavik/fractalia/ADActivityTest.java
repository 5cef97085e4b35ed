package com.elvavik.fractalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher starts through the manifest's application and shows its splash pager. */
@RunWith(RobolectricTestRunner.class)
public class ADActivityTest {

	@Test
	public void startsWithTheSplashPagerAndTheWelcomeButton() {
		ADActivity activity = Robolectric.buildActivity(ADActivity.class).setup().get();
		assertTrue(activity.getApplication() instanceof Zksmart);
		assertSame(activity.getApplication(), Zksmart.zksmart);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.s_pager);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		Button welcome = (Button) activity.findViewById(R.id.btn_wel);
		assertTrue(welcome.isShown());
	}
}
