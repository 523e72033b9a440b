/*
 * Runs the damages step of the fast-contract flow. It lists the vehicle's photos from a cursor
 * loader keyed on the shared view model's vehicleId, and lets the user add photos with the camera
 * or open existing ones. A new capture goes from prepareCaptureUri to the camera permission check
 * to an image-capture intent that writes to photoUri. The result then either deletes the unused
 * file or builds a Photo and opens DefinePhotoActivity, and returning from that screen restarts
 * the loader. photoFileName and photoUri are the state shared across that round trip and are kept
 * in the instance state, so a recreated fragment can finish it. Local delete broadcasts, handled
 * only while resumed, open a delete dialog and reload the list.
 */
package com.jaltenix.mc.ed.features.fastcontract

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.photos.PhotoDeleteFragment
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.adapter.PhotoAdapter
import com.jaltenix.mc.ed.data.model.Photo
import com.jaltenix.mc.ed.databinding.FragmentDamagesStepBinding
import com.jaltenix.mc.ed.features.inspection.damage.DefinePhotoActivity
import com.jaltenix.mc.mrz.utils.CameraAvailabilityChecker
import com.jaltenix.mc.mrz.utils.DateUtils
import com.jaltenix.mc.mrz.utils.ProgressIndicatorHelper
import com.jaltenix.mc.mrz.utils.RandomUtils
import com.jaltenix.mc.mrz.utils.ValueCallback
import com.jaltenix.mc.ed.utils.tools.viewBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.io.File
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * It is passed to PhotoAdapter as its ValueCallback, and onValue opens the given Photo for
 * editing.
 */
class DamagesStepFragment : BaseContractFragment(), LoaderManager.LoaderCallbacks<Cursor>,
    ValueCallback<Photo> {

    private val binding by viewBinding(FragmentDamagesStepBinding::bind)
    private val viewModel by sharedViewModel<FastContractViewModel>()
    private var photoAdapter: PhotoAdapter? = null
    /**
     * Name of the file the camera is asked to write. prepareCaptureUri sets it and
     * onActivityResult reads it back, so it is saved because the fragment can be recreated while
     * the camera app is in front.
     */
    private var photoFileName: String? = null
    /**
     * Content URI from FileProvider for that same file, handed to the camera as EXTRA_OUTPUT.
     */
    private var photoUri: Uri? = null

    /**
     * It is registered in a field initializer so it exists before the fragment starts, as the
     * Activity Result API requires; a denial falls through to showPermissionSettingsDialog.
     */
    private val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            Log.d(LOG_TAG, "Camera permission granted via ActivityResultLauncher")
            startCameraCapture()
        } else {
            Log.d(LOG_TAG, "Camera permission denied via ActivityResultLauncher")
            showPermissionSettingsDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(LOG_TAG, "onCreate: Initializing fragment")
        // Restores the pending capture's name and URI. onSaveInstanceState writes both together,
        // so either both come back or neither does.
        savedInstanceState?.let {
            photoFileName = it.getString(KEY_FILE_NAME)
            it.getString(KEY_FILE_URI)?.let { uriString -> photoUri = Uri.parse(uriString) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_damages_step, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(LOG_TAG, "onViewCreated: Setting up views")

        (requireActivity() as FastContractCreationActivity).findViewById<Toolbar>(R.id.toolbar)
            .setTitle(getString(R.string.toolbar_electrical_diagram))

        binding.pagerProgressIndicator.let { viewProgressIndicator ->
            viewModel.isEmployeeFlow.let {
                ProgressIndicatorHelper.updateProgress(viewProgressIndicator, it, "damages")
            }
        }
        // Applique les marges des barres système en padding de la vue
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Only API 34 and later install this listener. Returning the insets unconsumed lets
            // child views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(view) { insetView: View, insets: WindowInsetsCompat ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                insetView.setPadding(
                    systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    systemBars.bottom,
                )
                insets
            }
        }
        setupRecyclerView()
        setupListeners()
        setupSecondaryButton()

        Log.d(
            LOG_TAG,
            "onViewCreated: Initializing loader with vehicleId: ${viewModel.vehicleId}"
        )
        // Loader id 0 is the only loader here. onResume restarts it, so the list is queried again
        // after every return to the screen.
        LoaderManager.getInstance(this).initLoader(0, null, this)
    }

    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(deleteReceiver, createReceiverFilter())
        // Restarting rather than initializing forces a fresh query, which picks up photos added or
        // deleted while paused.
        initLoader()
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume, so delete broadcasts are handled only while
        // the fragment is resumed.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(deleteReceiver)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved only when both a name and a URI exist, which means prepareCaptureUri found a
        // pictures directory.
        photoFileName?.let { fileName ->
            photoUri?.let { uri ->
                outState.putString(KEY_FILE_NAME, fileName)
                outState.putString(KEY_FILE_URI, uri.toString())
            }
        }
    }

    /**
     * The step never blocks navigation, so onSecondaryClicked always moves on to the outcomes
     * step.
     */
    override fun validate(): Boolean = true

    override fun onConfirm() {
        navigateWithContract(R.id.action_pagerFragment_to_outcomesStepFragment)
    }

    private fun setupListeners() {
        binding.nextButton.setOnClickListener { viewObject -> onAddPhotoClicked(viewObject) }
        // The button shrinks while scrolling down and extends when scrolling up. The isExtended
        // checks mean each call happens only on a change of state.
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0 && binding.nextButton.isExtended) {
                    binding.nextButton.shrink()
                }
                if (dy < 0 && !binding.nextButton.isExtended) {
                    binding.nextButton.extend()
                }
            }
        })
    }

    private fun setupSecondaryButton() {
        binding.cancelButton.setOnClickListener { onSecondaryClicked() }
    }

    private fun setupRecyclerView() {
        Log.d(LOG_TAG, "setupRecyclerView: Setting up RecyclerView")
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

            val contractState = viewModel.contractRating
            Log.d(LOG_TAG, "setupRecyclerView: Using contract state: $contractState")

            // The adapter starts with no cursor until onLoadFinished swaps one in. contractRating
            // is read once here, so a later change would need a new adapter.
            photoAdapter = PhotoAdapter(
                context,
                null,
                contractState,
                this@DamagesStepFragment
            )
            adapter = photoAdapter
        }
    }

    private fun onSecondaryClicked() {
        if (validate()) onConfirm()
    }

    private fun initLoader() {
        LoaderManager.getInstance(this).restartLoader(0, null, this)
    }

    /**
     * vehicleId is read each time the loader is created or restarted, so a restart uses the
     * current value.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val vehicleId = viewModel.vehicleId
        Log.d(LOG_TAG, "onCreateLoader: Creating loader for vehicleId: $vehicleId (including general photos)")
        // Utiliser la méthode qui inclut aussi les photos générales pour l'étape des damages
        return Photo.createVehiclePositionsLoader(requireContext(), vehicleId)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        Log.d(LOG_TAG, "onLoadFinished: Loader finished with ${cursor?.count ?: 0} items")
        // The adapter receives the new cursor here. onLoaderReset swaps in null so the adapter
        // lets go of the old one.
        photoAdapter?.swapCursor(cursor)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        Log.d(LOG_TAG, "onLoaderReset: Loader reset")
        photoAdapter?.swapCursor(null)
    }

    private fun launchCamera() {
        ensureCameraPermission()
    }

    /**
     * Three outcomes are possible. Already granted goes straight to the camera. Otherwise the
     * request is launched, preceded by a rationale Toast when the system says one is due, and the
     * answer arrives in cameraPermissionLauncher.
     */
    private fun ensureCameraPermission() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA,
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            Log.d(LOG_TAG, "Camera permission already granted, proceeding with camera launch")
            startCameraCapture()
            return
        }

        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            Log.d(LOG_TAG, "Showing permission rationale and requesting permission")
            Toast.makeText(
                requireContext(),
                getString(R.string.contract_permission_rationale_message),
                Toast.LENGTH_LONG,
            ).show()
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        } else {
            Log.d(LOG_TAG, "Requesting camera permission directly")
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }
    
    private fun showPermissionSettingsDialog() {
        // Vérifier si on doit montrer une explication avant d'aller aux paramètres
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            // Permission refusée mais pas définitivement - montrer un Toast informatif
            Toast.makeText(
                requireContext(),
                getString(R.string.permission_camera_denied_retry),
                Toast.LENGTH_LONG
            ).show()
        } else {
            // Permission définitivement refusée - montrer un dialogue pour aller aux paramètres
            Log.d(LOG_TAG, "Camera permission permanently denied, showing settings dialog")
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.permission_camera_settings_title)
                .setMessage(R.string.permission_camera_settings_message)
                .setPositiveButton(R.string.go_to_settings) { dialog, which ->
                    openAppSettings()
                }
                .setNegativeButton(R.string.dialog_failure_ok, null)
                .show()
        }
    }
    
    /**
     * Opens this app's own details page, where the user can grant the camera permission by hand.
     */
    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", requireContext().packageName, null)
        }
        startActivity(intent)
    }

    /**
     * photoUri must already be set by prepareCaptureUri. The camera writes the full image there,
     * and onActivityResult reads that file rather than the result Intent.
     */
    private fun startCameraCapture() {
        val cameraChecker = CameraAvailabilityChecker(requireContext(), photoUri)
        if (cameraChecker.hasCaptureActivity()) {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
        } else {
            // When the checker finds no capture activity, the dialog offers the default-apps
            // settings so a camera app can be chosen.
            showPermissionDialog(
                R.string.dialog_failure_photo_info,
                R.string.dialog_failure_camera_info,
                showSettingsButton = true,
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d(LOG_TAG, "onRequestPermissionsResult: requestCode=$requestCode, permissions=${permissions.contentToString()}, grantResults=${grantResults.contentToString()}")

        when (requestCode) {
            REQUEST_CAMERA_PERMISSION -> {
                // An empty grantResults, as for an interrupted request, counts as a denial; only
                // the first result is checked.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(LOG_TAG, "Camera permission granted, proceeding with camera launch")
                    startCameraCapture()
                } else {
                    Log.d(LOG_TAG, "Camera permission denied")
                }
            }
        }
    }

    /**
     * Shared by the no-camera case and the photo-limit case. Only the no-camera case sets
     * showSettingsButton, which adds the positive button.
     */
    private fun showPermissionDialog(
        titleRes: Int,
        messageRes: Int,
        showSettingsButton: Boolean,
    ) {
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(titleRes)
            .setMessage(messageRes)
            .apply {
                if (showSettingsButton) {
                    setPositiveButton(R.string.dialog_failure_setting) { _, _ ->
                        openDefaultAppsSettings()
                    }
                }
            }
            .setNegativeButton(R.string.dialog_failure_ok, null)
        dialog.show()
    }

    private fun openDefaultAppsSettings() {
        startActivity(Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS))
    }

    private fun onAddPhotoClicked(viewObject: View) {
        // From 101 photos on, the photo-limit dialog is shown and no file name or URI is prepared.
        if (viewModel.getVehiclePhotoCount(requireContext()) >= 101) {
            showPermissionDialog(
                R.string.dialog_failure_time_info,
                R.string.dialog_failure_expire_info,
                false,
            )
        } else {
            // Below the limit the capture chain starts, and prepareCaptureUri itself goes on to
            // launch the camera.
            prepareCaptureUri()
        }
    }

    /**
     * The name joins vehicleId, the result of RandomUtils.randomString(10) and the current epoch
     * milliseconds with underscores; vehicle 42 gives "42_<random>_<millis>.jpg". If the app's
     * external pictures directory is unavailable, the name is set but photoUri is not, and the
     * camera is not launched.
     */
    private fun prepareCaptureUri() {
        val timestamp = System.currentTimeMillis()
        photoFileName =
            "${viewModel.vehicleId}_${RandomUtils.randomString(10)}_$timestamp.jpg"
        requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.let { directory ->
            val photoFile = File(directory, photoFileName)
            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws.
            photoUri = FileProvider.getUriForFile(
                requireContext(),
                "com.jaltenix.mc.ed.fileprovider",
                photoFile,
            )
            launchCamera()
        }
    }

    /**
     * One filter serves both actions, and the receiver tells them apart by intent.action.
     */
    private fun createReceiverFilter(): IntentFilter {
        val filter = IntentFilter()
        filter.addAction("ACTION_DELETE")
        filter.addAction("ACTION_DELETED")
        return filter
    }

    /**
     * ACTION_DELETE shows a confirmation dialog for the photo in the "idPhoto" extra, which is 0
     * if absent. Both actions then restart the loader so the list reflects the change.
     */
    private val deleteReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            if (parentFragmentManager == null) return
            if ("ACTION_DELETE" == action) {
                val photoId = intent.getIntExtra("idPhoto", 0)
                val isVehicleFlow = requireActivity().localClassName == "VehicleBOLActivity"
                PhotoDeleteFragment.newInstance(photoId, viewModel.vehicleId, isVehicleFlow)
                    .show(parentFragmentManager, "dialog")
            }
            initLoader()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Branch order matters here. A cancelled capture is caught first, so the second branch
        // sees only capture results that were not cancelled.
        when {
            resultCode == Activity.RESULT_CANCELED && requestCode == REQUEST_IMAGE_CAPTURE -> {
                // The camera may already have created the empty target file, so it is removed;
                // delete just returns false if the file is absent.
                photoFileName?.let { fileName ->
                    requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        ?.let { imageDirectory ->
                            File(imageDirectory, fileName).delete()
                        }
                }
            }

            requestCode == REQUEST_IMAGE_CAPTURE -> {
                val photoFile = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    ?.let { directory ->
                        File(directory, photoFileName)
                    }
                // This is null only when the pictures directory is unavailable. Otherwise a Photo
                // record is built and DefinePhotoActivity opened whether or not the file exists,
                // and processPhoto runs only on an existing file.
                photoFile?.let { file ->
                    if (file.exists()) {
                        DateUtils.processPhoto(requireContext(), file.path, photoFileName)
                    }
                    // Formats the current local time as yyyyMMddHHmmss and parses those 14 digits
                    // as a Long, so later times give larger values.
                    val currentDateStr = SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE)
                        .format(Date())
                        .toLong()
                    val photo = Photo().apply {
                        source = 0
                        name = photoFileName
                        date = currentDateStr
                        idVehicle = viewModel.vehicleId
                    }
                    // The result comes back under REQUEST_DEFINE_PHOTO, whose only effect is a
                    // loader restart.
                    Intent(requireContext(), DefinePhotoActivity::class.java).apply {
                        putExtra(KEY_NEW_PHOTO, true)
                        putExtra("photo", photo)
                        // The vehicle may be null, and the cast to Serializable? lets it travel as
                        // a nullable extra.
                        putExtra(KEY_VEHICLE, viewModel.vehicleLive.value as Serializable?)
                        startActivityForResult(this, REQUEST_DEFINE_PHOTO)
                    }
                }
            }

            requestCode == REQUEST_DEFINE_PHOTO -> initLoader()
        }
    }

    /**
     * Opens the same screen as a new capture, but with newPhoto false and the existing Photo.
     */
    override fun onValue(value: Photo) {
        Intent(requireContext(), DefinePhotoActivity::class.java).apply {
            putExtra(KEY_NEW_PHOTO, false)
            putExtra(KEY_VEHICLE, viewModel.vehicleLive.value as Serializable?)
            putExtra("photo", value)
            startActivityForResult(this, REQUEST_DEFINE_PHOTO)
        }
    }

    /**
     * Request codes route results in onActivityResult and onRequestPermissionsResult. The keys
     * name the saved-state entries and the extras sent to DefinePhotoActivity.
     */
    companion object {
        private const val LOG_TAG = "DamagesStepFragment"
        private const val REQUEST_IMAGE_CAPTURE = 100
        private const val REQUEST_DEFINE_PHOTO = 101
        private const val REQUEST_CAMERA_PERMISSION = 102
        private const val REQUEST_EDIT_PHOTO = 101
        private const val KEY_FILE_NAME = "file_name"
        private const val KEY_FILE_URI = "file_uri"
        private const val KEY_NEW_PHOTO = "newPhoto"
        private const val KEY_VEHICLE = "vehicle"
    }
}
