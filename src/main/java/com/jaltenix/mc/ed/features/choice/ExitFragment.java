/*
 * Confirmation dialog for leaving the app. The exit button sends a local broadcast carrying
 * EXIT_ACTION, and the cancel button only dismisses the dialog. The dialog closes nothing itself.
 * Only code registered with LocalBroadcastManager for that action reacts.
 */
package com.jaltenix.mc.ed.features.choice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltenix.mc.equipment.R;

public class ExitFragment extends AppCompatDialogFragment
{
    public static String	TAG = "o";

	/**
	 * Action string a receiver must register for with LocalBroadcastManager to learn that the user
	 * confirmed exit.
	 */
	public static final String EXIT_ACTION = "ACTION_EXIT";

	/**
	 * Broadcasts the exit action locally.
	 *
	 * @param view - type View
	 */
	private void sendExitBroadcast (View view)
	{
		// The dialog is not dismissed here; the click only sends the broadcast.
		Intent intent = new Intent (ExitFragment.EXIT_ACTION);

		// requireActivity throws IllegalStateException if the fragment is no longer attached when
		// the button is tapped.
		LocalBroadcastManager.getInstance (requireActivity ()).sendBroadcast (intent);
	}

	/**
	 * Closes the dialog.
	 *
	 * @param v - type View
	 */
	private void onCancelClick (View v)
	{
		dismiss ();
	}


	/**
	 * @return ExitFragment
	 */
	static ExitFragment newInstance ()
	{
		ExitFragment f = new ExitFragment ();

		return f;
	}

	@Nullable
    @Override
    public View onCreateView (LayoutInflater inflater,
    						  @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState)
    {

		// requireDialog throws if this fragment is shown embedded rather than as a dialog. The
		// title can be set here because DialogFragment creates its dialog before onCreateView.
		requireDialog ().setTitle (getResources ().getString (R.string.title_exit_app));

    	View v = inflater.inflate (R.layout.fragment_exit, container, false);

		String msg = getResources ().getString (R.string.msg_exit_app);

		TextView label_prompt = v.findViewById (R.id.label_prompt);
		label_prompt.setText (msg);

		Button button_exit =  v.findViewById (R.id.button_exit);
		button_exit.setOnClickListener (view -> sendExitBroadcast (view));

		Button button_cancel = v.findViewById (R.id.button_cancel);
		button_cancel.setOnClickListener (view -> onCancelClick (view));

	    return v;
    }
}
