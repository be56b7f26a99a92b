/*
 * Runs a CPR practical-skills score sheet: template rows come from cpr_manual.json into two lists,
 * each shown by its own RecyclerView, and six header toggles add 0 or 1 each. Taps on marks, and
 * device cycle data passed to setData, change the row values, and after each change checkScore
 * recomputes the total, the key-row verdict and the pass state from the lists and toggles. On
 * submit, a teacher signature is needed first: a stored signature URL goes straight to
 * updateScore, while a freshly drawn bitmap is uploaded by updateImage and its returned URL then
 * goes to updateScore. setBaseData must run before submitting, because courseId and userId are
 * only put into the request there.
 */
package com.welrara.teacheronething.activity.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.welrara.teacheronething.Config;
import com.welrara.teacheronething.R;
import com.welrara.teacheronething.activity.CprTrainAct;
import com.welrara.teacheronething.activity.LoginAct;
import com.welrara.teacheronething.adapter.CommonRecycleviewAdapter;
import com.welrara.teacheronething.adapter.RecycleViewHolder;
import com.welrara.teacheronething.base.BaseFragment;
import com.welrara.teacheronething.bean.CommonBean;
import com.welrara.teacheronething.bean.CprManualBean;
import com.welrara.teacheronething.bean.CycleDataDTO;
import com.welrara.teacheronething.bean.UrlBean;
import com.welrara.teacheronething.dialog.SignDialog;
import com.welrara.teacheronething.utils.ReadJsonUtils;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.ToastUtils;
import com.welrara.teacheronething.utils.Utils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CprTrainRightFra extends BaseFragment {

	private Unbinder unbinder;
	@BindView(R.id.rv_form_center)
	RecyclerView rvFormCenter;
	@BindView(R.id.rv_form_bottom)
	RecyclerView rvFormBottom;
	@BindView(R.id.iv_signature)
	ImageView ivSignature;
	@BindView(R.id.tv_date)
	TextView tvDate;
	@BindView(R.id.tv_key_check)
	TextView tvKeyCheck;
	@BindView(R.id.tv_submit)
	TextView tvSubmit;
	@BindView(R.id.tv_res1)
	TextView tvRes1;
	@BindView(R.id.tv_res2)
	TextView tvRes2;
	@BindView(R.id.tv_res3)
	TextView tvRes3;
	@BindView(R.id.tv_res4)
	TextView tvRes4;
	@BindView(R.id.tv_res5)
	TextView tvRes5;
	@BindView(R.id.tv_res6)
	TextView tvRes6;
	@BindView(R.id.layout_score)
	LinearLayout layoutScore;
	@BindView(R.id.tv_score)
	TextView tvScore;
	@BindView(R.id.iv_pass)
	ImageView ivPass;
	@BindView(R.id.iv_not_pass)
	ImageView ivNotPass;
	@BindView(R.id.tv_result)
	TextView tvResult;

	/**
	 * Created on the first signature tap and reused after that, so its callback is registered
	 * once.
	 */
	private SignDialog signDialog;
	/**
	 * Bitmap drawn in the sign dialog; it is recycled and set to null by clearData and
	 * onDestroyView, so a non-null value means a drawing that has not been cleared yet.
	 */
	private Bitmap mBitmap;
	/**
	 * Rows of the centre table. Rows 0–3 are the key rows with five cycle marks each; row 4 uses
	 * only cycle 1; row 5 uses all five cycles; row 6 takes breathing data from setData. Marks are
	 * "", "0" or "1".
	 */
	private List<CprManualBean.Bean1> dataList1 = new ArrayList<>();
	/**
	 * Rows of the bottom table. Each one holds a single result string that checkScore adds to the
	 * total and updateScore sends under its own key.
	 */
	private List<CprManualBean.Bean2> dataList2 = new ArrayList<>();

	private CommonRecycleviewAdapter<CprManualBean.Bean1> adapter1;
	private CommonRecycleviewAdapter<CprManualBean.Bean2> adapter2;

	private String userId, courseId;
	/**
	 * Read only in initData. A URL that updateImage stores later is not copied here, so this field
	 * still holds the value from when the view was created.
	 */
	private String signUrl;

	/**
	 * initData runs after ButterKnife.bind because it writes to the bound views. Called before
	 * bind, those fields would still be null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cpr_train_right, null);
		unbinder = ButterKnife.bind(this, view);
		initData();
		return view;
	}

	/**
	 * Only stores the ids. They reach the server only when updateScore builds its request.
	 */
	public void setBaseData(String courseId, String userId) {
		this.courseId = courseId;
		this.userId = userId;
	}

	/**
	 * The lists are emptied first, so they hold one copy of the JSON rows however often the view
	 * is created. updateScore reads dataList1 rows 0–6 and dataList2 rows 0–7, so the JSON must
	 * supply at least that many.
	 */
	public void initData() {
		// 初始化表格数据
		Type type1 = new TypeToken<CprManualBean>() {
		}.getType();
		// The same template is parsed each time the view is created, so the row objects are new
		// and any marks from an earlier view are lost.
		CprManualBean cprManualBean = new Gson().fromJson(ReadJsonUtils.getJson("cpr_manual.json", mContext), type1);
		dataList1.clear();
		dataList2.clear();
		dataList1.addAll(cprManualBean.getList1());
		dataList2.addAll(cprManualBean.getList2());

		// The score block is always shown. Its values stay blank until checkScore first runs.
		layoutScore.setVisibility(View.VISIBLE);
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH starts at 0 for January, so 1 is added to get the usual 1–12 month
		// number.
		int mMonth = c.get(Calendar.MONTH) + 1;
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		tvDate.setText(String.format("考核日期：%s年%s月%s日", mYear, mMonth, mDay));

		// A signature URL stored by an earlier upload is shown at once and later lets submit skip
		// the upload.
		signUrl = SPU.getSignName(mContext);
		if (signUrl != null && signUrl.length() > 0) {
			Glide.with(this).load(SPU.getSignName(mContext)).into(ivSignature);
		}

		// 关闭item刷新动画
		Objects.requireNonNull(rvFormCenter.getItemAnimator()).setChangeDuration(0);
		// Every mark tap calls notifyItemChanged, so without a zero change duration the row would
		// cross-fade on each tap.
		Objects.requireNonNull(rvFormBottom.getItemAnimator()).setChangeDuration(0);
		rvFormCenter.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
		rvFormBottom.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

		// The binder also owns the edit rules: only rows 4 and 5 react to taps, and each tap
		// changes the row, updates the row's result, redraws the row and rescores.
		adapter1 = new CommonRecycleviewAdapter<CprManualBean.Bean1>(
				dataList1, mContext, R.layout.item_cpr_manual_center) {
			@Override
			protected void onBindView(RecycleViewHolder holder, int position) {
				holder.setText(R.id.tv_project, dataList1.get(position).getExamProject());

				TextView tvScore = holder.getTextView(R.id.tv_score);
				tvScore.setText(dataList1.get(position).getExamScore());
				// The score cell of the key rows 0–3 is greyed.
				tvScore.setBackgroundResource(position < 4 ? R.color.col_CECECE : R.color.white);

				ImageView ivCycle1 = holder.getImageView(R.id.iv_cycle1);
				ImageView ivCycle2 = holder.getImageView(R.id.iv_cycle2);
				ImageView ivCycle3 = holder.getImageView(R.id.iv_cycle3);
				ImageView ivCycle4 = holder.getImageView(R.id.iv_cycle4);
				ImageView ivCycle5 = holder.getImageView(R.id.iv_cycle5);
				LinearLayout layoutCycle1 = (LinearLayout) holder.getView(R.id.layout_cycle1);
				LinearLayout layoutCycle2 = (LinearLayout) holder.getView(R.id.layout_cycle2);
				LinearLayout layoutCycle3 = (LinearLayout) holder.getView(R.id.layout_cycle3);
				LinearLayout layoutCycle4 = (LinearLayout) holder.getView(R.id.layout_cycle4);
				LinearLayout layoutCycle5 = (LinearLayout) holder.getView(R.id.layout_cycle5);
				// Row 4 uses only cycle 1, so its cycles 2–5 are greyed.
				layoutCycle2.setBackgroundResource(position == 4 ? R.color.col_CECECE : R.color.white);
				layoutCycle3.setBackgroundResource(position == 4 ? R.color.col_CECECE : R.color.white);
				layoutCycle4.setBackgroundResource(position == 4 ? R.color.col_CECECE : R.color.white);
				layoutCycle5.setBackgroundResource(position == 4 ? R.color.col_CECECE : R.color.white);
				// An empty mark shows a blank white cell, "1" shows img_dui and any other value
				// shows img_cuo. The same rule applies to each of the five cycles.
				ivCycle1.setBackgroundResource(dataList1.get(position).getExamCycle1().length() == 0 ? R.drawable.bg_white_6dp : dataList1.get(position).getExamCycle1().equals("1") ? R.mipmap.img_dui : R.mipmap.img_cuo);
				ivCycle2.setBackgroundResource(dataList1.get(position).getExamCycle2().length() == 0 ? R.drawable.bg_white_6dp : dataList1.get(position).getExamCycle2().equals("1") ? R.mipmap.img_dui : R.mipmap.img_cuo);
				ivCycle3.setBackgroundResource(dataList1.get(position).getExamCycle3().length() == 0 ? R.drawable.bg_white_6dp : dataList1.get(position).getExamCycle3().equals("1") ? R.mipmap.img_dui : R.mipmap.img_cuo);
				ivCycle4.setBackgroundResource(dataList1.get(position).getExamCycle4().length() == 0 ? R.drawable.bg_white_6dp : dataList1.get(position).getExamCycle4().equals("1") ? R.mipmap.img_dui : R.mipmap.img_cuo);
				ivCycle5.setBackgroundResource(dataList1.get(position).getExamCycle5().length() == 0 ? R.drawable.bg_white_6dp : dataList1.get(position).getExamCycle5().equals("1") ? R.mipmap.img_dui : R.mipmap.img_cuo);

				TextView tvResult = holder.getTextView(R.id.tv_result);
				ImageView ivResult = holder.getImageView(R.id.iv_result);
				tvResult.setText(dataList1.get(position).getExamResult());
				// Key rows 0–3 show their result as an icon, and rows 4 and up show it as text;
				// the two visibility lines below choose which one appears.
				ivResult.setBackgroundResource(dataList1.get(position).getExamResult().length() == 0 ? R.color.col_CECECE : dataList1.get(position).getExamResult().equals("1") ? R.mipmap.img_dui : R.mipmap.img_cuo);

				tvResult.setVisibility(position >= 4 ? View.VISIBLE : View.GONE);
				holder.setViewVisible(position < 4, R.id.layout_result);

				// The lambda keeps the position from when the row was bound. That is correct only
				// because the list never gains, loses or reorders rows while shown.
				layoutCycle1.setOnClickListener(v -> {
					// Only rows 4 and 5 can be changed here. Taps on key rows and on row 6 do
					// nothing, so those rows change only through setData or clearData.
					if (position >= 4 && position <= 5) {
						if (dataList1.get(position).getExamCycle1().equals("1")) {
							dataList1.get(position).setExamCycle1("0");
						} else {
							dataList1.get(position).setExamCycle1("1");
						}
						// Row 4 is all or nothing: a marked cycle 1 gives 2 points and an unmarked
						// one gives 0.
						if (position == 4) {
							dataList1.get(position).setExamResult(dataList1.get(position).getExamCycle1().equals("1") ? "2" : "0");
						} else {
							// Row 5 scores one point for each marked cycle. For example, marks
							// 1,1,0,1,1 give a result of "4".
							dataList1.get(position).setExamResult(calThreePoints(position) + "");
						}
						notifyItemChanged(position);
						checkScore();
					}
				});
				// Cycles 2–5 can be edited only on row 5, and each edit rescores that row the same
				// way as cycle 1.
				layoutCycle2.setOnClickListener(v -> {
					if (position == 5) {
						if (dataList1.get(position).getExamCycle2().equals("1")) {
							dataList1.get(position).setExamCycle2("0");
						} else {
							dataList1.get(position).setExamCycle2("1");
						}
						dataList1.get(position).setExamResult(calThreePoints(position) + "");
						notifyItemChanged(position);
						checkScore();
					}
				});
				layoutCycle3.setOnClickListener(v -> {
					if (position == 5) {
						if (dataList1.get(position).getExamCycle3().equals("1")) {
							dataList1.get(position).setExamCycle3("0");
						} else {
							dataList1.get(position).setExamCycle3("1");
						}
						dataList1.get(position).setExamResult(calThreePoints(position) + "");
						notifyItemChanged(position);
						checkScore();
					}
				});
				layoutCycle4.setOnClickListener(v -> {
					if (position == 5) {
						if (dataList1.get(position).getExamCycle4().equals("1")) {
							dataList1.get(position).setExamCycle4("0");
						} else {
							dataList1.get(position).setExamCycle4("1");
						}
						dataList1.get(position).setExamResult(calThreePoints(position) + "");
						notifyItemChanged(position);
						checkScore();
					}
				});
				layoutCycle5.setOnClickListener(v -> {
					if (position == 5) {
						if (dataList1.get(position).getExamCycle5().equals("1")) {
							dataList1.get(position).setExamCycle5("0");
						} else {
							dataList1.get(position).setExamCycle5("1");
						}
						dataList1.get(position).setExamResult(calThreePoints(position) + "");
						notifyItemChanged(position);
						checkScore();
					}
				});
			}
		};
		rvFormCenter.setAdapter(adapter1);

		// Each result cell cycles through its values with a tap, and the cycle depends on the
		// row's examScore.
		adapter2 = new CommonRecycleviewAdapter<CprManualBean.Bean2>(
				dataList2, mContext, R.layout.item_cpr_manual_bottom) {
			@Override
			protected void onBindView(RecycleViewHolder holder, int position) {
				holder.setText(R.id.tv_project, dataList2.get(position).getExamProject());
				holder.setText(R.id.tv_standard, dataList2.get(position).getExamStandard());
				holder.setText(R.id.tv_score, dataList2.get(position).getExamScore());

				TextView textView = holder.getTextView(R.id.tv_result);
				textView.setText(dataList2.get(position).getExamResult());
				textView.setOnClickListener(v -> {
					// If examScore is "2", the taps go 0→1→2→0. For any other examScore, the taps
					// go 0→1→0. An empty result counts as "0" and becomes "1".
					if (dataList2.get(position).getExamResult().equals("1")) {
						dataList2.get(position).setExamResult(dataList2.get(position).getExamScore().equals("2") ? "2" : "0");
					} else if (dataList2.get(position).getExamResult()
							.equals("2")) {
						dataList2.get(position).setExamResult("0");
					} else {
						dataList2.get(position).setExamResult("1");
					}
					notifyItemChanged(position);
					checkScore();
				});
			}
		};
		rvFormBottom.setAdapter(adapter2);
	}

	/**
	 * Converts device cycle data into marks for rows 0–3 and row 6. The list needs at least five
	 * entries because get(0) to get(4) are read, and entries after the fifth are ignored. Each
	 * value must be an integer string, or Integer.valueOf throws NumberFormatException.
	 */
	public void setData(List<CycleDataDTO> list) {
		List<Integer> press = new ArrayList<>();
		List<Integer> frequenc = new ArrayList<>();
		List<Integer> pressDepth = new ArrayList<>();
		List<Integer> reduction = new ArrayList<>();
		List<Integer> blowAir = new ArrayList<>();
		List<List<Integer>> bigList = new ArrayList<>();

		// Transposes the data: each list built here holds one metric across all cycles, so list k,
		// index j is metric k in cycle j+1.
		for (int i = 0; i < list.size(); i++) {
			CycleDataDTO cycleDataDTO = list.get(i);
			press.add(Integer.valueOf(cycleDataDTO.getCyclePress()));
			frequenc.add(Integer.valueOf(cycleDataDTO.getCyclePressFrequenc()));
			pressDepth.add(Integer.valueOf(cycleDataDTO.getCyclePressDepth()));
			reduction.add(Integer.valueOf(cycleDataDTO.getCyclePressReduction()));
			blowAir.add(Integer.valueOf(cycleDataDTO.getCyclePressBlowAir()));
		}

		bigList.add(press);
		bigList.add(frequenc);
		bigList.add(pressDepth);
		bigList.add(reduction);
		bigList.add(blowAir);

		// Metric lists 0–3 map to key rows 0–3. Metric list 4 maps to row 6. Rows 4 and 5 keep
		// their hand-entered marks.
		for (int i = 0; i < dataList1.size(); i++) {
			if (i < 4) {
				// A device value of 0 counts as a passed cycle, and any other value counts as a
				// failed one.
				dataList1.get(i).setExamCycle1(bigList.get(i).get(0) == 0 ? "1" : "0");
				dataList1.get(i).setExamCycle2(bigList.get(i).get(1) == 0 ? "1" : "0");
				dataList1.get(i).setExamCycle3(bigList.get(i).get(2) == 0 ? "1" : "0");
				dataList1.get(i).setExamCycle4(bigList.get(i).get(3) == 0 ? "1" : "0");
				dataList1.get(i).setExamCycle5(bigList.get(i).get(4) == 0 ? "1" : "0");
				// A key row passes when at least three of its five cycles pass. For example,
				// values 0,2,0,0,1 give marks 1,0,1,1,0, so the count is 3 and the result is "1".
				dataList1.get(i).setExamResult(calThreePoints(i) < 3 ? "0" : "1");
			} else if (i == 6) {
				// Row 6 is scored by count, not pass or fail, so four passed cycles add 4 to the
				// total.
				dataList1.get(i).setExamCycle1(bigList.get(4).get(0) == 0 ? "1" : "0");
				dataList1.get(i).setExamCycle2(bigList.get(4).get(1) == 0 ? "1" : "0");
				dataList1.get(i).setExamCycle3(bigList.get(4).get(2) == 0 ? "1" : "0");
				dataList1.get(i).setExamCycle4(bigList.get(4).get(3) == 0 ? "1" : "0");
				dataList1.get(i).setExamCycle5(bigList.get(4).get(4) == 0 ? "1" : "0");
				dataList1.get(i).setExamResult(calThreePoints(i) + "");
			}
		}

		// The whole table is redrawn because up to five rows changed at once.
		adapter1.notifyDataSetChanged();
		checkScore();
	}

	// 评分
	private void checkScore() {
		// Adds the six header toggles, the results of rows 4 and up, and every bottom-row result.
		// Empty texts count as 0. The sheet passes when the total is at least 21 and every key row
		// has three or more passed cycles. For example, with toggles 6, row 4 = 2, row 5 = 5, row
		// 6 = 5 and bottom rows 12, the total is 30.
		boolean singlePass = true;
		int score = 0;//总分

		// Header toggles hold only "", "0" or "1", so each adds at most one point.
		if (tvRes1.getText().length() > 0) {
			score = Integer.parseInt(tvRes1.getText().toString());
		}
		if (tvRes2.getText().length() > 0) {
			score += Integer.parseInt(tvRes2.getText().toString());
		}
		if (tvRes3.getText().length() > 0) {
			score += Integer.parseInt(tvRes3.getText().toString());
		}
		if (tvRes4.getText().length() > 0) {
			score += Integer.parseInt(tvRes4.getText().toString());
		}
		if (tvRes5.getText().length() > 0) {
			score += Integer.parseInt(tvRes5.getText().toString());
		}
		if (tvRes6.getText().length() > 0) {
			score += Integer.parseInt(tvRes6.getText().toString());
		}

		// Key rows 0–3 do not add to the total. They only decide singlePass.
		for (int i = 0; i < dataList1.size(); i++) {
			if (i < 4) {
				if (calThreePoints(i) < 3) {
					singlePass = false;
				}
			}
			if (i >= 4) {
				if (dataList1.get(i).getExamResult().length() > 0) {
					score += Integer.parseInt(dataList1.get(i).getExamResult());
				}
			}
		}

		// Each bottom-row result adds its face value, which can be 0, 1 or 2.
		for (int i = 0; i < dataList2.size(); i++) {
			if (dataList2.get(i).getExamResult().length() > 0) {
				score += Integer.parseInt(dataList2.get(i).getExamResult());
			}
		}

		tvScore.setText(String.valueOf(score));
		tvResult.setText(singlePass && score >= 21 ? "合格" : "不合格");
		ivPass.setSelected(singlePass && score >= 21);
		// This must run after ivPass is set, because it reads that state to keep the two icons
		// opposite.
		ivNotPass.setSelected(!ivPass.isSelected());
		// The key-row verdict ignores the total, so it can read as passed while the overall result
		// fails.
		tvKeyCheck.setText(singlePass ? "重点考核全部合格" : "重点考核不合格");
	}

	/**
	 * Counts passed cycles in row i, from 0 to 5. Empty marks count as 0, and any other text must
	 * be an integer or parseInt throws.
	 */
	private int calThreePoints(int i) {
	return ((dataList1.get(i).getExamCycle1().length() == 0 ? 0
			: Integer.parseInt(dataList1.get(i).getExamCycle1())) + (dataList1.get(i).getExamCycle2().length() == 0 ? 0
			: Integer.parseInt(dataList1.get(i).getExamCycle2())) + (dataList1.get(i).getExamCycle3().length() == 0 ? 0
			: Integer.parseInt(dataList1.get(i).getExamCycle3())) + (dataList1.get(i).getExamCycle4().length() == 0 ? 0
			: Integer.parseInt(dataList1.get(i).getExamCycle4())) + (dataList1.get(i).getExamCycle5().length() == 0 ? 0
			: Integer.parseInt(dataList1.get(i).getExamCycle5())));
	}

	/**
	 * Header toggles flip between "1" and "0" and rescore. An empty toggle becomes "1".
	 */
	@OnClick({R.id.tv_res1, R.id.tv_res2, R.id.tv_res3, R.id.tv_res4,
			R.id.tv_res5, R.id.tv_res6, R.id.iv_signature, R.id.tv_submit})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.tv_res1:
				if (tvRes1.getText().length() == 0
						|| tvRes1.getText().toString().equals("0")) {
					tvRes1.setText("1");
				} else {
					tvRes1.setText("0");
				}
				checkScore();
				break;
			case R.id.tv_res2:
				if (tvRes2.getText().length() == 0
						|| tvRes2.getText().toString().equals("0")) {
					tvRes2.setText("1");
				} else {
					tvRes2.setText("0");
				}
				checkScore();
				break;
			case R.id.tv_res3:
				if (tvRes3.getText().length() == 0
						|| tvRes3.getText().toString().equals("0")) {
					tvRes3.setText("1");
				} else {
					tvRes3.setText("0");
				}
				checkScore();
				break;
			case R.id.tv_res4:
				if (tvRes4.getText().length() == 0
						|| tvRes4.getText().toString().equals("0")) {
					tvRes4.setText("1");
				} else {
					tvRes4.setText("0");
				}
				checkScore();
				break;
			case R.id.tv_res5:
				if (tvRes5.getText().length() == 0
						|| tvRes5.getText().toString().equals("0")) {
					tvRes5.setText("1");
				} else {
					tvRes5.setText("0");
				}
				checkScore();
				break;
			case R.id.tv_res6:
				if (tvRes6.getText().length() == 0
						|| tvRes6.getText().toString().equals("0")) {
					tvRes6.setText("1");
				} else {
					tvRes6.setText("0");
				}
				checkScore();
				break;
			case R.id.iv_signature:
				// A disabled submit means a request is in flight or already succeeded, so the
				// signature cannot be changed then.
				if (!tvSubmit.isEnabled()) {
					return;
				}
				showSignDialog();
				break;
			case R.id.tv_submit:
				// Submitting needs either a stored signature URL or a drawn bitmap.
				if (((signUrl == null || signUrl.length() == 0) && mBitmap == null)) {
					ToastUtils.showShortToast("请先添加老师签名");
					return;
				}
				// Disabled before the request so repeated taps cannot send it twice; each failure
				// path turns it back on.
				tvSubmit.setEnabled(false);
				// A stored URL is used even if a new bitmap was drawn. The drawing is uploaded
				// only when there is no stored URL.
				if (signUrl != null && signUrl.length() > 0) {
					updateScore(signUrl);
				} else {
					updateImage(Utils.compressImage(mContext, mBitmap));
				}
				break;
		}
	}

	// 提交评分
	private void updateScore(String signName) {
		// A blank score means clearData ran without rescoring since, so checkScore runs here to
		// make point, state and keyProject match the current marks.
		if (tvScore.getText().length() == 0) {
			checkScore();
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("isExam", 0);
			jsonObject.put("courseId", courseId);
			jsonObject.put("userId", userId);
			jsonObject.put("look", tvRes1.getText().length() == 0 ? 0 : Integer.parseInt(tvRes1.getText().toString()));
			jsonObject.put("protect", tvRes2.getText().length() == 0 ? 0 : Integer.parseInt(tvRes2.getText().toString()));
			jsonObject.put("judgeConscious", tvRes3.getText().length() == 0 ? 0 : Integer.parseInt(tvRes3.getText().toString()));
			jsonObject.put("judgeBreathe", tvRes4.getText().length() == 0 ? 0 : Integer.parseInt(tvRes4.getText().toString()));
			jsonObject.put("showIdentity", tvRes5.getText().length() == 0 ? 0 : Integer.parseInt(tvRes5.getText().toString()));
			jsonObject.put("callHelp", tvRes6.getText().length() == 0 ? 0 : Integer.parseInt(tvRes6.getText().toString()));

			// Each cycle row is sent as six comma-separated numbers: cycles 1–5 and then the
			// result, with empty values sent as 0. For example, "1,0,1,1,0,1".
			jsonObject.put("pressPlaceState",
					(dataList1.get(0).getExamCycle1().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(0).getExamCycle1())) + ","
							+ (dataList1.get(0).getExamCycle2().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(0).getExamCycle2())) + ","
							+ (dataList1.get(0).getExamCycle3().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(0).getExamCycle3())) + ","
							+ (dataList1.get(0).getExamCycle4().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(0).getExamCycle4())) + ","
							+ (dataList1.get(0).getExamCycle5().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(0).getExamCycle5())) + ","
							+ (dataList1.get(0).getExamResult().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(0).getExamResult())));

			jsonObject.put("pressRateState",
					(dataList1.get(1).getExamCycle1().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(1).getExamCycle1())) + ","
							+ (dataList1.get(1).getExamCycle2().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(1).getExamCycle2())) + ","
							+ (dataList1.get(1).getExamCycle3().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(1).getExamCycle3())) + ","
							+ (dataList1.get(1).getExamCycle4().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(1).getExamCycle4())) + ","
							+ (dataList1.get(1).getExamCycle5().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(1).getExamCycle5())) + ","
							+ (dataList1.get(1).getExamResult().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(1).getExamResult())));

			jsonObject.put("pressDeepnessState",
					(dataList1.get(2).getExamCycle1().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(2).getExamCycle1())) + ","
							+ (dataList1.get(2).getExamCycle2().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(2).getExamCycle2())) + ","
							+ (dataList1.get(2).getExamCycle3().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(2).getExamCycle3())) + ","
							+ (dataList1.get(2).getExamCycle4().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(2).getExamCycle4())) + ","
							+ (dataList1.get(2).getExamCycle5().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(2).getExamCycle5())) + ","
							+ (dataList1.get(2).getExamResult().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(2).getExamResult())));

			jsonObject.put("pressRecoverState",
					(dataList1.get(3).getExamCycle1().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(3).getExamCycle1())) + ","
							+ (dataList1.get(3).getExamCycle2().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(3).getExamCycle2())) + ","
							+ (dataList1.get(3).getExamCycle3().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(3).getExamCycle3())) + ","
							+ (dataList1.get(3).getExamCycle4().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(3).getExamCycle4())) + ","
							+ (dataList1.get(3).getExamCycle5().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(3).getExamCycle5())) + ","
							+ (dataList1.get(3).getExamResult().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(3).getExamResult())));

			// Row 4 uses only cycle 1, so just its result is sent.
			jsonObject.put("examine", dataList1.get(4).getExamResult().length() == 0 ? 0
					: Integer.parseInt(dataList1.get(4).getExamResult()));

			jsonObject.put("blowState",
					(dataList1.get(5).getExamCycle1().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(5).getExamCycle1())) + ","
							+ (dataList1.get(5).getExamCycle2().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(5).getExamCycle2())) + ","
							+ (dataList1.get(5).getExamCycle3().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(5).getExamCycle3())) + ","
							+ (dataList1.get(5).getExamCycle4().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(5).getExamCycle4())) + ","
							+ (dataList1.get(5).getExamCycle5().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(5).getExamCycle5())) + ","
							+ (dataList1.get(5).getExamResult().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(5).getExamResult())));

			jsonObject.put("pressBlowState",
					(dataList1.get(6).getExamCycle1().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(6).getExamCycle1())) + ","
							+ (dataList1.get(6).getExamCycle2().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(6).getExamCycle2())) + ","
							+ (dataList1.get(6).getExamCycle3().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(6).getExamCycle3())) + ","
							+ (dataList1.get(6).getExamCycle4().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(6).getExamCycle4())) + ","
							+ (dataList1.get(6).getExamCycle5().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(6).getExamCycle5())) + ","
							+ (dataList1.get(6).getExamResult().length() == 0 ? 0
							: Integer.parseInt(dataList1.get(6).getExamResult())));

			// The bottom table must have at least eight rows, because rows 0–7 are each sent under
			// a fixed key.
			jsonObject.put("powerOpen", dataList2.get(0).getExamResult().length() == 0 ? 0
					: Integer.parseInt(dataList2.get(0).getExamResult()));
			jsonObject.put("electrode", dataList2.get(1).getExamResult().length() == 0 ? 0
					: Integer.parseInt(dataList2.get(1).getExamResult()));
			jsonObject.put("plug", dataList2.get(2).getExamResult().length() == 0 ? 0
					: Integer.parseInt(dataList2.get(2).getExamResult()));
			jsonObject.put("analyse", dataList2.get(3).getExamResult().length() == 0 ? 0
					: Integer.parseInt(dataList2.get(3).getExamResult()));
			jsonObject.put("defibrillate", dataList2.get(4).getExamResult().length() == 0 ? 0
					: Integer.parseInt(dataList2.get(4).getExamResult()));
			jsonObject.put("press", dataList2.get(5).getExamResult().length() == 0 ? 0
					: Integer.parseInt(dataList2.get(5).getExamResult()));
			jsonObject.put("reassess", dataList2.get(6).getExamResult().length() == 0 ? 0
					: Integer.parseInt(dataList2.get(6).getExamResult()));
			jsonObject.put("nurse", dataList2.get(7).getExamResult().length() == 0 ? 0
					: Integer.parseInt(dataList2.get(7).getExamResult()));
			jsonObject.put("signName", signName);
			// The key rows alone, as tvKeyCheck shows them; the total and the verdict go in point
			// and state.
			jsonObject.put("keyProject", tvKeyCheck.getText().toString().equals("重点考核全部合格") ? 1 : 0);
			jsonObject.put("point", tvScore.getText().toString());
			jsonObject.put("state", tvResult.getText().toString().equals("合格") ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("TTT", jsonObject.toString());
		// The request carries the stored token as the Authorization header. The reply is parsed
		// only if its body contains "code".
		OkGo.<String>post(Config.domain + "/jhpx/padCourseResultNew/xffs")
				.upJson(jsonObject.toString())
				.headers("Authorization", SPU.getToken(mContext))
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						// ButterKnife's unbind sets the bound views to null, so a null tvSubmit
						// means the view was destroyed before the reply arrived.
						if (tvSubmit == null) {
							return;
						}
						if (response != null
								&& response.body() != null
								&& response.body().contains("code")) {
							Log.e("TTT", response.body());
							CommonBean commonBean = new Gson().fromJson(response.body(), CommonBean.class);
							// Code 0 locks both the signature and submit, then hands control to
							// the host activity. The cast requires the fragment to be attached to
							// CprTrainAct.
							if (commonBean.getCode() == 0) {
								ToastUtils.showShortToast(commonBean.getMessage());
								ivSignature.setEnabled(false);
								tvSubmit.setEnabled(false);
								((CprTrainAct) mContext).startOrFinish(false, 1);
							} else if (commonBean.getCode() == 401) { // 身份信息失效
								// On 401, submit stays disabled while the login screen opens.
								SPU.putLogout(mContext, true);
								goToActivityQuick(LoginAct.class);
							} else {
								// Any other code re-enables submit and shows the server message so
								// the user can retry.
								tvSubmit.setEnabled(true);
								ToastUtils.showShortToast(commonBean.getMessage());
							}
						} else {
							tvSubmit.setEnabled(true);
						}
					}

					@Override
					public void onError(Response<String> response) {
						// No answer or a non-2xx one: submit is re-enabled for a retry.
						if (tvSubmit == null) {
							return;
						}
						tvSubmit.setEnabled(true);
					}
				});
	}

	// 上传签名
	private void updateImage(File mFile) {
		// Uploads the drawn signature as multipart, together with the stored URL as oldUrl. On
		// success it saves the new URL and chains straight into updateScore, which keeps submit
		// disabled until that call finishes.
		OkGo.<String>post(Config.domain + "/oss/file/upload")
				.isMultipart(true)
				.params("file", mFile)
				.params("oldUrl", SPU.getSignName(mContext))
				.headers("Authorization", SPU.getToken(mContext))
				.execute(new StringCallback() {

					@Override
					public void onSuccess(Response<String> response) {
						// A late response after onDestroyView stops here, as in updateScore.
						if (tvSubmit == null) {
							return;
						}
						if (response != null
								&& response.body() != null
								&& response.body().contains("code")) {
							Log.e("TTT", response.body());
							UrlBean urlBean = new Gson().fromJson(response.body(), UrlBean.class);
							// A code of 0 with no data is treated as a failure, so updateScore is
							// never called with a null URL.
							if (urlBean.getCode() == 0 && urlBean.getData() != null) {
								// 保存签名链接本地
								SPU.setSignName(mContext, urlBean.getData().getUrl());
								// The URL is also saved through SPU, so a signature drawn once is
								// reused by any view created later.
								updateScore(urlBean.getData().getUrl());
							} else {
								tvSubmit.setEnabled(true);
								ToastUtils.showShortToast(urlBean.getMessage());
							}
						} else {
							tvSubmit.setEnabled(true);
						}
					}

					@Override
					public void onError(Response<String> response) {
						if (tvSubmit == null) {
							return;
						}
						tvSubmit.setEnabled(true);
					}
				});
	}

	/**
	 * Resets the sheet for a new candidate. The defaults fill rows 4 and 5 and the bottom table,
	 * leave key rows 0–3 and row 6 empty, and blank the score so the next submit rescores.
	 */
	public void clearData() {
		tvRes1.setText("1");
		tvRes2.setText("1");
		tvRes3.setText("1");
		tvRes4.setText("1");
		tvRes5.setText("1");
		tvRes6.setText("1");

		for (int i = 0; i < dataList1.size(); i++) {
			dataList1.get(i).setExamCycle1(i == 4 || i == 5 ? "1" : "");
			dataList1.get(i).setExamCycle2(i == 5 ? "1" : "");
			dataList1.get(i).setExamCycle3(i == 5 ? "1" : "");
			dataList1.get(i).setExamCycle4(i == 5 ? "1" : "");
			dataList1.get(i).setExamCycle5(i == 5 ? "1" : "");
			// The default results match what the tap rules would give. Row 4's marked cycle 1
			// gives "2" and row 5's five marks give "5".
			dataList1.get(i).setExamResult(i == 4 ? "2" : i == 5 ? "5" : "");
		}

		for (int i = 0; i < dataList2.size(); i++) {
			// With eight rows, this gives four results of 1 and four of 2, so the bottom table
			// totals 12 before any edits.
			dataList2.get(i).setExamResult(i == 0 || i == 2 || i == 6 || i == 7 ? "1" : "2");
		}

		adapter1.notifyDataSetChanged();
		adapter2.notifyDataSetChanged();
		// The verdict shows as failed and neither pass icon is selected, because the empty key
		// rows cannot pass until setData fills them.
		tvKeyCheck.setText("重点考核不合格");
		ivPass.setSelected(false);
		ivNotPass.setSelected(false);
		tvScore.setText("");
		tvResult.setText("");
		// The drawn signature is taken off the view and dropped, so a new session needs a new one.
		if (mBitmap != null) {
			ivSignature.setImageDrawable(null);
			mBitmap.recycle();
			mBitmap = null;
		}
		// Both are re-enabled, which undoes the lock set after a successful submit.
		ivSignature.setEnabled(true);
		tvSubmit.setEnabled(true);
	}

	/**
	 * The callback stores the drawn bitmap and shows it at once. The previous bitmap is replaced
	 * without being recycled.
	 */
	private void showSignDialog() {
		if (signDialog == null) {
			signDialog = new SignDialog();
			signDialog.setMyDialogOnClick(bm -> {
				mBitmap = bm;
				ivSignature.setImageBitmap(bm);
			});
		}
		// Uses the activity's platform fragment manager, not the fragment's child manager.
		signDialog.show(getActivity().getFragmentManager(), "");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (unbinder != null) {
			// Unbinding sets the views to null, and the network callbacks check for that before
			// touching the UI.
			unbinder.unbind();
		}
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
