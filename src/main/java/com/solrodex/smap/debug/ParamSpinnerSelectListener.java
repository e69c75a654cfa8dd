package com.solrodex.smap.debug;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

/**
 * Spinner of the debug overlay's Exp parameter panel: choosing a parameter (from position 2) asks
 * for its new value, "新規追加" (position 1) for a name and a value; the pair is stored and the
 * panel closes. Position 0 is the prompt and does nothing.
 */
class ParamSpinnerSelectListener implements AdapterView.OnItemSelectedListener {
	final DebugOverlay overlay;
	private final Spinner spinner;

	ParamSpinnerSelectListener(DebugOverlay overlay, Spinner spinner) {
		this.overlay = overlay;
		this.spinner = spinner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the prompt; the Spinner also reports its initial selection, which lands
		// here and is ignored.
		if (position == 0) {
			return;
		}
		final boolean isNew = position == 1;
		final String name = isNew ? null : (String) spinner.getItemAtPosition(position);

		LinearLayout layout = new LinearLayout(spinner.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText etName = new EditText(spinner.getContext());
		etName.setHint("name");
		final EditText etValue = new EditText(spinner.getContext());
		etValue.setHint("value");
		// A new pair asks for a name and a value; an existing one shows only its value, prefilled
		// with the stored one.
		if (isNew) {
			layout.addView(etName);
		} else {
			etValue.setText(AppPreferences.getInstance().getExpParam(name));
		}
		layout.addView(etValue);

		// Cancel only dismisses the dialog; the spinner keeps its selection, and choosing the same
		// item again does not fire onItemSelected.
		new AlertDialog.Builder(spinner.getContext())
				.setTitle(isNew ? "新規追加" : name)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// New names are trimmed and an empty one stores nothing; values are stored
						// as typed. The panel closes either way.
						String key = isNew ? etName.getText().toString().trim() : name;
						if (key.length() != 0) {
							AppPreferences.getInstance().putExpParam(key, etValue.getText().toString());
						}
						overlay.clearPanel();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
