/*
 * Handles the OK button of the activation-code dialog. It reads the code typed into the dialog,
 * rejects malformed input, and asks the owning SettingsFragment to validate it. A valid code sends
 * contracts and closes the dialog.
 */
package com.jaltenix.mc.ed.features.settings;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.mrz.utils.ContractSender;

/**
 * Holds the fragment, the dialog and its message view, so that an error can be written into the
 * same dialog that stays open.
 */
class CodeDialogClickListener implements View.OnClickListener
    {
        final SettingsFragment settingsFragment;
        final Dialog dialog;
        final TextView messageView;
        CodeDialogClickListener(SettingsFragment settingsFragment, Dialog dialog, TextView messageView)
        {
            this.settingsFragment = settingsFragment;
            this.dialog = dialog;
            this.messageView = messageView;
        }
        @Override
        public void onClick(View v)
        {
            EditText activationCodeEt = (EditText) dialog.findViewById(R.id.et_activation_code);
            Log.d(SettingsFragment.logTag(), activationCodeEt.getText().toString());
            // The length and digits checks run first, so the fragment's substring and number
            // parsing always receive six digits; any rejection only changes the message text.
            if ((activationCodeEt.getText().length() != 6) || !SettingsFragment.checkDigitsOnly(settingsFragment, activationCodeEt.getText().toString()))
                messageView.setText(R.string.msg_dialog_wrong_activation_code);
            else
            {
                if(SettingsFragment.checkActivationCode(settingsFragment, activationCodeEt.getText().toString()))
                {
                    // Contracts are sent and the dialog closed only for a code that passes
                    // validation; ContractSender is given the application context rather than the
                    // activity.
                    new ContractSender(settingsFragment.getActivity().getApplicationContext()).sendContracts();
                    dialog.dismiss();
                }
                else
                {
                    messageView.setText(R.string.msg_dialog_wrong_activation_code);
                }
            }
        }
    }
