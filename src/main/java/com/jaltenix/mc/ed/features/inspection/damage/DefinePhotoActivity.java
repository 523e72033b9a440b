/*
 * Lets the user qualify a damage photo: choose a position and a damage type, write a note and draw
 * on the image, then save the image and the photo record. Picks arrive from the two dialog
 * fragments as local broadcasts, which actionReceiver handles only between onResume and onPause,
 * writing them into photo and the button labels. Saving runs through onFourthAction:
 * validateSelections, then saveBitmap, which writes the JPEG and calls savePhotoAndFinish to store
 * the record and close. Photo, buttons and listeners are set up in onCreate only when the
 * launching intent carries extras.
 */
package com.jaltenix.mc.ed.features.inspection.damage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Agent;
import com.jaltenix.mc.ed.data.model.Area;
import com.jaltenix.mc.ed.data.model.DamagePosition;
import com.jaltenix.mc.ed.data.model.DamageType;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.extensions.BitmapExtensionsKt;
import com.jaltenix.mc.mrz.utils.ConfirmDialogFragment;
import com.jaltenix.mc.mrz.utils.ConfirmListener;
import com.jaltenix.mc.mrz.utils.GlideHelper;
import com.jaltenix.mc.ed.views.DrawingView;
import com.jaltenix.mc.ed.views.PhotoEditionView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DefinePhotoActivity extends AppCompatActivity implements ConfirmListener, PhotoEditionView.PhotoEditionListener {
    /**
     * Result extra key; savePhotoAndFinish puts ACTION_CREATE under it for both new and edited
     * photos.
     */
    public static final String PHOTO_ACTION_KEY = "photo_action";
    public static final int ACTION_NONE = 0;
    public static final int ACTION_CREATE = 1;
    public static final int ACTION_EDIT = 2;
    /**
     * Broadcast action strings shared with the list fragments; createActionFilter registers both,
     * plus ACTION_DELETED.
     */
    public static final String ACTION_DAMAGE_POSITION = "action_damage_position";
    public static final String ACTION_DAMAGE_TYPE = "action_damage_type";
    /**
     * Intent extra key under which onCreate reads the Photo.
     */
    public static final String PHOTO_EXTRA = "photo";
    public static final String IMAGE_EXTRA = "image";
    private static final String TAG = "DefinePhotoActivity";
    /**
     * Quality passed to Bitmap.compress in saveBitmap, on the 0 to 100 scale that call uses.
     */
    private static final int JPEG_QUALITY = 86;
    private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    private Bitmap bitmap = null;
    /**
     * Read from the newPhoto extra. It decides between insert and update on save, and whether back
     * asks before discarding.
     */
    private boolean isNewPhoto;
    private Photo photo;
    private Button positionButton;
    private Button typeButton;
    private LinearLayout noteLayout;
    private TextInputEditText noteInput;
    private DrawingView drawingView;


    /**
     * Handles picks broadcast by the list fragments and the deletion action. It reads photo and
     * the buttons, so it depends on onCreate having run with extras.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            Bundle bundle = intent.getExtras();

            switch (action) {
                case ACTION_DAMAGE_POSITION:

                    if (bundle == null) return;

                    DamagePosition position = (DamagePosition) bundle.get("damage_position");
                    Area area = (Area) bundle.get("area");

                    // Both objects come from the same cursor row. Only the position id is stored
                    // on photo; the area is used just for the button label.
                    if (position != null && area != null) {
                        photo.setIdDamagePosition(position.getId());
                        String formattedText = context.getResources().getString(R.string.photo_position_option, area.getLocalizedName(), position.getLocalizedPosition());
                        positionButton.setText(formattedText);

                        // open Dialog
                        if ( typeButton.getText().toString().equals(getBaseContext().getResources().getString(R.string.define)) ) {
                            // The type dialog opens on its own only while the type button still
                            // shows the define placeholder, so picking a position first leads
                            // straight into picking a type.
                            showDamageTypeDialog();
                        }
                    }
                    break;
                case ACTION_DAMAGE_TYPE:
                    if (bundle == null) return;

                    DamageType type = (DamageType) bundle.get("damage_type");

                    if (type != null) {
                        photo.setIdDamageType(type.getId());
                        typeButton.setText(type.getLocalizedName());
                        // The type named see_note shows the note field and any other type hides
                        // it; hiding here does not clear the typed text.
                        if (type.getName().equals("see_note")) {
                            noteLayout.setVisibility(View.VISIBLE);
                        } else {
                            noteLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Closes the screen when an ACTION_DELETED broadcast arrives while the activity is
                // resumed.
                case "ACTION_DELETED":
                    finish();
                    break;
            }
        }
    };


    private static IntentFilter createActionFilter() {

        IntentFilter filter = new IntentFilter();

        filter.addAction(ACTION_DAMAGE_POSITION);
        filter.addAction(ACTION_DAMAGE_TYPE);
        filter.addAction("ACTION_DELETED");

        return filter;

    }


    /**
     * When an enabled qualification still shows the define placeholder, this opens that dialog and
     * returns false; position is checked before type, so at most one dialog opens per call.
     * Otherwise an unset id, which is zero, is filled with the stored default. If no default
     * exists it returns false without any dialog. Example: with position qualification off and a
     * position id of 0, findDefault supplies the id and the check moves on to the type.
     */
    private boolean validateSelections() {

        if (isPositionQualificationEnabled()) {
            // check position selection
            if (positionButton.getText().equals(getString(R.string.define))) {
                showDamagePositionDialog();

                return false;
            }
        }

        if (isDamageQualificationEnabled()) {
            // check type selection
            if (typeButton.getText().equals(getString(R.string.define))) {
                showDamageTypeDialog();

                return false;
            }
        }

        // check default position values
        if (photo.getIdDamagePosition() == 0) {
            DamagePosition position = DamagePosition.findDefault(getBaseContext());
            if (position != null) {
                photo.setIdDamagePosition(position.getId());
            } else {
                return false;
            }
        }

        // check default type
        if (photo.getIdDamageType() == 0) {
            DamageType type = DamageType.findDefault(getBaseContext());
            if (type != null) {
                photo.setIdDamageType(type.getId());
            } else {
                return false;
            }
        }

        return true;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Edge to edge is turned on only from API 34. The inset listener below uses the same
        // check, so the root is padded only when content would otherwise sit behind the system
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {

            // enable edge to edge
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }

        setContentView(R.layout.activity_define_photo);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {

            // handle insets
            View rootView = findViewById(R.id.root_view);

            // Padding the root by the system bar insets keeps the content clear of the status and
            // navigation bars.
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {

                Insets barsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

                // Apply the insets paddings to the view.
                v.setPadding(barsInsets.left, barsInsets.top, barsInsets.right, barsInsets.bottom);

                // Return CONSUMED if you don't want the window insets to keep being
                // passed down to descendant views.
                return WindowInsetsCompat.CONSUMED;
            });
        }

        positionButton = (Button) findViewById(R.id.position_button);
        typeButton = (Button) findViewById(R.id.type_button);
        noteLayout = (LinearLayout) findViewById(R.id.note_layout);
        noteInput = (TextInputEditText) findViewById(R.id.note_input);
        drawingView = (DrawingView) findViewById(R.id.drawing_view);

        // set color edition listener
        PhotoEditionView photoEditionView = (PhotoEditionView) findViewById(R.id.drawing_menu);
        // Undo, note toggle, drawing mode, save and colour events come back to this activity
        // through PhotoEditionListener.
        photoEditionView.setMListener(this);
        photoEditionView.setAddNoteEnabled(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.damage));
        toolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.light));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        Bundle bundle = getIntent().getExtras();
        // Without extras no photo is loaded and the buttons get no click listeners.
        if (bundle == null) {
            return;
        } else {

            photo = (Photo) bundle.get(PHOTO_EXTRA);

            // getBoolean yields false when the extra is absent, so a missing flag is treated as an
            // existing photo.
            isNewPhoto = bundle.getBoolean("newPhoto");

            // click on position
            positionButton.setText(R.string.define);
            positionButton.setOnClickListener(view -> {
                showDamagePositionDialog();
            });

            // click on type
            typeButton.setText(R.string.define);
            typeButton.setOnClickListener(view -> {
                showDamageTypeDialog();
            });

            // init position button
            DamagePosition position = photo.getDamagePosition(getBaseContext());
            // The label changes only when both the position and its area resolve. Otherwise the
            // button keeps the define text, and validateSelections treats the position as
            // unpicked.
            if (position != null) {
                Area area = position.getArea(getBaseContext());
                if (area != null) {
                    photo.setIdDamagePosition(position.getId());
                    String formattedText = getResources().getString(R.string.photo_position_option, area.getLocalizedName(), position.getLocalizedPosition());
                    positionButton.setText(formattedText);
                }
            }

            // init type button
            DamageType type = photo.getDamageType(getBaseContext());
            // A null type leaves the define label and the note layout in their initial state.
            if (type != null) {
                typeButton.setText(type.getLocalizedName());
                if (type.isSeeNote()) {
                    noteLayout.setVisibility(View.VISIBLE);
                } else {
                    noteLayout.setVisibility(View.GONE);
                }
            }

            // Remote photos load through the photo's own loader, using the current office id, the
            // agent token and full disk caching. If either the agent or the office is missing, no
            // image is loaded.
            if (photo.getSource() == Photo.Source.REMOTE) {

                Agent agent = Agent.getCurrent(getBaseContext());
                Office office = Office.getCurrent(getBaseContext());

                if (agent != null && office != null) {

                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);

                    photo.loadImage(getBaseContext(), office.getId(), agent.getToken(), drawingView, options, null);
                }


            } else {
                // Local photos are read from the app's external pictures directory under the
                // display name, the same path saveBitmap writes to. Both Glide caches are skipped
                // so a rewritten file is never shown from cache.
                File myDirectory = getBaseContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File file = new File(myDirectory, photo.getDisplayName());

                // glide
                GlideHelper.getRequestManager(getBaseContext())
                        .load(file.getPath())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(drawingView);
            }


            // note
            if (photo.getNote() != null)
                noteInput.setText(photo.getNote());

            // add an action to quit soft keyboard
            noteInput.setOnEditorActionListener((view, actionId, event) -> {
                // Only the done action is consumed, and it hides the keyboard; other actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
                    return true;
                }
                return false;
            });

            // if photo status is 1, disable inputs
            if (photo.status == Photo.Status.OLD) {
                // OLD photos become read only: the selections and the note are locked, the drawing
                // menu with its undo, drawing and save actions is hidden, and the drawing view
                // only pans.
                positionButton.setEnabled(false);
                typeButton.setEnabled(false);
                noteInput.setClickable(false);
                noteInput.setEnabled(false);
                noteInput.setFocusable(false);
                photoEditionView.setVisibility(View.INVISIBLE);
                drawingView.enablePan();
            }


            // get the uri to delete contained in the bundle
            try {
                // When the intent carries a content URI string under this key, that entry is
                // deleted through the content resolver. Any failure is printed and the screen
                // still opens.
                String uriKey = "uriToDelete";
                if (bundle.getString(uriKey) != null) {
                    Uri imageUri = Uri.parse(bundle.getString(uriKey));
                    getContentResolver().delete(imageUri, null, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Keeps the keyboard from opening when the screen starts.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }


    private void showDamagePositionDialog() {
        // A new dialog is created on every call; being cancelable lets the user close it without a
        // pick.
        DamagePositionDialogFragment dialog = new DamagePositionDialogFragment();
        dialog.setCancelable(true);
        dialog.show(getSupportFragmentManager(), "damage_position_tag");
    }

    private void showDamageTypeDialog() {
        DamageTypeDialogFragment dialog = new DamageTypeDialogFragment();
        dialog.setCancelable(true);
        dialog.show(getSupportFragmentManager(), "damage_type_tag");
    }

    /**
     * Stores the note text, then either inserts a new photo with status TO_NEW or updates an
     * existing one by id. It then returns result code 3 with ACTION_CREATE and finishes.
     */
    private void savePhotoAndFinish() {
        // save note
        if (noteInput.getText() != null) {
            photo.setNote(noteInput.getText().toString());
        }

        if (isNewPhoto) {
            photo.setStatus(Photo.Status.TO_NEW);
            photo.insert(getBaseContext());
        } else {
            photo.updateById(getBaseContext());
        }

        Intent result = new Intent();
        result.putExtra(PHOTO_ACTION_KEY, ACTION_CREATE);
        setResult(3, result);
        finish();
    }

    /**
     * Scales the bitmap down and writes it as JPEG over the photo's display-name file in the
     * external pictures directory, then saves the record. If the directory is unavailable or the
     * stream cannot be opened, nothing is saved and the activity stays open.
     */
    private void saveBitmap(Bitmap bitmap) {
        File myDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // resize bitmap
        bitmap = BitmapExtensionsKt.scaleDown(bitmap, 2160);

        if (myDir != null) {
            File file = new File(myDir, photo.getDisplayName());

            try {
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(COMPRESS_FORMAT, JPEG_QUALITY, fos);

                savePhotoAndFinish();

                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    private boolean isDamageQualificationEnabled() {

        // Qualification is required only when this preference key is stored; otherwise
        // validateSelections falls back to defaults.
        return Preference.isStored(getBaseContext(), Preference.DAMAGE_QUALIFICATION);
    }

    private boolean isPositionQualificationEnabled() {

        return Preference.isStored(getBaseContext(), Preference.POSITION_QUALIFICATION);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // release bitmap memory
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a new photo, back asks for confirmation because onConfirm deletes its image file. An
        // existing photo just closes and keeps its file.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //Back key pressed

            if (isNewPhoto) {
                showDiscardDialog();
            } else {
                finish();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow follows the same discard rule as the back key.
        if (id == android.R.id.home) {
            if (isNewPhoto) {
                showDiscardDialog();
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDiscardDialog() {
        // The activity implements ConfirmListener, whose onConfirm deletes the image file and
        // finishes.
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(getString(R.string.title_photo), getString(R.string.photo_dialog_action));

        dialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onFirstAction() {
        drawingView.undo();
    }

    @Override
    public void onSecondAction() {
        toggleNoteInput();
    }

    private void toggleNoteInput() {

        // Flips the note layout between visible and gone. Showing it focuses the field and raises
        // the keyboard; hiding it clears focus, erases the typed note and lowers the keyboard.
        int visibility = (noteLayout.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE;
        noteLayout.setVisibility(visibility);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (visibility == View.VISIBLE) {
                noteInput.requestFocus();
                // show
                imm.showSoftInput(noteInput, InputMethodManager.SHOW_IMPLICIT);
            } else {
                noteInput.clearFocus();
                if (noteInput.getText() != null) {
                    noteInput.getText().clear();
                }
                imm.hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onConfirm() {

        // This is reached only after the discard dialog, which is shown only for new photos, so
        // there is no inserted record yet and only the image file is removed.
        photo.deleteImageFile(getBaseContext());

        finish();
    }


    @Override
    public void onThirdAction() {
        drawingView.enableDrawing();
    }

    @Override
    public void onColorChanged(int color) {
        drawingView.setCircleColor(color);
    }

    @Override
    public void onFourthAction() {

        // check if user has selected a type and a position
        if (!validateSelections()) {
            return;
        }

        Bitmap bitmap = drawingView.getImageBitmap();

        saveBitmap(bitmap);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with registering in onResume, so picks are handled only while
        // the activity is resumed. The dialog fragments shown over it are part of this activity
        // and do not pause it.
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(actionReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(actionReceiver, createActionFilter());
    }
}
