/*
 * Puts shareText into the edit box and shows 140 minus its length, so 130 characters gives 10. It
 * then calls postDelayedStep with 100.
 */
package com.icbc.activity.share;

class ResidueCountRunnable implements Runnable {
	final ShareActivity activity;

	ResidueCountRunnable(final ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.contentEdit.setText(activity.shareText);
		int residue = 140 - activity.shareText.length();
		activity.residueText.setText(residue + "");
		activity.postDelayedStep(100);
	}

}
