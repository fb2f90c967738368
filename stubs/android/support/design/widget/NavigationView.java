/** Stand-in for the design library's NavigationView: a vertical drawer panel of an optional header plus one row per visible menu item (not the real library). */
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the design library's NavigationView, this panel is a plain LinearLayout and does not
 * scroll, so rows beyond its height cannot be reached.
 */
public class NavigationView extends LinearLayout {

    private static final int CHECKED_ROW_COLOR = 0x33808080;

    private final Menu menu;
    private final List<View> headerViews = new ArrayList<>();
    private final LinearLayout rows;
    private OnNavigationItemSelectedListener listener;
    private ColorStateList itemTextColor;
    private ColorStateList itemIconTint;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        menu = new PopupMenu(context, this).getMenu();

        int menuRes = 0;
        int headerRes = 0;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("menu".equals(name)) {
                    menuRes = attrs.getAttributeResourceValue(i, 0);
                } else if ("headerLayout".equals(name)) {
                    headerRes = attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
        if (headerRes != 0) {
            View header = LayoutInflater.from(context).inflate(headerRes, this, false);
            addView(header);
            headerViews.add(header);
        }
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        addView(rows, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menu);
        }
        rebuildRows();
    }

    public View getHeaderView(int index) {
        return headerViews.get(index);
    }

    /**
     * Changes made through the returned menu appear only after the next rebuild: a listener or
     * colour setter, or attaching to a window. The library's view refreshes whenever its menu
     * changes.
     */
    public Menu getMenu() {
        return menu;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
        rebuildRows();
    }

    public void setItemTextColor(ColorStateList textColor) {
        itemTextColor = textColor;
        rebuildRows();
    }

    public void setItemIconTintList(ColorStateList tint) {
        itemIconTint = tint;
        rebuildRows();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        rebuildRows();
    }

    private void rebuildRows() {
        rows.removeAllViews();
        addRows(menu);
    }

    private void addRows(Menu source) {
        for (int i = 0; i < source.size(); i++) {
            MenuItem item = source.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            rows.addView(createRow(item), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
            // Sub-menu items become ordinary rows right after the parent's row, without the
            // library's divider and subheader styling.
            if (item.hasSubMenu()) {
                addRows(item.getSubMenu());
            }
        }
    }

    private View createRow(final MenuItem item) {
        TextView row = new TextView(getContext());
        row.setText(item.getTitle());
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        row.setPadding(dp(16), 0, dp(16), 0);
        row.setCompoundDrawablePadding(dp(32));
        row.setSingleLine(true);
        if (itemTextColor != null) {
            row.setTextColor(itemTextColor);
        }
        Drawable icon = item.getIcon();
        if (icon != null) {
            Drawable.ConstantState state = icon.getConstantState();
            icon = state != null ? state.newDrawable(getResources()).mutate() : icon.mutate();
            if (itemIconTint != null) {
                icon.setTintList(itemIconTint);
            }
        }
        row.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        row.setEnabled(item.isEnabled());
        if (item.isChecked()) {
            row.setBackgroundColor(CHECKED_ROW_COLOR);
        }
        row.setClickable(true);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && listener.onNavigationItemSelected(item)) {
                    item.setChecked(true);
                    rebuildRows();
                }
            }
        });
        return row;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** Told when a drawer row is tapped; returning true marks the item checked. */
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }
}
