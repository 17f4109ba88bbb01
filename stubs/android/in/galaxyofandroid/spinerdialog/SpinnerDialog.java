// Stand-in for SpinnerDialog (small UI library): a dialog listing items with a search box; the picked item goes to OnSpinerItemClick.
package in.galaxyofandroid.spinerdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A searchable list dialog: typing narrows the list to the items containing the text (any case);
 * a tap closes the dialog and reports the item with its position in the full list.
 */
public class SpinnerDialog {

    private final Activity objActivity;
    private final List<String> arrstrItems;
    private final String strTitle;
    private final int intAnimationStyle;
    private final String strCloseTitle;
    private OnSpinerItemClick objOnSpinerItemClick;

    public SpinnerDialog(Activity activity, ArrayList<String> items, String title, int animationStyle, String closeTitle) {
        objActivity = activity;
        arrstrItems = items;
        strTitle = title;
        intAnimationStyle = animationStyle;
        strCloseTitle = closeTitle;
    }

    public void bindOnSpinerListener(OnSpinerItemClick onSpinerItemClick) {
        objOnSpinerItemClick = onSpinerItemClick;
    }

    public void showSpinerDialog() {
        final List<Integer> arrintShown = new ArrayList<>();
        final List<String> arrstrShown = new ArrayList<>();
        final ArrayAdapter<String> objAdapter = new ArrayAdapter<>(objActivity, android.R.layout.simple_list_item_1, arrstrShown);
        final EditText edtSearch = new EditText(objActivity);
        edtSearch.setHint("Search");
        edtSearch.setSingleLine(true);
        ListView listItems = new ListView(objActivity);
        listItems.setAdapter(objAdapter);
        LinearLayout objLayout = new LinearLayout(objActivity);
        objLayout.setOrientation(LinearLayout.VERTICAL);
        objLayout.addView(edtSearch);
        objLayout.addView(listItems);

        final AlertDialog objDialog = new AlertDialog.Builder(objActivity)
                .setTitle(strTitle).setView(objLayout).setNegativeButton(strCloseTitle, null).create();
        if (objDialog.getWindow() != null) {
            objDialog.getWindow().setWindowAnimations(intAnimationStyle);
        }
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString(), arrintShown, arrstrShown);
                objAdapter.notifyDataSetChanged();
            }
        });
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                objDialog.dismiss();
                if (objOnSpinerItemClick != null) {
                    objOnSpinerItemClick.onClick(arrstrShown.get(position), arrintShown.get(position));
                }
            }
        });
        filter("", arrintShown, arrstrShown);
        objDialog.show();
    }

    /** Fills the shown items (and their positions in the full list) with those containing strQuery. */
    private void filter(String strQuery, List<Integer> arrintShown, List<String> arrstrShown) {
        arrintShown.clear();
        arrstrShown.clear();
        for (int i = 0; i < arrstrItems.size(); i++) {
            if (arrstrItems.get(i).toLowerCase().contains(strQuery.toLowerCase())) {
                arrintShown.add(i);
                arrstrShown.add(arrstrItems.get(i));
            }
        }
    }
}
