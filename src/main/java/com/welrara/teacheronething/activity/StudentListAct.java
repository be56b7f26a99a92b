/*
 * Shows one course's students as a searchable list, loaded 10 per page from the server, and lets
 * the user pick a student to start an exam or training or to open a finished assessment form.
 * onCreate reads the launch extras, binds the views, builds the row adapter and makes the first
 * load. getStudentList does every reload: Enter in the search box, the previous and next arrows,
 * the page-number dialog, and a 1003 result from a launched screen all go through it. isExam and
 * mType decide which per-student fields drive each row and which screen a pick opens. With
 * fromTrauma set, a pick is handed back to the caller instead of opening a new screen.
 */
package com.welrara.teacheronething.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.welrara.teacheronething.Config;
import com.welrara.teacheronething.R;
import com.welrara.teacheronething.adapter.CommonRecycleviewAdapter;
import com.welrara.teacheronething.adapter.RecycleViewHolder;
import com.welrara.teacheronething.base.BaseActivity;
import com.welrara.teacheronething.bean.ConfiguredBleBean;
import com.welrara.teacheronething.bean.StudentBean;
import com.welrara.teacheronething.dialog.InputPageDialog;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.StringUtils;
import com.welrara.teacheronething.utils.ToastUtils;
import com.welrara.teacheronething.widget.RecyclerLinearLayoutManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentListAct extends BaseActivity {

  @BindView(R.id.et_number)
  EditText etNumber;
  @BindView(R.id.rv_number)
  RecyclerView rvNumber;
  @BindView(R.id.tv_total)
  TextView tvTotal;
  @BindView(R.id.tv_last)
  ImageView tvLast;
  @BindView(R.id.tv_page)
  TextView tvPage;
  @BindView(R.id.tv_next)
  ImageView tvNext;
  @BindView(R.id.line_page)
  View linePage;
  @BindView(R.id.layout_page)
  LinearLayout layoutPage;
  @BindView(R.id.tv_empty)
  TextView tvEmpty;
  @BindView(R.id.tv_pages)
  TextView tvPages;

  /**
   * Request parameters for the student query; getStudentList clears and refills it on every call.
   */
  private final Map<String, String> map = new HashMap<>();
  private Bundle mBundle;
  private boolean isExam;                                //true考试，false训练
  /**
   * mType 1 and 3 make rows read the left and right trauma fields (pointThrLeft/pointThrRight);
   * any other value makes them read pointTwo.
   */
  private int mType;
  private ConfiguredBleBean.BleBean bleData;
  private boolean fromTrauma;                            //是否是从创伤救护考试过来的
  private String id, title;
  private List<StudentBean.BeanData.Bean> dataList;
  private CommonRecycleviewAdapter<StudentBean.BeanData.Bean> adapter;
  /**
   * pageNum is 1-based. totalNum caches the last total so the header is rebuilt only when the
   * total changes, and totalPage is the upper bound for the next arrow and the page dialog.
   */
  private int pageNum = 1;
  private int totalNum, totalPage;
  /**
   * Created on the first page-number tap and reused afterwards.
   */
  private InputPageDialog.Builder inputPageDialog;
  private Unbinder unbinder;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentLayout(R.layout.activity_student_list);

    Bundle bundle = getIntent().getExtras();
    title = bundle.getString("title");
    isExam = bundle.getBoolean("isExam");
    fromTrauma = bundle.getBoolean("fromTrauma");
    id = bundle.getString("id");
    // userId is a student already chosen elsewhere; jumpToNext refuses to pick the row with the
    // same id again.
    String userId = bundle.getString("userId");
    mType = bundle.getInt("type");
    bleData = (ConfiguredBleBean.BleBean) bundle.getSerializable("bleData");
    String typeCoding = bundle.getString("typeCoding");

    setTitle(title, "", 0);

    // Scores show with at most two decimals, so 87.5 shows as "87.5" and 90.0 as "90".
    final DecimalFormat df = new DecimalFormat("#.##");
    unbinder = ButterKnife.bind(this);
    dataList = new ArrayList<>();
    // On Enter key-up this hides the keyboard and restarts the search at page 1. Returning false
    // lets the key event still reach the EditText.
    etNumber.setOnKeyListener((v, keyCode, event) -> {
      if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
        // 点击回车
        // 1.隐藏输入法
        InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // 2.搜索
        pageNum = 1;
        getStudentList();
      }
      return false;
    });
    // One circle-crop option set is shared by every avatar load.
    RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
    rvNumber.setLayoutManager(new RecyclerLinearLayoutManager(this, RecyclerView.VERTICAL, false));
    adapter = new CommonRecycleviewAdapter<StudentBean.BeanData.Bean>(dataList, this, R.layout.item_trial_exam) {
      @Override
      protected void onBindView(RecycleViewHolder holder, final int position) {
        Glide.with(StudentListAct.this)
                .load(dataList.get(position).getRealPhoto())
                .apply(options)
                .error(R.mipmap.img_default_avatar)
                .into(holder.getImageView(R.id.iv_avatar));
        holder.setText(R.id.tv_name, dataList.get(position).getUserName());
        holder.setText(R.id.tv_number, "身份证:" + dataList.get(position).getIdNumber());
        // The divider is hidden under the last row only.
        holder.setViewVisible(position != dataList.size() - 1, R.id.line);
        final TextView tvStartExam = holder.getTextView(R.id.tv_start_exam);
        tvStartExam.setVisibility(isExam ? View.VISIBLE : View.GONE);
        // The status field picked by mType is 0 when the student has not been examined, which
        // labels the button "开始考试". Any other value labels it "考核表". For example, mType 3 with
        // pointThrRight 0 gives "开始考试".
        tvStartExam.setText(((mType == 1 && dataList.get(position).getPointThrLeft() == 0) ||
                (mType == 3 && dataList.get(position).getPointThrRight() == 0) ||
                (mType != 1 && mType != 3 && dataList.get(position).getPointTwo() == 0)) ?
                "开始考试" : "考核表");
        // This is the negation of the label condition above, so the button is selected exactly
        // when it shows the assessment-form label.
        tvStartExam.setSelected((mType != 1 || dataList.get(position).getPointThrLeft() != 0)
                && (mType != 3 || dataList.get(position).getPointThrRight() != 0)
                && (mType == 1 || mType == 3 || dataList.get(position).getPointTwo() != 0));
        // Score and evaluation appear only in exam mode once an exam exists. For mType 1 or 3, the
        // title "外出血救护" selects the left last point and any other title the right one. Other types
        // use lastPoint.
        holder.setTextVisible(R.id.tv_score, "分数：" + df.format(mType != 1 && mType != 3 ? dataList.get(position).getLastPoint() :
                (title.equals("外出血救护") ? dataList.get(position).getLeftLastPoint() :
                        dataList.get(position).getRightLastPoint())), isExam && !tvStartExam.getText().toString().equals("开始考试") ? View.VISIBLE : View.GONE);
        holder.setTextSelected(R.id.tv_evaluate, dataList.get(position).getIsEvaluation() == 0 ? "未评估" : "已评估", dataList.get(position).getIsEvaluation() == 1, isExam && !tvStartExam.getText().toString().equals("开始考试") ? View.VISIBLE : View.GONE);
        final ImageView ivState = holder.getImageView(R.id.iv_state);
        // The state icon shows for a non-zero status. Status 1 shows the pass image, 3 the passed
        // image, and any other non-zero value the unpass image.
        ivState.setVisibility(isExam && ((mType == 1 && dataList.get(position).getPointThrLeft() != 0) ||
                (mType == 3 && dataList.get(position).getPointThrRight() != 0) ||
                (mType != 1 && mType != 3 && dataList.get(position).getPointTwo() != 0)) ? View.VISIBLE : View.GONE);
        ivState.setImageResource((mType == 1 && dataList.get(position).getPointThrLeft() == 1) ||
                (mType == 3 && dataList.get(position).getPointThrRight() == 1) ||
                (mType != 1 && mType != 3 && dataList.get(position).getPointTwo() == 1) ? R.mipmap.img_exam_state_pass :
                ((mType == 1 && dataList.get(position).getPointThrLeft() == 3) ||
                        (mType == 3 && dataList.get(position).getPointThrRight() == 3) ||
                        (mType != 1 && mType != 3 && dataList.get(position).getPointTwo() == 3) ? R.mipmap.img_exam_state_passed : R.mipmap.img_exam_state_unpass));
        // The start label behaves like a row tap. The form label opens the matching form screen
        // with a formId: leftInfoId for "外出血救护", rightInfoId for other trauma titles, and infoId
        // for the remaining types.
        tvStartExam.setOnClickListener(view -> {
          if (tvStartExam.getText().toString().equals("开始考试")) {
            jumpToNext(userId, typeCoding, position);
          } else {
            if (mBundle == null) mBundle = new Bundle();
            mBundle.putString("avatar", dataList.get(position).getRealPhoto());
            mBundle.putString("userName", dataList.get(position).getUserName());
            mBundle.putString("idNumber", "身份证:" + dataList.get(position).getIdNumber());
            if (mType == 1 || mType == 3) {
              if (title.equals("外出血救护")) {
                mBundle.putLong("formId", dataList.get(position).getLeftInfoId());
                goToActivity(OutOfBloodFormAct.class, mBundle);
              } else {
                mBundle.putLong("formId", dataList.get(position).getRightInfoId());
                goToActivity(FractureOfLimbsFormAct.class, mBundle);
              }
            } else {
              mBundle.putLong("formId", dataList.get(position).getInfoId());
              goToActivity(CprExamFormAct.class, mBundle);
            }
          }
        });
      }
    };
    rvNumber.setAdapter(adapter);
    // A row tap always goes through jumpToNext, whatever the row's exam state and also in training
    // mode.
    adapter.setOnItemClickListener(new CommonRecycleviewAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view, final int position) {
        jumpToNext(userId, typeCoding, position);
      }

      @Override
      public void onItemLongClick(View view, int position) {
      }
    });
    getStudentList();
  }

  private void jumpToNext(String userId, String typeCoding, int position) {
    // The checks run in order and each stops the pick with a toast: student already chosen, then
    // the beginner left-side limit, then the general exam limit.
    if (userId != null && userId.equals(dataList.get(position).getUserId())) {
      ToastUtils.showShortToast("该学员已被选择");
      return;
    }
    // Only for mType 1 in a course whose typeCoding contains "救护员（初级）". With examNum 2 and
    // leftExamedNum 2 the pick is blocked. A row that passes here still faces the examedNum check
    // below.
    if (isExam && mType == 1 && typeCoding != null &&
            typeCoding.contains("救护员（初级）") && (dataList.get(position).getLeftExamedNum() >= dataList.get(position).getExamNum())) {
      ToastUtils.showShortToast("已超过考试次数");
      return;
    }
    if (isExam && (dataList.get(position).getExamedNum() >= dataList.get(position).getExamNum())) {
      ToastUtils.showShortToast("已超过考试次数");
      return;
    }
    // Student details and counts travel to the next screen, or back to the caller, in this bundle.
    if (mBundle == null) mBundle = new Bundle();
    if (bleData != null) mBundle.putSerializable("bleData", bleData);
    mBundle.putString("courseId", id);
    mBundle.putString("userId", dataList.get(position).getUserId());
    mBundle.putString("avatar", dataList.get(position).getRealPhoto());
    mBundle.putString("userName", dataList.get(position).getUserName());
    mBundle.putString("idNumber", "身份证:" + dataList.get(position).getIdNumber());
    mBundle.putInt("examNum", dataList.get(position).getExamNum());
    mBundle.putInt("leftExamedNum", dataList.get(position).getLeftExamedNum());
    mBundle.putInt("rightExamedNum", dataList.get(position).getRightExamedNum());
    // When opened from the trauma exam, the bundle goes back as extra "data" with result code 1101
    // and this screen closes.
    if (fromTrauma) {
      Intent intent = new Intent();
      intent.putExtra("data", mBundle);
      setResult(1101, intent);
      backOnClick();
    } else {
      // In exam mode the beginner course with mType 1 opens OutOfBloodAct. Otherwise types 1 and 3
      // open the trauma exam, 2 the automatic CPR exam and any other value the manual CPR exam.
      // Training opens CprTrainAct. Each uses request code 1003, which onActivityResult listens
      // for.
      if (isExam) {
        if (mType == 1 && typeCoding != null && typeCoding.contains("救护员（初级）")) {
          goToActivityForResult(OutOfBloodAct.class, mBundle, 1003);
        } else {
          goToActivityForResult(mType == 1 || mType == 3 ? TraumaCareExamAct.class :
                  (mType == 2 ? CprAutoExamAct.class : CprManualExamAct.class), mBundle, 1003);
        }
      } else {
        goToActivityForResult(CprTrainAct.class, mBundle, 1003);
      }
    }
  }

  /**
   * 获取学员考试列表
   */
  private void getStudentList() {
    // Clearing first stops a previous search key from carrying over when the box is now empty.
    map.clear();
    map.put("courseId", id);
    if (etNumber.getText().length() > 0) {
      // Search text whose first character is a digit is sent as idNum. Any other text is sent as
      // userName.
      if (StringUtils.checkFirstIsNum(etNumber.getText().toString())) {
        map.put("idNum", etNumber.getText().toString());
      } else {
        map.put("userName", etNumber.getText().toString());
      }
    }
    map.put("page", String.valueOf(pageNum));
    map.put("limit", "10");
    // examType is 3 for the trauma types and 2 otherwise. It is left out entirely in training
    // mode.
    if (isExam) map.put("examType", mType == 1 || mType == 3 ? "3" : "2");
    OkGo.<String>get(Config.domain + "/jhpx/padCourse/studentExamPage")
            .headers("Authorization", SPU.getToken(this))
            .params(map)
            .execute(new StringCallback() {
              @Override
              public void onSuccess(Response<String> response) {
                // Stop here once the activity is finishing or destroyed, so views are not touched
                // after it closes.
                if (isFinishing() || isDestroyed())
                  return;
                // The list is cleared before parsing. A body without "code", a non-zero code or an
                // empty page therefore leaves it empty, and the empty state below takes over.
                dataList.clear();
                if (response != null && response.body() != null && response.body().contains("code")) {
                  StudentBean data = new Gson().fromJson(response.body(), StudentBean.class);
                  if (data.getCode() == 0 && data.getData() != null && data.getData().getList() != null && data.getData().getList().size() > 0) {
                    // The header and page count are rebuilt only when the total differs from the
                    // cached totalNum.
                    if (data.getData().getTotal() > 0 && totalNum != data.getData().getTotal()) {
                      tvTotal.setText(String.format("共%s条　10条/页　当前页数", data.getData().getTotal()));
                      totalNum = data.getData().getTotal();
                      // With a total of 23, this gives ceil(2.3) = 3 pages.
                      totalPage = (int) Math.ceil(data.getData().getTotal() / 10.0);
                      linePage.setVisibility(View.VISIBLE);
                      layoutPage.setVisibility(View.VISIBLE);
                    }
                    tvPage.setText(String.valueOf(pageNum));
                    tvPages.setText(String.valueOf(pageNum));
                    rvNumber.setVisibility(View.VISIBLE);
                    tvEmpty.setVisibility(View.GONE);
                    dataList.addAll(data.getData().getList());
                  } else if (data.getCode() == 401) {
                    SPU.putLogout(StudentListAct.this, true);
                    goToActivityQuick(LoginAct.class);
                  }
                }
                // totalNum is reset so the next non-empty result rebuilds the header and page
                // count even if its total matches the old one.
                if (dataList.isEmpty() && tvEmpty != null) {
                  totalNum = 0;
                  linePage.setVisibility(View.GONE);
                  layoutPage.setVisibility(View.GONE);
                  rvNumber.setVisibility(View.GONE);
                  tvEmpty.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                // Each reload scrolls back to the top of the new page.
                rvNumber.smoothScrollToPosition(0);
              }

              @Override
              public void onError(Response<String> response) {
                // On a failed request the rows already shown are kept, and so is their page
                // number. The empty state appears only if nothing was loaded before.
                if (!dataList.isEmpty() && tvPage != null) pageNum = Integer.parseInt(tvPage.getText().toString());
                if (dataList.isEmpty() && tvEmpty != null) {
                  totalNum = 0;
                  linePage.setVisibility(View.GONE);
                  layoutPage.setVisibility(View.GONE);
                  rvNumber.setVisibility(View.GONE);
                  tvEmpty.setVisibility(View.VISIBLE);
                }
              }
            });
  }

  @OnClick({R.id.tv_last, R.id.tv_next, R.id.tv_pages})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.tv_last:
        // The previous arrow does nothing on page 1.
        if (pageNum == 1) return;
        pageNum -= 1;
        getStudentList();
        break;
      case R.id.tv_next:
        // The next arrow stops at totalPage, the count computed from the last total.
        if (pageNum == totalPage) return;
        pageNum += 1;
        getStudentList();
        break;
      case R.id.tv_pages:
        if (inputPageDialog == null)
          inputPageDialog = new InputPageDialog.Builder(this);
        // The dialog receives totalPage as its limit. The chosen page is loaded after the dialog
        // closes.
        inputPageDialog.setData("请输入页数", totalPage).setSelect((dialog, page) -> {
          dialog.dismiss();
          pageNum = page;
          getStudentList();
        }).show();
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The list reloads only when a screen started with request 1003 also returns result code 1003.
    if (requestCode == 1003 && resultCode == 1003)
      getStudentList();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the view bindings made in onCreate.
    unbinder.unbind();
  }
}
