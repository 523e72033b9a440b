/*
 * Collects the client's and the agent's signatures for the contract held by MainActivity and turns
 * them into a signed Contract. Each sign button starts SignActivity for a result, and
 * onActivityResult stores the returned SignResult and calls applySignResults. That method shows
 * the signature image, copies accident, damage, early and return-office data into the contract,
 * and sets the signed flag. Once both flags are set, it enables sending in MainActivity. The
 * flags, results, quotation and final amount survive recreation through onSaveInstanceState and
 * are reapplied in onCreateView, and buildSignedContract returns null until both parties have
 * signed.
 */
package com.jaltenix.mc.ed.features.inspection.sign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jaltenix.mc.equipment.MainApplication;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.data.model.SignResult;
import com.jaltenix.mc.ed.features.inspection.MainActivity;
import com.jaltenix.mc.mrz.utils.InfoFragment;
import com.jaltenix.mc.mrz.utils.ErrorDialogFragment;

public class ContractSignFragment extends Fragment {
    private static final String TAG = "p";

    // Request codes used to distinguish results in onActivityResult
    public static final int REQUEST_AGENT_SIGN = 90;
    public static final int REQUEST_CLIENT_SIGN = 91;
    /**
     * Extra key under which both launch methods pass the contract to SignActivity.
     */
    public static final String EXTRA_CONTRACT = "contract";

    // Persistent state keys (used in onSaveInstanceState)
    private static final String KEY_CLIENT_SIGN_OK = "isClientSignOk";
    private static final String KEY_AGENT_SIGN_OK = "isAgentSignOk";
    private static final String KEY_CLIENT_SIGN_RESULT = "customer_sign_result";
    private static final String KEY_AGENT_SIGN_RESULT = "agent_sign_result";
    /**
     * These two keys also name the double extras that onActivityResult reads from the client
     * signing result.
     */
    private static final String KEY_NEW_QUOTATION = "new_quotation";
    private static final String KEY_FINAL_AMOUNT = "final_amount";

    private MainApplication application;
    /**
     * One drawable instance is shared by both sign buttons until a signature image replaces it.
     */
    private TextPlaceholderDrawable placeholderDrawable;

    private ImageButton agentSignButton;
    private ImageButton clientSignButton;
    private TextView statusText;
    private TextView accidentText;

    private Bitmap clientBitmap = null;
    private Bitmap agentBitmap = null;

    /**
     * Set only by applySignResults or restored from saved state; isFullySigned needs both.
     */
    private boolean clientSigned = false;
    private boolean agentSigned = false;

    /**
     * Fetched from MainActivity in onCreateView and again before each sign launch;
     * applySignResults writes accident, damage, early and return-office values into this object.
     */
    private Contract contract;

    private SignResult clientSignResult;
    private SignResult agentSignResult;
    /**
     * Stay 0 until a client result carries them or saved state restores them.
     */
    private double newQuotation;
    private double finalAmount;

    /**
     * Returns true only when both client and agent signatures have been collected.
     *
     * @return true if both parties have signed / acknowledged
     */
    private boolean isFullySigned() {
        return clientSigned && agentSigned;
    }

    /**
     * Removes any fragment tagged "dialog" in the same transaction that shows the new one, so only
     * one such dialog is attached. The back-stack entry lets Back dismiss it.
     */
    private void showInfoDialog() {

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        Fragment fragment = getFragmentManager().findFragmentByTag("dialog");
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.addToBackStack(null);

        ErrorDialogFragment.newInstance(
                7,
                getString(R.string.warning_insurance_title),
                getString(R.string.warning_insurance_body)
        ).show(transaction, "dialog");
    }

    /**
     * Decodes the file under the application's photos directory, for example photosDir + "/" +
     * "sig.png". If decoding returns null, the button keeps its current image but still switches
     * to CENTER_INSIDE.
     */
    private void showSignImage(Boolean client, String signPath) {
        String path = application.getPhotosDir();
        Bitmap bitmap = BitmapFactory.decodeFile(path + "/" + signPath);
        if (client) {
            clientSignButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (bitmap != null)
                clientSignButton.setImageBitmap(bitmap);
        } else {
            agentSignButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (bitmap != null)
                agentSignButton.setImageBitmap(bitmap);
        }
    }

    /**
     * The client's missing signature is reported first; the agent message appears only once the
     * client has signed. When both have signed, no dialog is built, the transaction is never
     * committed, and any existing "dialog" fragment stays.
     */
    private void showMissingSignatureDialog() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.addToBackStack(null);

        DialogFragment dialog = null;

        if (!clientSigned) {
            dialog = InfoFragment.newInstance(
                    getString(R.string.action_sign),
                    getString(R.string.warning_missing_signature_message)
            );
        } else if (!agentSigned) {
            dialog = InfoFragment.newInstance(
                    getString(R.string.action_sign),
                    getString(R.string.warning_missing_body)
            );
        }

        if (dialog != null) {
            dialog.show(transaction, "dialog");
        }
    }

    private void launchAgentSign(View view) {
        // The contract is re-read so SignActivity receives MainActivity's current contract.
        contract = ((MainActivity) getActivity()).getContract();

        Intent intent = new Intent(getActivity(), SignActivity.class);
        intent.putExtra(EXTRA_CONTRACT, contract);
        // "signatureType" tells SignActivity which party signs, while the request code routes the
        // result back to the right branch.
        intent.putExtra("signatureType", "agent");
        startActivityForResult(intent, REQUEST_AGENT_SIGN);
    }

    private void launchClientSign(View view) {
        contract = ((MainActivity) getActivity()).getContract();

        Intent intent = new Intent(getActivity(), SignActivity.class);
        intent.putExtra(EXTRA_CONTRACT, contract);
        intent.putExtra("signatureType", "client");
        startActivityForResult(intent, REQUEST_CLIENT_SIGN);
    }

    /**
     * Apply sign results to UI and contract data
     */
    private void applySignResults() {

        // Both results are processed on every call, so an agent result arriving later also redraws
        // the client image and re-sets the client flag.
        if (clientSignResult != null) {
            showSignImage(true, clientSignResult.getSignFileName());

            // Accident data is applied only for contracts in the pickup state; in any other state
            // accidentText keeps its current visibility.
            if (contract.getStateCode() == Contract.STATE_PICKUP) {
                contract.setHasAccident(clientSignResult.getHasAccident());
                // The answer is shown only when the accident-checking preference is stored and the
                // client gave a real signature; otherwise the text is hidden.
                if (Preference.isStored(getContext(), Preference.ACCIDENT_CHECKING)
                        && clientSignResult.getSignType() == SignResult.SignType.SIGNATURE) {
                    accidentText.setVisibility(View.VISIBLE);
                    String message = clientSignResult.getHasAccident()
                            ? getString(R.string.label_has_accident) + " " + getString(R.string.answer_yes) + " " + getString(R.string.label_deduct_year_point)
                            : getString(R.string.label_has_accident) + " " + getString(R.string.answer_no) + " " + getString(R.string.label_deduct_year_point);
                    accidentText.setText(message);
                } else {
                    accidentText.setVisibility(View.GONE);
                }
            }
            clientSigned = true;
            // Notifying after each flag means whichever signature arrives second is the one that
            // enables sending.
            notifyMainIfSigned();
        }

        if (agentSignResult != null) {
            showSignImage(false, agentSignResult.getSignFileName());
            // Update contract damage data
            contract.setHasDamages(agentSignResult.getHasDamages());

            // For a picked-up contract the agent result supplies the early flag. Otherwise it may
            // supply a new return office, and a null office leaves the current one unchanged.
            if (contract.isPickedUp()) {
                contract.setEarly(agentSignResult.getIsEarly());
            } else {
                Integer newReturnOffice = agentSignResult.getNewReturnIdOffice();
                if (newReturnOffice != null) {
                    contract.setReturnIdOffice(newReturnOffice);
                }
            }
            agentSigned = true;
            notifyMainIfSigned();
        }
    }

    /**
     * Notify MainActivity once both signatures are complete
     */
    private void notifyMainIfSigned() {
        // Does nothing until both flags are set or while getActivity() is null. It is not retried until the
        // next applySignResults call.
        if (isFullySigned() && getActivity() != null) {
            ((MainActivity) getActivity()).setSendEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Bitmaps are not saved; the images are re-decoded from the stored file names when
        // applySignResults runs again.
        outState.putBoolean(KEY_CLIENT_SIGN_OK, clientSigned);
        outState.putBoolean(KEY_AGENT_SIGN_OK, agentSigned);
        outState.putSerializable(KEY_CLIENT_SIGN_RESULT, clientSignResult);
        outState.putSerializable(KEY_AGENT_SIGN_RESULT, agentSignResult);
        outState.putDouble(KEY_NEW_QUOTATION, newQuotation);
        outState.putDouble(KEY_FINAL_AMOUNT, finalAmount);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        // SignActivity reports a completed signature with result code 1
        switch (reqCode) {
            case REQUEST_AGENT_SIGN:
                // Any other result code is ignored, so an earlier result for that party stays in
                // place.
                if (resCode == 1) {
                    agentSignResult = (SignResult) data.getSerializableExtra("sign");
                    applySignResults();
                }
                break;

            case REQUEST_CLIENT_SIGN:
                if (resCode == 1) {
                    clientSignResult = (SignResult) data.getSerializableExtra("sign");
                    applySignResults();

                    // Read updated quotation from result if the user modified it
                    double updatedQuotation = data.getDoubleExtra(KEY_NEW_QUOTATION, -1);
                    if (updatedQuotation != -1) {
                        newQuotation = updatedQuotation;
                    }

                    double updatedFinalAmount = data.getDoubleExtra(KEY_FINAL_AMOUNT, -1);
                    if (updatedFinalAmount != -1) {
                        finalAmount = updatedFinalAmount;
                    }
                }
                break;
        }
    }

    /**
     * Build a Contract object from the signed data.
     * Only call this when isFullySigned() returns true.
     *
     * @return assembled Contract, or null if data is incomplete
     */
    @Nullable
    public Contract buildSignedContract() {
        // Both results are known non-null past this check, because the flags are only set together
        // with their results or restored from the same saved state.
        if (!isFullySigned()) return null;

        Contract signedContract = new Contract();

        // A picked-up contract gets accident, damage, early flag and final amount, with the return
        // office set to the current office when one is known. Otherwise it gets the quotation,
        // plus the return office when it is non-zero.
        if (contract.isPickedUp()) {
            signedContract.setHasAccident(clientSignResult.getHasAccident());
            signedContract.setHasDamages(agentSignResult.getHasDamages());
            signedContract.setEarly(contract.isEarly());
            signedContract.setFinalAmount(finalAmount);
            Office currentOffice = Office.getCurrent(getContext());
            if (currentOffice != null) {
                signedContract.setReturnIdOffice(currentOffice.getId());
            }
        } else {
            signedContract.setQuotation(newQuotation);
            if (contract.getReturnIdOffice() != 0) {
                signedContract.setReturnIdOffice(contract.getReturnIdOffice());
            }
        }

        // Agent IDs
        if (contract.getPickupAgent() != null) {
            signedContract.setIdPickupAgent(contract.getPickupAgent().getId());
        } else if (contract.getReturnAgent() != null) {
            signedContract.setIdReturnAgent(contract.getReturnAgent().getId());
        }
        if (contract.getReturnAgent() != null) {
            signedContract.setIdReturnAgent(contract.getReturnAgent().getId());
        }

        // Signature references
        signedContract.setClientSignature(clientSignResult.getSignFileName());
        signedContract.setAgentSignature(agentSignResult.getSignFileName());

        return signedContract;
    }

    /**
     * Returns true if a return office is set and differs from the pickup office.
     */
    public boolean hasQuotationChanged() {
        // A return office of 0 counts as unset. For example, pickup 3 and return 5 give true,
        // while return 0 or return 3 give false.
        int pickupOfficeId = contract.getPickupIdOffice();
        int returnOfficeId = contract.getReturnIdOffice();

        return (returnOfficeId != 0 && pickupOfficeId != returnOfficeId);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The contract and the views must be in place before the restore step, because
        // applySignResults reads the contract and updates both buttons and accidentText.
        ConstraintLayout rootView = (ConstraintLayout) inflater.inflate(R.layout.fragment_contract_sign, container, false);
        // With getActivity() null the view is returned without listeners or restored state.
        if (getActivity() == null) return rootView;

        contract = ((MainActivity) getActivity()).getContract();

        application = (MainApplication) getActivity().getApplicationContext();
        placeholderDrawable = new TextPlaceholderDrawable(getResources().getString(R.string.label_no_image));

        agentSignButton = rootView.findViewById(R.id.signAgent);
        agentSignButton.setImageDrawable(placeholderDrawable);
        agentSignButton.setOnClickListener(this::launchAgentSign);

        clientSignButton = rootView.findViewById(R.id.signClient);
        clientSignButton.setImageDrawable(placeholderDrawable);
        clientSignButton.setOnClickListener(this::launchClientSign);

        accidentText = rootView.findViewById(R.id.accidentText);

        // Restore results from saved state
        if (savedInstanceState != null) {
            agentSigned = savedInstanceState.getBoolean(KEY_AGENT_SIGN_OK);
            clientSigned = savedInstanceState.getBoolean(KEY_CLIENT_SIGN_OK);
            clientSignResult = (SignResult) savedInstanceState.getSerializable(KEY_CLIENT_SIGN_RESULT);
            agentSignResult = (SignResult) savedInstanceState.getSerializable(KEY_AGENT_SIGN_RESULT);
            newQuotation = savedInstanceState.getDouble(KEY_NEW_QUOTATION);
            finalAmount = savedInstanceState.getDouble(KEY_FINAL_AMOUNT);
            // Reapplying redraws the signature images, rewrites the contract fields and re-enables
            // sending if both flags were restored.
            applySignResults();
        }

        return rootView;
    }

    /**
     * Sets the contract return office to the pickup office when they differ.
     */
    public void syncQuotationToContract() {
        // After this call pickup and return offices match, so hasQuotationChanged returns false.
        int officeId = contract.getPickupIdOffice();
        if (officeId != contract.getReturnIdOffice()) {
            contract.setReturnIdOffice(officeId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (clientBitmap != null && !clientBitmap.isRecycled()) {
            clientBitmap.recycle();
        }
        if (agentBitmap != null && !agentBitmap.isRecycled()) {
            agentBitmap.recycle();
        }
    }

    /**
     * Draws a single line of text as the empty-button placeholder in dark grey at 30 pixels.
     */
    private static class TextPlaceholderDrawable extends Drawable {
        private final Paint paint;
        private final String text;

        TextPlaceholderDrawable(String text) {
            this.text = text;

            paint = new Paint();
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(30);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            int width = getBounds().width();
            int height = getBounds().height();
            // With centre alignment, x is the horizontal middle, and y is the text baseline at
            // half height, so the text sits just above the vertical centre.
            int x = (width / 2);
            int y = (height / 2);
            canvas.drawText(text, x, y, paint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }
}
