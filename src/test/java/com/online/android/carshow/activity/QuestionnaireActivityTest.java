/*
 * Robolectric tests for the questionnaire. It loads the survey, the provinces and each province's
 * cities from the test server, collects an age, a sex and one option per question, and posts them
 * to SendSurvey. open waits for both loading replies and fill answers everything. The submitted
 * list holds six answers in order: "province|city", age, sex, then the three question answers.
 */
package com.online.android.carshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.online.android.carshow.BackendTestBase;
import com.online.android.carshow.R;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class QuestionnaireActivityTest extends BackendTestBase {

	/** Opens the questionnaire once its survey and provinces are in, both replies handled together. */
	private QuestionnaireActivity open() throws Exception {
		QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class).setup().get();
		// The loop polls up to 500 x 20 ms = 10 s for the survey request. The extra 300 ms lets
		// the survey and province replies both arrive before the adapters are checked.
		for (int i = 0; i < 500 && server.received("GetAPPSurvey2").isEmpty(); i++)
			Thread.sleep(20);
		Thread.sleep(300);
		ListView list = activity.findViewById(R.id.questionListView);
		Spinner provinces = activity.findViewById(R.id.sp_province);
		// The count includes the list's header views, which is why rows are addressed as an index
		// plus getHeaderViewsCount().
		waitFor(() -> list.getAdapter().getCount() == 4 && provinces.getAdapter() != null);
		return activity;
	}

	/** Picks age, sex and, in question order, the last option of every question. */
	private static void fill(QuestionnaireActivity activity) {
		activity.findViewById(R.id.age_25_35).performClick();
		activity.findViewById(R.id.woman).performClick();
		ListView list = activity.findViewById(R.id.questionListView);
		ListAdapter adapter = list.getAdapter();
		// Questions 0, 1 and 2 get txt2, txt3 and txt4 respectively; for the third question, txt4
		// is "30万以上".
		int[] options = {R.id.txt2, R.id.txt3, R.id.txt4};
		for (int i = 0; i < 3; i++) {
			// Passing null as convertView builds a fresh row for each question, so no reused state
			// is involved.
			View row = adapter.getView(i + list.getHeaderViewsCount(), null, list);
			row.findViewById(options[i]).performClick();
		}
	}

	@Test
	public void loadsTheSurveyAndSubmitsTheAnswers() throws Exception {
		QuestionnaireActivity activity = open();
		Spinner provinces = activity.findViewById(R.id.sp_province);
		assertEquals(3, provinces.getAdapter().getCount());
		Spinner cities = activity.findViewById(R.id.sp_city);
		waitFor(() -> cities.getAdapter() != null); // the first province's cities, whichever reply came first
		// Cities are requested first for the province with id 1.
		assertTrue(server.received("GetCity").get(0).contains("'PROVINCE_ID':'1'"));

		fill(activity);
		activity.findViewById(R.id.commit).performClick();
		waitFor(activity::isFinishing);
		assertEquals("问卷提交成功！", ShadowToast.getTextOfLatestToast());

		JSONArray sent = new JSONObject(server.received("SendSurvey").get(0)).getJSONArray("RequestObjectList");
		assertEquals(6, sent.length());
		assertEquals("北京市|北京市", sent.getJSONObject(0).getString("A_BODY"));
		assertEquals("25-35", sent.getJSONObject(1).getString("A_BODY"));
		assertEquals("女", sent.getJSONObject(2).getString("A_BODY"));
		assertEquals("30万以上", sent.getJSONObject(5).getString("A_BODY"));
		assertEquals("Q3", sent.getJSONObject(5).getString("FK_QUESTION_ID"));
		assertEquals("S2025", sent.getJSONObject(5).getString("FK_SURVEY_ID"));
	}

	@Test
	public void rowsReusedAndAnsweredOutOfOrderAndAgain() throws Exception {
		QuestionnaireActivity activity = open();
		activity.findViewById(R.id.age_15_25).performClick();
		activity.findViewById(R.id.man).performClick();
		ListView list = activity.findViewById(R.id.questionListView);
		int h = list.getHeaderViewsCount();
		// One row view is reused across positions. The h+2 row is built from the h row, and txt4
		// must still be visible there even if the previous question had fewer options.
		View row = list.getAdapter().getView(h + 2, list.getAdapter().getView(h, null, list), list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.txt4).getVisibility());
		row.findViewById(R.id.txt4).performClick();
		// The same view is reused for question 0, which is answered twice; the later choice, "否",
		// must win.
		row = list.getAdapter().getView(h, row, list);
		row.findViewById(R.id.txt1).performClick();
		row.findViewById(R.id.txt2).performClick();
		list.getAdapter().getView(h + 1, row, list).findViewById(R.id.txt3).performClick();
		activity.findViewById(R.id.commit).performClick();
		waitFor(activity::isFinishing);
		JSONArray sent = new JSONObject(server.received("SendSurvey").get(0)).getJSONArray("RequestObjectList");
		assertEquals(6, sent.length());
		assertEquals("否", sent.getJSONObject(3).getString("A_BODY"));
		assertEquals("MPV", sent.getJSONObject(4).getString("A_BODY"));
		assertEquals("30万以上", sent.getJSONObject(5).getString("A_BODY"));
	}

	@Test
	public void unansweredQuestionOrFailedSubmitKeepsTheForm() throws Exception {
		// A Success of "0" makes the submission fail, so the screen must stay open.
		serve(defaultData().put("SendSurvey", new JSONObject().put("Success", "0")));
		QuestionnaireActivity activity = open();
		((Spinner) activity.findViewById(R.id.sp_province)).setSelection(1);
		Spinner cities = activity.findViewById(R.id.sp_city);
		waitFor(() -> server.received("GetCity").toString().contains("'PROVINCE_ID':'2'") && cities.getAdapter() != null && cities.getAdapter().getCount() == 2);
		cities.setSelection(1);
		activity.findViewById(R.id.age_15_25).performClick();
		activity.findViewById(R.id.man).performClick();
		// Age and sex are set but no question is answered, so nothing is sent. The first
		// SendSurvey request checked below therefore comes from the second commit and carries the
		// chosen "广东省|深圳市".
		activity.findViewById(R.id.commit).performClick();
		assertEquals("请填写完整！", ShadowToast.getTextOfLatestToast());
		fill(activity);
		activity.findViewById(R.id.commit).performClick();
		waitFor(() -> "问卷提交失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertTrue(server.received("SendSurvey").get(0).contains("广东省|深圳市"));
	}
}
