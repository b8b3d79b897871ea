/*
 * Collects a search phrase and starts SearchActivity with it under the "search_phrase" extra. The
 * constructor wires both buttons and the editor action to this object. Once the dialog is attached
 * to the window, it posts itself to bring up the soft keyboard. The keyboard's done action goes
 * through the same onClick path as the yes button, so validation lives in one place.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pl.privozo.dysk.android.dialog.BaseDialog;
import pl.privozo.dysk.android.activities.SearchActivity;
import pl.privozo.dysk.play.R;

/** Dialog for search function. */
final class SearchDialog extends BaseDialog implements View.OnClickListener, TextView.OnEditorActionListener, Runnable {
    /** Owner. */
    final SearchDialogFragment owner;
    /** Yes button. */
    private Button yesButton;
    /** No button. */
    private Button noButton;
    /** Search input. */
    EditText searchInput;

    /**
     * Creates the search dialog.
     *
     * @param owner   the owner
     */
    SearchDialog(final SearchDialogFragment owner) {
        super(owner.getActivity());
        this.owner = owner;

        setContentView(R.layout.et_dialog);

        yesButton = (Button) findViewById(R.id.yes_btn);
        noButton = (Button) findViewById(R.id.no_btn);

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        yesButton.setText(R.string.et_yes_txt);
        noButton.setText(R.string.cancel);
        ((TextView) findViewById(R.id.headerText)).setText(R.string.search_header);
        searchInput = (EditText) findViewById(R.id.name_et);
        searchInput.setHint(R.string.serch_hint);
        searchInput.setOnEditorActionListener(this);
    }

    /**
     * @see BaseDialog#onAttachedToWindow().
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Defers run() by 10 ms rather than calling the input method during attachment.
        searchInput.postDelayed(this, 10L);
    }

    /**
     * Delayed task displaying soft input.
     */
    @Override
    public final void run() {
        // Uses the owner's activity as the context, so the owner must still be attached when this
        // runs.
        final Context context = owner.getActivity();
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public final void onClick(final View v) {
        if (v.getId() == R.id.yes_btn) {
            final String searchPhrase = searchInput.getText().toString();
            // Only a zero-length phrase is rejected, because the text is not trimmed. The dialog
            // then stays open with an error on the field, since the return skips the dismissal
            // below.
            if (searchPhrase.length() == 0) {
                searchInput.setError(owner.getString(R.string.phrase_incorrect));
                return;
            }
            owner.startActivity(new Intent(owner.getActivity(), SearchActivity.class).putExtra("search_phrase", searchPhrase));
        }
        // Reached by the cancel button and after the search activity has been started.
        owner.dismissAllowingStateLoss();
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // A null key event means the action came from the input method rather than a hardware key.
        // Only that case, with the done action, is consumed and handled as a yes click.
        if (actionId == EditorInfo.IME_ACTION_DONE && keyEvent == null) {
            onClick(yesButton);
            return true;
        }
        return false;
    }
}
