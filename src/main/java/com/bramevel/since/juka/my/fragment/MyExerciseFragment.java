/*
 * Shows the two entries of the my-exercise tab, each opening its own activity: one for exercises
 * the user joined and one for exercises the user created. The fragment registers itself as click
 * listener on both layouts, so taps arrive in onClickEvent, which picks the target activity by
 * view id. It sends no requests, so handleReturnMessage has nothing to do.
 */
package com.bramevel.since.juka.my.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bramevel.since.juka.R;
import com.bramevel.since.juka.framwork.activity.BaseFragment;
import com.bramevel.since.juka.my.activity.MyCreateExerciseActicity;
import com.bramevel.since.juka.my.activity.MyJoinExerciseActicity;

/**
 * @file 我的-我的运动页
 */
public class MyExerciseFragment extends BaseFragment {
    private LinearLayout mMyJoinExercise;
    private LinearLayout mMyCreateExercise;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.childfragment_my_exercise,container,false);
        mMyJoinExercise = (LinearLayout)view.findViewById(R.id.my_join_exercise);
        mMyCreateExercise = (LinearLayout)view.findViewById(R.id.my_create_exercise);
        // Both layouts route taps to onClickEvent through the fragment, which acts as their
        // listener.
        mMyJoinExercise.setOnClickListener(this);
        mMyCreateExercise.setOnClickListener(this);
        return view;
    }

    @Override
    public void handleReturnMessage(Message msg) {
    }

    @Override
    public void onClickEvent(View view) {
        // Ids other than these two are ignored, since only these two views have this listener.
        switch (view.getId()){
            case R.id.my_join_exercise:
                Intent myJoinExerciseIntent = new Intent(getActivity(), MyJoinExerciseActicity.class);
                startActivity(myJoinExerciseIntent);
                break;
            case R.id.my_create_exercise:
                Intent myCreateExerciseIntent = new Intent(getActivity(), MyCreateExerciseActicity.class);
                startActivity(myCreateExerciseIntent);
                break;
        }
    }
}
