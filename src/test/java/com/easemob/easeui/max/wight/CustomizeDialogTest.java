/*
 * Builds a CustomizeDialog inside a Robolectric ListViewActivity and fills its title, icon,
 * message, custom view and three buttons. It then shows the dialog at full width and checks each
 * part, and checks that clicks reach the matching listeners in order. Last, it clears the content,
 * hides the message and shows the dialog again at half width. One test carries the dialog's state
 * through every step.
 */
package com.easemob.easeui.max.wight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.download.file.ListViewActivity;
import com.easemob.easeui.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomizeDialogTest {

	@Test
	public void showsItsPartsRunsItsButtonsAndSizesItsWindow() {
		Activity activity = Robolectric.setupActivity(ListViewActivity.class);
		final List<String> clicks = new ArrayList<String>();
		CustomizeDialog dialog = new CustomizeDialog(activity);

		dialog.setTitle(android.R.string.ok);
		assertEquals(activity.getString(android.R.string.ok), text(dialog, R.id.dialog_title_text));
		// This check runs before setTitleImage, so the icon must already hold a drawable when only
		// setTitle has been called.
		assertNotNull(((ImageView) dialog.findViewById(R.id.dialog_icon)).getDrawable());
		dialog.setTitleImage("升级提示", R.drawable.s_alert_dialog_icon);
		assertEquals("升级提示", text(dialog, R.id.dialog_title_text));
		dialog.setMessage("有新版本");
		TextView custom = new TextView(activity);
		dialog.setCustomView(custom);
		// The left, center and right setters drive the positiveButton, neutralButton and
		// negativeButton views, as the clicks below prove.
		dialog.setLeftButton(android.R.string.yes, v -> clicks.add("left"));
		dialog.setCenterButton(android.R.string.untitled, v -> clicks.add("center"));
		dialog.setRightButton(android.R.string.no, v -> clicks.add("right"));

		dialog.FullWithCostomizeShow();
		assertTrue(dialog.isShowing());
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		assertTrue(width > 0);
		// The width is found by integer division, so a 480 px screen gives 480 * 7 / 8 = 420.
		assertEquals(width * 7 / 8, dialog.getWindow().getAttributes().width);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.title_panel).getVisibility());
		assertEquals("有新版本", text(dialog, R.id.message));
		assertEquals(custom, ((FrameLayout) dialog.findViewById(R.id.custom)).getChildAt(0));
		// The negative button shows the right button's text, which confirms that the right setter
		// fills the negativeButton view.
		assertEquals(activity.getString(android.R.string.no), text(dialog, R.id.negativeButton));

		((Button) dialog.findViewById(R.id.positiveButton)).performClick();
		((Button) dialog.findViewById(R.id.neutralButton)).performClick();
		((Button) dialog.findViewById(R.id.negativeButton)).performClick();
		// Each listener appends to the shared list, so this exact order shows that every button
		// ran its own listener once.
		assertEquals("[left, center, right]", clicks.toString());

		dialog.ClearContent();
		assertEquals(0, ((FrameLayout) dialog.findViewById(R.id.custom)).getChildCount());
		dialog.setMessageVisible();
		// Whatever its name suggests, setMessageVisible must leave the message GONE.
		assertEquals(View.GONE, dialog.findViewById(R.id.message).getVisibility());

		dialog.HalfWithCostomizeShow();
		// The earlier full-width size is replaced, so a 480 px screen now gives 240.
		assertEquals(width / 2, dialog.getWindow().getAttributes().width);
	}

	/**
	 * The cast throws ClassCastException if the id does not name a TextView.
	 */
	private static String text(CustomizeDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
