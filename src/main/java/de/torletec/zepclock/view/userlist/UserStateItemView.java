/*
 * Builds one row of the attendance list from a UserState: name, since-time or absence text,
 * duration, a photo or initials circle, daily and monthly hours, overtime balance, remark and
 * status messages. The constructor inflates the layout and caches its child views; setUser then
 * fills them on every bind. setUser reads the DisplayConfig from ZepSettings each time and
 * branches on present versus absent. Because rows are recycled, each section of setUser sets
 * visibility, text and colour explicitly so little carries over from the previous user. onClick
 * and onLongClick forward to the ClickListener given to setClickListener.
 */
package de.torletec.zepclock.view.userlist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import de.torletec.zepbase.util.DateHelper;
import de.torletec.zepbase.util.TimeHelper;
import de.torletec.zepclock.Constants;
import de.torletec.zepclock.R;
import de.torletec.zepclock.ZepSettings;
import de.torletec.zepclock.db.model.UserState;
import de.torletec.zepclock.util.DisplayConfig;
import de.torletec.zepclock.util.Formatter;
import de.torletec.zepclock.util.ZepI18N;
import de.torletec.zepclock.view.util.UIHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * Anzeigeelement für einen Benutzer in der Anwesenheitsliste.
 * 
 */
public class UserStateItemView extends LinearLayout {

    static final String TAG = "UserStateItemView";


    /*
     * This interface allow you to implement callbacks from clicks.
     */
    public interface ClickListener {

        /**
         * Called when the view is clicked.
         * 
         * @param v
         *            The clicked view.
         * @param longClick
         *            True if it was a long click. False if it was a short click.
         */
        void onClick(View v, boolean longClick);
    }

    /**
     * Null until setClickListener is called; clicks are ignored until then.
     */
    protected ClickListener mClickListener;

    View view;
    TextView txtName;
    TextView txtSince;
    TextView txtDauer;
    TextView txtBemerkung;
    TextView txtMessage;
    TextView txtErrorMessage;
    ImageView imgState;

    TextView txtEntgeltzeitTag;
    TextView txtRegelarbeitszeitTag;
    TextView txtEntgeltzeitMonat;
    TextView txtObergrenzeMonat;
    TextView txtUeberstundenSaldo;
    
    TextView txtMonat;
    TextView txtTag;
    
    LinearLayout tagInfo;
    LinearLayout monatInfo;
    LinearLayout saldoInfo;

	/**
	 * Set first in setUser. The absence helpers read it through getUserState, so it must hold the
	 * row's user before they run.
	 */
	UserState mUserState;

    public UserState getUserState() {
        return mUserState;
    }

    public UserStateItemView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as root, so all ids below are found in the same tree, whether
        // looked up through view or through this.
        View view = layoutInflater.inflate(R.layout.userliste_userstate_item_view3, this);

        txtName = view.findViewById(R.id.txtName);
        txtSince = view.findViewById(R.id.txtSince);
        txtDauer = view.findViewById(R.id.txtDauer);
        imgState = view.findViewById(R.id.imgStateImage);
        txtBemerkung = view.findViewById(R.id.txtBemerkung);
        txtMessage = view.findViewById(R.id.txtMessage);
        txtErrorMessage = view.findViewById(R.id.txtErrorMessage);
        
        // Remark and message lines start hidden; setUser and updateStunden show them only when
        // they have content.
        txtBemerkung.setVisibility(View.GONE);
        txtMessage.setVisibility(View.GONE);
        txtErrorMessage.setVisibility(View.GONE);

        txtEntgeltzeitTag = findViewById(R.id.entgeltzeitTag);
        txtRegelarbeitszeitTag = findViewById(R.id.regelarbeitszeitTag);
        txtEntgeltzeitMonat = findViewById(R.id.entgeltzeitMonat);
        txtObergrenzeMonat = findViewById(R.id.obergrenzeMonat);
        txtUeberstundenSaldo = findViewById(R.id.txtUeberstundenSaldo);
        
        txtMonat = findViewById(R.id.txtMonat);
        txtTag = findViewById(R.id.txtTag);
        
        tagInfo = findViewById(R.id.tagInfo);
        monatInfo = findViewById(R.id.monatInfo);
        saldoInfo = findViewById(R.id.saldoInfo);
    }

    public void setUser(UserState userState) {
        mUserState = userState;

        txtName.setText(userState.getDisplayName());

        String zepKurz = userState.getZepKurz();

        // Built anew on each bind, so changed display settings apply the next time a row is shown.
        DisplayConfig displayConfig = new DisplayConfig(ZepSettings.get().getDisplayConfig());

        int themeColor = ZepSettings.getThemeColor();
        int abwesend = getResources().getColor(R.color.abwesend);
        
        txtSince.setVisibility(View.VISIBLE);

        if (userState.isAnwesend()) {
        	themeColor = ZepSettings.getThemeColor();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                txtName.setTextColor(UIHelper.resolveColorAttr(getContext(), android.R.attr.textColorPrimary));
            } else {
                txtName.setTextColor(themeColor);
            }
            txtName.setTextColor(UIHelper.resolveColorAttr(getContext(), android.R.attr.textColorPrimary));

            txtName.setEnabled(true);
            txtSince.setVisibility(View.VISIBLE);
			// Without a configured start time or a known status time, the row just shows the
			// present text.
			if (displayConfig.showStartZeit() && userState.getStatusSince() != null) {
				Calendar calendar = Calendar.getInstance();
				int thisDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
				int thisYear = calendar.get(Calendar.YEAR);	
				
				
				calendar.setTime(userState.getStatusSince());
				int sinceDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
				int sinceYear = calendar.get(Calendar.YEAR);	
				// Year times 1000 plus day of year gives one number per calendar day; for example,
				// day 45 of year Y becomes Y*1000+45. Equal numbers therefore mean the same day.
				int sinceDay = sinceYear*1000+sinceDayOfYear;
				int thisDay = thisYear * 1000 + thisDayOfYear;
				
				// On the same day the clock time of the status change is shown; for an earlier day
				// its date is shown instead.
				if (thisDay == sinceDay) {
					txtSince.setText(TimeHelper.getHHMM(TimeHelper.minutesOfDayFromDate(userState.getStatusSince())));
				} else {
					txtSince.setText(DateHelper.formatDisplayDate(userState.getStatusSince()));
				}
			} else {
				txtSince.setText(R.string.strAnwesend);
			}
            // Present rows draw the since-time and duration in the theme color.
            txtSince.setTextColor(themeColor);
			txtDauer.setTextColor(themeColor);
        } else {
        	int abwesendfarbe = abwesend;
            // From Android Q on, the absent colours come from theme attributes: tertiary for the
            // times and secondary for the name. Older versions use the abwesend resource colour
            // for all three.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                abwesendfarbe = UIHelper.resolveColorAttr(getContext(), android.R.attr.textColorTertiary);
                txtName.setTextColor(UIHelper.resolveColorAttr(getContext(), android.R.attr.textColorSecondary));
            } else {
                txtName.setTextColor(abwesendfarbe);
            }
            txtSince.setTextColor(abwesendfarbe);
			txtDauer.setTextColor(abwesendfarbe);
			txtSince.setText(abwesendSeit(displayConfig.showStartZeit()));
			txtSince.setVisibility(View.VISIBLE);
        }

        // Must run after mUserState is set, because showAbwesendDauer reads it.
        updateStunden(userState, displayConfig);
        
        updateBitmap(userState, displayConfig, zepKurz);

        // An empty message hides its line so a recycled row shows no stale text; the error message
        // is handled the same way.
        if (TextUtils.isEmpty(userState.getMessage())) {
        	txtMessage.setVisibility(View.GONE);
        } else {
        	txtMessage.setText(userState.getMessage());
        	txtMessage.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(userState.getErrorMessage())) {
        	txtErrorMessage.setVisibility(View.GONE);
        } else {
        	txtErrorMessage.setText(userState.getErrorMessage());
        	txtErrorMessage.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Returns the absent-since text with the clock time when enabled and the absence is within
	 * HideAbwesendSeitSeconds, and the plain absent text otherwise. Returns an empty string when
	 * no user or status time is known. The seconds constant is scaled to milliseconds to match
	 * diff; a status time in the future gives a negative diff and so counts as recent.
	 */
	private String abwesendSeit(boolean showStartZeit) {

		if (getUserState() != null && getUserState().getStatusSince() != null) {
			Date now = new Date();
			Date since = getUserState().getStatusSince();
			long diff = (now.getTime() - since.getTime());
			// nur anzeigen wenn kleiner als 2 Std abwesend
            if (showStartZeit && diff < Constants.HideAbwesendSeitSeconds * Constants.MILLISECONDS_PER_SECOND) {
            	return ZepI18N.getString(R.string.strAbwesendSeit) + " " + Formatter.formatTimeHHMM(since);
            }

            return ZepI18N.getString(R.string.strAbwesend);
		}
		return "";
	}

	/**
	 * Gives the absence length as formatted minutes under the same threshold, else an empty
	 * string. Seconds are cut to whole minutes, so 5430 s becomes 90. The showAbwesendDauer check
	 * ensures the user and status time exist before they are read.
	 */
	private String abwesendDauer(boolean showDauer) {

		if (showDauer && showAbwesendDauer()) {
			Date now = new Date();
			Date since = getUserState().getStatusSince();
			long diff = (now.getTime() - since.getTime()) / 1000;
			// nur anzeigen wenn kleiner als 2 Std abwesend
            if (diff < Constants.HideAbwesendSeitSeconds) {
            	return Formatter.formatDauer((int)diff/60);
            }
		}
		return "";
	}

	/**
	 * True only when a status time is known and fewer than HideAbwesendSeitSeconds have passed
	 * since it. It decides both whether txtDauer is visible and whether it gets text.
	 */
	private boolean showAbwesendDauer() {

		boolean result = false;
		if (getUserState() != null && getUserState().getStatusSince() != null) {
			Date now = new Date();
			Date since = getUserState().getStatusSince();
			long diffSeconds = (now.getTime() - since.getTime()) / 1000;
			// nur anzeigen wenn kleiner als 2 Std abwesend
            if (diffSeconds < Constants.HideAbwesendSeitSeconds) {
            	result = true;
            }
		}
		return result; 
	}

    // aktuelles Foto oder Kreis mit Kürzel
	private void updateBitmap(UserState userState, DisplayConfig displayConfig, String zepKurz) {
        
		// A stored photo is decoded as is. Otherwise a present user gets a square filled with the
		// theme color at the size of the green drawable, and an absent user gets the gray
		// drawable; zepKurz is drawn on top of either.
		Bitmap imgBitmap;
        Resources res = getResources();

        if (userState.hasImage()) {
        	// Image vorhanden
            byte [] data = userState.getImageData();
            imgBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

		} else {
			if (userState.isAnwesend()) {// Themenfarbe + device Kurz
				// Fläche in Themenfarbe in Größe des grünen Bildes, dann Kürzel einfügen
				Bitmap imgAnwesendBitmapOrig = BitmapFactory.decodeResource(res, R.drawable.green);
				Bitmap imgAnwesendBitmap = Bitmap.createBitmap(imgAnwesendBitmapOrig.getWidth(), imgAnwesendBitmapOrig.getHeight(),Bitmap.Config.ARGB_8888);
	
				
				// draw the background-color
				Canvas canvas = new Canvas(imgAnwesendBitmap);
				Paint paint = new Paint();
	
				int themeColor = ZepSettings.getThemeColor();
				paint.setColor(themeColor);
	
				canvas.drawRect(0f, 0f, imgAnwesendBitmap.getWidth(), imgAnwesendBitmap.getHeight(), paint);
	
				imgBitmap = imgAnwesendBitmap;
	
			} else { // grau + device Kurz
				imgBitmap = BitmapFactory.decodeResource(res, R.drawable.gray);
			}
			
			imgBitmap = UIHelper.drawTextToBitmap(getContext(), imgBitmap, zepKurz);
		}
        
		RoundedBitmapDrawable circularDrawable = RoundedBitmapDrawableFactory.create(res, imgBitmap);
		// A corner radius of half the shorter side rounds a square image into a circle; for
		// example, 96 by 96 gives radius 48.
		circularDrawable.setCornerRadius(Math.min(circularDrawable.getMinimumWidth(), circularDrawable.getMinimumHeight()) / 2.0f);
		circularDrawable.setGravity(Gravity.CENTER);
		circularDrawable.setBounds(0, 0, 40, 40);
		imgState.setImageDrawable(circularDrawable);

		// Absent users are shown in grey, photos included, through a zero-saturation filter.
		// Present rows clear the filter, which a recycled view may still carry.
		if (userState.isAbwesend()) {
			// Converts the image to grey scale
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			imgState.setColorFilter(filter);
		} else {
			imgState.setColorFilter(null);
		}
	}

	/**
	 * Fills the duration, daily and monthly hours, overtime balance and remark, then shows each
	 * group only when at least one of its values is enabled. Every value except the absence
	 * duration needs the user to be present.
	 */
	private void updateStunden(UserState userState, DisplayConfig displayConfig) {
		
        int aktuelleArbeitszeitMinuten = userState.calcAktuelleDauerMinuten();
        int entgeltzeitTag = userState.calcEntgeltzeitTag();
        int entgeltzeitMonat = userState.calcEntgeltzeitMonat();

        if(userState.isAnwesend()) {
            // title is true here, so a present user's duration shows even at zero minutes.
            showStunden(txtDauer, aktuelleArbeitszeitMinuten, userState.isAnwesend() && displayConfig.showDauer(), true, false);
        } else {
        	// Absent users see how long they have been away only while within the hide threshold.
        	if (displayConfig.showDauer() && showAbwesendDauer()) {
        		txtDauer.setVisibility(View.VISIBLE);
       			String abwesendDauer = abwesendDauer(displayConfig.showDauer());
        		txtDauer.setText(abwesendDauer);
        	} else {
        		txtDauer.setVisibility(View.GONE);
        	}
        }

        boolean showEntgeltzeitTag = (displayConfig.showEntgeltzeitTag() && userState.isAnwesend());
        // Target hours appear only for today's record with a positive target. The monthly values
        // likewise need the record to belong to the current month, and the monthly limit must be
        // positive.
        boolean showRegelarbeitszeitTag = (displayConfig.showRegelarbeitszeit() && userState.isAnwesend() && userState.isVonHeute() && userState.getRegelarbeitszeitTag()>0);
        
        boolean showEntgeltzeitMonat = (displayConfig.showEntgeltzeitMonat() && userState.isAnwesend() && userState.isVonAktuellemMonat());
        boolean showObergrenzeMonat = (displayConfig.showObergrenzeMonat() && userState.isAnwesend() && userState.isVonAktuellemMonat() && userState.getObergrenzeMonat()>0);

        boolean tag = showStunden(txtEntgeltzeitTag, entgeltzeitTag, showEntgeltzeitTag, true, false);
        // The second value gets the " / " separator only when the first is shown, giving worked /
        // target. tag becomes true if either text was written, and it sets the day label below.
        tag |= showStunden(txtRegelarbeitszeitTag, userState.getRegelarbeitszeitTag(), showRegelarbeitszeitTag, false, showEntgeltzeitTag);

        boolean monat = showStunden(txtEntgeltzeitMonat, entgeltzeitMonat, showEntgeltzeitMonat, true, false);
        monat |= showStunden(txtObergrenzeMonat, userState.getObergrenzeMonat(), showObergrenzeMonat, false, showEntgeltzeitMonat);
    
        txtTag.setText(tag ? getResources().getString(R.string.strTagKurz) : "");
        txtMonat.setText(monat ? getResources().getString(R.string.strMonatKurz) : "");
        
        // Monthly hours turn red once they exceed a positive monthly limit, e.g. 9000 above 8000;
        // otherwise they are black.
        if (showEntgeltzeitMonat && showObergrenzeMonat && entgeltzeitMonat > userState.getObergrenzeMonat() && userState.getObergrenzeMonat() > 0) {
        	txtEntgeltzeitMonat.setTextColor(Color.RED);
        } else {
        	txtEntgeltzeitMonat.setTextColor(Color.BLACK);
        }

        Integer saldo = userState.getUeberstundenSaldo();
        // The balance may be null, and then the line stays hidden. A balance of zero or more shows
        // green, a negative one red.
        boolean showSaldo = (displayConfig.showUeberstundenSaldo() && userState.isAnwesend() && saldo != null);
        if (showSaldo) {
        	txtUeberstundenSaldo.setVisibility(View.VISIBLE);
        	txtUeberstundenSaldo.setText(TimeHelper.getHHMM(saldo));
        	txtUeberstundenSaldo.setTextColor(saldo >= 0 ? Color.GREEN : Color.RED);
        } else {
        	txtUeberstundenSaldo.setVisibility(View.GONE);
        }
        
        // Bemerkung nur anzeigen, wenn eingestellt und anwesend
        boolean showBemerkung = (displayConfig.showBemerkung() && userState.isAnwesend() && ! TextUtils.isEmpty(userState.getBemerkung()));
        if (showBemerkung) {
        	txtBemerkung.setText(userState.getBemerkung());
            txtBemerkung.setVisibility(View.VISIBLE);
        } else {
        	txtBemerkung.setVisibility(View.GONE);
        }

        // The day, month and balance groups collapse entirely when none of their values are
        // enabled.
        boolean showTag = (showEntgeltzeitTag || showRegelarbeitszeitTag);
        boolean showMonat = (showEntgeltzeitMonat || showObergrenzeMonat);
        
        tagInfo.setVisibility(showTag ? View.VISIBLE : View.GONE);
        monatInfo.setVisibility(showMonat ? View.VISIBLE : View.GONE);
    	saldoInfo.setVisibility(showSaldo ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Returns whether text was written. When not shown, the view becomes INVISIBLE, keeping its
	 * space in the layout, and its text is cleared. When shown, title forces output even for zero;
	 * otherwise a zero or negative value leaves the view visible but empty. separator prefixes " /
	 * " to join the value to a preceding one.
	 */
	private boolean showStunden(TextView txtStunden, int stunden, boolean showStunden, boolean title, boolean separator) {
		boolean result = true;
		
        if (!showStunden) {
        	txtStunden.setVisibility(View.INVISIBLE);
        	txtStunden.setText("");
        	result = false;
        } else {
        	txtStunden.setVisibility(View.VISIBLE);
        	if (stunden > 0 || title) {
        		txtStunden.setText((separator ? " / " : "") + Formatter.formatDauer(stunden));
        		result = true;
        	} else {
        		txtStunden.setText("");
        		result = false;
        	}
        }
		return result;
	}


    /**
     * Forwards a short click to the listener if one is set.
     */
    public void onClick(View v) {
        if (mClickListener != null) {
            mClickListener.onClick(v, false);
        }
    }

    public boolean onLongClick(View v) {
        if (mClickListener != null) {
            mClickListener.onClick(v, true);
        }
        // Returns true to mark the long click as consumed, even when no listener is set.
        return true;
    }

    public void setClickListener(ClickListener cl) {
        mClickListener = cl;
    }

    public View getNameTextView() {
        return txtName;
    }
}
