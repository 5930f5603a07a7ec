/*
 * Asks for a location through the Baidu LocationClient and builds an area string from province,
 * city and district. On the first fix it starts one thread that fetches questions for that area,
 * decrypts the rows field and posts Question objects to the handler. The adapter shows each
 * question with four radio buttons and stores the chosen option on its Question. A wrong answer is
 * removed at once with a "wrong" dialog. A right answer is submitted on a worker thread and
 * removed with an "ok" dialog only if the server accepts it. The shared list is only changed on
 * the main thread.
 */
package com.obdalix.xyk.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdalix.xyk.base.BaseActivity;
import com.obdalix.xyk.connection.QuestionConnection;
import com.obdalix.xyk.encrypt.DesAndBase64;
import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ToastUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.agan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: QuestionsActivity
 * @Description: 答题界面：获取所在区域的题目，答对后获得积分
 */
public class QuestionsActivity extends BaseActivity implements OnClickListener {

	/** 题目加载完成 */
	private static final int SHOW_QUESTIONS = 1;
	/** 暂无题目 */
	private static final int NO_DATA = 2;
	/** 网络异常 */
	private static final int NET_ERROR = 3;
	/** 答对且已记录 */
	private static final int ANSWER_OK = 4;
	/** 答对但提交失败 */
	private static final int ANSWER_FAILED = 5;

	/**
	 * The ListView that shows questionList through adapter.
	 */
	private ListView questions;
	/**
	 * The same list backs the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged, always on the main thread.
	 */
	private List<Question> questionList = new ArrayList<Question>();
	private QuestionAdapter adapter;
	private LocationClient locationClient;
	private String area;
	/**
	 * Stays non-null after the first location fix. Later location callbacks check it and do not
	 * start another fetch.
	 */
	private Thread thread;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_QUESTIONS:
				questionList.clear();
				questionList.addAll((List<Question>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case NO_DATA:
				ToastUtil.show(QuestionsActivity.this, "暂无题目，请稍后再来");
				break;
			case NET_ERROR:
				ToastUtil.show(QuestionsActivity.this, "网络异常");
				break;
			case ANSWER_OK:
				// Removal matches by reference, because Question does not override equals. The
				// answer thread sends the very instance taken from the list.
				questionList.remove(msg.obj);
				adapter.notifyDataSetChanged();
				showResultDialog(R.layout.dialog_ok);
				break;
			// A failed submit leaves the question in the list, so the user can answer it again.
			case ANSWER_FAILED:
				ToastUtil.show(QuestionsActivity.this, "提交失败，请稍后再试");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questions);
		initTitleBar(R.drawable.icon_back, "答题", -1, this);
		ExitApplication.getInstance().addActivity(this);

		questions = (ListView) findViewById(R.id.questions);
		adapter = new QuestionAdapter();
		questions.setAdapter(adapter);
		getLocation();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * 定位获取所在区域，再查询该区域的题目
	 */
	private void getLocation() {
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.NetWorkFirst);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// The location listener may be called repeatedly; only the first non-null location
				// starts the question fetch.
				if (location != null && thread == null) {
					// The three parts are joined without separators into the area sent to the
					// server.
					area = location.getProvince() + location.getCity()
							+ location.getDistrict();
					thread = new Thread() {
						public void run() {
							findQuestions();
						}
					};
					thread.start();
				}
			}
		});
		locationClient.start();
	}

	/**
	 * 查询题目。返回的rows为加密后的题目数组，每道题有id、question、option1~option4和正确选项right(1~4)
	 */
	private void findQuestions() {
		try {
			JSONObject json = QuestionConnection.questionFind(area, 10, 1, this);
			// No reply at all is reported as "no questions", while state "-3" below is reported as
			// a network error.
			if (json == null) {
				handler.sendEmptyMessage(NO_DATA);
				return;
			}
			if ("-3".equals(json.getString("state"))) {
				handler.sendEmptyMessage(NET_ERROR);
				return;
			}
			// The rows field is decrypted into JSON array text; each element becomes one Question.
			JSONArray array = new JSONArray(DesAndBase64.decrypt(json.getString("rows")));
			List<Question> list = new ArrayList<Question>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Question question = new Question();
				question.id = object.getInt("id");
				question.title = object.getString("question");
				question.options = new String[] { object.getString("option1"),
						object.getString("option2"), object.getString("option3"),
						object.getString("option4") };
				question.right = object.getInt("right");
				list.add(question);
			}
			// A successful reply with an empty array is also reported as "no questions".
			if (list.size() == 0) {
				handler.sendEmptyMessage(NO_DATA);
				return;
			}
			Message message = handler.obtainMessage();
			message.what = SHOW_QUESTIONS;
			message.obj = list;
			handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(NET_ERROR);
		}
	}

	/**
	 * 回答一道题：答错时提示，答对时提交给服务器记录积分
	 */
	private void answer(final Question question) {
		// 0 means no option has been chosen, so nothing is checked or sent.
		if (question.checked == 0) {
			ToastUtil.show(this, "请选择答案");
			return;
		}
		// Both values are 1-based. Example: checked 2 and right 3 is wrong, so the question is
		// removed locally and no request is made.
		if (question.checked != question.right) {
			questionList.remove(question);
			adapter.notifyDataSetChanged();
			showResultDialog(R.layout.dialog_wrong);
			return;
		}
		// Only correct answers reach the server, on a worker thread because this is a network
		// call.
		new Thread() {
			public void run() {
				boolean flag = false;
				try {
					// flag stays false if the call throws, which turns any exception into
					// ANSWER_FAILED.
					flag = QuestionConnection.answer(QuestionsActivity.this, question.id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message message = handler.obtainMessage();
				message.what = flag ? ANSWER_OK : ANSWER_FAILED;
				// The same Question instance is sent so the handler can remove exactly this entry.
				message.obj = question;
				handler.sendMessage(message);
			}
		}.start();
	}

	/** 答对、答错对话框 */
	private void showResultDialog(int layout) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(layout, null);
		Button commit = (Button) view.findViewById(R.id.commit);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		// Zero spacing removes the dialog's default padding around the custom layout.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (locationClient != null) {
			// Stops location updates so the listener does not fire after the screen is gone.
			locationClient.stop();
			locationClient = null;
		}
		try {
			if (thread != null) {
				// Interrupts the question fetch thread, if one was started.
				thread.interrupt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/** 题目 */
	private static class Question {
		int id;
		String title;
		String[] options;
		/** 正确选项，1~4 */
		int right;
		/** 用户选择的选项，0为未选 */
		int checked;
	}

	private class QuestionAdapter extends BaseAdapter {

		/**
		 * Index i in this array corresponds to option i + 1, which links radio ids to the 1-based
		 * checked and right values.
		 */
		private final int[] radioIds = { R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4 };

		@Override
		public int getCount() {
			return questionList.size();
		}

		@Override
		public Object getItem(int position) {
			return questionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(QuestionsActivity.this).inflate(
						R.layout.question_item, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.answers = (RadioGroup) convertView.findViewById(R.id.answers);
				holder.radios = new RadioButton[4];
				for (int i = 0; i < 4; i++) {
					holder.radios[i] = (RadioButton) convertView.findViewById(radioIds[i]);
				}
				holder.btn_answer = (Button) convertView.findViewById(R.id.btn_answer);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Question question = questionList.get(position);
			// Questions are numbered from 1 in list order, so the numbers shift when a question is
			// removed.
			holder.title.setText((position + 1) + "、" + question.title);
			// The listener is detached before clearing and restoring the check. Otherwise a reused
			// row would fire the previous question's listener and overwrite its stored choice.
			holder.answers.setOnCheckedChangeListener(null);
			// Clears any selection left over from the question this row showed before.
			holder.answers.clearCheck();
			for (int i = 0; i < 4; i++) {
				holder.radios[i].setText(question.options[i]);
			}
			if (question.checked != 0) {
				// Converts the 1-based choice to an array index. Example: checked 3 selects
				// radio3.
				holder.answers.check(radioIds[question.checked - 1]);
			}
			holder.answers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Starts from 0, so an id that matches none of the four buttons, such as the
					// -1 sent on clear, leaves the question unanswered.
					question.checked = 0;
					for (int i = 0; i < 4; i++) {
						if (radioIds[i] == checkedId) {
							question.checked = i + 1;
						}
					}
				}
			});
			// The listener captures this row's Question, so the button answers the question
			// currently shown.
			holder.btn_answer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					answer(question);
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the row's views so that findViewById runs only when a new row view is inflated.
	 */
	private static class ViewHolder {
		TextView title;
		RadioGroup answers;
		RadioButton[] radios;
		Button btn_answer;
	}
}
