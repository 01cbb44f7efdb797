/*
 * Fragment that shows today's date and weekday plus a round badge with a number, on a background
 * colored from the theme setting. newInstance packs two strings into the argument Bundle and
 * onCreate reads them back, so the values survive the system recreating the fragment through the
 * empty constructor. The hosting activity must implement OnFragmentInteractionListener: onAttach
 * enforces this, and onButtonPressed forwards URIs to it until onDetach. setStateCount and
 * updateColor touch views built in onCreateView, so they belong after it.
 */
package de.torletec.zepclock.view.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import de.torletec.zepclock.R;
import de.torletec.zepclock.ZepSettings;
import de.torletec.zepclock.util.Formatter;
import de.torletec.zepclock.view.util.UIHelper;

import java.util.Date;

public class DateTimeFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    TextView txtDatum;
    TextView txtWochentag;
    ImageView imgState;

    private Handler mTimer;

    private OnFragmentInteractionListener mListener;

    /**
     * The framework recreates fragments through this constructor, so state must travel in the
     * arguments rather than in constructor parameters.
     */
    public DateTimeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DateTimeFragment.
     */
    public static DateTimeFragment newInstance(String param1, String param2) {
        DateTimeFragment fragment = new DateTimeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * getView is only non-null between onCreateView and onDestroyView, so call this only while the
     * view exists.
     */
    public void updateColor() {
        View view = getView();
        view.setBackgroundColor(ZepSettings.getThemeColor());
    }


    Runnable updater = new Runnable() {
        @Override
        public void run() {

        }
    };

    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_date_time, container, false);
        txtDatum = view.findViewById(R.id.txtDatum);
        txtWochentag = view.findViewById(R.id.txtWochentag);

        imgState = view.findViewById(R.id.imgCountUsers);

        // Date and weekday are formatted once, when the view is built, and are not refreshed later
        // here.
        Date now = new Date();
        txtDatum.setText(Formatter.formatDatumShort(now));
        txtWochentag.setText(Formatter.getWeekdayName(now));

        // The badge starts at 0 until a caller sets the real count.
        setStateCount(0);

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is rethrown with a message naming the activity, so a host lacking the
        // interface fails at attach time rather than on first use.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity; onButtonPressed then
        // does nothing.
        mListener = null;
    }

    protected void startTimer() {
        // The null check makes repeated calls post the updater only once, one second after the
        // first call.
        if (mTimer == null) {
            mTimer = new Handler();
            mTimer.postDelayed(updater, 1000L);
        }
    }

    protected void stopTimer() {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    public void setStateCount(int count) {
        // Draw the count as a round badge
        Bitmap originalImage = BitmapFactory.decodeResource(getResources(), R.drawable.white);
        // The count is drawn as text onto the decoded white bitmap in zepgreen, e.g. 7 becomes
        // "7".
        Bitmap badgeBitmap = UIHelper.drawTextToBitmap(getActivity(), originalImage, count+"", getResources().getColor(R.color.zepgreen));

        RoundedBitmapDrawable circledDrawable = RoundedBitmapDrawableFactory.create(getResources(), badgeBitmap);
        // A corner radius of half the smaller side rounds the image into a circle or pill: a 40 by
        // 40 bitmap gets radius 20.
        circledDrawable.setCornerRadius(Math.min(circledDrawable.getMinimumWidth(), circledDrawable.getMinimumHeight()) / 2.f);
        circledDrawable.setGravity(Gravity.CENTER);

        circledDrawable.setBounds(0,0,40, 40);
        imgState.setImageDrawable(circledDrawable);
        imgState.invalidate();

    }

}
