/*
 * Checks that the operation desk passes a course on. It builds OperationDeskAct with five string
 * extras, lays out its content list and taps the 签到 row's title. It then asserts that SignInAct is
 * started with every one of those extras unchanged.
 */
package com.welrara.teacheronething.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrara.teacheronething.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OperationDeskActTest {

    @Test
    public void signInRowOpensSignInWithTheCourseExtras() {
        Bundle course = new Bundle();
        // Each value is its key followed by -value, so a swapped or dropped extra fails the check.
        for (String key : new String[]{"id", "headmaster", "typeCoding", "startTime", "endTime"}) {
            course.putString(key, key + "-value");
        }
        Intent intent = new Intent().putExtras(course);
        OperationDeskAct act = Robolectric.buildActivity(OperationDeskAct.class, intent).setup().get();
        RecyclerView list = act.findViewById(R.id.rv_content);
        // Measuring and laying out by hand at 1280 by 800 makes the RecyclerView bind its rows, so
        // that findViewHolderForAdapterPosition finds row 1.
        list.measure(0, 0);
        list.layout(0, 0, 1280, 800);
        // The desk shows 4 rows, and row 1 must be 签到.
        assertEquals(4, list.getAdapter().getItemCount());

        TextView sign = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_title2);
        assertEquals("签到", sign.getText().toString());
        sign.performClick();
        // Idling the main looper runs any work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(SignInAct.class.getName(), started.getComponent().getClassName());
        for (String key : course.keySet()) {
            assertEquals(key + "-value", started.getStringExtra(key));
        }
    }
}
