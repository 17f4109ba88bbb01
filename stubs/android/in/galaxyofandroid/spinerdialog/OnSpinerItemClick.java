// Stand-in for SpinnerDialog (small UI library): told which item was picked in a SpinnerDialog.
package in.galaxyofandroid.spinerdialog;

/** Gets the picked item and its position in the list the dialog was made with. */
public interface OnSpinerItemClick {
    void onClick(String item, int position);
}
