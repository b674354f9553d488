package com.prinefen.pononline.baidu.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.device.TableActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WarnMessageActivityTest extends TableTestBase {

	@Test
	public void eachLineOpensItsTable() {
		WarnMessageActivity warn = Robolectric.buildActivity(WarnMessageActivity.class, warnIntent()).setup().get();
		int[] lines = { R.id.warn_line1, R.id.warn_line2, R.id.warn_line3, R.id.warn_line4,
				R.id.warn_line5, R.id.warn_line6, R.id.warn_line7, R.id.warn_line8 };
		for (int i = 0; i < lines.length; i++) {
			warn.findViewById(lines[i]).performClick();
			Intent next = shadowOf(warn).getNextStartedActivity();
			assertEquals(TableActivity.class.getName(), next.getComponent().getClassName());
			assertEquals((i + 1) + "", next.getStringExtra("type"));
		}
	}
}
