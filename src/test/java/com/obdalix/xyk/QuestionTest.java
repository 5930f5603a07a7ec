/*
 * Answers quiz questions on QuestionsActivity and checks the result dialog, the shrinking list and
 * the stub server's answers and customers tables. openWithQuestions waits until the adapter count
 * and the laid-out children both equal n, so rows can be read with getChildAt. dialogText finds
 * the dialog's message as the first child of the commit button's parent, and gives null while no
 * dialog shows, so waitFor keeps polling.
 */
package com.obdalix.xyk;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.agan.R;
import com.obdalix.xyk.activity.QuestionsActivity;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

/** The quiz: the questions of the region, answered for points. */
public class QuestionTest extends AppTest {

	private static ListView openWithQuestions(final int n) throws Exception {
		QuestionsActivity a = open(QuestionsActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.questions);
		waitFor(n + " questions", new Callable<Boolean>() {
			public Boolean call() {
				// getCount proves the data arrived, and getChildCount proves the rows were laid
				// out.
				return list.getCount() == n && list.getChildCount() == n;
			}
		});
		return list;
	}

	private static String dialogText() {
		Dialog d = latestDialog();
		// A dismissed dialog is treated like none, so a stale one cannot satisfy the wait.
		return d != null && d.isShowing()
				? ((TextView) ((ViewGroup) d.findViewById(R.id.commit).getParent()).getChildAt(0)).getText().toString()
				: null;
	}

	@Test
	public void aRightAnswerIsRecordedWithItsPoints() throws Exception {
		signIn();
		// 长沙市's two questions, the newest first; 深圳市's is not asked here
		final ListView list = openWithQuestions(2);
		View row = list.getChildAt(0);
		assertEquals("1、全合成机油一般多少公里更换？", text(row, R.id.title));
		assertEquals("10000公里", text(row, R.id.radio3));
		((RadioButton) row.findViewById(R.id.radio3)).performClick();
		row.findViewById(R.id.btn_answer).performClick();
		waitFor("the right-answer dialog", new Callable<Boolean>() {
			public Boolean call() {
				return "恭喜您，答对了！积分已存入您的账户。".equals(dialogText());
			}
		});
		// The answered question drops out of the list: 2 rows become 1.
		assertEquals(1, list.getCount());
		JSONObject db = new JSONObject(StubServer.dump());
		JSONArray answers = db.getJSONArray("answers");
		assertEquals(1, answers.length());
		// Only question 2 was answered, by customer 1.
		assertEquals(2, answers.getJSONObject(0).getInt("questionId"));
		assertEquals(1, answers.getJSONObject(0).getInt("customerId"));
		JSONObject me = db.getJSONArray("customers").getJSONObject(0);
		// 500 seeded points + 3 for the right answer = 503.
		assertEquals(503, me.getInt("integral"));
		assertEquals(3, me.getInt("question"));
		// an answered question is not asked again
		openWithQuestions(1);
	}

	@Test
	public void noChoiceOrAWrongAnswerEarnsNothing() throws Exception {
		signIn();
		ListView list = openWithQuestions(2);
		View row = list.getChildAt(1);
		// Answering with no option chosen only raises a toast and sends nothing.
		row.findViewById(R.id.btn_answer).performClick();
		waitForToast("请选择答案");
		((RadioButton) row.findViewById(R.id.radio1)).performClick();
		row.findViewById(R.id.btn_answer).performClick();
		// The wrong-answer dialog is read at once, without polling.
		assertEquals("很遗憾，答错了，下次再来吧~", dialogText());
		// A wrongly answered question is also removed from the list.
		assertEquals(1, list.getCount());
		JSONObject db = new JSONObject(StubServer.dump());
		// Nothing was recorded and the balance stays at the seeded 500.
		assertEquals(0, db.getJSONArray("answers").length());
		assertEquals(500, db.getJSONArray("customers").getJSONObject(0).getInt("integral"));
	}
}
