/*
 * Backs a list view of resumes, binding each ResumeList to a recycled row through a ViewHolder.
 * The checkbox and the change button each get one listener per inflated row, and each bind stores
 * the current item in their tags so the listeners report the right resume. Selection state lives
 * in the OnSelectListener: each bind asks OnIsSelect for the checkbox state, and check changes are
 * reported back through OnSelected or OnUnSelected. setCheck only changes whether checkboxes are
 * shown, so rows change on the next redraw. ChangeTypeListener receives taps on the change button.
 */
package com.pelrotia.recruit.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.ResumeList;

import java.util.List;

public class ResumeListAdapter extends BaseAdapter {

	/**
	 * The adapter keeps the caller's list reference rather than a copy, so clear and
	 * removeItemAction change the caller's list too.
	 */
	Context context;
	List<ResumeList> mlist;
	int mPosition;
	/**
	 * Controls checkbox visibility in getView; false hides every checkbox until setCheck(true) is
	 * followed by a redraw.
	 */
	private boolean isCheck = false;

	public void setCheck(boolean check) {
		isCheck = check;
	}

	public ResumeListAdapter(Context context, List<ResumeList> mlist) {
		this.context = context;
		this.mlist = mlist;
	}

	private ChangeTypeListener changeTypeListener;

	public void setChangeTypeListener(ChangeTypeListener changeTypeListener) {
		this.changeTypeListener = changeTypeListener;
	}

	public List<ResumeList> getMlist() {
		return mlist;
	}

	private OnSelectListener mListener;

	public void setmListener(OnSelectListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int i) {
		return mlist.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Empties the shared list in place. Any exception from the refresh is printed and swallowed,
	 * so the list stays cleared either way.
	 */
	public void clear() {
		mlist.clear();
		try {
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		mPosition = position;
		final ResumeList resumeList = mlist.get(position);
		ViewHolder mViewHolder = null;
		// A new row is inflated only when there is no recycled view. Listeners are attached here
		// once, and later binds only retag the views.
		if (view == null) {
			mViewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_resume_list, null);
			mViewHolder.title = (TextView) view
					.findViewById(R.id.tv_resume_name);
			mViewHolder.tv_type = (TextView) view.findViewById(R.id.tv_type);
			mViewHolder.tv_change = (TextView) view.findViewById(R.id.tv_change);
			mViewHolder.tv_change.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (changeTypeListener != null) {
						// the bound item is kept in the tag so recycled rows act on the right resume
						ResumeList rl = (ResumeList) v.getTag();

						changeTypeListener.changeAction(rl);
					}
				}
			});
			mViewHolder.created_time = (TextView) view
					.findViewById(R.id.tv_created_time);
			mViewHolder.tv_status = (TextView) view.findViewById(R.id.tv_status);
			mViewHolder.refresh_time = (TextView) view
					.findViewById(R.id.tv_refresh_time);
			mViewHolder.tv_show_resume = (TextView) view
					.findViewById(R.id.tv_show_resume);
			mViewHolder.tv_mark = (TextView) view.findViewById(R.id.tv_resume_status_mark);

			mViewHolder.select = (CheckBox) view
					.findViewById(R.id.checkbox_list_item);
			mViewHolder.select
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							ResumeList item = (ResumeList) buttonView
									.getTag();

							// The checked state is forwarded as a select or unselect event for the
							// item in the checkbox tag, which may be a different resume than the
							// one first bound to this row.
							if (isChecked) {
								if (mListener != null) {
									mListener.OnSelected(item);
								}
							} else {
								if (mListener != null) {
									mListener.OnUnSelected(item);
								}
							}

						}
					});

			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}

		// Maps the resume_server code to a display name. An unknown or null server leaves from
		// empty, and the source line is then blanked.
		String from = "";
		if ("51job".equals(resumeList.resume_server)) {
			from =  context.getString(R.string.job);
		} else if ("vancloud".equals(resumeList.resume_server)) {
			from =  context.getString(R.string.vancloud);
		}else if ("zhaopin".equals(resumeList.resume_server)) {
			from =  context.getString(R.string.zhaopin);
		}else if ("liepin".equals(resumeList.resume_server)) {
			from =  context.getString(R.string.liepin);
		}

		if (!TextUtils.isEmpty(from)) {
			mViewHolder.tv_show_resume.setText(context.getString(R.string.personal_resume_from) + from);
		} else {
			// Must be cleared explicitly, because a recycled row would otherwise keep the previous
			// resume's source text.
			mViewHolder.tv_show_resume.setText("");
		}

		mViewHolder.title.setText(resumeList.resume_name);
		if (isCheck) {
			mViewHolder.select.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.select.setVisibility(View.GONE);
		}
		// Any resume_type other than "text", including null, gets the video label.
		if ("text".equals(resumeList.resume_type)) {
			mViewHolder.tv_type.setText(context
					.getString(R.string.personal_resume_text));
		} else {
			mViewHolder.tv_type.setText(context
					.getString(R.string.personal_resume_video));
		}

		// Only the exact value "Y" counts as open. Null or any other value shows the normal
		// background and the other mark.
		if ("Y".equals(resumeList.is_open)) {
			mViewHolder.tv_change.setBackgroundResource(R.mipmap.personal_check_spill_press);
			mViewHolder.tv_mark.setText(context.getString(R.string.personal_resume_publish));
		} else {
			mViewHolder.tv_change.setBackgroundResource(R.mipmap.personal_check_spill_normal);
			mViewHolder.tv_mark.setText(context.getString(R.string.personal_resume_exict));
		}

		if (!TextUtils.isEmpty(resumeList.create_time)) {
			mViewHolder.created_time.setVisibility(View.VISIBLE);
			mViewHolder.created_time.setText(context.getString(R.string.personal_resume_created) + resumeList.create_time);
		} else {
			mViewHolder.created_time.setVisibility(View.GONE);
		}

		// The approval status appears only for video resumes with a known approval value. A type
		// of "audio", for example, shows the video label from above but no status line.
		if ("video".equals(resumeList.resume_type)) {
			mViewHolder.tv_status.setVisibility(View.VISIBLE);
			if ("pending".equals(resumeList.approval)) {
				mViewHolder.tv_status.setText(context.getString(R.string.personal_resume_pending));
			} else if ("failure".equals(resumeList.approval)) {
				mViewHolder.tv_status.setText(context.getString(R.string.personal_resume_failure));
			} else if ("finish".equals(resumeList.approval)) {
				mViewHolder.tv_status.setText(context.getString(R.string.personal_resume_finished));
			} else {
				mViewHolder.tv_status.setVisibility(View.GONE);
			}
		} else {
			mViewHolder.tv_status.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(resumeList.update_time)) {
			mViewHolder.refresh_time.setVisibility(View.VISIBLE);
			mViewHolder.refresh_time.setText(context.getString(R.string.personal_resume_updata) + resumeList.update_time);
		} else {
			mViewHolder.refresh_time.setVisibility(View.GONE);
		}

		// The tags are set before setChecked below. If setChecked fires the checkbox listener on a
		// recycled row, the event then names this row's resume and not the previous one.
		mViewHolder.tv_change.setTag(resumeList);
		mViewHolder.select.setTag(resumeList);
		// Without a listener every checkbox shows unchecked. With one, the listener's answer
		// becomes the checked state, so any callback fired by setChecked only repeats what it
		// already reported.
		boolean isSelect = false;
		if (mListener != null) {
			isSelect = mListener.OnIsSelect(resumeList);
		}
		mViewHolder.select.setChecked(isSelect);
		return view;
	}

	/**
	 * Looks up the element at position and removes it with List.remove(Object), which deletes the
	 * first element equal to it. A position outside 0..size-1 throws.
	 */
	public void removeItemAction(int position) {
		ResumeList resumeList = mlist.get(position);
		mlist.remove(resumeList);
		notifyDataSetChanged();
	}

	/**
	 * Swaps in a new list reference, which getMlist then returns and later removals change.
	 */
	public void myNotifyDataSetChanged(List<ResumeList> list) {
		this.mlist = list;
		notifyDataSetChanged();

	}

	private class ViewHolder {
		TextView title;
		TextView tv_type, tv_change, created_time, refresh_time, tv_show_resume, tv_status, tv_mark;
		CheckBox select;
	}

	/**
	 * The selection holder: OnIsSelect is queried on every bind, and the other two methods are
	 * called when a checkbox changes.
	 */
	public interface OnSelectListener {
		void OnSelected(ResumeList item);

		void OnUnSelected(ResumeList item);

		boolean OnIsSelect(ResumeList item);
	}

	/**
	 * Called with the resume bound to the row whose change button was tapped.
	 */
	public interface ChangeTypeListener {
		void changeAction(ResumeList item);
	}
}
