/*
 * Shows a list of exercises with one radio button per row and lets the user pick a single row. The
 * selection lives in states, keyed by row position as a string, and mIndex names the row to check
 * when no stored state says otherwise; a row click rewrites both and redraws the list.
 */
package com.bramevel.since.juka.dynamic.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import com.bramevel.since.juka.R;
import com.bramevel.since.juka.framwork.adapter.BaseViewHolder;
import com.bramevel.since.juka.framwork.adapter.CommonAdapter;
import com.bramevel.since.juka.home.entity.ExerciseEntity;

import java.util.List;
import java.util.TreeMap;

public class DynamicCreateExerciseListAdapter extends CommonAdapter<ExerciseEntity> {
    /**
     * Keys are positions as strings, added lazily as rows are bound, so the map only covers rows
     * drawn so far.
     */
    private TreeMap<String,Boolean> states = new TreeMap<String,Boolean>();
    private int mIndex;
    public DynamicCreateExerciseListAdapter(Context context, List<ExerciseEntity> list, int layoutId,int index) {
        super(context, list, layoutId);
        mIndex = index;
    }
    public TreeMap<String,Boolean> getSelectedMap(){
        return states;
    }


    /**
     * Changes only the fallback row; a row already stored as true keeps its check until a click
     * clears it.
     */
    public void setIndex(int index){
        mIndex = index;
    }
    @Override
    public void convert(BaseViewHolder viewHolder, ExerciseEntity exerciseEntity, final int position) {
        viewHolder.setText(R.id.dynamic_create_exercise_title, exerciseEntity.getTitle());
        viewHolder.setText(R.id.dynamic_create_exercise_start_time, "开始时间："+exerciseEntity.getBegin_time());
        final RadioButton radioButton = (RadioButton) viewHolder.getView(R.id.dynamic_create_exercise_radiobutton);
        viewHolder.getView(R.id.dynamic_create_exercise_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every stored entry first means a redraw cannot leave the old row
                // checked; e.g. with {0:true,1:false}, tapping row 1 gives {0:false,1:true} and
                // mIndex 1.
                for (String key : states.keySet()) {
                    states.put(key, false);
                }
                mIndex = position;
                states.put(String.valueOf(position), true);
                radioButton.setChecked(true);
                notifyDataSetChanged();
            }
        });
        // A stored selection wins; otherwise the row at mIndex is selected and the state is recorded
        boolean res = false;
        if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
            if (mIndex == position) {
                res = true;
                states.put(String.valueOf(position), true);
            } else {
                res = false;
                states.put(String.valueOf(position), false);
            }
        } else {
            res = true;
        }
        radioButton.setChecked(res);
    }
}
