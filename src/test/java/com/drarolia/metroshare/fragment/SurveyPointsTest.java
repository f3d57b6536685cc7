/*
 * One signed-in session walks the daily question through three openings: answered, score taken,
 * and reported by the server. It then covers the survey list, the health-code module and the "my"
 * tab's points and messages. Screens opened from the home modules are followed with followNext,
 * and server state is read through FragmentSteps.
 */
package com.drarolia.metroshare.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.activity.BrowserH5Activity;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.express.core.ExpressTabActivity;
import com.drarolia.metroshare.express.dialog.CheckinDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Daily question and surveys, the health code, the points history and the messages of the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class SurveyPointsTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
	}

	@Test
	public void dailyQuestionSurveysHealthCodePointsAndMessages() throws Exception {
		Activity main = AppHarness.startToMain(MainActivity.class);
		AppHarness.waitFor(() -> false, 1000);
		main.findViewById(R.id.topbar_checkin).performClick();
		AppHarness.logIn(AppHarness.followNext(), "13800000000");
		AppHarness.resume(main);
		assertTrue(AppHarness.waitFor(() -> AppHarness.shownDialog() instanceof CheckinDialog, 20000));
		AppHarness.shownDialog().dismiss();

		// the daily question: answered wrong, the score taken; the answer is kept for the day
		NewsTest.clickModule(main, "survey");
		Activity survey = AppHarness.followNext();
		assertTrue(survey instanceof SubwayBaseActivity);
		TextView question = survey.findViewById(R.id.tv_question);
		assertTrue(AppHarness.waitFor(() -> question.getText().length() > 0, 20000));
		// Keeps the single word character of "answer": a reply containing "answer":"C" gives "C".
		String right = FragmentSteps.serverGet("user/problem/today").replaceAll(".*\"answer\":\"(\\w)\".*", "$1");
		int[] radios = {R.id.radio_0, R.id.radio_1, R.id.radio_2, R.id.radio_3};
		((RadioButton) survey.findViewById(radios[(right.charAt(0) - 'A' + 1) % 4])).setChecked(true);
		survey.findViewById(R.id.btn_survey_answer).performClick();
		assertTrue(((TextView) survey.findViewById(R.id.tv_result_desc)).getText().toString().contains("感谢参与奖励1个METRO积分"));
		// left before taking the score and opened again: today's answer comes from the phone, not asked again
		survey.finish();
		NewsTest.clickModule(main, "survey");
		Activity again = AppHarness.followNext();
		assertTrue(AppHarness.waitFor(() -> again.findViewById(R.id.lin_result).getVisibility() == View.VISIBLE
				&& again.findViewById(R.id.lin_problem).getVisibility() == View.GONE, 20000));
		assertTrue(((TextView) again.findViewById(R.id.tv_result_desc)).getText().toString().contains("感谢参与奖励1个METRO积分"));
		// Until the score is taken, the server still reports the question as answered.
		assertTrue(FragmentSteps.serverGet("user/problem/today").contains("\"isanswer\":true"));
		again.findViewById(R.id.btn_getscore).performClick();
		// Taking the score flips the server's flag to false, and the screen then switches to its
		// taken-result layout.
		assertTrue(AppHarness.waitFor(() -> {
			try {
				return FragmentSteps.serverGet("user/problem/today").contains("\"isanswer\":false");
			} catch (Exception e) {
				return false;
			}
		}, 20000));
		assertTrue(AppHarness.waitFor(() -> again.findViewById(R.id.lin_result_re).getVisibility() == View.VISIBLE
				&& again.findViewById(R.id.lin_result).getVisibility() == View.GONE, 20000));
		// opened once more: the server tells the score the answer earned
		again.finish();
		NewsTest.clickModule(main, "survey");
		Activity taken = AppHarness.followNext();
		assertTrue(AppHarness.waitFor(() -> ((TextView) taken.findViewById(R.id.tv_right_desc_re)).getText().toString().contains("1METRO积分"), 20000));
		// a survey of the list opens in the browser
		ListView surveys = taken.findViewById(R.id.refreshListView);
		// Counts only data rows by leaving out header and footer views, so exactly two surveys
		// must be listed.
		assertTrue(AppHarness.waitFor(() -> surveys.getAdapter().getCount() - surveys.getHeaderViewsCount() - surveys.getFooterViewsCount() == 2, 20000));
		// In a ListView the first data row sits right after the header views.
		int first = surveys.getHeaderViewsCount();
		surveys.performItemClick(null, first, first);
		// The browser starts only after a server reply, so followNext is called inside the poll.
		// Any activity it starts that does not match is consumed from the queue.
		assertTrue(AppHarness.waitFor(() -> {
			try {
				Activity a = AppHarness.followNext();
				return a instanceof BrowserActivity && a.getIntent().getStringExtra("url").startsWith("http://survey-host.example/s/SV1?");
			} catch (Exception e) {
				return false;
			}
		}, 20000));

		// the health-code module: the server's status 1 opens the code page
		NewsTest.clickModule(main, "healthCode");
		assertTrue(AppHarness.waitFor(() -> {
			try {
				Activity a = AppHarness.followNext();
				return a instanceof BrowserH5Activity && "http://metro.example/health/qrcode.html".equals(a.getIntent().getStringExtra("url"));
			} catch (Exception e) {
				return false;
			}
		}, 20000));

		// the "my" tab: points history holds the check-in and the question; the messages
		ExpressTabActivity.instance.setTabSelected(4, false);
		AppHarness.waitFor(() -> false, 1000);
		main.findViewById(R.id.tv_my_viewScore).performClick();
		Activity points = AppHarness.followNext();
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(points).contains("每日一题"), 20000));
		// The history must hold both entries: the question and the day-one check-in.
		assertTrue(AppHarness.describe(points).contains("签到第1天"));
		main.findViewById(R.id.img_my_message).performClick();
		Activity messages = AppHarness.followNext();
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(messages).contains("系统维护通知"), 20000));
	}
}
