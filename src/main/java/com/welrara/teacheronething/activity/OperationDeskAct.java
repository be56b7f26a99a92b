/*
 * Shows a vertical list of four fixed entries (sign-up list, sign-in, practice, exam) and opens
 * the matching screen when an entry's label is tapped. onCreate reads five strings from the
 * launching Intent's extras, builds one row per entry with a picture taken from a parallel
 * resource array, and each tap copies those five values into one reusable Bundle that is passed
 * on. The row index chooses the label, the picture and the target screen, so the label list, the
 * picture array and the switch must keep the same order and length.
 */
package com.welrara.teacheronething.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welrara.teacheronething.R;
import com.welrara.teacheronething.adapter.CommonRecycleviewAdapter;
import com.welrara.teacheronething.adapter.RecycleViewHolder;
import com.welrara.teacheronething.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OperationDeskAct extends BaseActivity {

    @BindView(R.id.rv_content)
    RecyclerView rvContent;
    private Unbinder unbinder;

    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_operation_desk);
        setTitleBackColor(R.color.col_F9);
        unbinder = ButterKnife.bind(this);

        // The screen expects to be started with extras; the five values are captured once here and
        // reused by every row's click handler.
        final Bundle extras = getIntent().getExtras();
        final String id = extras.getString("id");
        final String headmaster = extras.getString("headmaster");
        final String typeCoding = extras.getString("typeCoding");
        final String startTime = extras.getString("startTime");
        final String endTime = extras.getString("endTime");

        final List<String> dataList = new ArrayList<>();
        dataList.add("报名列表");
        dataList.add("签到");
        dataList.add("练习");
        dataList.add("考试");

        // Change animations are turned off so a row that is bound again is redrawn at once,
        // without a cross-fade.
        Objects.requireNonNull(rvContent.getItemAnimator()).setChangeDuration(0);
        rvContent.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Indexed by row position, so it needs one entry per label; both hold four items.
        final int[] picArray = {R.mipmap.img_operate_apply, R.mipmap.img_operate_sign, R.mipmap.img_operate_train, R.mipmap.img_operate_exam};
        rvContent.setAdapter(new CommonRecycleviewAdapter<String>(dataList, this, R.layout.item_operation_desk) {
            @Override
            protected void onBindView(final RecycleViewHolder holder, final int position) {
                // The dashed connectors join neighbouring rows. With four rows, row 0 shows only
                // its bottom dash, row 3 only its top dash, and rows 1 and 2 show both.
                holder.setViewVisible(position > 0, R.id.dash_top);
                holder.setViewVisible(position < dataList.size() - 1, R.id.dash_bottom);
                holder.setText(R.id.tv_title1, dataList.get(position));
                holder.setImageResource(R.id.iv_pic, picArray[position]);

                final TextView textView = holder.getTextView(R.id.tv_title2);
                textView.setText(dataList.get(position));
                // A recycled view may come from a later row, so the first row's background is set
                // back to the layout's colour.
                if (position > 0) {
                    textView.setBackgroundResource(R.mipmap.img_operate_text_bg1);
                } else {
                    textView.setBackgroundResource(R.color.col_72A2FF);
                }
                // position is captured when the row is bound. mBundle is created on the first tap
                // and then refilled with the same five values on every later tap.
                textView.setOnClickListener(view -> {
                    if (mBundle == null) {
                        mBundle = new Bundle();
                    }
                    mBundle.putString("id", id);
                    mBundle.putString("headmaster", headmaster);
                    mBundle.putString("typeCoding", typeCoding);
                    mBundle.putString("startTime", startTime);
                    mBundle.putString("endTime", endTime);
                    // There is no default branch, so a position above 3 opens nothing.
                    switch (position) {
                        case 0:
                            goToActivity(ApplyListAct.class, mBundle);
                            break;
                        case 1:
                            goToActivity(SignInAct.class, mBundle);
                            break;
                        case 2:
                            goToActivity(PracticeTypeAct.class, mBundle);
                            break;
                        case 3:
                            goToActivity(ExamTypeAct.class, mBundle);
                            break;
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife bindings made in onCreate.
        unbinder.unbind();
    }
}
