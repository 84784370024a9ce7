/*
 * Builds a label picker in which each label group becomes a titled three-column grid of toggleable
 * labels. When the view is created, a worker thread shows the host activity's progress bar through
 * the handler and asks UserLabelUtil for the groups of this fragment's type. The handler takes the
 * list of UserLabelBig carried by message 1002, hides the progress bar and rebuilds every section.
 * Tapping a label flips its selected flag, flags the host LabelSettingActivity for refresh and
 * sends the label with its group id to a new UserLabelUtil on another worker thread. Both kinds of
 * request share the same handler and type.
 */
package com.evrotia.bookv4.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.bookv4.adapter.LabelAdapter;
import com.evrotia.bookv4.been.UserLabel;
import com.evrotia.bookv4.been.UserLabelBig;
import com.evrotia.bookv4.logic.UserLabelUtil;
import com.evrotia.bookv4.ui.LabelSettingActivity;
import com.evrotia.bookweb3.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentLabelBoyOrGirl extends Fragment {
	/**
	 * Default "1" is replaced in onCreate by the "type" argument and is passed to every
	 * UserLabelUtil made here.
	 */
	private String type = "1";
	private LinearLayout labelContent;
	private UserLabelUtil userLabelUtil;
	/**
	 * Not created here: onCreateView takes it from the host activity, so the host must be a
	 * LabelSettingActivity.
	 */
	public ProgressBar progressBar;
	private List<UserLabelBig> labelList = new ArrayList<UserLabelBig>();
	/**
	 * Handler(Callback) binds to the looper of the thread that constructs the fragment, which lets
	 * the callback touch views for results sent from worker threads.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1002:// 标签请求成功
				progressBar.setVisibility(View.GONE);
				// A null obj only hides the progress bar; otherwise the old sections are removed
				// first, so a repeated result replaces the groups instead of appending to them.
				if (msg.obj != null) {
					labelContent.removeAllViews();
					labelList = (List<UserLabelBig>) msg.obj;
					if (labelList != null && labelList.size() > 0) {

						for (UserLabelBig userLabelBig : labelList) {
							addView(userLabelBig.FtypeName, userLabelBig.Count,
									userLabelBig.FtypeId, userLabelBig.Stype);
						}
					}
				}

				break;

			default:
				break;
			}
			// Returning false lets Handler fall through to its own handleMessage, which does
			// nothing by default.
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments that hold "type"; if getArguments() returns null this throws a
		// NullPointerException.
		type = getArguments().getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_label, container,
				false);
		progressBar = ((LabelSettingActivity) getActivity()).progressBar;
		labelContent = (LinearLayout) mainView.findViewById(R.id.label_content);
		// requestLabel runs off the UI thread, and it reaches the progress bar only by posting to
		// the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestLabel();
			}
		}).start();

		return mainView;
	}

	/**
	 * FtypeId and labels are final because the click listener below reads them after this method
	 * returns.
	 */
	private void addView(String title, String count, final String FtypeId,
			final List<UserLabel> labels) {
		LinearLayout viewItem = new LinearLayout(getActivity());
		viewItem.setOrientation(LinearLayout.VERTICAL);
		// 设置侧边距
		LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// getDimension returns pixels as a float, and the cast truncates it.
		moreParams.leftMargin = (int) getActivity().getResources().getDimension(R.dimen.dp_10);
		moreParams.topMargin = (int) getActivity().getResources().getDimension(R.dimen.dp_10);
		moreParams.bottomMargin = (int) getActivity().getResources().getDimension(R.dimen.dp_5);
		// 标题栏
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(moreParams);
		// 标签标题
		TextView title_tv = new TextView(getActivity());
		title_tv.setText(title);
		title_tv.setTextSize(14);
		title_tv.setTextColor(getActivity().getResources().getColor(
				R.color._333333));
		layout.addView(title_tv);

		// 用于隔开不同字体大小的东东
		TextView blankLine = new TextView(getActivity());
		blankLine.setWidth((int) getActivity().getResources().getDimension(R.dimen.dp_5));
		layout.addView(blankLine);

		// 标一个总数
		TextView bookaCount_tv = new TextView(getActivity());
		// count is passed as the only format argument of R.string.label_count.
		bookaCount_tv.setText(String.format(getActivity().getResources()
				.getString(R.string.label_count), count));
		bookaCount_tv.setTextSize(12);
		bookaCount_tv.setTextColor(getActivity().getResources().getColor(
				R.color._888888));
		layout.addView(bookaCount_tv);
		viewItem.addView(layout);

		// 标签内容
		final LabelAdapter labelAdapter = new LabelAdapter(getActivity(), labels);
		DollGridView labelGridView = new DollGridView(getActivity());
		labelGridView.setSelector(R.color.full_transparent);
		labelGridView.setNumColumns(3);
		labelGridView.setHorizontalSpacing((int) getActivity().getResources().getDimension(R.dimen.dp_5));
		labelGridView.setVerticalSpacing((int) getActivity().getResources().getDimension(R.dimen.dp_5));
		labelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				((LabelSettingActivity) getActivity()).setRefresh(true);
				// Toggles between 1 and 0: a value of 1 becomes 0, and any other value (0
				// included) becomes 1.
				labels.get(position).selected=labels.get(position).selected==1?0:1;
				// Redraws the grid before the request starts, so the tap shows at once whatever
				// the request returns.
				labelAdapter.notifyDataSetChanged();

				new Thread(new Runnable() {
					@Override
					public void run() {
						// Each tap builds a new UserLabelUtil and overwrites the field; it sends
						// the group id with the tapped label object.
						userLabelUtil = new UserLabelUtil(getActivity(),
								handler, 5, type);
						userLabelUtil.doInBackground(FtypeId, labels.get(position));
					}
				}).start();
			}
		});

		labelGridView.setAdapter(labelAdapter);
		viewItem.addView(labelGridView);

		labelContent.addView(viewItem);
	}
	/**
	 * 请求标签内容
	 */
	private void requestLabel() {
		// Posted because this method runs on a worker thread and views may only change on the
		// handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
		// Fetches on the calling worker thread; the result returns through the handler as message
		// 1002.
		userLabelUtil = new UserLabelUtil(getActivity(), handler,
				3, type);
		userLabelUtil.doInBackground(type);
	}
}
