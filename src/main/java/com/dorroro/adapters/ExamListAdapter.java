/*
 * Binds a list of exam questions to list rows, each showing the question text and four
 * radio-button choices. The constructor inflates one row view per question up front and stores
 * them by position. getView always hands back that stored view, so a question keeps the same view
 * instance. getViews exposes the same list to callers.
 */
package com.dorroro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.beans.ExamBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试题的适配
 * 
 */
public class ExamListAdapter extends BaseAdapter {
	private Context context;
	private List<ExamBean.ExamInfos> examBeans;
	private ArrayList<View> views;

	public ExamListAdapter(Context context, List<ExamBean.ExamInfos> examBeans) {
		this.context = context;
		this.examBeans = examBeans;
		initView();
	}

	private void initView() {
		// Holds exactly one view per question present at construction, so the row count is fixed
		// by the list size at that moment.
		views = new ArrayList<View>();
		for (int i = 0; i < examBeans.size(); i++) {
			View view = LayoutInflater.from(context).inflate(R.layout.exam_activity_list_item, null);
			views.add(view);
		}

	}

	@Override
	public int getCount() {
		int size = 0;
		if (examBeans != null) {
			size = examBeans.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return examBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the adapter's own list rather than a copy, so callers work on the very views the
	 * list displays.
	 */
	public ArrayList<View> getViews() {
		return views;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // convertView is ignored on purpose: the stored view for this position is refilled, so
		 // any option the user checked stays with its question instead of moving to another row.
		 View view = views.get(position);
		 TextView txtQuestion = (TextView)view.findViewById(R.id.exam_activity_list_item_txt_question);
		 txtQuestion.setText(examBeans.get(position).question);
		 
		 RadioButton radioButton_a = (RadioButton)view.findViewById(R.id.exam_activity_list_item_txt_option_a);
		 radioButton_a.setText(examBeans.get(position).choiceA);
		 
		 RadioButton radioButton_b = (RadioButton)view.findViewById(R.id.exam_activity_list_item_txt_option_b);
		 radioButton_b.setText(examBeans.get(position).choiceB);
		 
		 RadioButton radioButton_c = (RadioButton)view.findViewById(R.id.exam_activity_list_item_txt_option_c);
		 radioButton_c.setText(examBeans.get(position).choiceC);
		 
		 RadioButton radioButton_d = (RadioButton)view.findViewById(R.id.exam_activity_list_item_txt_option_d);
		 radioButton_d.setText(examBeans.get(position).choiceD);
		return view;
	}
}
