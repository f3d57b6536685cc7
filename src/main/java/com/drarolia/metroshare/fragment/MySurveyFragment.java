/*
 * Shows a daily quiz question and a paged list of surveys, and lets the user answer the question,
 * claim its points, open a survey in a browser, or jump to a wallet screen. onCreateView builds
 * the layout once and caches it in contentView. Each call then loads the daily question, from a
 * local cache if an answer was saved but not yet claimed or otherwise from the server, resets the
 * survey paging state and requests the first page. Answering saves the result locally and shows
 * the result panel; claiming posts the score, clears that cache and adds the score to the
 * in-memory coin total. Survey pages are appended to list, which the adapter shares.
 */
package com.drarolia.metroshare.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.WalletActivity;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.activity.wallet.WalletMetroRecordsActivity;
import com.drarolia.metroshare.adapter.MySurveyAdapter;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.po.EverydayProblem;
import com.drarolia.metroshare.entity.po.Survey;
import com.drarolia.metroshare.entity.po.SysParam;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.entity.web.dto.EverydayProblemDto;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.views.RefreshListView;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.UserService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MySurveyFragment extends ExpressFragment implements View.OnClickListener {

	TextView btn_survey_answer, btn_getscore, btn_gowallet;
	LinearLayout lin_problem, lin_result, lin_null, lin_blackbord, lin_result_re;
	TextView tv_question, tv_right_desc, tv_result_desc, tv_right_desc_re;
	ImageView img_result;
	RadioGroup radiogroup_survey;
	RadioButton radio_0, radio_1, radio_2, radio_3;
	MySurveyAdapter adapter;
	RefreshListView refreshListView;
	ArrayList<Survey> list;
	/**
	 * chooseAnswer holds the letter A to D of the checked radio button, rightAnswer the letter
	 * supplied with the question, pid the question id, and score the points string that is posted
	 * when claiming.
	 */
	String chooseAnswer = "", rightAnswer = "", pid = "", score = "0";
	/**
	 * answer records whether the chosen letter matched; isPost blocks a second claim request while
	 * one is pending or after one has succeeded.
	 */
	boolean answer = false, isPost = false;
	int cid = 0;

	private String title;

	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The views are built only on the first call; later calls reuse contentView but still
		// re-register the listeners and reload all data below.
		if (contentView == null) {
			View view = inflater.inflate(R.layout.fragment_mysurvey, container, false);

			// The inflated layout is wrapped in a FrameLayout that fills its parent, and that
			// frame is what gets cached and returned.
			FrameLayout frame = new FrameLayout(mainActivity);
			frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));

			FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);

			title = this.getResources().getString(R.string.home_survey_reward);
			LinearLayout topbar_back = (LinearLayout) view.findViewById(R.id.topbar_back);
			TextView topbar_title = (TextView) view.findViewById(R.id.topbar_title);
			topbar_title.setText(title);
			topbar_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Back finishes the whole host activity rather than only leaving this
					// fragment.
					mainActivity.finish();
				}
			});

			lin_null = (LinearLayout) view.findViewById(R.id.lin_common_null);
			lin_blackbord = (LinearLayout) view.findViewById(R.id.lin_blackbord);
			lin_problem = (LinearLayout) view.findViewById(R.id.lin_problem);
			lin_result = (LinearLayout) view.findViewById(R.id.lin_result);
			lin_result_re = (LinearLayout) view.findViewById(R.id.lin_result_re);
			btn_survey_answer = (TextView) view.findViewById(R.id.btn_survey_answer);
			btn_getscore = (TextView) view.findViewById(R.id.btn_getscore);
			btn_gowallet = (TextView) view.findViewById(R.id.btn_gowallet);
			tv_question = (TextView) view.findViewById(R.id.tv_question);
			tv_right_desc = (TextView) view.findViewById(R.id.tv_right_desc);
			tv_result_desc = (TextView) view.findViewById(R.id.tv_result_desc);
			tv_right_desc_re = (TextView) view.findViewById(R.id.tv_right_desc_re);
			img_result = (ImageView) view.findViewById(R.id.img_result);
			radiogroup_survey = (RadioGroup) view.findViewById(R.id.radiogroup_survey);
			radio_0 = (RadioButton) view.findViewById(R.id.radio_0);
			radio_1 = (RadioButton) view.findViewById(R.id.radio_1);
			radio_2 = (RadioButton) view.findViewById(R.id.radio_2);
			radio_3 = (RadioButton) view.findViewById(R.id.radio_3);

			// 问卷
			adapter = new MySurveyAdapter(mainActivity, null);
			// Starts empty; setViewData later assigns this same ArrayList to the adapter, so each
			// addAll in getSurvey changes what the adapter shows.
			list = new ArrayList<Survey>();
			refreshListView = (RefreshListView) view.findViewById(R.id.refreshListView);
			refreshListView.setAdapter(adapter);
			// Stays hidden until getSurvey returns at least one survey.
			refreshListView.setVisibility(View.GONE);
			// 点击列表项转到待答问题。
			refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final Survey cn = (Survey) parent.getItemAtPosition(position);

					checkSurveyOpen(cn);
				}
			});

			frame.addView(view, mlp);
			contentView = frame;
		}

		btn_survey_answer.setOnClickListener(this);
		btn_getscore.setOnClickListener(this);
		btn_gowallet.setOnClickListener(this);
		getEveryQuestion();
		// Clearing the shared survey list and setting pageNo to 0 makes the getSurvey call below
		// request page 1; list is emptied before setViewData so the adapter starts with no rows.
		Survey.getInstance().setSurveyList(null);
		Survey.pageNo = 0;
		list.clear();
		setViewData();
		setUpListener();
		getSurvey();
		// Codes not among the four buttons leave chooseAnswer unchanged, so it keeps the last
		// letter picked.
		radiogroup_survey.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio_0) { // 选中了A
					chooseAnswer = "A";
				} else if (checkedId == R.id.radio_1) { // 选中了B
					chooseAnswer = "B";
				} else if (checkedId == R.id.radio_2) { // 选中了C
					chooseAnswer = "C";
				} else if (checkedId == R.id.radio_3) { // 选中了D
					chooseAnswer = "D";
				}
			}
		});

		return contentView;
	}

	/**
	 * Points the adapter at list and turns on get-more only when list already has rows; right
	 * after the clear in onCreateView it is empty, so the flag is left as it was.
	 */
	private void setViewData() {
		adapter.list = list;
		adapter.notifyDataSetChanged();
		if (list != null && list.size() > 0) {
			if (!refreshListView.isGetMoreable) {
				refreshListView.isGetMoreable = true;
			}
		}
	}

	private void setUpListener() {
		refreshListView.setOnGetMoreListener(new RefreshListView.OnGetMoreListener() {
			@Override
			public void getMoreList() {
				getSurvey();
			}
		});
	}

	/**
	 * Requests page Survey.pageNo + 1, then reads the page from
	 * Survey.getInstance().getSurveyList() on the UI thread; the same method serves the first load
	 * and each get-more scroll.
	 */
	private void getSurvey() {

		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> params1 = new HashMap<String, Object>();
				params1.put("pageNo", Survey.pageNo + 1);
				return UserService.getInstance().doGetSurvey(params1, mainActivity, null);
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result != null) {
					if (result == 0) {
						refreshListView.onRefreshComplete();
						refreshListView.onGetMoreComplete();

						ArrayList<Survey> newList = Survey.getInstance().getSurveyList();
						// 数据不为空的情况
						if (newList != null && newList.size() > 0) {
							list.addAll(newList);
							adapter.notifyDataSetChanged();
							// A page with fewer than 4 surveys is taken as the last one: 3 results
							// turn get-more off, while 4 keep it on so the next scroll fetches
							// again.
							if (newList.size() < 4) {
								refreshListView.isGetMoreable = false;
							} else {
								refreshListView.isGetMoreable = true;
							}
						} else {
							refreshListView.isGetMoreable = false;
						}

						if (list.size() == 0) {
							// The empty-state view appears only while the daily question board is
							// hidden, so an empty survey list under a visible question shows
							// nothing extra.
							if(lin_blackbord.getVisibility() == View.GONE){
								lin_null.setVisibility(View.VISIBLE);
							}
							refreshListView.setVisibility(View.GONE);
						} else {
							refreshListView.setVisibility(View.VISIBLE);
							// Stretches the list to the full height of its rows.
							setHeight();
							lin_null.setVisibility(View.GONE);
						}

					} else if (result == 40001) {
						// 重新加载登录信息后，再一次访问
						String token = NativeDataService.getInstance().loadLoginInfo(mainActivity,
								mainActivity.getApplication());
						// On code 40001 the login info is reloaded and, if a non-empty token comes
						// back, the whole request is repeated; this repeats for each further 40001
						// while a token loads.
						if (token != null && !token.equals("")) {
							getSurvey();
						}
					}
				}
			}
		}.execute();
	}

	private void checkSurveyOpen(final Survey survey) {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> params1 = new HashMap<String, Object>();
				params1.put("surveyId", survey.getSurveyId());
				params1.put("surveyChannelId", survey.getSurveyChannelId());
				return UserService.getInstance().doCheckSurveyOpen(params1, mainActivity,
						mainActivity.getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				// A null result is ignored; any nonzero code shows a no-permission alert instead
				// of opening the survey.
				if (result != null) {
					if (result == 0) {
						// The survey address gets TID, the current access token and a return
						// address appended as query parameters before it is handed to
						// BrowserActivity.
						String url = survey.getSurveyUrl()
								+ "?tid="
								+ SystemConfig.TID
								+ "&access_token="
								+ Login.getInstance().getAccess_token()
								+ "&to_url=http://survey-host.example/api/user/survey/finish";
						Intent intent = new Intent(mainActivity, BrowserActivity.class);
						intent.putExtra("title", getResources().getString(R.string.home_get_scores));
						intent.putExtra("url", url);
						intent.putExtra("fromandroid", false);
						// 清空分享标题
						BrowserFragment.sharetitle = "";
						mainActivity.startActivity(intent);
					} else {
						Waiter.alertErrorMessage("您无权访问此问卷", mainActivity);
					}
				}
			}
		}.execute();

	}

	private void getEveryQuestion() {

		// 从本地缓存中获取
		Map<String, String> map = NativeDataService.getInstance().loadEveryDayProblem(mainActivity);
		// A non-empty cached score means the question was answered but not yet claimed, because a
		// successful claim clears this cache; the result panel is restored directly without asking
		// the server.
		if (map.get("score") != null && map.get("score").length() > 0) {
			// This local shadows the rightAnswer field, so the field keeps its current value on
			// this path.
			String rightAnswer = map.get("rightAnswer");
			pid = map.get("pid").toString();
			tv_right_desc.setText(Html.fromHtml("正确答案是<br />" + rightAnswer));
			if (map.get("isRight").toString().equals("true")) {
				score = map.get("score");
				// Server parameters override the cached score: the everydayProblemTrue value
				// replaces it for a right answer and everydayProblemFalse for a wrong one.
				if (SysParam.getSysmap().get("everydayProblemTrue") != null)
					score = SysParam.getSysmap().get("everydayProblemTrue").toString();
				img_result.setImageResource(R.drawable.survey_topic_yes);
				tv_result_desc.setText(Html.fromHtml("奖励" + score + "个METRO积分"));
				answer = true;
			} else {
				score = map.get("score");
				if (SysParam.getSysmap().get("everydayProblemFalse") != null)
					score = SysParam.getSysmap().get("everydayProblemFalse").toString();
				img_result.setImageResource(R.drawable.survey_topic_no);
				tv_result_desc.setText(Html.fromHtml("感谢参与奖励" + score + "个METRO积分"));
				answer = false;
			}
			tv_right_desc_re.setText(Html.fromHtml("已领取<br />" + score + "METRO积分"));
			lin_problem.setVisibility(View.GONE);
			lin_result.setVisibility(View.VISIBLE);
		} else {
			// The call fills the shared EverydayProblemDto; code 0 hands over to setBlackbord, and
			// any other code hides the board and alerts that there is no question today.
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... params) {
					HashMap<String, Object> params1 = new HashMap<String, Object>();
					return UserService.getInstance().doSurveyGetproblem(params1, mainActivity,
							mainActivity.getApplication());
				}

				@Override
				protected void onPostExecute(Integer result) {
					if (result != null) {
						if (result == 0) {
							setBlackbord();
						} else {
							lin_blackbord.setVisibility(View.GONE);
							Waiter.alertErrorMessage("今日无题", mainActivity);
						}
					}
				}
			}.execute();
		}

	}

	private void getEveryQuestionScore() {
		// isPost is set before the request and reset only on a nonzero result, so after a success
		// or a null result further taps do nothing.
		if (isPost) {
			return;
		} else {
			isPost = true;
		}
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> params1 = new HashMap<String, Object>();
				params1.put("score", score);
				params1.put("pid", pid);
				params1.put("answer", answer);
				return UserService.getInstance().doSurveyScoreProblem(params1, mainActivity,
						mainActivity.getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result != null) {
					if (result == 0) {
						// Clearing the saved answer makes the next getEveryQuestion go to the
						// server instead of restoring the result panel.
						NativeDataService.getInstance().saveEveryDayProblemClear(mainActivity);

						// The new total is score plus the previous total, rounded half-up to 4
						// places; for example score "5" and a total of 12.3 give 17.3, and a null
						// score adds 0.
						double m = 0.0D;
						if (score != null) {
							m += Double.parseDouble(score);
						}
						if (UserInfo.getInstance().getTotalMetrocoin() != null) {
							m += UserInfo.getInstance().getTotalMetrocoin();
						}
						UserInfo.getInstance().setTotalMetrocoin(new BigDecimal(m).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
						lin_result.setVisibility(View.GONE);
						lin_result_re.setVisibility(View.VISIBLE);
					} else {
						isPost = false;
					}
				}
			}
		}.execute();
	}

	/**
	 * Does nothing when no DTO is held; isanswer() true fills the question board, false shows the
	 * already-claimed panel with the DTO's score.
	 */
	private void setBlackbord() {
		if (EverydayProblemDto.getEverydayProblemDto() != null) {
			EverydayProblemDto everydayProblemDto = EverydayProblemDto.getEverydayProblemDto();
			if (everydayProblemDto.isanswer()) {
				if (everydayProblemDto.getEverydayProblem() != null) {
					EverydayProblem everydayProblem = everydayProblemDto.getEverydayProblem();
					tv_question.setText(everydayProblem.getQuestion());
					pid = everydayProblem.getId();
					ArrayList<String> optionList = everydayProblem.getOptionList();
					// Each option fills the button at its index and makes it visible; with 3
					// options radio_0 to radio_2 are set and radio_3 keeps its layout visibility.
					if (optionList.size() > 3) {
						radio_3.setText(optionList.get(3));
						radio_3.setVisibility(View.VISIBLE);
					}
					if (optionList.size() > 2) {
						radio_2.setText(optionList.get(2));
						radio_2.setVisibility(View.VISIBLE);
					}
					if (optionList.size() > 1) {
						radio_1.setText(optionList.get(1));
						radio_1.setVisibility(View.VISIBLE);
					}
					if (optionList.size() > 0) {
						radio_0.setText(optionList.get(0));
						radio_0.setVisibility(View.VISIBLE);
					}
					// Without an answer on the question, rightAnswer keeps its earlier value.
					if (everydayProblem.getAnswer() != null) {
						rightAnswer = everydayProblem.getAnswer();
					}

					lin_problem.setVisibility(View.VISIBLE);
				}
			} else {
				lin_result_re.setVisibility(View.VISIBLE);

				tv_right_desc_re.setText(Html.fromHtml("已领取<br/>" + everydayProblemDto.getScore() + "METRO积分"));
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Maps the right letter to the text of its radio button for display; asw stays empty for a
		// letter outside A to D.
		case R.id.btn_survey_answer:
			// 答案
			String asw = "";
			if (rightAnswer.equals("A")) {
				asw = radio_0.getText().toString();
			} else if (rightAnswer.equals("B")) {
				asw = radio_1.getText().toString();
			} else if (rightAnswer.equals("C")) {
				asw = radio_2.getText().toString();
			} else if (rightAnswer.equals("D")) {
				asw = radio_3.getText().toString();
			}
			tv_right_desc.setText(Html.fromHtml("正确答案是<br />" + asw));
			// Without server parameters, a right answer scores 5 and a wrong one 1; either is
			// replaced by the everydayProblemTrue or everydayProblemFalse value when that is set.
			if (chooseAnswer.equals(rightAnswer)) {
				answer = true;
				score = "5";
				if (SysParam.getSysmap().get("everydayProblemTrue") != null)
					score = SysParam.getSysmap().get("everydayProblemTrue").toString();
				img_result.setImageResource(R.drawable.survey_topic_yes);
				tv_result_desc.setText(Html.fromHtml("奖励" + score + "个METRO积分"));
			} else {
				answer = false;
				score = "1";
				if (SysParam.getSysmap().get("everydayProblemFalse") != null)
					score = SysParam.getSysmap().get("everydayProblemFalse").toString();
				img_result.setImageResource(R.drawable.survey_topic_no);
				tv_result_desc.setText(Html.fromHtml("感谢参与奖励" + score + "个METRO积分"));
			}
			tv_right_desc_re.setText(Html.fromHtml("已领取<br />" + score + "METRO积分"));
			// 保存到本地
			NativeDataService.getInstance().saveEveryDayProblem(mainActivity, asw, score, answer, pid);
			lin_problem.setVisibility(View.GONE);
			lin_result.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_getscore:
			getEveryQuestionScore();
			break;
		case R.id.btn_gowallet:
			// A wallet status of "1" opens the wallet screen; any other or missing status opens
			// the records screen.
			if (UserInfo.getInstance() != null && UserInfo.getInstance().getWalletStatus() != null
					&& UserInfo.getInstance().getWalletStatus().equals("1")) {
				Intent intent = new Intent(mainActivity, WalletActivity.class);
				mainActivity.startActivity(intent);
			} else {
				Intent intent = new Intent(mainActivity, WalletMetroRecordsActivity.class);
				mainActivity.startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Measures each row the adapter produces with an unspecified size and sums the heights, for
	 * example 3 rows of 120 px give 360 px, then sets that as the list height so all rows show at
	 * once.
	 */
	private void setHeight() {
		if (adapter.list != null) {
			int totalHeight = 0;
			for (int i = 0; i < adapter.list.size(); i++) {
				View listItem = adapter.getView(i, null, refreshListView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = refreshListView.getLayoutParams();
			params.height = totalHeight;
			refreshListView.setLayoutParams(params);
		}
	}
}
