/*
 * Checks HelpCenterActivity's collapsible panels without the test server. Started with
 * privilegeExplain 1, it opens with the discount panel visible and that panel's second question
 * expanded. Tapping the ordering header shows its four questions and a second tap hides that panel
 * and removes its list; tapping the discount header then hides the discount panel.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.evrolix.urundc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterActivityTest {

	@Test
	public void panelsOpenAndCloseOnTheirHeadersAndTheDiscountPanelCanOpenFirst() {
		HelpCenterActivity a = Robolectric.buildActivity(HelpCenterActivity.class, new Intent().putExtra("privilegeExplain", 1)).setup().get();
		LinearLayout discounts = (LinearLayout) a.findViewById(R.id.help_center_vegetable_linearlayout);
		// The question list is the panel's first child view.
		ExpandableListView questions = (ExpandableListView) discounts.getChildAt(0);
		assertEquals(View.VISIBLE, discounts.getVisibility());
		assertEquals("Q1:  优惠券使用", questions.getExpandableListAdapter().getGroup(0));
		assertTrue(questions.isGroupExpanded(1));

		a.findViewById(R.id.help_center_indent).performClick();
		LinearLayout ordering = (LinearLayout) a.findViewById(R.id.help_center_app_linearlayout);
		assertEquals(View.VISIBLE, ordering.getVisibility());
		assertEquals(4, ((ExpandableListView) ordering.getChildAt(0)).getExpandableListAdapter().getGroupCount());
		a.findViewById(R.id.help_center_indent).performClick();
		a.findViewById(R.id.help_center_cheep).performClick();
		assertEquals(View.GONE, ordering.getVisibility());
		// Closing a panel removes its list rather than only hiding it.
		assertEquals(0, ordering.getChildCount());
		assertEquals(View.GONE, discounts.getVisibility());

		a.findViewById(R.id.help_center_back).performClick();
		// The back control finishes the screen.
		assertTrue(a.isFinishing());
	}
}
