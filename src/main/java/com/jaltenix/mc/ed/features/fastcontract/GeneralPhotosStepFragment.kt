/*
 * Runs one step of a contract flow in which the user photographs a vehicle from fixed positions
 * and must reach a minimum photo count before moving on. Tapping a slot in the grid builds a file
 * in the app's external pictures directory and shares it through a FileProvider URI. The URI then
 * goes through a camera permission check and into a capture intent. When the camera succeeds, a
 * background thread downscales the file, then a Photo record is built and the grid is redrawn from
 * the shared view model. photoFile and photoPosition carry the capture across the camera round
 * trip and survive recreation through the saved instance state.
 */
package com.jaltenix.mc.ed.features.fastcontract

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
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
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.data.model.DamagePosition
import com.jaltenix.mc.ed.data.model.DamageType
import com.jaltenix.mc.ed.data.model.Photo
import com.jaltenix.mc.ed.databinding.FragmentGeneralPhotosStepBinding
import com.jaltenix.mc.ed.extensions.saveDownscaledImage
import com.jaltenix.mc.ed.views.GeneralPhotoView
import com.jaltenix.mc.ed.views.PhotoPosition
import com.jaltenix.mc.ed.views.PhotoView
import com.jaltenix.mc.mrz.utils.CameraAvailabilityChecker
import com.jaltenix.mc.mrz.utils.DateUtils
import com.jaltenix.mc.mrz.utils.ProgressIndicatorHelper
import com.jaltenix.mc.ed.utils.tools.viewBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date

class GeneralPhotosStepFragment :
    BaseContractFragment(),
    PhotoView.PhotoClickListener<GeneralPhotoView> {
    /**
     * File the camera app writes into. It is set in prepareCaptureUri, restored in onCreate,
     * deleted on cancel, and its name is reused by buildPhoto.
     */
    private var photoFile: File? = null
    /**
     * Slot that started the current capture; buildPhoto returns null without it.
     */
    private var photoPosition: PhotoPosition? = null
    /**
     * URI held while a permission request is in flight; both grant paths clear it after launching,
     * and handleCameraPermissionDenied clears it on denial.
     */
    private var pendingPhotoUri: Uri? = null
    private val binding: FragmentGeneralPhotosStepBinding by viewBinding(FragmentGeneralPhotosStepBinding::bind)
    /**
     * Scoped to the activity, so other contract steps read and change the same vehicle state.
     */
    private val viewModel: FastContractViewModel by sharedViewModel(owner = { requireActivity() })

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment reaches the started state.
     */
    private val cameraPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted) {
                Log.d(
                    "GeneralPhotosStepFragment",
                    "Camera permission granted via ActivityResultLauncher"
                )
                // Resumes the capture that checkCameraPermissionAndLaunch deferred; nothing
                // happens if no URI was pending.
                pendingPhotoUri?.let { uri ->
                    launchCamera(uri)
                    pendingPhotoUri = null
                }
            } else {
                Log.d("GeneralPhotosStepFragment", "Camera permission denied via ActivityResultLauncher")
                handleCameraPermissionDenied()
            }
        }

    /**
     * Handles only PERMISSION_REQUEST_CODE and reads only the first grant result.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d(
            "GeneralPhotosStepFragment",
            "onRequestPermissionsResult: requestCode=$requestCode, permissions=${Arrays.toString(permissions)}, grantResults=${Arrays.toString(grantResults)}"
        )
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array counts as a denial. That happens when the request is
            // interrupted. On this path a denial only logs and leaves pendingPhotoUri set.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(
                    "GeneralPhotosStepFragment",
                    "Camera permission granted, proceeding with camera launch"
                )
                pendingPhotoUri?.let { uri ->
                    launchCamera(uri)
                    pendingPhotoUri = null
                }
            } else {
                Log.d("GeneralPhotosStepFragment", "Camera permission denied")
            }
        }
    }

    override fun onItemLongClick(photoView: GeneralPhotoView) {
        // Do nothing for now
    }

    override fun onItemClick(photoView: GeneralPhotoView) {
        prepareCaptureUri(photoView.position)
    }

    /**
     * Example: vehicleId V1, key front and time 123 give V1_front_123.jpg. The timestamp keeps
     * repeated shots of one slot from overwriting each other.
     */
    private fun prepareCaptureUri(position: PhotoPosition) {
        photoPosition = position
        val timeInMillis = System.currentTimeMillis()
        val fileName = "${viewModel.vehicleId}_${position.key}_$timeInMillis.jpg"
        // getExternalFilesDir returns null when external storage is unavailable, and in that case
        // the tap silently does nothing.
        val photoDirectory = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        photoDirectory?.let { directory ->
            photoFile = File(directory, fileName)
            // The authority must match a provider declared in the manifest, or getUriForFile
            // throws.
            val photoURI =
                FileProvider.getUriForFile(
                    requireContext(),
                    "com.jaltenix.mc.ed.fileprovider",
                    photoFile!!
                )
            startCameraCapture(photoURI)
        }
    }

    private fun launchCamera(photoURI: Uri) {
        // The intent is launched only when the checker reports a capture activity. Otherwise the
        // dialog offers to open default apps settings.
        val cameraApplicationChecker = CameraAvailabilityChecker(requireContext(), photoURI)
        if (cameraApplicationChecker.hasCaptureActivity()) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            // With EXTRA_OUTPUT the full image goes to photoFile, so onActivityResult never reads
            // the returned data intent.
            startActivityForResult(intent, CAMERA_REQUEST_CODE)
        } else {
            showErrorDialog(R.string.app_missing, R.string.camera_app_missing)
        }
    }

    private fun showErrorDialog(
        title: Int,
        message: Int,
    ) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(R.string.configure) { _, _ ->
            openDefaultAppsSettings()
        }
        builder.setNegativeButton(R.string.cancel, null)
        builder.show()
    }

    private fun openDefaultAppsSettings() {
        startActivity(Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS))
    }

    /**
     * Only the enum name and the bare file name are stored. onCreate rebuilds the full path from
     * the same pictures directory, so the pending capture survives process death while the camera
     * app is in front.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        photoPosition?.let { position ->
            outState.putString(KEY_CURRENT_POSITION, position.name)
        }
        photoFile?.let { file ->
            outState.putString(KEY_FILE_NAME, file.name)
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Padding is taken from the system bar insets only on API 34 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ViewCompat.setOnApplyWindowInsetsListener(view) { root: View, windowInsets: WindowInsetsCompat ->
                val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                root.setPadding(insets.left, insets.top, insets.right, insets.bottom)
                windowInsets
            }
        }
        ProgressIndicatorHelper.updateProgress(
            binding.pagerProgressIndicator, viewModel.isEmployeeFlow, "generalphotos"
        )
        binding.photosView.setOnClickListener(this)
        refreshPhotoList()
        setupListeners()
    }

    private fun refreshPhotoList() {
        val vehicle = viewModel.vehicleLive.value
        // A missing vehicle yields an empty grid rather than an error.
        val photos = vehicle?.getDistinctPhotos(requireContext()) ?: emptyList()
        binding.photosView.apply {
            clearPhotos()
            setPhotos(photos, "tokentobedefined")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // valueOf needs exactly the name written in onSaveInstanceState.
        savedInstanceState?.let { bundle ->
            bundle.getString(KEY_CURRENT_POSITION)?.let { positionName ->
                photoPosition = PhotoPosition.valueOf(positionName)
            }
            bundle.getString(KEY_FILE_NAME)?.let { fileName ->
                val photoDirectory = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                photoFile = File(photoDirectory, fileName)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_general_photos_step, container, false)

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // Any cancel, whatever the request code, deletes the file, so an empty file the camera may
        // have created is not left behind.
        if (resultCode == Activity.RESULT_CANCELED) {
            photoFile?.delete()
            return
        }
        // The exists check skips resizing when the camera reports success without having written
        // the file.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            photoFile?.let { file ->
                if (file.exists()) {
                    resizePhotoInBackground()
                }
            }
        }
    }

    private fun startCameraCapture(photoURI: Uri) {
        checkCameraPermissionAndLaunch(photoURI)
    }

    /**
     * Granted permission launches at once. Otherwise the URI is parked and the launcher's callback
     * resumes or abandons the capture.
     */
    private fun checkCameraPermissionAndLaunch(photoURI: Uri) {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            Log.d("GeneralPhotosStepFragment", "Camera permission already granted, proceeding with camera launch")
            launchCamera(photoURI)
        } else {
            pendingPhotoUri = photoURI
            // Both branches make the same request. The rationale branch only shows a toast first.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                Log.d("GeneralPhotosStepFragment", "Showing permission rationale and requesting permission")
                Toast.makeText(
                    requireContext(),
                    getString(R.string.camera_permission_rationale),
                    Toast.LENGTH_LONG
                ).show()
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            } else {
                Log.d("GeneralPhotosStepFragment", "Requesting camera permission directly")
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
        }
    }

    private fun handleCameraPermissionDenied() {
        // After a denial, a false rationale flag means the system will not prompt again. The user
        // is sent to the app settings instead of being shown a toast.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            Toast.makeText(
                requireContext(),
                getString(R.string.camera_permission_denied),
                Toast.LENGTH_LONG
            ).show()
        } else {
            Log.d("GeneralPhotosStepFragment", "Camera permission permanently denied, showing settings dialog")
            showPermissionSettingsDialog()
        }
        // Cleared so that a later grant cannot launch a stale URI.
        pendingPhotoUri = null
    }

    private fun showPermissionSettingsDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.camera_permission_permanently_denied)
        builder.setMessage(R.string.camera_permission_permanently_denied_message)
        builder.setPositiveButton(R.string.settings) { _, _ ->
            openAppDetailsSettings()
        }
        builder.setNegativeButton(R.string.cancel, null)
        builder.show()
    }

    private fun openAppDetailsSettings() {
        val intent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                // The package URI makes settings open this app's own details page.
                data = Uri.fromParts("package", requireContext().packageName, null)
            }
        startActivity(intent)
    }

    override fun onConfirm() {
        navigateWithContract(R.id.action_fastContractFragment_to_pagerDamagesFragment)
    }

    /**
     * Returns null if any of these is missing: the default damage type, the current position, a
     * matching DamagePosition or the file name. In each of those cases no record is built.
     */
    private fun buildPhoto(): Photo? {
        val type = DamageType.findDefault(requireContext()) ?: return null
        val photoPos = photoPosition ?: return null
        val position = DamagePosition.findByName(requireContext(), photoPos.key) ?: return null
        val locale = DateUtils.getLocale(requireContext())
        // The pattern yields 14 digits from year to second, which fits in a Long when converted
        // below.
        val dateForNamingFormat = SimpleDateFormat("yyyyMMddHHmmss", locale)
        val dateForNaming = dateForNamingFormat.format(Date())
        val vehicleToken = viewModel.vehicleId
        val fileName = photoFile?.name ?: return null
        val photo =
            Photo(
                vehicleToken, fileName,
                dateForNaming.toLong(),
                type.id, position.id, null, Photo.Status.TO_NEW
            )

        // onPhotoResized ignores the returned Photo, so whatever persists comes from this call and
        // the constructor.
        photo.replacePendingPhoto(requireContext())
        return photo
    }

    /**
     * The activity is captured before the thread starts. The callbacks posted back check isAdded
     * instead of calling requireActivity, which would throw after detach.
     */
    private fun resizePhotoInBackground() {
        photoFile?.let { file ->
            val activity = requireActivity()
            // The plain thread is not tied to the lifecycle. It keeps running after the user
            // leaves, and its result is dropped if the fragment is gone.
            Thread {
                try {
                    // MAX_IMAGE_SIZE is passed as the size limit. Any exception is reported
                    // through a toast instead of crashing.
                    file.saveDownscaledImage(activity, MAX_IMAGE_SIZE)
                    activity.runOnUiThread {
                        if (isAdded) onPhotoResized()
                    }
                } catch (e: Exception) {
                    Log.e("GeneralPhotosStepFragment", "Error resizing photo", e)
                    activity.runOnUiThread {
                        if (isAdded) showResizeErrorToast()
                    }
                }
            }.start()
        }
    }

    private fun showResizeErrorToast() {
        Toast.makeText(requireContext(), R.string.image_resize_error, Toast.LENGTH_SHORT).show()
    }

    private fun onPhotoResized() {
        buildPhoto()
        // The fragment can still be added while its view is destroyed, and binding needs a live
        // view.
        if (view != null) refreshPhotoList()
    }

    /**
     * Counts distinct photos on the current vehicle. For example, 7 shows the add-all-photos toast
     * and returns false, while 8 or more passes.
     */
    override fun validate(): Boolean {
        val vehicle = viewModel.vehicleLive.value
        val photos = vehicle?.getDistinctPhotos(requireContext()) ?: emptyList()
        if (photos.size < 8) {
            Toast.makeText(
                requireContext(),
                R.string.add_all_photos,
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
        return true
    }

    private fun setupListeners() {
        binding.button.setOnClickListener { v -> onNextClicked(v) }
    }

    /**
     * Navigation happens only after validation, so onConfirm never runs with too few photos.
     */
    private fun onNextClicked(v: View) {
        if (validate()) {
            onConfirm()
        }
    }

    companion object {
        /**
         * These codes tell the camera result apart from the legacy permission result.
         */
        private const val CAMERA_REQUEST_CODE = 2
        private const val PERMISSION_REQUEST_CODE = 3
        /**
         * Size limit handed to saveDownscaledImage for every captured photo.
         */
        private const val MAX_IMAGE_SIZE = 2160
        /**
         * Bundle keys shared by onSaveInstanceState and onCreate; they must stay identical in
         * both.
         */
        private const val KEY_CURRENT_POSITION = "current_position"
        private const val KEY_FILE_NAME = "file_name"
    }
}
