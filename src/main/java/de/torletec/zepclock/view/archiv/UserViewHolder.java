/*
 * Binds one user presence row: name, presence colour, a time or date since the current status, and
 * a round status icon. Present users get a green circle with a location symbol; absent users get a
 * gray circle with their initials. Taps and long taps on the row are forwarded to the
 * ClickListener the adapter sets, along with the holder's current position and a long-click flag.
 */
package de.torletec.zepclock.view.archiv;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import de.torletec.zepbase.util.DateHelper;
import de.torletec.zepbase.util.TimeHelper;
import de.torletec.zepclock.R;
import de.torletec.zepclock.db.model.UserState;
import de.torletec.zepclock.view.util.UIHelper;

import java.util.Calendar;

public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    static final String TAG = "UserViewHolder";

    View view;
    TextView txtName;
    TextView txtSince;

    ImageView imgState;

    public UserViewHolder(View view){
        super(view);
        this.view = view;

        this.txtName = view.findViewById(R.id.txtName);
        this.txtSince = view.findViewById(R.id.txtSince);
        this.imgState = view.findViewById(R.id.imgStateImage);
        // The row's own listeners call the same ClickListener as the class's onClick/onLongClick
        // methods, passing the current adapter position.
        view.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onClick(v, getPosition(), false);
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onClick(v, getPosition(), true);
                }
                // Returning true consumes the long press, so no ordinary click fires afterward.
                return true;
            }
        });

    }

    public void setUser(UserState userState){

        Resources res = itemView.getResources();
        this.txtName.setText(userState.getDisplayName());

        // First letter of the first name followed by the first letter of the last name; a blank
        // part is skipped, so both blank leaves an empty string.
        String initials = "";
        if(!TextUtils.isEmpty(userState.getVorname())){
            String vorname = userState.getVorname();
            initials += vorname.substring(0,1);

        }
        if(!TextUtils.isEmpty(userState.getName())) {
            String nachname = userState.getName();
            initials += nachname.substring(0, 1);

        }
        // Hidden by default and shown only for present users with a known start time, so a reused
        // row never keeps old text.
        txtSince.setVisibility(View.GONE);
        if(userState.isAnwesend()) {
            txtName.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.anwesend));

            if (userState.getStatusSince() != null){
                txtSince.setVisibility(View.VISIBLE);
                Calendar currentCal = Calendar.getInstance();
                // Day-of-year times 1000 plus the year gives a day key: day 45 of a given year
                // yields 45000 plus that year, so two times on the same calendar day produce equal
                // keys.
                int currentDay = currentCal.get(Calendar.YEAR) + currentCal.get(Calendar.DAY_OF_YEAR) * 1000;

                Calendar checkCal = Calendar.getInstance();
                checkCal.setTime(userState.getStatusSince());
                int checkDay = checkCal.get(Calendar.YEAR) + checkCal.get(Calendar.DAY_OF_YEAR) * 1000;


                // Today shows just the clock time (hours and minutes); an earlier day shows the
                // formatted date instead.
                if (currentDay == checkDay) {
                    txtSince.setText(TimeHelper.getHHMM(TimeHelper.minutesOfDayFromDate(userState.getStatusSince())));
                } else {
                    //ab <datum>
                    txtSince.setText(DateHelper.formatDisplayDate(userState.getStatusSince()));
                }

            }

            //create bitmaps
            Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.green);
            //add the location icon
            Bitmap smallCircleBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_location_on_40x40_white);
            // The location symbol is drawn over the green base before rounding, so it ends up
            // inside the circle.
            bitmap = UIHelper.drawBitmapOnBitmap(bitmap, smallCircleBitmap);

            // circle it
            RoundedBitmapDrawable imgCircle = RoundedBitmapDrawableFactory.create(res,bitmap );
            // Half the shorter side as corner radius turns a square image into a full circle: an
            // 80-pixel-wide image gets radius 40.
            imgCircle.setCornerRadius(Math.min(imgCircle.getMinimumWidth(), imgCircle.getMinimumHeight()) / 2.0f);
            imgCircle.setGravity(Gravity.CENTER);
            // Sets the drawable's bounds to a fixed 40 by 40 box.
            imgCircle.setBounds(0,0,40,40);

            this.imgState.setImageDrawable(imgCircle);
        } else {
            txtName.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.abwesend));

            // The gray base gets the initials drawn on it and is then rounded in the same way as
            // the present-state icon.
            Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.gray);

            //add text
            bitmap = UIHelper.drawTextToBitmap(itemView.getContext(),bitmap, initials);

            // circle it
            RoundedBitmapDrawable imgCircle = RoundedBitmapDrawableFactory.create(res,bitmap );
            imgCircle.setCornerRadius(Math.min(imgCircle.getMinimumWidth(), imgCircle.getMinimumHeight()) / 2.0f);
            imgCircle.setGravity(Gravity.CENTER);
            imgCircle.setBounds(0,0,40,40);

            this.imgState.setImageDrawable(imgCircle);
        }
    }



    /**
     * Set by the adapter at each bind; while null, clicks are ignored.
     */
    protected ClickListener mClickListener;

    // <editor-fold defaultstate="collapsed" desc="OnClickListener">
    @Override
    public void onClick(View v) {
        if (mClickListener != null) {
            mClickListener.onClick(v, getPosition(), false);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mClickListener != null) {
            mClickListener.onClick(v, getPosition(), true);
        }
        return true;
    }

    /**
     * Replaces any listener from an earlier bind, so a recycled row reports to the newest handler
     * only.
     */
    public void setClickListener(UserViewHolder.ClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    public interface ClickListener {
        /**
         * Called when the view is clicked.
         *
         * @param v view that is clicked
         * @param position of the clicked item
         * @param isLongClick true if long click, false otherwise
         */
        void onClick(View v, int position, boolean isLongClick);
    }
    // </editor-fold>

}
