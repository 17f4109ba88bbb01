/*
 * Keeps the caller's item list by reference and writes ticks straight into its KeyPairBoolData
 * objects. setItems stores the list and listener and refreshes the label through showSelection.
 * performClick replaces the normal dropdown with a dialog holding a search box above a
 * multiple-choice list. The dialog works on a filtered list that shares the same objects, so ticks
 * survive filtering. On any dismissal the label is rebuilt and the full list goes to the listener.
 */
package com.dorrito.pos.office.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.dorrito.pos.office.model.KeyPairBoolData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Spinner that lets the user tick several items in a dialog with a search box. It shows the
 * ticked names (or its prompt when none is ticked) and gives the whole list, with the ticks, to
 * the listener when the dialog closes.
 */
public class MultiSpinnerSearch extends AppCompatSpinner {

    /**
     * The caller's list itself, not a copy; ticks made in the dialog change its objects.
     */
    private List<KeyPairBoolData> arrobjItems = new ArrayList<>();
    private SpinnerListener objListener;

    public MultiSpinnerSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the items; position, when 0 or more, ticks that item as well.
     */
    public void setItems(List<KeyPairBoolData> items, int position, SpinnerListener listener) {
        this.arrobjItems = items;
        this.objListener = listener;
        // A position outside 0..size-1, such as -1, ticks nothing. A valid position adds one tick
        // and clears none of the ticks already set.
        if (position >= 0 && position < items.size()) {
            items.get(position).setSelected(true);
        }
        showSelection();
    }

    private void showSelection() {
        StringBuilder objBuilder = new StringBuilder();
        for (KeyPairBoolData objItem : arrobjItems) {
            if (objItem.isSelected()) {
                // Joins ticked names in list order with ", ". For example, the label reads "Alpha,
                // Gamma" when the first and third of three items are ticked.
                objBuilder.append(objBuilder.length() > 0 ? ", " : "").append(objItem.getName());
            }
        }
        String strText = objBuilder.length() > 0 ? objBuilder.toString()
                : (getPrompt() != null ? getPrompt().toString() : "Select");
        // The spinner's adapter holds only this one label, which is why performClick must supply
        // its own dialog.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, Collections.singletonList(strText)));
    }

    @Override
    public boolean performClick() {
        Context objContext = getContext();
        // A new list of the same item objects; the search narrows this list while the source list
        // stays whole.
        final List<KeyPairBoolData> arrobjShown = new ArrayList<>(arrobjItems);
        final ListView listView = new ListView(objContext);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        final ArrayAdapter<String> objAdapter = new ArrayAdapter<>(objContext, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        listView.setAdapter(objAdapter);
        final Runnable objFill = new Runnable() {
            @Override
            public void run() {
                objAdapter.clear();
                for (KeyPairBoolData objItem : arrobjShown) {
                    objAdapter.add(objItem.getName());
                }
                // Checks are set again after each refill because a filtered list moves items to
                // new positions.
                for (int i = 0; i < arrobjShown.size(); i++) {
                    listView.setItemChecked(i, arrobjShown.get(i).isSelected());
                }
            }
        };
        objFill.run();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered list, so the tick lands on the right object even
                // while a search is active.
                arrobjShown.get(position).setSelected(listView.isItemChecked(position));
            }
        });

        EditText edtSearch = new EditText(objContext);
        edtSearch.setHint("Search");
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching is a case-insensitive substring test on the trimmed query; an empty
                // query matches every item.
                String strQuery = s.toString().trim().toLowerCase();
                arrobjShown.clear();
                for (KeyPairBoolData objItem : arrobjItems) {
                    if (objItem.getName().toLowerCase().contains(strQuery)) {
                        arrobjShown.add(objItem);
                    }
                }
                objFill.run();
            }
        });

        LinearLayout objLayout = new LinearLayout(objContext);
        objLayout.setOrientation(LinearLayout.VERTICAL);
        objLayout.addView(edtSearch);
        objLayout.addView(listView);
        new AlertDialog.Builder(objContext)
                .setTitle(getPrompt())
                .setView(objLayout)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // Fires the same way for Ok, back or a touch outside the dialog. The ticks are
                    // already written into the items, so there is no cancel, and the listener,
                    // when set, gets the whole list rather than just the shown part.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showSelection();
                        if (objListener != null) {
                            objListener.onItemsSelected(arrobjItems);
                        }
                    }
                })
                .show();
        // Returning true without calling the superclass keeps the spinner's own dropdown from
        // opening.
        return true;
    }
}
