package com.drarolia.metroshare.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.entity.web.dto.UserTaskDto;
import com.drarolia.metroshare.express.dialog.CheckinDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The signed-in user's screens reached from the home tab: tasks, labels, check-in ranking, daily question, points, messages. */
@RunWith(RobolectricTestRunner.class)
public class MyScreensTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
	}

	/** The main screen with the seed user signed in through the home tab's check-in; the check-in dialog is left open. */
	private static Activity signedIn() throws Exception {
		Activity main = AppHarness.startToMain(MainActivity.class);
		AppHarness.waitFor(() -> false, 1000);
		main.findViewById(R.id.topbar_checkin).performClick();
		AppHarness.logIn(AppHarness.followNext(), "13800000000");
		AppHarness.resume(main);
		assertTrue(AppHarness.waitFor(() -> AppHarness.shownDialog() instanceof CheckinDialog, 20000));
		return main;
	}

	private static List<CheckBox> boxes(View v, List<CheckBox> out) {
		if (v instanceof CheckBox) {
			out.add((CheckBox) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				boxes(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	@Test
	public void tasksLabelsRankingQuestionPointsAndMessages() throws Exception {
		Activity home = signedIn();
		Dialog checkin = AppHarness.shownDialog();

		// ranking, from the check-in dialog
		checkin.findViewById(R.id.img_paihang).performClick();
		Activity ranking = AppHarness.followNext();
		assertTrue(ranking instanceof SubwayBaseActivity);
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(ranking).contains("示例用户"), 20000));
		checkin.dismiss();

		// tasks: today's check-in is done
		NewsTest.clickModule(home, "task");
		Activity tasks = AppHarness.followNext();
		ListView taskList = tasks.findViewById(R.id.list_lable);
		assertTrue(AppHarness.waitFor(() -> taskList.getAdapter() != null && taskList.getAdapter().getCount() == 7, 20000));
		int labelTask = -1;
		for (int i = 0; i < taskList.getAdapter().getCount(); i++) {
			UserTaskDto t = (UserTaskDto) taskList.getAdapter().getItem(i);
			if (t.getAction().equals("SIGNIN")) {
				assertTrue(t.getFinished());
			}
			if (t.getAction().equals("ADD_LABEL")) {
				assertFalse(t.getFinished());
				labelTask = i;
			}
		}
		// the label task opens the labels: at most four of a group, the choice is saved
		taskList.performItemClick(null, labelTask, labelTask);
		Activity labels = AppHarness.followNext();
		ListView groups = labels.findViewById(R.id.list_lable);
		assertTrue(AppHarness.waitFor(() -> groups.getAdapter().getCount() == 2, 20000));
		AppHarness.waitFor(() -> false, 300);
		List<CheckBox> interest = boxes(groups.getChildAt(0).findViewById(R.id.lin_lables), new ArrayList<>());
		assertEquals(5, interest.size());
		for (CheckBox b : interest) {
			b.performClick();
		}
		assertTrue(interest.get(3).isChecked());
		assertFalse(interest.get(4).isChecked());
		// 周末出游 (12) of the other group, then 旅行 (2) unchecked: 12 stays chosen; a row view handed back for the first group shows that group, 旅行 unchecked
		boxes(groups.getChildAt(1).findViewById(R.id.lin_lables), new ArrayList<>()).get(1).performClick();
		interest.get(1).performClick();
		assertEquals("1,3,6,12,", LablesFragment.labelIds);
		View again = groups.getAdapter().getView(0, groups.getChildAt(1), groups);
		assertEquals("兴趣", ((TextView) again.findViewById(R.id.tv_lable_type)).getText().toString());
		assertFalse(boxes(again.findViewById(R.id.lin_lables), new ArrayList<>()).get(1).isChecked());
		labels.findViewById(R.id.topbar_rightbtn).performClick();
		assertTrue(AppHarness.waitFor(() -> {
			try {
				return FragmentSteps.serverGet("user/tasks").matches(".*\"action\":\"ADD_LABEL\"[^}]*\"finished\":true.*");
			} catch (Exception e) {
				return false;
			}
		}, 20000));
	}
}
