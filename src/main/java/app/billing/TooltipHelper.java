/*
 * Decides tooltip visibility from a tooltip's expiration date and a seen flag kept in the
 * "tooltips" preferences. shouldShow combines the two, dismissTooltip hides the view and sets the
 * flag, and updateVisibility applies shouldShow to a view under rootView. checkGroupTooltip looks
 * up the active "group" entry with the latest expiration after a stored date. When that date is
 * new and unexpired, it shows the tooltip, resizes the toolbar and stores the date.
 * markContentVerified copies a category's next expiration date to its last-verified key.
 */
package app.billing;

import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.DocumentSnapshot;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;

import br.com.eltara.free.R;
import br.com.eltara.models.GroupDTO;
import br.com.eltara.models.TooltipInterface;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Date;
import java.util.List;

public class TooltipHelper {

	public enum TooltipCategory {
		Audio,
		Overlay,
		Sky
	}

	public Context mContext;
	public View rootView;

	public TooltipHelper(Context context) {
		mContext = context;
	}

	public TooltipHelper(Context context, View rootView) {
		mContext = context;
		this.rootView = rootView;
	}

	public final boolean shouldShow(TooltipInterface tooltip) {

		SharedPreferences tooltipsPreferences = mContext.getSharedPreferences("tooltips", Context.MODE_PRIVATE);
		boolean isAlredySeen = tooltipsPreferences.getBoolean(tooltip.getCode(), false);

		// A null date means inactive. isToday keeps a date earlier on the same day active:
		// expiring at 08:00, checked at 15:00 today, it still shows.
		boolean isActive = tooltip.getNotificationExpirationDate() != null
				&& (DateUtils.isToday(tooltip.getNotificationExpirationDate().getTime())
					|| tooltip.getNotificationExpirationDate().getTime() >= new Date().getTime());


		return isActive && !isAlredySeen;
	}

	public void hideView(View tooltip) {
		if (tooltip.getVisibility() == View.VISIBLE) {
			tooltip.setVisibility(View.GONE);
		}
	}

	public void dismissTooltip(TooltipInterface tooltip, @IdRes int tooltipId) {
		if (shouldShow(tooltip)) {
			// Hides the view first when it is found, then records the tooltip code so shouldShow
			// stays false afterwards.
			View tooltipView = rootView != null ? rootView.findViewById(tooltipId) : null;
			if (tooltipView != null)
				tooltipView.setVisibility(View.GONE);
			SharedPreferences tooltipsPreferences = mContext.getSharedPreferences("tooltips", Context.MODE_PRIVATE);
			// Writes only when the flag is not yet true, which avoids a redundant edit.
			if (!tooltipsPreferences.getBoolean(tooltip.getCode(), false))
				tooltipsPreferences.edit().putBoolean(tooltip.getCode(), true).apply();
		}
	}

	public void updateVisibility(TooltipInterface tooltip, @IdRes int tooltipId) {
		// Unlike dismissTooltip, this dereferences rootView directly, so it needs the constructor
		// that sets rootView.
		View tooltipLayout = rootView.findViewById(tooltipId);
		if (tooltipLayout != null) {
			if (shouldShow(tooltip)) {
				tooltipLayout.setVisibility(View.VISIBLE);
			} else {
				tooltipLayout.setVisibility(View.GONE);
			}
		}
	}

	public final void setToolbarHeight(ViewGroup toolbar, boolean hasTooltip) {
		// getDimension returns pixels as a float and the cast truncates it; requestLayout makes
		// the new height take effect.
		int newHeight = (int) mContext.getResources().getDimension(hasTooltip? R.dimen.tamanhoBarraFerramentasWithTooltip: R.dimen.tamanhoBarraFerramentasWithBullet);
		toolbar.getLayoutParams().height = newHeight;
		toolbar.requestLayout();
	}

	public final long readExpirationDate(String preferenceName) {
		SharedPreferences tooltipsPreferences = mContext.getSharedPreferences("tooltips", Context.MODE_PRIVATE);
		// Returns -1 when nothing is stored, which callers treat as "no date".
		return tooltipsPreferences.getLong(preferenceName, -1L);
	}

	public final void saveExpirationDate(String preferenceName, long date) {
		SharedPreferences tooltipsPreferences = mContext.getSharedPreferences("tooltips", Context.MODE_PRIVATE);
		tooltipsPreferences.edit().putLong(preferenceName, date).apply();
	}

	public final void checkGroupTooltip(final ViewGroup parent, final View tooltip, List types, String preferenceName, String preferenceDateName) {
		// A stored date is used as the lower bound only when positive; otherwise the current time
		// is used, so only future expirations match.
		long previousDate = readExpirationDate(preferenceName) > 0 ? readExpirationDate(preferenceName) : new Date().getTime();
		// Stays hidden unless the asynchronous query finds a newer date.
		tooltip.setVisibility(View.GONE);
		FirebaseFirestore.getInstance()
				.collection("group")
				.whereIn("type", types)
				.whereGreaterThan("notificationExpirationDate", new Date(previousDate))
				.orderBy("notificationExpirationDate", Query.Direction.DESCENDING)
				.limit(1L)
				.whereEqualTo("active", Boolean.TRUE)
				.get()

				.addOnSuccessListener(new OnSuccessListener() {
					@Override
					public void onSuccess(Object documentSnapshots) {
						if (((QuerySnapshot) documentSnapshots).size() > 0) {
							GroupDTO skyCategory = (((QuerySnapshot) documentSnapshots).getDocuments().get(0)).toObject(GroupDTO.class);
							long newDate  = skyCategory.getNotificationExpirationDate() != null ? skyCategory.getNotificationExpirationDate().getTime() : -1L;

							// Requires a date later than both the bound and now; a missing date
							// (-1) never shows the tooltip.
							boolean isExpired = newDate <= previousDate
									|| newDate < new Date().getTime();

							if (!isExpired) {
								tooltip.setVisibility(View.VISIBLE);
								setToolbarHeight(parent, false);
								saveExpirationDate(preferenceDateName, newDate);
							}
						}
					}
				});
	}

	/**
	 * A next date that is absent or non-positive is not copied, so the last-verified value stays
	 * as it was.
	 */
	public void markContentVerified(TooltipCategory category) {
		switch (category) {
			case Audio:
				long audioNextExpirationDate = readExpirationDate("nextExpirationDateAudio");
				if (audioNextExpirationDate > 0)
					saveExpirationDate("lastNewContentVerifiedAudio", audioNextExpirationDate);
				break;
			case Overlay:
				long overlayNextExpirationDate = readExpirationDate("nextExpirationDateOverlay");
				if (overlayNextExpirationDate > 0)
					saveExpirationDate("lastNewContentVerifiedOverlay", overlayNextExpirationDate);
				break;
			case Sky:
				long skyNextExpirationDate = readExpirationDate("nextExpirationDateSky");
				if (skyNextExpirationDate > 0)
					saveExpirationDate("lastNewContentVerifiedSky", skyNextExpirationDate);
				break;
		}
	}
}
