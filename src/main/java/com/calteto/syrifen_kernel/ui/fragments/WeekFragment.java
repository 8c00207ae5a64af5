/*
 * Builds a row of seven equal-width day labels, starting with today, and reports a tapped day to
 * the host activity, which must implement OnFragmentInteractionListener. The fragment holds no
 * state of its own; each label's click lambda captures its own calendar and index.
 */
package com.calteto.syrifen_kernel.ui.fragments;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The 7 days from today; picking one tells the activity.
 */
public class WeekFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onDateSelected(GregorianCalendar date, int position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout week = new LinearLayout(getContext());
        for (int i = 0; i < 7; i++) {
            // Each new calendar starts at the current time, so every captured date carries today's
            // clock time plus i days.
            GregorianCalendar day = new GregorianCalendar();
            day.add(Calendar.DAY_OF_MONTH, i);
            TextView label = new TextView(getContext());
            // Two lines per label: the abbreviated weekday, then the day of the month without
            // padding.
            label.setText(DateFormat.format("EEE\nd", day));
            label.setGravity(Gravity.CENTER);
            label.setPadding(0, 16, 0, 16);
            int position = i;
            label.setOnClickListener(v -> ((OnFragmentInteractionListener) requireActivity()).onDateSelected(day, position));
            // A width of 0 with weight 1 splits the row into seven equal columns.
            week.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return week;
    }
}
