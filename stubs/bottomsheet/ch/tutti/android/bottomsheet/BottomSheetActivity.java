package ch.tutti.android.bottomsheet;

import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for ch.tutti.android.bottomsheet.BottomSheetActivity (bottomsheet library), which no
 * registry serves: an activity that shows its content as a sheet at the bottom of the screen, under a
 * title (the activity's title) that the activity can hide.
 */
public class BottomSheetActivity extends AppCompatActivity {
    private TextView mTitle;

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout sheet = new LinearLayout(this);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(0xFFFFFFFF);
        mTitle = new TextView(this);
        mTitle.setText(getTitle());
        sheet.addView(mTitle);
        getLayoutInflater().inflate(layoutResID, sheet, true);
        FrameLayout screen = new FrameLayout(this);
        screen.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        super.setContentView(screen);
    }

    public void setBottomSheetTitleVisible(boolean visible) {
        mTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
