// Stand-in for the vendor secure keyboard's password field (com.safeview.safeEditText): a plain
// password EditText that hands the typed text on through getText(); its exit key is the IME action.
package com.safeview;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.utils.safeHandle;

public class safeEditText extends EditText {
	/** The keyboard's exit key (first label of setExitShowText) was pressed. */
	public interface ExitInterface {
		void onExit();
	}

	/** The keyboard was closed (second label of setExitShowText). */
	public interface NewInterface {
		void onClose();
	}

	private ExitInterface exitInterface;
	private NewInterface newInterface;
	private Activity parent;

	public safeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnEditorActionListener((v, actionId, event) -> {
			if (exitInterface == null)
				return false;
			if (safeHandle.getOutHandler() != null)
				Message.obtain(safeHandle.getOutHandler(), actionId, getText().toString()).sendToTarget();
			exitInterface.onExit();
			return true;
		});
	}

	/** Password input; the flags choose the vendor's key layouts, which a plain input does not have. */
	public void initMe(boolean numbers, boolean letters, String hint) {
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		setSingleLine(true);
		if (hint.length() > 0)
			setHint(hint);
	}

	/** Key order of the vendor keyboard (ordered or shuffled); the system keyboard keeps its own. */
	public void setIsOrdered(boolean[] ordered) {
	}

	public void setTextMaxLen(int max) {
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
	}

	public void setExitShowText(String exitText, String doneText) {
		setImeActionLabel(exitText, EditorInfo.IME_ACTION_GO);
	}

	public void setCallParent(Activity activity) {
		parent = activity;
	}

	public void setInterface(ExitInterface exitInterface) {
		this.exitInterface = exitInterface;
	}

	public void setNewInterface(NewInterface newInterface) {
		this.newInterface = newInterface;
	}

	public void closeKeyBoard() {
		Context context = parent != null ? parent : getContext();
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
		if (newInterface != null)
			newInterface.onClose();
	}
}
