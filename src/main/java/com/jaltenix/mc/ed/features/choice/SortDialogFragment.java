package com.jaltenix.mc.ed.features.choice;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.List;

/**
 * Single-choice dialog that returns the index of the tapped option to its target fragment under
 * the "option_position" extra.
 */
public class SortDialogFragment
		extends AppCompatDialogFragment {

	private static final String TAG           = "DialogSort";
	private static final String OPTIONS_KEY   = "options";
	private static final String PREVIOUS_KEY  = "previous";
	private static final String TITLE_KEY     = "title";


	/**
	 * Sends the chosen option position back to the target fragment and closes the dialog.
	 *
	 * @param dialog - type DialogInterface
	 * @param which - type int
	 */
	private void onOptionClick (DialogInterface dialog, int which)
	{
		Intent intent = new Intent ();
		// This key must match the one read in the receiving fragments' onActivityResult.
		intent.putExtra ("option_position", which);
		getTargetFragment ().onActivityResult (getTargetRequestCode (), 0, intent);
		dismiss ();
	}

	/**
	 * Creates the dialog with its options, the preselected option and the title.
	 *
	 * @param items - type List<String>
	 * @param previous - type int
	 * @param title - type int
	 * @return SortDialogFragment
	 */
	public static SortDialogFragment newInstance (List<String> items, int previous, int title)
	{
		SortDialogFragment fragment = new SortDialogFragment ();
		Bundle args = new Bundle ();

		// Labels are copied into an array so they can go into the arguments Bundle. Their order
		// defines the positions reported back.
		args.putCharSequenceArray (OPTIONS_KEY, items.toArray (new CharSequence[0]));
		args.putInt (PREVIOUS_KEY, previous);
		args.putInt (TITLE_KEY, title);

		fragment.setArguments (args);
		return fragment;
	}
	@NonNull
	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder (requireActivity ());

		if (getArguments () == null)
			builder.create ();

		CharSequence[] options = getArguments ().getCharSequenceArray (OPTIONS_KEY);
		// getInt gives 0 when the key is absent, so option 0 is then preselected.
		int position = getArguments ().getInt (PREVIOUS_KEY);
		int title = getArguments ().getInt (TITLE_KEY);

		// Without options the dialog has neither title nor items.
		if (options != null)
			builder.setTitle (title)
					.setSingleChoiceItems (options, position, this::onOptionClick);

		return builder.create ();
	}
}
