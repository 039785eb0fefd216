/*
 * Builds the filter dialog. The layout may hold an expandable category list backed by
 * FilterAdapter, a table with one RecyclerView column per category, or both, and all of them edit
 * the same FilterSelection. Apply commits the selection through FilterManager and reports
 * BUTTON_POSITIVE to the caller's listener; cancel only dismisses; reset clears the selection and
 * redraws every list. The content view is set and the dialog shown later on the main thread, so
 * the caller receives the dialog before it is visible.
 */
package app.image;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.filters.FilterCategory;

import app.base.ColorRes;
import app.base.DialogResources;
import app.base.LayoutIds;
import app.base.ResIds;
import app.content.FilterManager;
import app.filter.ui.FilterSelection;
import app.alert.BaseAlert;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterDialogFactory {

    /**
     * Bound to the main looper, so the posted setup runs on the UI thread whichever thread calls
     * create.
     */
    public static final Handler mainHandler = new Handler(
            Looper.getMainLooper());

    public static Dialog create(final Activity activity,
                                final String filterType,
                                final BaseAlert.ButtonClickListener buttonClickListener,
                                final FilterSelection filterSelection,
                                List<FilterCategory> categories,
                                final DialogInterface.OnDismissListener onDismissListener
                                ) {
        final Dialog dialog = new Dialog(activity,
                DialogResources.FilterDialog);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(LayoutIds.dialog_filter, null);
        final Button apply_btn = (Button) contentView.findViewById(ResIds.dialog_filters_apply_btn);
        if (apply_btn != null) {
            apply_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The settings call runs before the listener is told and before dismiss, so
                    // the callback runs after it returns.
                    FilterManager.getInstance().applyFilterSettings(filterType, filterSelection);

                    if (buttonClickListener != null) {
                        buttonClickListener.onDialogButtonClicked(DialogInterface.BUTTON_POSITIVE);
                    }

                    dialog.dismiss();
                }
            });
        }

        final ExpandableListView expandableList = (ExpandableListView) contentView.findViewById(ResIds.dialog_filters_container);
        FilterAdapter adapter = null;
        if (expandableList != null) {
            adapter = new FilterAdapter(activity, filterSelection, categories, apply_btn);
            expandableList.setAdapter(adapter);
        }
        // A final copy is needed because adapter is reassigned, and the reset listener can capture
        // only effectively final locals.
        final FilterAdapter finalAdapter = adapter;
        TableLayout tableLayout = (TableLayout) contentView.findViewById(ResIds.table_layout);
        final List<app.filter.ui.FilterAdapter> filterAdapters = new ArrayList<>();
        // Builds one row with a column per category; the last column hides its divider so no line
        // trails the final column.
        if (tableLayout != null && StringUtils.hasContent(categories)) {
            TableRow row = new TableRow(activity.getApplicationContext());
            row.setLayoutParams(
                    new TableLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            int categorySize = categories.size();
            for (int i = 0; i < categorySize; i++) {
                FilterCategory category = categories.get(i);
                View colView = inflater.inflate(LayoutIds.filter_overlay_column, row, false);
                TextView label = (TextView) colView.findViewById(ResIds.filter_category);
                label.setText(category.getDisplayName());
                if (i == categorySize - 1) {
                    colView.findViewById(ResIds.divider).setVisibility(View.GONE);
                }

                RecyclerView filterList = (RecyclerView) colView.findViewById(ResIds.filter_list);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity.getApplicationContext());
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                filterList.setLayoutManager(layoutManager);
                app.filter.ui.FilterAdapter filterAdapter = new app.filter.ui.FilterAdapter(filterSelection,category, apply_btn);
                filterList.setAdapter(filterAdapter);
                filterAdapters.add(filterAdapter);
                row.addView(colView);
            }
            tableLayout.addView(row);
        }

        // Column adapters are kept as plain RecyclerView adapters so reset can notify each of
        // them.
        final List<RecyclerView.Adapter> columns = new ArrayList<>();
        columns.addAll(filterAdapters);

        final Button cancelButton = (Button) contentView.findViewById(ResIds.dialog_filters_cancel_btn);

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // Unlike the other buttons, the reset button is used without a null check, so the layout
        // must contain it.
        final Button reset_btn = (Button) contentView.findViewById(ResIds.dialog_filters_reset);
        reset_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing the map empties every category at once; the list's check marks are
                // cleared separately, because they live in the ExpandableListView's choice state.
                filterSelection.selectedIdsByType.clear();
                if (expandableList != null && finalAdapter != null) {
                    expandableList.clearChoices();
                    finalAdapter.notifyDataSetChanged();
                }
                for ( RecyclerView.Adapter column : columns) {
                    column.notifyDataSetChanged();
                }
                apply_btn.setBackgroundColor(activity.getResources().getColor(ColorRes.filter_btn_apply_norm));
                apply_btn.setTextColor(activity.getResources().getColor(ColorRes.filter_btn_apply_textColor_normal));
            }
        });

        dialog.setOnDismissListener(onDismissListener);

        // Deferred to the main thread; by the time this runs the activity may be gone, and then
        // the dialog is never shown and FilterManager's stored dialog is dismissed and cleared
        // instead.
        mainHandler.post(new Runnable() {
            public void run() {
                DialogInterface.OnKeyListener mBackListener = new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Returning true consumes the back key after dismissing the dialog.
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                };

                dialog.setContentView(contentView);
                dialog.setOnKeyListener(mBackListener);
                if (!activity.isDestroyed()) {
                    dialog.show();
                } else {
                    FilterManager filterManager = FilterManager.getInstance();
                    if (filterManager.dialog != null) {
                        filterManager.dialog.dismiss();
                        filterManager.dialog = null;
                    }
                }
            }
        });

        return dialog;
    }
}
