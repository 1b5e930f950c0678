/*
 * Works out how many columns fit across the screen for two item grids, group and overlay, and
 * builds a GridLayoutManager for each. Both counts are clamped to between 2 and 4, and a start
 * offset is set only when a count had to be raised to 2.
 */
package app.billing;

import android.content.Context;
import android.content.res.Resources;

import androidx.recyclerview.widget.GridLayoutManager;

import app.ui2.AppUtils;

import br.com.eltara.free.R;

public class GridLayoutCalculator {

    public int groupColumns;
    public int overlayColumns;

    public int groupStartOffset = 0;
    public int overlayStartOffset = 0;

    public GridLayoutManager overlayLayout;
    public GridLayoutManager groupLayout;

    public GridLayoutCalculator(Context context) {
        Resources resources = context.getResources();
        resources.getConfiguration();


        // Each measure is divided by the display density, so the fit is worked out in
        // density-independent units; getDimension returns pixels.
        float screenWidth = ((float)AppUtils.getScreenWidth()) / context.getResources().getDisplayMetrics().density;
        float firstBtnSize = (resources.getDimension(R.dimen.view_pager_marginStart))
                / context.getResources().getDisplayMetrics().density;
        float lastBtnSize = (resources.getDimension(R.dimen.view_pager_marginEnd))
                / context.getResources().getDisplayMetrics().density;
        float individualBtnWidth = (resources.getDimension(R.dimen.rl_group_items_width))
                / context.getResources().getDisplayMetrics().density;
        float individualBtnStartMarginSize = (resources.getDimension(R.dimen.rl_group_items_marginStart))
                / context.getResources().getDisplayMetrics().density;
        float individualBtnEndMarginSize = (resources.getDimension(R.dimen.rl_group_items_marginEnd))
                / context.getResources().getDisplayMetrics().density;

        float containerSize = screenWidth - (firstBtnSize + lastBtnSize);
        float singleBtnSize = individualBtnWidth + individualBtnStartMarginSize + individualBtnEndMarginSize;
        // Columns are the whole number of item slots that fit the space. For example, 360 wide
        // minus 16+16 margins gives 328, and a 72+4+4 slot fits 4.1 times, so 4.
        groupColumns = (int) (containerSize / singleBtnSize);
        if (groupColumns < 2) {
            groupColumns = 2;
            // The offset is half of what is left after the outer and item margins, turned back
            // into pixels by multiplying by density. For example, (200-32-8)/2 = 80, times density
            // 2 = 160.
            groupStartOffset = (int) (((screenWidth - firstBtnSize - lastBtnSize - individualBtnStartMarginSize - individualBtnEndMarginSize)) / 2 * context.getResources().getDisplayMetrics().density);
        }
        // Wide screens are capped at four columns, so 568/80 = 7 becomes 4.
        if (groupColumns > 4) {
            groupColumns = 4;
        }

        float overlayBtnWidth = (resources.getDimension(R.dimen.overlay_items_width))
                / context.getResources().getDisplayMetrics().density;
        individualBtnStartMarginSize = (resources.getDimension(R.dimen.overlay_items_marginStart))
                / context.getResources().getDisplayMetrics().density;
        individualBtnEndMarginSize = (resources.getDimension(R.dimen.overlay_items_marginEnd))
                / context.getResources().getDisplayMetrics().density;
        singleBtnSize = overlayBtnWidth + individualBtnStartMarginSize + individualBtnEndMarginSize;
        // The overlay count reuses the group container width and only swaps in the overlay item
        // width and margins.
        overlayColumns = (int) (containerSize / singleBtnSize);
        if (overlayColumns < 2) {
            overlayColumns = 2;
            overlayStartOffset = (int) (((screenWidth - firstBtnSize - lastBtnSize - individualBtnStartMarginSize - individualBtnEndMarginSize)) / 2 * context.getResources().getDisplayMetrics().density);
        }
        if (overlayColumns > 4) {
            overlayColumns = 4;
        }


        overlayLayout = new GridLayoutManager(context, overlayColumns);

        groupLayout = new GridLayoutManager(context, groupColumns);
    }

}
