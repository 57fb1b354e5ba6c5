/*
 * Keeps two newest-first histories in preferences as Gson JSON: search keywords under one shared
 * key, and job search records under a key prefixed with the user id. Each save reads the stored
 * list, removes an equal entry, inserts the new one at the front and writes the whole list back. A
 * repeated search therefore moves to the top instead of appearing twice. The lists are never
 * trimmed. The class also builds keyword highlights and measures label widths in pixels.
 */
package com.pelrotia.recruit.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.recruit.api.JobSearchRecord;
import com.pelrotia.recruit.api.Keyword;

import java.util.ArrayList;
import java.util.List;

public class PeUtils {

	public static void saveKeyword(Context context, String keyword, int type) {
		// Null or empty keywords are ignored and nothing is written.
		if (!TextUtils.isEmpty(keyword)) {
			List<Keyword> keywords = getKeyword(context);
			int index = -1;
			for (int i = 0; i < keywords.size(); i++) {
				// Matches on title only, so saving the same title with a different type replaces
				// the old entry's type.
				if (keyword.equals(keywords.get(i).title)) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				keywords.remove(index);
			}
			Keyword kw = new Keyword();
			kw.title = keyword;
			kw.type = type;
			keywords.add(0, kw);
			PrfUtils.savePrfparams(context, "keywords",
					new Gson().toJson(keywords));
		}
	}

	public static List<Keyword> getKeyword(Context context) {
		String keywords = PrfUtils.getPrfparams(context, "keywords");
		List<Keyword> keyList = new ArrayList<Keyword>();
		if (!TextUtils.isEmpty(keywords)) {

			TypeToken<ArrayList<Keyword>> token = new TypeToken<ArrayList<Keyword>>() {
			};
			Gson gson = new Gson();
			// With nothing stored, the empty ArrayList built above is returned instead of parsed
			// data.
			keyList = (List<Keyword>) gson.fromJson(keywords,
					token.getType());
		}

		return keyList;
	}

	public static void saveJobSearchRecord(Context context,
			JobSearchRecord jobSearchRecord) {
		List<JobSearchRecord> jobSearchRecordList = getJobSearchRecords(context);
		int index = -1;

		for (int i = 0; i < jobSearchRecordList.size(); i++) {
			JobSearchRecord record = jobSearchRecordList.get(i);
			// Fields of each stored record must be non-null, since equals is called on them. A
			// record matches only if all five fields are equal.
			if (record.key_type.equals(jobSearchRecord.key_type) && record.keyword.equals(jobSearchRecord.keyword)
					&& record.area.equals(jobSearchRecord.area) && record.company_industrys.equals(jobSearchRecord.company_industrys)
					&& record.func_types.equals(jobSearchRecord.func_types)) {
				index = i;
				break;
			}
		}

		if (index != -1) {
			jobSearchRecordList.remove(index);
		}
		jobSearchRecordList.add(0, jobSearchRecord);
		// The key includes the user id, so each user has a separate history. getJobSearchRecords
		// must build the same key.
		PrfUtils.savePrfparams(context, PrfUtils.getUserId(context) + "jobsearchrecord", new Gson().toJson(jobSearchRecordList));

	}

	public static List<JobSearchRecord> getJobSearchRecords(Context context) {
		String keywords = PrfUtils.getPrfparams(context, PrfUtils.getUserId(context) + "jobsearchrecord");
		List<JobSearchRecord> lists = new ArrayList<JobSearchRecord>();
		if (!TextUtils.isEmpty(keywords)) {
			Gson gson = new Gson();
			List<JobSearchRecord> lst = (List<JobSearchRecord>) gson.fromJson(keywords, new TypeToken<List<JobSearchRecord>>() {
			}.getType());
			lists = lst;
		}
		return lists;
	}

	public static SpannableStringBuilder getTipText(String left, String keyword,
			String right) {
		SpannableStringBuilder builder = new SpannableStringBuilder(left
				+ keyword + right);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		// Only the keyword is coloured: left "Found " with keyword "java" gives a red span from 6
		// to 10.
		builder.setSpan(redSpan, left.length(), left.length() + keyword.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;

	}

	/**
	 * 获取标签宽度
	 */
	public static int getLableWidth(Context context, String title) {
		TextPaint FontPaint = new TextPaint();
		FontPaint.setTextSize(sp2px(context, 15));
		// Text width at 15sp plus 30dp of padding. The two methods below differ only in padding,
		// 10dp and 0dp.
		return (int) (FontPaint.measureText(title) + convertDipOrPx(context, 30));

	}
	
	public static int getWelfaresWidth(Context context, String title) {
		TextPaint FontPaint = new TextPaint();
		FontPaint.setTextSize(sp2px(context, 15));
		return (int) (FontPaint.measureText(title) + convertDipOrPx(context, 10));

	}
	
	public static int getJobWelfaresWidth(Context context, String title) {
		TextPaint FontPaint = new TextPaint();
		FontPaint.setTextSize(sp2px(context, 15));
		return (int) (FontPaint.measureText(title) + convertDipOrPx(context, 0));

	}

	public static int sp2px(Context context, float spValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before truncating rounds to the nearest pixel: 15sp at scaledDensity 1.5
		// gives 22.5 + 0.5 = 23.
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * 转换dip或者px
	 */
	public static int convertDipOrPx(Context context, float dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds away from zero for either sign: at density 1.5, 3 gives 4.5 + 0.5 = 5, and -3
		// gives -4.5 - 0.5 = -5.
		return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
	}

}
