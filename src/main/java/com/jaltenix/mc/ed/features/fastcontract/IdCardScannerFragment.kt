package com.jaltenix.mc.ed.features.fastcontract

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.data.model.Customer
import com.jaltenix.mc.ed.data.model.Document
import com.jaltenix.mc.ed.data.model.MrzData
import com.jaltenix.mc.mrz.utils.MrzParser
import java.io.File
import java.io.IOException
import kotlin.math.abs
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Scans ID cards and driver licenses, parses the MRZ and OCR text, and stores the result in the shared ViewModel
 * - Filters date content near the address using OCR text coordinates
 */
class IdCardScannerFragment : Fragment() {

    companion object {
        private const val LOG_TAG = "IdCardScannerFragment"
        /**
         * Retries continue while attempt < RETRY_LIMIT + 1, so a value of 2 allows four passes
         * (attempts 0 to 3). The last pass runs OCR on the unprocessed image.
         */
        private const val RETRY_LIMIT = 2
    }

    // State enum to track which side of the document we're scanning
    enum class ScanSide {
        RECTO,  // Front side
        VERSO   // Back side
    }

    // Document format type for better OCR parsing
    enum class DocumentFormat {
        TD1_FRENCH,  // French ID card format (3 lines of 30 chars)
        TD2_FRENCH,  // French document format (2 lines of 34-36 chars)
        DL_FRENCH,   // French Driver License (1 line of 30 chars)
        OTHER        // Other format
    }

    // View management
    private lateinit var imageView: ImageView
    private lateinit var captureButton: Button
    private lateinit var retakeButton: Button
    private lateinit var confirmButton: Button
    private lateinit var progressBar: ProgressBar

    // Image handling
    private var imagePath: String? = null
    private var capturedBitmap: Bitmap? = null

    // Scan state tracking
    private var scanSide: ScanSide = ScanSide.RECTO
    private var documentFormat: DocumentFormat? = null

    // MRZ data from recto scan (to be kept for later use with verso data)
    private var mrzData: MrzData? = null

    // Internal state
    private var mrzParser: MrzParser = MrzParser()

    // ViewModel shared with the activity
    private val viewModel: FastContractViewModel by sharedViewModel()

    // Extract scanType argument lazily
    private val scanType: String by lazy {
        // A missing argument is treated as an ID card scan.
        arguments?.getString("scanType") ?: "id_card"
    }

    // Activity Result APIs
    private val takePictureLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
            if (success) {
                // Uses the path stored by createImageFile. On failure or cancel nothing changes,
                // and the previous preview and buttons stay as they were.
                imagePath?.let { path ->
                    try {
                        // Full-resolution ARGB_8888 decode (sample size 1) keeps MRZ glyphs sharp
                        // for OCR at 4 bytes per pixel. A 4000 x 3000 photo takes about 48 MB.
                        val options = BitmapFactory.Options().apply {
                            inJustDecodeBounds = false
                            inSampleSize = 1
                            inPreferredConfig = Bitmap.Config.ARGB_8888
                            inMutable = false
                        }
                        val bitmap = BitmapFactory.decodeFile(path, options)

                        if (bitmap != null) {
                            // Orientation must be fixed before display and OCR, because
                            // recognizeText always tells ML Kit the rotation is 0.
                            val correctedBitmap = correctOrientation(bitmap, path)
                            capturedBitmap = correctedBitmap
                            imageView.setImageBitmap(correctedBitmap)
                            imageView.scaleType = ImageView.ScaleType.FIT_CENTER

                            // Update button visibility
                            captureButton.visibility = View.GONE
                            retakeButton.visibility = View.VISIBLE
                            confirmButton.visibility = View.VISIBLE
                        } else {
                            Log.e(LOG_TAG, "Failed to decode bitmap from file")
                            Toast.makeText(requireContext(), "Error loading image", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        Log.e(LOG_TAG, "Error loading captured image", e)
                        Toast.makeText(requireContext(), "Error loading image", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

    /**
     * Both launchers are registered as property initializers because registerForActivityResult
     * must be called before the fragment reaches STARTED.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                // Permission granted, continue with camera functionality
                Log.d(LOG_TAG, "Camera permission granted")
            } else {
                // Check if user selected "Never ask again"
                Log.d(LOG_TAG, "Camera permission denied via ActivityResultLauncher")
                // After a denial, the rationale flag tells a plain refusal apart from "don't ask
                // again".
                showCameraPermissionDeniedDialog()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_id_card_scanner, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize views
        bindViews(view)

        // Set up click listeners
        bindClickListeners()

        // Request camera permission
        requestCameraPermission()
    }

    /**
     * Requests camera permission using the ActivityResultLauncher
     */
    private fun requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Permission is already granted
            Log.d(LOG_TAG, "Camera permission already granted")
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            // Explain to the user why we need the permission
            Toast.makeText(
                requireContext(),
                getString(R.string.camera_permission_required),
                Toast.LENGTH_LONG
            ).show()
            // The rationale toast is shown and the request is still made in the same call.
            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
        } else {
            // Request permission
            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * Shows a dialog when camera permission is permanently denied
     */
    private fun showCameraPermissionDeniedDialog() {
        // Check if we can request again (if rationale should be shown, we can still request)
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            // User hasn't selected "Never ask again", show simple message
            Toast.makeText(
                requireContext(),
                getString(R.string.camera_permission_denied),
                Toast.LENGTH_LONG
            ).show()
        } else {
            // User selected "Never ask again", show dialog with settings option
            Log.d(LOG_TAG, "Camera permission permanently denied, showing settings dialog")

            // Shown only when the rationale flag is false after a denial, where the system no
            // longer shows its own prompt. Settings is then the only way to grant access.
            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle(R.string.camera_permission_denied_title)
                .setMessage(R.string.camera_permission_denied_message)
                .setPositiveButton(R.string.open_settings) { _, _ ->
                    // Open app settings
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        // The "package" scheme URI makes ACTION_APPLICATION_DETAILS_SETTINGS open
                        // this app's page.
                        data = Uri.fromParts("package", requireContext().packageName, null)
                    }
                    startActivity(intent)
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    /**
     * Creates and returns an image file for capture
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = System.currentTimeMillis().toString()
        // App-specific external storage needs no storage permission. If it is unavailable and null
        // is returned, createTempFile falls back to the JVM temp directory.
        val storageDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile adds random characters between prefix and suffix, so two captures in the
        // same millisecond still get distinct files.
        return File.createTempFile(
            "ID_${timeStamp}_", /* prefix */
            ".png",   /* suffix */
            storageDir      /* directory */
        ).apply {
            // This side effect is what the TakePicture callback reads to find the photo.
            imagePath = absolutePath
        }
    }

    /**
     * Must run before bindClickListeners, since the listeners use these lateinit fields.
     */
    private fun bindViews(view: View) {
        imageView = view.findViewById(R.id.preview_image_view)
        captureButton = view.findViewById(R.id.capture_button)
        retakeButton = view.findViewById(R.id.retake_button)
        confirmButton = view.findViewById(R.id.confirm_button)
        progressBar = view.findViewById(R.id.progress_bar)

        // Initially hide buttons that should only show after capture
        retakeButton.visibility = View.GONE
        confirmButton.visibility = View.GONE
    }

    private fun bindClickListeners() {
        captureButton.setOnClickListener { launchCamera() }
        retakeButton.setOnClickListener { resetCapture() }
        confirmButton.setOnClickListener {
            // Confirm does nothing until a decoded bitmap exists.
            capturedBitmap?.let { startProcessing(it) }
        }
    }

    private fun launchCamera() {
        try {
            val imageFile = createImageFile()
            // The authority must match the FileProvider declared in the manifest, and the file
            // must lie in one of its configured paths.
            val imageUri = FileProvider.getUriForFile(
                requireContext(),
                "com.jaltenix.mc.ed.fileprovider",
                imageFile
            )
            takePictureLauncher.launch(imageUri)
        } catch (e: IOException) {
            Log.e(LOG_TAG, "Error creating image file", e)
            Toast.makeText(requireContext(), "Error creating image file", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Also used when switching to the verso, so that scan starts from an empty preview.
     */
    private fun resetCapture() {
        capturedBitmap = null
        imagePath = null
        imageView.setImageResource(R.drawable.id_card_placeholder)

        // Update button visibility
        captureButton.visibility = View.VISIBLE
        retakeButton.visibility = View.GONE
        confirmButton.visibility = View.GONE
    }

    /**
     * Confirm is disabled so a second tap cannot start an overlapping OCR chain. Every terminal
     * path (save, verso switch, give up) turns it back on.
     */
    private fun startProcessing(bitmap: Bitmap) {
        progressBar.visibility = View.VISIBLE
        confirmButton.isEnabled = false

        // Start with the first preprocessing approach
        recognizeText(bitmap, attempt = 0)
    }

    private fun recognizeText(bitmap: Bitmap, attempt: Int) {
        Log.d(LOG_TAG, "Processing image - attempt ${attempt + 1}")

        // Apply different preprocessing based on the attempt number
        val processedBitmap = when (attempt) {
            // Every attempt starts from the bitmap passed in, and retries pass the original again,
            // so the preprocessing steps never stack. Attempt 3 and above fall through to the
            // untouched image.
            0 -> preprocessForMrz(bitmap)     // First attempt: basic preprocessing
            1 -> cropMrzRegion(bitmap)        // Second attempt: focus only on MRZ region
            2 -> enhanceContrast(bitmap, 1.5f) // Third attempt: enhance contrast
            else -> bitmap                     // Fallback: original image
        }

        // The rotation is 0 because correctOrientation has already made the bitmap upright. ML Kit
        // bounding boxes are in the pixel space of processedBitmap, so on attempt 1 they are
        // relative to the cropped bottom strip, not the full photo.
        val image = InputImage.fromBitmap(processedBitmap, 0)
        val recognizer = createTextRecognizer()

        // The Task listeners run on the main thread, which is why they can touch views and Toasts
        // directly.
        recognizer.process(image)
            .addOnSuccessListener { visionText ->
                if (!isAdded) return@addOnSuccessListener
                val resultText = visionText.text
                Log.d(LOG_TAG, "Attempt ${attempt + 1} - Extracted text: $resultText")
                // The original bitmap is forwarded so that any retry from processScan restarts
                // from the source image.
                processScan(resultText, visionText, attempt, bitmap)
            }
            .addOnFailureListener { e ->
                if (!isAdded) return@addOnFailureListener
                if (attempt < RETRY_LIMIT + 1) {
                    // Try again with a different preprocessing method
                    Log.d(LOG_TAG, "Attempt ${attempt + 1} failed with error, trying next approach", e)
                    // OCR errors and unusable text share the same attempt counter, so the total
                    // number of passes stays at four either way.
                    recognizeText(bitmap, attempt + 1)
                } else {
                    // All attempts failed
                    progressBar.visibility = View.GONE
                    confirmButton.isEnabled = true
                    Log.e(LOG_TAG, "All text detection attempts failed", e)
                    Toast.makeText(requireContext(), "Failed to process image. Please try again.", Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * Preprocesses the image to enhance text recognition
     */
    private fun preprocessForMrz(bitmap: Bitmap): Bitmap {
        Log.d(LOG_TAG, "Applying enhanced preprocessing for MRZ detection")
        val grayscale = bitmap

        // Create a new bitmap for enhanced result
        val processedBitmap = Bitmap.createBitmap(
            grayscale.width,
            grayscale.height,
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(processedBitmap)

        // Apply a more pronounced contrast effect
        val colorMatrix = ColorMatrix().apply {
            setSaturation(0f)
            // Apply brightness adjustment: +10 (brighten slightly)
            // Apply contrast adjustment: 1.3 (enhance contrast)
            set(floatArrayOf(
                1.3f, 0f, 0f, 0f, 10f,    // Red with brightness
                0f, 1.3f, 0f, 0f, 10f,    // Green with brightness
                0f, 0f, 1.3f, 0f, 10f,    // Blue with brightness
                0f, 0f, 0f, 1f, 0f         // Alpha
            ))
        }

        val paint = Paint().apply {
            colorFilter = ColorMatrixColorFilter(colorMatrix)
            isAntiAlias = false
        }

        // Each colour channel becomes 1.3 * v + 10, clamped to 0..255. For example, 100 maps to
        // 140 and anything from about 189 upward saturates to 255, which pushes pale background to
        // white.
        canvas.drawBitmap(grayscale, 0f, 0f, paint)
        return processedBitmap
    }

    /**
     * Enhances image contrast to improve text readability
     */
    private fun enhanceContrast(bitmap: Bitmap, level: Float = 1.5f): Bitmap {
        Log.d(LOG_TAG, "Enhancing contrast with level: $level")
        // translate = 0.5 * (1 - level) * 255 keeps mid-grey fixed. For level 1.5 it is -63.75, so
        // 127.5 stays 127.5, 200 becomes 236.25 and 60 becomes 26.25, clamped to 0..255.
        val matrix = android.graphics.ColorMatrix()

        // Calculate contrast adjustment values
        val translate = (.5f * (1f - level)) * 255.0f

        // Set contrast matrix
        matrix.set(floatArrayOf(
            level, 0f, 0f, 0f, translate,
            0f, level, 0f, 0f, translate,
            0f, 0f, level, 0f, 0f,
            0f, 0f, 0f, 1f, 0f
        ))

        // Create enhanced image
        val paint = android.graphics.Paint().apply {
            colorFilter = android.graphics.ColorMatrixColorFilter(matrix)
        }

        val enhancedBitmap = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(enhancedBitmap)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)

        return enhancedBitmap
    }

    /**
     * Attempts to isolate the MRZ region from the image
     * Note: This is a simple heuristic and could be improved
     */
    private fun cropMrzRegion(bitmap: Bitmap): Bitmap {
        Log.d(LOG_TAG, "Detecting and cropping MRZ region")
        // French TD1 ID cards have MRZ at the bottom
        // We'll crop the bottom 25% of the image as a starting point
        val height = bitmap.height
        val width = bitmap.width

        // Take bottom 25% or at least 1/4 of the image
        val cropHeight = Math.max(
            height - (height * 0.75).toInt(),
            height / 4
        )

        // cropHeight = max(height - floor(0.75 * height), height / 4). For height 1000 both terms
        // are 250. For 1001 they are 251 and 250, so 251 rows are taken from y = 750 to the
        // bottom.
        val croppedBitmap = Bitmap.createBitmap(
            bitmap,
            0,
            height - cropHeight,
            width,
            cropHeight
        )

        // Apply enhanced preprocessing to the cropped region
        return preprocessForMrz(croppedBitmap)
    }

    /**
     * A new client is built on every attempt using the default Latin recognizer.
     */
    private fun createTextRecognizer(): TextRecognizer {
        // Use standard Latin text recognizer
        val options = TextRecognizerOptions.Builder().build()
        return TextRecognition.getClient(options)
    }

    private fun processScan(text: String, visionText: Text, attempt: Int, originalBitmap: Bitmap) {
        when (scanSide) {
            ScanSide.RECTO -> processRectoScan(text, visionText, attempt, originalBitmap)
            ScanSide.VERSO -> processVersoScan(text, visionText, attempt, originalBitmap)
        }
    }

    /**
     * Processes the recto (front) side of the ID card
     */
    private fun processRectoScan(text: String, visionText: Text, attempt: Int, originalBitmap: Bitmap) {
        Log.d(LOG_TAG, "Processing recto scan")
        // Try to detect and extract MRZ data
        val cleanedText = cleanMrzText(text)
        Log.d(LOG_TAG, "Cleaned text: $cleanedText")

        // cleanedText may be "" when no MRZ-shaped lines were found. isValid alone decides which
        // path runs below.
        val mrzData = mrzParser.parseOcrText(cleanedText)
        Log.d(LOG_TAG, "Parsed MRZ data: $mrzData")

        // Validate the MRZ data
        if (mrzData.isValid) {
            // Determine document format based on structure
            documentFormat = when {
                // The count is taken on cleanedText, not the raw OCR. "".lines() has one element,
                // so an empty cleaned text counts as one line and can only reach the licence
                // branch if documentType starts with B, C or D.
                cleanedText.lines().size == 3 && mrzData.documentType == "ID" && mrzData.countryCode == "FRA" -> {
                    Log.d(LOG_TAG, "Detected French TD1 format")
                    DocumentFormat.TD1_FRENCH
                }
                cleanedText.lines().size == 2 && mrzData.documentType == "ID" && mrzData.countryCode == "FRA" -> {
                    Log.d(LOG_TAG, "Detected French TD2 format")
                    DocumentFormat.TD2_FRENCH
                }
                cleanedText.lines().size == 1 && (mrzData.documentType.startsWith("B") || mrzData.documentType.startsWith("C") || mrzData.documentType.startsWith("D")) && mrzData.countryCode == "FRA" -> {
                    Log.d(LOG_TAG, "Detected French Driver license format")
                    DocumentFormat.DL_FRENCH
                }
                else -> {
                    // Try alternative detection methods
                    val alternativeFormat = detectFallbackFormat(text, cleanedText)
                    alternativeFormat ?: run {
                        Log.d(LOG_TAG, "Detected other format")
                        DocumentFormat.OTHER
                    }
                }
            }
            // Kept in the field so that a TD2 verso pass can merge its OCR data into the recto
            // MRZ.
            this.mrzData = mrzData

            // TD1/DL documents are completed with OCR coordinates filtering, TD2 continues with the verso
            when(documentFormat) {
                DocumentFormat.TD1_FRENCH -> {
                    val additionalInfo = extractInfoWithCoordinates(text, visionText)
                    completeWithData(mrzData, additionalInfo)
                }
                // Nothing is saved yet. The recto MRZ waits in this.mrzData until the verso scan
                // completes.
                DocumentFormat.TD2_FRENCH -> {
                    progressBar.visibility = View.GONE
                    confirmButton.isEnabled = true
                    switchToVerso()
                }
                DocumentFormat.DL_FRENCH -> {
                    val additionalInfo = extractInfoWithCoordinates(text, visionText)
                    completeWithData(mrzData, additionalInfo)
                }
                // Saved without any OCR extras, and the screen closes at once.
                DocumentFormat.OTHER -> {
                    // For unknown document types, complete the process immediately
                    progressBar.visibility = View.GONE
                    confirmButton.isEnabled = true
                    saveMrzData(mrzData)
                    findNavController().popBackStack()
                }
                null -> {
                    // For unknown document types, complete the process immediately
                    progressBar.visibility = View.GONE
                    confirmButton.isEnabled = true
                    saveMrzData(mrzData)
                    findNavController().popBackStack()
                }
            }
        } else {
            // MRZ parsing failed - check for address information
            Log.d(LOG_TAG, "MRZ parsing failed, checking for address information")

            // Even if no MRZ lines were found in the regular way,
            // try to detect specific document formats based on other patterns
            val fallbackFormat = detectNonMrzFormat(text, cleanedText)

            // Without a valid MRZ, the document must still be recognised as French by the markers
            // checked in detectNonMrzFormat before any OCR data is used.
            if (fallbackFormat != null) {
                documentFormat = fallbackFormat
                // Extract additional info from OCR text with coordinates filtering
                val additionalInfo = extractInfoWithCoordinates(text, visionText)
                Log.d(LOG_TAG, "Extracted address info without MRZ: $additionalInfo")
                if (additionalInfo.isNotEmpty()) {
                    // We found some useful data, use it with an empty MrzData
                    val emptyMrzData = MrzData()
                    // The default MrzData carries no MRZ fields. The saved result comes only from
                    // the OCR extras merged in completeWithData.
                    completeWithData(emptyMrzData, additionalInfo)
                } else if (attempt < RETRY_LIMIT + 1) {
                    // Try again with another preprocessing approach
                    Log.d(LOG_TAG, "No address found, trying next preprocessing approach")
                    // No useful fields were found, so the pass is retried with the next
                    // preprocessing, as long as attempts remain.
                    recognizeText(originalBitmap, attempt + 1)
                } else {
                    // Give up after all attempts
                    progressBar.visibility = View.GONE
                    confirmButton.isEnabled = true
                    Toast.makeText(
                        requireContext(),
                        "Could not detect ID card information clearly. Please ensure the document is well-lit and try again.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else if (attempt < RETRY_LIMIT + 1) {
                // Try again with another preprocessing approach
                Log.d(LOG_TAG, "Attempt ${attempt + 1} failed, trying next approach")
                recognizeText(originalBitmap, attempt + 1)
            } else {
                // Give up after all attempts
                progressBar.visibility = View.GONE
                confirmButton.isEnabled = true
                Toast.makeText(
                    requireContext(),
                    "Could not detect ID card information clearly. Please ensure the document is well-lit and try again.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Processes the verso (back) side of the ID card
     */
    private fun processVersoScan(text: String, visionText: Text, attempt: Int, originalBitmap: Bitmap) {
        Log.d(LOG_TAG, "Processing verso scan")

        // Extract additional information from verso and merge with recto data
        val additionalInfo = extractInfoWithCoordinates(text, visionText)

        // Relies on mrzData stored during the recto pass. The verso adds OCR fields only and is
        // never MRZ-parsed.
        if (additionalInfo.isNotEmpty()) {
            // Merge verso data with recto data
            mrzData?.let { data ->
                completeWithData(data, additionalInfo)
            }
        } else if (attempt < RETRY_LIMIT + 1) {
            // Try again with another preprocessing approach
            Log.d(LOG_TAG, "Verso attempt ${attempt + 1} failed, trying next approach")
            recognizeText(originalBitmap, attempt + 1)
        } else {
            // Give up after all attempts - complete with just recto data
            Log.d(LOG_TAG, "Could not extract additional info from verso, completing with MRZ data only")
            // After the last attempt the recto MRZ is saved alone, with empty extras.
            mrzData?.let { data ->
                completeWithData(data, emptyMap())
            }
        }
    }

    /**
     * birthPlace, departmentCode and address are overwritten with "" when the key is
     * missing. Only birthDate falls back to the existing MRZ value. saveIdCard skips empty
     * strings, so "" never clears a customer field.
     */
    private fun completeWithData(mrzData: MrzData, additionalInfo: Map<String, String>) {
        Log.d(LOG_TAG, "Completing ID card processing with MRZ data and additional info")

        progressBar.visibility = View.GONE
        confirmButton.isEnabled = true

        // Extract address information from additionalInfo
        val cityInfo = additionalInfo["birthPlace"] ?: ""
        // A department code taken from the key "3." line wins over a bare "departmentCode".
        val departmentCodeInfo = additionalInfo["birthDepartmentCode"] ?: additionalInfo["departmentCode"] ?: ""
        val addressInfo = additionalInfo["address"] ?: ""
        val birthDetail = additionalInfo["birthDate"]

        // Update the MRZ data with the additional information
        val updatedMrzData = mrzData.copy(
            birthDate = birthDetail ?: mrzData.birthDate,
            birthPlace = cityInfo,
            departmentCode = departmentCodeInfo,
            address = addressInfo,  // Include address in MRZ data for later use
        )

        // Save the updated data
        saveToViewModel(updatedMrzData, additionalInfo)
        // Saving happens before leaving, so the previous screen reads the updated ViewModel.
        findNavController().popBackStack()
    }

    /**
     * Extracts useful information from the OCR text using filtered lines (main method)
     */
    private fun extractFilteredInfo(text: String): Map<String, String> {
        // Single pass over the lines in order. pastAddressKeyword opens an address section on the
        // keyword line. Later lines are appended to combinedAddress until a terminator or a
        // zip-code line closes it. Later matches of the same key overwrite earlier ones.
        val info = mutableMapOf<String, String>()
        val lines = text.lines()

        // Extract specific fields using regex and patterns
        var pastAddressKeyword = false

        var combinedAddress = ""

        for ((index, line) in lines.withIndex()) {
            val trimmedLine = line.trim()
            val upperLine = trimmedLine.uppercase()

            Log.d(LOG_TAG, "Processing filtered line for additional info: $upperLine")

            // Extract birthdetail (date, city, department code) from key "3. DD.MM.YYYY (CITY DEPT)"
            val birthDetailPattern = Regex("""3\.?\s*([0-9]{2})\.([0-9]{2})\.([0-9]{4})\s*\(([A-Z\s]+)\s+(\d{2,3})\)""")
            // Matched on the uppercased line, which is why keys are written "3." and "4A." here. A
            // line "3. dd.mm.yyyy (NICE 06)" gives birthDate "dd/mm/yyyy", birthPlace "NICE" and
            // birthDepartmentCode "06". The city must be plain A-Z letters and spaces, so a hyphen
            // or accent makes the whole line miss.
            val birthDetailMatch = birthDetailPattern.find(upperLine)
            if (birthDetailMatch != null) {
                val day = birthDetailMatch.groupValues[1]
                val month = birthDetailMatch.groupValues[2]
                val year = birthDetailMatch.groupValues[3]
                val city = birthDetailMatch.groupValues[4].trim()
                val departmentCode = birthDetailMatch.groupValues[5]

                // Dates are stored as "DD/MM/YYYY", the shape the save methods split on '/'.
                info["birthDate"] = "$day/$month/$year"
                info["birthPlace"] = city
                info["birthDepartmentCode"] = departmentCode
                Log.d(LOG_TAG, "Found birth info from key '3.': date=$day/$month/$year, city=$city, dept=$departmentCode")
            }

            // Extract issue date from key "4a." (e.g., "4a. 01.10.2015")
            val issueDatePattern = Regex("""4A\.?\s*([0-9]{2})\.?([0-9]{2})\.?([0-9]{4})""")
            // The dots are optional, so eight digits that run together are split 2/2/4 as day,
            // month, year.
            val issueDateMatch = issueDatePattern.find(upperLine)
            if (issueDateMatch != null) {
                val day = issueDateMatch.groupValues[1]
                val month = issueDateMatch.groupValues[2]
                val year = issueDateMatch.groupValues[3]

                info["issueDate"] = "$day/$month/$year"
                Log.d(LOG_TAG, "Found issue date from key '4a.': $day/$month/$year")
            }

            // Extract issue authority from key "4c." (e.g., "4c. 06004 PREF 06 NICE CEDEX 1")
            val issuerPattern = Regex("""4C\.?\s*([0-9]{5})\s+([A-Z\s]+)""")
            val issuerMatch = issuerPattern.find(upperLine)
            if (issuerMatch != null) {
                val zipCode = issuerMatch.groupValues[1]
                val authority = issuerMatch.groupValues[2].trim()

                // Only the first two digits of the five-digit code are kept, for example "06004"
                // gives "06".
                info["issueZipCode"] = zipCode.take(2)
                info["issueAuthority"] = authority
                Log.d(LOG_TAG, "Found issue authority from key '4c.': zipcode=$zipCode, city=$authority")
            }

            // Extract address with enhanced robust pattern matching
            if (upperLine.contains("ADRESSE") || upperLine.contains("ADDRESS")) {
                // The keyword line itself never feeds the standalone zip-code check further down,
                // because the flag is already set.
                pastAddressKeyword = true

                // Try to match a single line format
                val sameAddressPattern = Regex("""(?:ADRESSE|ADDRESS)\s*:?\s*(.+)""")
                val sameAddressMatch = sameAddressPattern.find(upperLine)

                if (sameAddressMatch != null) {
                    val foundAddress = sameAddressMatch.groupValues[1].trim()
                    // Skip if it looks like just variations of "ADRESSE"
                    val cleanAfterKeyword = foundAddress.replace(Regex("[^A-Z]"), "")
                    // A short tail that is itself a spelling of the keyword (8 characters or
                    // fewer) is not taken as an address. Longer tails are always kept.
                    val isJustKeywordVariation = foundAddress.length <= 8 &&
                            isAddressKeyword(cleanAfterKeyword)

                    if (foundAddress.isNotEmpty() && !isJustKeywordVariation) {
                        combinedAddress = foundAddress
                        Log.d(LOG_TAG, "Found address on same line: $combinedAddress")
                    }
                }
            } else if (pastAddressKeyword && index < lines.size - 1) {
                // Stop collecting the address on section headers or dates
                val terminateAddressCollection = trimmedLine.isNotEmpty() &&
                        Regex(
                            """.*(?:CARTE|VALABLE|JUSQU'AU|DÉLIVRÉE|PRÉFECTURE|FRANCE|RÉPUBLIQUE|SIGNATURE|AUTORITÉ|PRTG|AIPES|MARITINES|LE\s+\d{2}\.\d{2}\.\d{4}|\d{2}\.\d{2}\.\d{4}).*""",
                            RegexOption.IGNORE_CASE
                        ).matches(trimmedLine)

                // Reached only for lines before the last, so the final line of the text is never
                // appended to the address. A line containing any terminator word or a dd.dd.dddd
                // date closes the section and stores what was collected.
                if (terminateAddressCollection) {
                    // If we hit a termination condition but have a combined address, save it
                    if (combinedAddress.isNotEmpty()) {
                        info["address"] = combinedAddress
                        Log.d(LOG_TAG, "Completed address extraction: $combinedAddress")
                    }
                    pastAddressKeyword = false
                } else {
                    // Look for standardized zipcode + city format
                    val zipcodeCityPattern = Regex("""^(\d{5})\s+([A-Z\s-]+)$""")
                    // Exactly five digits, whitespace, then only letters, spaces or hyphens up to
                    // the end of the line. Any digit or accent in the city makes it count as an
                    // address line instead.
                    val zipcodeCityMatch = zipcodeCityPattern.find(trimmedLine)

                    if (zipcodeCityMatch == null) {
                        // This line is likely part of the address
                        if (trimmedLine.isNotEmpty()) {
                            // Either add to existing address or start a new one
                            combinedAddress = if (combinedAddress.isNotEmpty()) {
                                "$combinedAddress $trimmedLine"
                            } else {
                                trimmedLine
                            }
                        }
                    } else {
                        val zipcode = zipcodeCityMatch.groupValues[1]
                        val city = zipcodeCityMatch.groupValues[2].trim()

                        info["zipcode"] = zipcode
                        info["city"] = city
                        Log.d(LOG_TAG, "Found zipcode: $zipcode, city: $city")

                        // If we already found an address, we can finish
                        if (combinedAddress.isNotEmpty()) {
                            // The section closes only if some address text came before the zip
                            // code. Otherwise it stays open and later lines are still collected.
                            info["address"] = combinedAddress
                            pastAddressKeyword = false
                        }
                    }
                }
            }

            // Capture standalone zipcode and city outside the address section
            if (!pastAddressKeyword) {
                // Look for standardized patterns for zipcode + city
                val zipcodeCityPattern = Regex("""^([A-Z0-9]{5})\s+([A-Z\s-]+)$""")
                // Runs on the uppercased line and allows letters in the five characters, but only
                // digits survive the cleanup. "75OO1 PARIS" leaves "751", is rejected, and nothing
                // is stored.
                val zipcodeCityMatch = zipcodeCityPattern.find(upperLine)
                if (zipcodeCityMatch != null) {
                    val rawZipcode = zipcodeCityMatch.groupValues[1]
                    val city = zipcodeCityMatch.groupValues[2].trim()

                    // Clean the zipcode by keeping only digits
                    val cleanZipcode = rawZipcode.replace(Regex("[^0-9]"), "")

                    // Only accept if we have exactly 5 digits after cleaning
                    if (cleanZipcode.length == 5) {
                        info["zipcode"] = cleanZipcode
                        info["city"] = city
                        Log.d(LOG_TAG, "Found standalone zipcode: $cleanZipcode, city: $city")
                    }
                }
            }
        }

        // Save combined address if we have one and haven't yet saved it
        if (pastAddressKeyword && combinedAddress.isNotEmpty()) {
            // The text ended while the section was still open, so the address gathered so far is
            // stored.
            info["address"] = combinedAddress
            Log.d(LOG_TAG, "Final address extraction: $combinedAddress")
        }

        Log.d(LOG_TAG, "Extracted additional info with coordinate filtering: $info")
        return info
    }

    /**
     * Extracts additional information using OCR text coordinates to filter out date content near address
     */
    private fun extractInfoWithCoordinates(text: String, visionText: Text): Map<String, String> {
        // OCR lines carry no coordinates, so each line is matched to the text block it overlaps
        // most. That block's centre Y is then compared with the Y of the address label. Date lines
        // are dropped before the shared extractor runs.
        Log.d(LOG_TAG, "Extracting additional information from text with coordinate filtering")

        val lines = text.lines()

        // Debug: Log all text blocks with their coordinates
        Log.d(LOG_TAG, "=== ALL TEXT BLOCKS WITH COORDINATES ===")
        var blockIndex = 0
        for (block in visionText.textBlocks) {
            val text = block.text.trim()
            val bounds = block.boundingBox
            if (bounds != null) {
                Log.d(LOG_TAG, "Block $blockIndex: '$text' -> Bounds(${bounds.left}, ${bounds.top}, ${bounds.right}, ${bounds.bottom}) CenterY: ${bounds.centerY()}")
            } else {
                Log.d(LOG_TAG, "Block $blockIndex: '$text' -> No bounding box")
            }
            blockIndex++
        }
        Log.d(LOG_TAG, "=== END TEXT BLOCKS ===")

        // First, find the Y coordinate of the ADDRESS keyword from OCR text blocks
        var addressYCoordinate: Int? = null

        // Only the first block containing the keyword counts. If that block has no bounding box,
        // addressYCoordinate stays null and the spatial step below is skipped for every line.
        for (block in visionText.textBlocks) {
            val blockText = block.text.uppercase().trim()
            if (blockText.contains("ADRESSE") || blockText.contains("ADDRESS")) {
                addressYCoordinate = block.boundingBox?.centerY()
                Log.d(LOG_TAG, ">>> Found ADRESSE keyword: '$blockText' at Y coordinate: $addressYCoordinate")

                // Also log the full bounding box for debugging
                val bounds = block.boundingBox
                if (bounds != null) {
                    Log.d(LOG_TAG, ">>> ADRESSE Bounds: (${bounds.left}, ${bounds.top}, ${bounds.right}, ${bounds.bottom})")
                }
                break
            }
        }

        Log.d(LOG_TAG, "=== INPUT LINES FOR FILTERING ===")
        var inputLineIndex = 0
        for (line in lines) {
            Log.d(LOG_TAG, "Line $inputLineIndex: '$line'")
            inputLineIndex++
        }
        Log.d(LOG_TAG, "=== END INPUT LINES ===")

        // Filter out lines that are date-related and should be ignored
        val filteredLines = mutableListOf<String>()

        for ((lineIndex, line) in lines.withIndex()) {
            var shouldFilter = false
            var filterReason = ""
            val trimmedLine = line.trim()
            val upperLine = trimmedLine.uppercase()

            // Check if line contains "DATE" AND "DE" AND "DÉLI" or similar patterns
            val datePatterns = listOf(
                Regex(".*DATE.*DE.*D[EÉ]LI?VR.*", RegexOption.IGNORE_CASE),
                Regex(".*DATE.*D[EÉ]LI?VR.*", RegexOption.IGNORE_CASE),
                Regex(".*D[AÀ]TE.*DE.*D[EÉ]LV.*", RegexOption.IGNORE_CASE),
                // Additional patterns for ID card scanning
                Regex(".*DATE.*OF.*ISSUE.*", RegexOption.IGNORE_CASE),
                Regex(".*DATE.*(DELIVR|DÉLIVR|DELIV|ÉMIS|ISSUE).*", RegexOption.IGNORE_CASE),
                // Patterns for date formats without labels
                Regex("^\\d{2}\\s+\\d{2}\\s+\\d{4}$"),  // "01 10 2015" format
                Regex("^\\d{1,2}\\s+\\d{1,2}\\s+\\d{4}$"), // "1 10 2015" format
                Regex("^\\d{2}/\\d{2}/\\d{4}$"),        // "01/10/2015" format
                Regex("^\\d{2}\\.\\d{2}\\.\\d{4}$")     // "01.10.2015" format
            )

            // matches() needs the whole uppercased line to fit. Labelled lines such as "4A.
            // dd.mm.yyyy" fit none of the bare-date patterns and no DATE pattern, so they reach
            // the extractor.
            for ((patternIndex, pattern) in datePatterns.withIndex()) {
                if (pattern.matches(upperLine)) {
                    shouldFilter = true
                    filterReason = "Pattern match #$patternIndex"
                    Log.d(LOG_TAG, ">>> FILTERING Line $lineIndex by pattern: '$line' (reason: $filterReason)")
                    break
                }
            }

            // If we haven't filtered yet and have address coordinates, check for spatial filtering
            if (!shouldFilter && addressYCoordinate != null) {
                // Find the text block that overlaps the most with this line
                var matchingBlock: Text.TextBlock? = null
                // Only a strictly higher score replaces the current match, so on a tie the
                // earliest block wins. With score 0 everywhere no block is chosen.
                var bestScore = 0
                for (block in visionText.textBlocks) {
                    val blockText = block.text.trim()
                    if (blockText.isEmpty()) continue

                    // Similarity score: length of the overlapping text
                    val score = when {
                        // Block is contained in line (for multi-word blocks)
                        upperLine.contains(blockText.uppercase()) -> blockText.length

                        // Line is contained in block (for Date cases)
                        blockText.uppercase().contains(upperLine) -> upperLine.length

                        // Partial match - block contains the start of the line
                        upperLine.length > 10 && blockText.uppercase().contains(upperLine.substring(0, 10)) -> 10

                        else -> 0
                    }
                    if (score > bestScore) {
                        bestScore = score
                        matchingBlock = block
                    }
                }

                Log.d(LOG_TAG, "Line $lineIndex: '$line' -> Best matching block: '${matchingBlock?.text?.trim()}' (score: $bestScore)")

                // Only lines containing "DATE" or shaped like "d d yyyy" with spaces can be
                // removed here. Spatial position alone never drops a line.
                matchingBlock?.let { block ->
                    val blockCenterY = block.boundingBox?.centerY()

                    if (blockCenterY != null) {
                        // The distance is in the same pixel units as the address box. With the
                        // address at Y 500, a date block at Y 650 (distance 150) is dropped as
                        // near, and one at Y 750 (distance 250, below) is kept. A date block at Y
                        // 300 is dropped because it lies above, whatever its distance.
                        val distance = abs(blockCenterY - addressYCoordinate!!)
                        val isDateContent = upperLine.contains("DATE") || upperLine.matches(Regex("^\\d{1,2}\\s+\\d{1,2}\\s+\\d{4}$"))
                        val isAboveAddress = blockCenterY < addressYCoordinate!!
                        // A fixed 200-pixel band, so its real size depends on the resolution of
                        // the image given to OCR.
                        val isCloseToAddress = distance < 200  // 200 Y-unit threshold

                        Log.d(LOG_TAG, "    Line Y: $blockCenterY, Address Y: $addressYCoordinate, Distance: $distance")
                        Log.d(LOG_TAG, "    Is date content: $isDateContent, Is above address: $isAboveAddress, Is close to address: $isCloseToAddress")

                        // Filter date content that's above the address OR very close to the address Y coordinate
                        if (isDateContent && (isAboveAddress || isCloseToAddress)) {
                            shouldFilter = true
                            filterReason = "Date content ${if (isAboveAddress) "above" else "near"} address (Y: $blockCenterY vs $addressYCoordinate, distance: $distance)"
                            Log.d(LOG_TAG, ">>> FILTERING Line $lineIndex by spatial analysis: '$line' (reason: $filterReason)")
                        }
                    } else {
                        Log.d(LOG_TAG, "    No Y coordinate available for matching block")
                    }
                } ?: run {
                    Log.d(LOG_TAG, "    No matching text block found for line: '$line'")
                }
            }

            // Only add the line if we're not filtering it
            if (!shouldFilter) {
                filteredLines.add(line)
                Log.d(LOG_TAG, ">>> KEEPING Line $lineIndex: '$line'")
            }
        }

        // Kept lines retain their original order and are rejoined with '\n', so the extractor sees
        // the same line structure minus the removed lines.
        Log.d(LOG_TAG, "=== FILTERING SUMMARY ===")
        Log.d(LOG_TAG, "Original lines: ${lines.size}, Filtered lines: ${filteredLines.size}, Removed: ${lines.size - filteredLines.size}")
        Log.d(LOG_TAG, "Filtered lines:")
        var filteredIndex = 0
        for (filteredLine in filteredLines) {
            Log.d(LOG_TAG, "  Filtered[$filteredIndex]: '$filteredLine'")
            filteredIndex++
        }
        Log.d(LOG_TAG, "=== END FILTERING SUMMARY ===")

        // Use the filtered lines with the existing extraction logic
        return extractFilteredInfo(filteredLines.joinToString("\n"))
    }

    private fun cleanMrzText(text: String): String {
        Log.d(LOG_TAG, "Cleaning extracted text")

        val lines = text.lines()
        val mrzLines = mutableListOf<String>()

        // Per line: trim, uppercase, strip a stray leading character (all spaces removed), then
        // turn a K next to fillers into '<' and a 0 between letters into O. The first matching
        // branch below classifies the line.
        for (line in lines) {
            val trimmed = line.trim().uppercase()

            // Remove isolated characters at the beginning if they don't fit the MRZ format
            val processedLine = removeIsolatedCharacter(trimmed)

            // Replace common OCR mistakes in MRZ
            val cleaned = processedLine
                .replace("K<", "<<") // K often misinterpreted as <
                .replace(">K", "><") // K often misinterpreted as <
                .replace(Regex("(?<=<)K(?=<|$)"), "<")   // K often misinterpreted as <
                .replace(Regex("(?<=[A-Z])0(?=[A-Z])"), "O")   // 0 (zero) might be O (letter) in MRZ

            // Check for different MRZ formats with more flexibility
            if (cleaned.length == 30 && (cleaned.startsWith("B") || cleaned.startsWith("C") || cleaned.startsWith("D")) && cleaned.matches(Regex("[A-Z0-9<]+"))) {
                // French driver's license MRZ format (1 line of 30 chars)
                mrzLines.add(cleaned)
                // Checked first, so any 30-character line starting with B, C or D is taken as a
                // licence line even if it sits in a TD1 zone.
                Log.d(LOG_TAG, "Found potential French driver license MRZ: $cleaned")
            } else if (cleaned.startsWith("IDFR") && cleaned.length >= 30) {
                // Line 1 of French TD1 format - be more lenient with format checking
                mrzLines.add(cleaned)
                // Has no upper length limit, so an IDFR line longer than 30 is kept here. It then
                // fails the 3 x 30 check below and ends up in the partial branch.
                Log.d(LOG_TAG, "Found potential MRZ line 1: $cleaned")
            } else if (cleaned.matches(Regex("\\d{12,15}[A-Z<]+.*")) && cleaned.length >= 30) {
                // Line 2 of French TD1 format (birth date, gender, expire date)
                mrzLines.add(cleaned)
                Log.d(LOG_TAG, "Found potential MRZ line 2: $cleaned")
            } else if (cleaned.length == 30 && cleaned.matches(Regex("[A-Z0-9<K]+"))) {
                // More lenient TD1 line detection (exactly 30 chars but might have different start)
                // This handles cases where OCR might have missed or added characters at the beginning
                val finalCleaned = cleaned
                    .replace("K<", "<<") // K often misinterpreted as <
                    .replace(">K", "><") // K often misinterpreted as <
                    .replace(Regex("(?<=<)K(?=<|$)"), "<")   // K often misinterpreted as <
                mrzLines.add(finalCleaned)
                Log.d(LOG_TAG, "Found potential TD1 MRZ line: $finalCleaned (from: $cleaned)")
            } else if (cleaned.matches(Regex("[A-Z<K]+")) && cleaned.length >= 25 && cleaned.contains("<")) {
                // Very lenient line 3 detection - starts with uppercase and contains < markers
                // This is likely line 3 (surname<<firstname)
                val finalCleaned = cleaned
                    .replace("K<", "<<") // K often misinterpreted as <
                    .replace(">K", "><") // K often misinterpreted as <
                    .replace(Regex("(?<=<)K(?=<|$)"), "<")   // K often misinterpreted as <
                mrzLines.add(finalCleaned)
                // Accepts letter-and-filler lines of 25 or more characters that contain '<'. Any
                // digit rules the line out.
                Log.d(LOG_TAG, "Found potential TD1 name line: $finalCleaned (from: $cleaned)")
            } else if ((cleaned.length in 34..36 || cleaned.length == 44) && cleaned.matches(Regex("[A-Z0-9<]+"))) {
                // TD2 format line (2 lines of 34-36 chars) or TD3 line (2 lines of 44 chars)
                mrzLines.add(cleaned)
                // 34 to 36 characters of A-Z, digits and '<'. Two such lines make the TD2 case
                // below.
                Log.d(LOG_TAG, "Found potential TD2 MRZ line: $cleaned")
            }
        }

        // Be more flexible with MRZ detection
        val lineCount = mrzLines.size
        Log.d(LOG_TAG, "Found $lineCount potential MRZ lines")

        // Keep the lines if they form a known format, or if there are at least 2 of them
        val cleanedText = when {
            // A single line is kept only if it is 30 characters long and starts with "D". A lone
            // 30-character line starting with "B" or "C" is accepted above but returns "" here.
            lineCount == 1 && mrzLines[0].length == 30 && mrzLines[0].startsWith("D") -> {
                Log.d(LOG_TAG, "Valid French driver license format detected (1 line of 30 chars)")
                mrzLines.joinToString("\n")
            }
            lineCount == 3 && mrzLines.all { it.length == 30 } -> {
                Log.d(LOG_TAG, "Valid TD1 format detected (3 lines of 30 chars)")
                mrzLines.joinToString("\n")
            }
            lineCount == 2 && mrzLines.all { it.length in 34..36 } -> {
                Log.d(LOG_TAG, "Valid TD2 format detected (2 lines of 34-36 chars)")
                mrzLines.joinToString("\n")
            }
            // Zero lines, or one line that is not a D licence line, yields "" so that MrzParser
            // gets no MRZ.
            lineCount < 2 -> {
                Log.d(LOG_TAG, "Invalid MRZ format: only $lineCount lines found, need at least 1-3 lines depending on document type")
                ""
            }
            else -> {
                // Any other count of at least two lines is passed through as is, for example four
                // lines, or two lines of 30 characters. MrzParser then decides whether it is
                // valid.
                Log.d(LOG_TAG, "Partial MRZ detected with $lineCount lines - may be valid")
                mrzLines.joinToString("\n")
            }
        }

        Log.d(LOG_TAG, "Cleaned MRZ text result: $cleanedText")
        return cleanedText
    }

    /**
     * Handles text that may have an isolated character added at the beginning
     * by intelligently detecting and removing the prefix character
     * @param line the text line to process
     * @return the cleaned line with isolated character removed if applicable
     */
    private fun removeIsolatedCharacter(line: String): String {
        Log.d(LOG_TAG, "Processing line for isolated character removal: '$line'")
        // The caller has already trimmed and uppercased the line. Every return path gives a line
        // without spaces.
        val lineWithoutSpaces = line.replace(" ", "")

        // Check for pattern: single character followed by space and more content (THE FOCUS)
        val isolatedCharPattern = Regex("^([A-Za-z0-9])\\s+(.+)")
        val isolatedMatch = isolatedCharPattern.find(line.trim())
        // Example: "X" followed by a space and 30 characters returns just those 30. Only a letter
        // or digit separated by whitespace counts as stray; a leading '<' is never removed.
        if (isolatedMatch != null) {
            val isolatedChar = isolatedMatch.groupValues[1]
            val remainingContent = isolatedMatch.groupValues[2].replace(" ", "") // Remove spaces from remaining content
            
            Log.d(LOG_TAG, "Found isolated character '$isolatedChar' before content '$remainingContent'")
            
            // If the remaining content would fit MRZ length requirements (without spaces), remove the isolated character
            when {
                // The stray character is dropped only when what remains (spaces removed) has an
                // MRZ length of 30 or 34 to 36. Otherwise it stays, glued to the rest.
                remainingContent.length == 30 -> {
                    Log.d(LOG_TAG, "Removing isolated character '$isolatedChar' - remaining content has correct TD1 length (30)")
                    return remainingContent
                }
                remainingContent.length in 34..36 -> {
                    Log.d(LOG_TAG, "Removing isolated character '$isolatedChar' - remaining content has correct TD2 length (${remainingContent.length})")
                    return remainingContent
                }
                // Additional check: if the full line (without spaces) would be too long for MRZ,
                // but removing the first character gives a valid MRZ length
                lineWithoutSpaces.length > 36 && remainingContent.length <= 36 -> {
                    Log.d(LOG_TAG, "Removing isolated character '$isolatedChar' - full line too long (${lineWithoutSpaces.length}), remaining fits MRZ format")
                    return remainingContent
                }
                else -> {
                    Log.d(LOG_TAG, "Keeping isolated character '$isolatedChar' - remaining content length ${remainingContent.length} doesn't match MRZ format")
                }
            }
        }
        
        // For all other cases, just remove spaces and return
        return lineWithoutSpaces
    }


    /**
     * Extracts useful information from the OCR text without coordinate filtering
     */
    private fun extractAdditionalInfo(text: String): Map<String, String> {
        Log.d(LOG_TAG, "Extracting additional information from text")
        val info = mutableMapOf<String, String>()

        val lines = text.lines()

        // Extract specific fields using regex and patterns
        var pastAddressKeyword = false

        var combinedAddress = ""

        for ((index, line) in lines.withIndex()) {
            val trimmedLine = line.trim()
            val upperLine = trimmedLine.uppercase()

            Log.d(LOG_TAG, "Processing line for additional info: $upperLine")

            // Extract birthdetail (date, city, department code) from key "3. DD.MM.YYYY (CITY DEPT)"
            val birthDetailPattern = Regex("""3\.?\s*([0-9]{2})\.([0-9]{2})\.([0-9]{4})\s*\(([A-Z\s]+)\s+(\d{2,3})\)""")
            val birthDetailMatch = birthDetailPattern.find(upperLine)
            if (birthDetailMatch != null) {
                val day = birthDetailMatch.groupValues[1]
                val month = birthDetailMatch.groupValues[2]
                val year = birthDetailMatch.groupValues[3]
                val city = birthDetailMatch.groupValues[4].trim()
                val departmentCode = birthDetailMatch.groupValues[5]

                info["birthDate"] = "$day/$month/$year"
                info["birthPlace"] = city
                info["birthDepartmentCode"] = departmentCode
                Log.d(LOG_TAG, "Found birth info from key '3.': date=$day/$month/$year, city=$city, dept=$departmentCode")
            }

            // Extract issue date from key "4a." (e.g., "4a. 01.10.2015")
            val issueDatePattern = Regex("""4A\.?\s*([0-9]{2})\.?([0-9]{2})\.?([0-9]{4})""")
            val issueDateMatch = issueDatePattern.find(upperLine)
            if (issueDateMatch != null) {
                val day = issueDateMatch.groupValues[1]
                val month = issueDateMatch.groupValues[2]
                val year = issueDateMatch.groupValues[3]

                info["issueDate"] = "$day/$month/$year"
                Log.d(LOG_TAG, "Found issue date from key '4a.': $day/$month/$year")
            }

            // Extract issue authority from key "4c." (e.g., "4c. 06004 PREF 06 NICE CEDEX 1")
            val issuerPattern = Regex("""4C\.?\s*([0-9]{5})\s+([A-Z\s]+)""")
            val issuerMatch = issuerPattern.find(upperLine)
            if (issuerMatch != null) {
                val zipCode = issuerMatch.groupValues[1]
                val authority = issuerMatch.groupValues[2].trim()

                info["issueZipCode"] = zipCode.take(2)
                info["issueAuthority"] = authority
                Log.d(LOG_TAG, "Found issue authority from key '4c.': zipcode=$zipCode, city=$authority")
            }

            // Try multiple strategies to extract birth place - more robust
            // Strategy 1: Look for common prefixes
            // This generic fallback only applies if key "3." didn't already provide the city
            val birthPlacePatterns = listOf(
                Regex("""À\s*:?\s*([A-Z\s0-9E]+(?:\s+ARRONDISSEMENT)?)"""),
                Regex("""(?:NE|NÉ)\s*(?:\(E\))?\s*(?:LE|A)\s*[\d/\.\s]*(?:A|EN|LE)?\s*([A-Z\s]{3,})"""),
                Regex("""LIEU\s*(?:DE)?\s*NAISSANCE\s*:?\s*([A-Z\s]{3,})"""),
                Regex("""(?:A|EN)\s+([A-Z]{3,}(?:\s+[A-Z]{3,})*)\s*(?:\(\d{2,3}\))?""")
            )

            // Try to find birth place using multiple patterns as fallback
            for (pattern in birthPlacePatterns) {
                val match = pattern.find(upperLine)
                if (match != null) {
                    val place = match.groupValues[1].trim()
                    // Only consider it a birth place if it's not too short and isn't only digits
                    if (place.length >= 3 && !place.matches(Regex("\\d+"))) {
                        if (!info.containsKey("birthPlace")) { // Only set if not already found from key 3.
                            info["birthPlace"] = place
                            Log.d(LOG_TAG, "Found birth place (fallback): $place")
                        }
                        break
                    }
                }
            }

            // Look for department codes (typically 2-3 digit numbers in parentheses)
            val deptCodePattern = Regex("""\((\d{2,3})\)""")
            val deptCodeMatch = deptCodePattern.find(upperLine)
            if (deptCodeMatch != null) {
                val deptCode = deptCodeMatch.groupValues[1]
                // If it's 2-3 digits, it's likely a department code
                if (deptCode.length in 2..3) {
                    if (!info.containsKey("birthDepartmentCode")) { // Only set if not already found from key 3.
                        info["departmentCode"] = deptCode
                        Log.d(LOG_TAG, "Found department code (fallback): $deptCode")
                    }
                }
            }

            // Extract address with enhanced robust pattern matching
            if (upperLine.contains("ADRESSE") || upperLine.contains("ADDRESS")) {
                pastAddressKeyword = true

                // Try to match a single line format
                val sameAddressPattern = Regex("""(?:ADRESSE|ADDRESS)\s*:?\s*(.+)""")
                val sameAddressMatch = sameAddressPattern.find(upperLine)

                if (sameAddressMatch != null) {
                    val foundAddress = sameAddressMatch.groupValues[1].trim()
                    // Skip if it looks like just variations of "ADRESSE"
                    val cleanAfterKeyword = foundAddress.replace(Regex("[^A-Z]"), "")
                    val isJustKeywordVariation = foundAddress.length <= 8 &&
                            isAddressKeyword(cleanAfterKeyword)

                    if (foundAddress.isNotEmpty() && !isJustKeywordVariation) {
                        combinedAddress = foundAddress
                        Log.d(LOG_TAG, "Found address on same line: $combinedAddress")
                    } else if (isJustKeywordVariation) {
                        Log.d(LOG_TAG, "Filtered out address variation: $foundAddress")
                    }
                } else {
                    Log.d(LOG_TAG, "ADRESSE keyword found, looking for address on next lines")
                }
            } else if (pastAddressKeyword && index < lines.size - 1) {
                // Stop collecting the address on section headers or dates
                val terminateAddressCollection = trimmedLine.isNotEmpty() &&
                        Regex(
                            """.*(?:CARTE|VALABLE|JUSQU'AU|DÉLIVRÉE|PRÉFECTURE|FRANCE|RÉPUBLIQUE|SIGNATURE|AUTORITÉ|PRTG|AIPES|MARITINES|LE\s+\d{2}\.\d{2}\.\d{4}|\d{2}\.\d{2}\.\d{4}).*""",
                            RegexOption.IGNORE_CASE
                        ).matches(trimmedLine)

                if (terminateAddressCollection) {
                    // If we hit a termination condition but have a combined address, save it
                    if (combinedAddress.isNotEmpty()) {
                        info["address"] = combinedAddress
                        Log.d(LOG_TAG, "Completed address extraction: $combinedAddress")
                    }
                    Log.d(LOG_TAG, "Stopping address collection due to non-address content: $trimmedLine")
                    pastAddressKeyword = false
                } else {
                    // Look for standardized zipcode + city format
                    val zipcodeCityPattern = Regex("""^(\d{5})\s+([A-Z\s-]+)$""")
                    val zipcodeCityMatch = zipcodeCityPattern.find(trimmedLine)

                    if (zipcodeCityMatch == null) {
                        // This line is likely part of the address
                        if (trimmedLine.isNotEmpty()) {
                            // Either add to existing address or start a new one
                            combinedAddress = if (combinedAddress.isNotEmpty()) {
                                "$combinedAddress $trimmedLine"
                            } else {
                                trimmedLine
                            }
                            Log.d(LOG_TAG, "Added to address: $trimmedLine, full address now: $combinedAddress")
                        }
                    } else {
                        val zipcode = zipcodeCityMatch.groupValues[1]
                        val city = zipcodeCityMatch.groupValues[2].trim()

                        info["zipcode"] = zipcode
                        info["city"] = city
                        Log.d(LOG_TAG, "Found zipcode: $zipcode, city: $city")

                        // Either stop collecting address since we found the zipcode,
                        // or continue looking for an address on the next lines
                        if (combinedAddress.isEmpty()) {
                            Log.d(LOG_TAG, "Found zipcode/city, continuing to look for address on next lines")
                        } else {
                            // If we already found an address, we can finish
                            info["address"] = combinedAddress
                            Log.d(LOG_TAG, "Completed address extraction (address before zipcode): $combinedAddress")
                            pastAddressKeyword = false
                        }
                    }
                }
            }

            // Capture standalone zipcode and city outside the address section
            if (!pastAddressKeyword) {
                // Look for standardized patterns for zipcode + city
                val zipcodeCityPattern = Regex("""^([A-Z0-9]{5})\s+([A-Z\s-]+)$""")
                val zipcodeCityMatch = zipcodeCityPattern.find(upperLine)
                if (zipcodeCityMatch != null) {
                    val rawZipcode = zipcodeCityMatch.groupValues[1]
                    val city = zipcodeCityMatch.groupValues[2].trim()

                    // Clean the zipcode by keeping only digits
                    val cleanZipcode = rawZipcode.replace(Regex("[^0-9]"), "")

                    // Only accept if we have exactly 5 digits after cleaning
                    if (cleanZipcode.length == 5) {
                        info["zipcode"] = cleanZipcode
                        info["city"] = city
                        Log.d(LOG_TAG, "Found standalone zipcode: $cleanZipcode (cleaned from $rawZipcode), city: $city")
                    } else {
                        Log.d(LOG_TAG, "Invalid standalone zipcode after cleaning: $cleanZipcode (from $rawZipcode)")
                    }
                }
            }
        }

        // Save combined address if we have one and haven't yet saved it
        if (pastAddressKeyword && combinedAddress.isNotEmpty()) {
            info["address"] = combinedAddress
            Log.d(LOG_TAG, "Final address extraction: $combinedAddress")
        }

        Log.d(LOG_TAG, "Extracted additional info: $info")
        return info
    }


    /**
     * Checks if a text looks like a variation of "ADDRESS"
     * This helps filter out cases where the OCR has picked up variations like "ADDRESSE", "ADDRESES", etc.
     */
    private fun isAddressKeyword(text: String): Boolean {
        // Examples: "ADDRESE" matches the regex. "ADDRBSS" differs from "ADDRESS" in one position,
        // so it counts. A 6- to 8-letter word differing in two or more positions does not.
        return when {
            // Direct match
            text == "ADDRESS" -> true

            // Common OCR mistakes
            text.matches(Regex("ADDRES{1,2}[ES]?")) -> true
            text.startsWith("ADDRES") && text.length <= 8 -> true

            // Check for similar patterns with character replacements
            text.length in 6..8 -> {
                // Count how many characters are different from "ADDRESS"
                val target = "ADDRESS"
                // Differences are counted position by position up to the shorter length, and the
                // length gap is then added. "ADDRES" vs "ADDRESS" would score 1, although the
                // startsWith rule above already accepts it.
                var diffCount = 0
                val minLength = minOf(text.length, target.length)

                for (i in 0 until minLength) {
                    if (text[i] != target[i]) diffCount++
                    if (diffCount > 1) break
                }

                // Add difference for length discrepancy
                diffCount += abs(text.length - target.length)

                // If only 1 character difference, probably just OCR error
                diffCount <= 1
            }

            else -> false
        }
    }

    private fun saveMrzData(mrzData: MrzData) {
        saveToViewModel(mrzData, emptyMap())
    }

    private fun saveToViewModel(mrzData: MrzData, additionalInfo: Map<String, String>) {
        Log.d(LOG_TAG, "Saving MRZ data to ViewModel: $mrzData")
        Log.d(LOG_TAG, "Additional OCR info: $additionalInfo")

        // Any scanType other than these two saves nothing, yet the screen still closes.
        when (scanType) {
            "id_card" -> saveIdCard(mrzData, additionalInfo)
            "driver_license" -> saveDriverLicense(mrzData, additionalInfo)
        }
    }

    /**
     * Saves driver license data to the current document in the ViewModel
     */
    private fun saveDriverLicense(mrzData: MrzData, additionalInfo: Map<String, String> = emptyMap()) {
        Log.d(LOG_TAG, "Saving driver license data: $mrzData")
        Log.d(LOG_TAG, "Driver license additional OCR info: $additionalInfo")

        // Get current document if any, or create a new one
        val currentDocument = viewModel.documentLive.value
        // When a document already exists, updatedDocument is that same instance, so every
        // assignment below changes the ViewModel's current document directly before it is
        // reassigned.
        val updatedDocument = currentDocument ?: Document()

        // Set document type to DRIVER_LICENSE
        updatedDocument.type = Document.Type.DRIVER_LICENSE

        // Use document number
        if (mrzData.documentNumber.isNotEmpty()) {
            updatedDocument.number = mrzData.documentNumber
        }

        // Parse expiry date (DD/MM/YYYY)
        if (mrzData.expiryDate.isNotEmpty()) {
            try {
                // Expects "DD/MM/YYYY" and reorders it for the yyyy-MM-dd pattern. Any other
                // number of parts is ignored silently. SimpleDateFormat is lenient by default, so
                // an out-of-range day rolls into the next month instead of throwing.
                val parts = mrzData.expiryDate.split("/")
                if (parts.size == 3) {
                    val day = parts[0]
                    val month = parts[1]
                    val year = parts[2]
                    val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                    val date = dateFormat.parse("$year-$month-$day")
                    updatedDocument.expiryDate = date
                }
            } catch (e: Exception) {
                Log.e(LOG_TAG, "Error parsing expiry date: ${mrzData.expiryDate}", e)
            }
        }

        // Parse birth date (DD/MM/YYYY)
        if (mrzData.birthDate.isNotEmpty()) {
            try {
                val parts = mrzData.birthDate.split("/")
                if (parts.size == 3) {
                    val day = parts[0]
                    val month = parts[1]
                    val year = parts[2]
                    val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                    val date = dateFormat.parse("$year-$month-$day")
                    updatedDocument.birthDate = date
                }
            } catch (e: Exception) {
                Log.e(LOG_TAG, "Error parsing birth date: ${mrzData.birthDate}", e)
            }
        }

        // Add driver license specific information from additionalInfo
        additionalInfo["issueAuthority"]?.let {
            updatedDocument.issuedAuthority = it
            Log.d(LOG_TAG, "Driver license issue authority from OCR: $it")
        }

        additionalInfo["issueZipCode"]?.let {
            updatedDocument.issuedZipCode = it
            Log.d(LOG_TAG, "Driver license issue zipcode from OCR: $it")
        }

        // Extract issue date (4a)
        additionalInfo["issueDate"]?.let {
            try {
                // Parse DD/MM/YYYY format into a Date object
                val parts = it.split("/")
                if (parts.size == 3) {
                    val day = parts[0]
                    val month = parts[1]
                    val year = parts[2]
                    val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                    val date = dateFormat.parse("$year-$month-$day")
                    updatedDocument.issuedDate = date
                    Log.d(LOG_TAG, "Driver license issue date from OCR: $it")
                }
            } catch (e: Exception) {
                Log.e(LOG_TAG, "Error parsing driver license issue date: $it", e)
            }
        }

        // Transfer over any existing field values
        if (currentDocument != null) {
            // Id and customerId must be preserved
            updatedDocument.id = currentDocument.id
            updatedDocument.customerId = currentDocument.customerId
            updatedDocument.revision = currentDocument.revision

            // Preserve fields that are not being overridden
            if (currentDocument.creationDate != null) {
                updatedDocument.creationDate = currentDocument.creationDate
            }

            // Preserve fields that we're not explicitly setting
            if (currentDocument.issuedDate != null && !additionalInfo.containsKey("issueDate")) {
                updatedDocument.issuedDate = currentDocument.issuedDate
            }
            if (currentDocument.issuedAuthority != null && !additionalInfo.containsKey("issueAuthority")) {
                updatedDocument.issuedAuthority = currentDocument.issuedAuthority
            }
            if (currentDocument.issuedZipCode != null && !additionalInfo.containsKey("issueZipCode")) {
                updatedDocument.issuedZipCode = currentDocument.issuedZipCode
            }
        } else {
            // Set customer ID if available
            viewModel.contractLive.value?.customer?.let {
                // A new document takes its customer id from the contract's customer, if there is
                // one.
                updatedDocument.customerId = it.id.toLong()
            }
        }

        // Save updated document to ViewModel
        viewModel.setDocument(updatedDocument)
        Log.d(LOG_TAG, "Driver license document saved with number: ${updatedDocument.number}")
    }

    /**
     * Saves ID card data to the customer in the ViewModel
     */
    private fun saveIdCard(mrzData: MrzData, additionalInfo: Map<String, String> = emptyMap()) {
        // Get the existing customer or create a new one
        val currentCustomer = viewModel.contractLive.value?.customer ?: Customer()

        // Update customer with MRZ data
        currentCustomer.apply {
            // Empty MRZ fields never overwrite what the customer already holds. A partial scan
            // therefore only fills or replaces the fields it actually found.
            if (mrzData.givenName.isNotEmpty()) {
                firstName = mrzData.givenName
            }
            if (mrzData.surname.isNotEmpty()) {
                lastName = mrzData.surname
            }
            // Parse birth date from MRZ
            if (mrzData.birthDate.isNotEmpty()) {
                try {
                    val parts = mrzData.birthDate.split("/")
                    if (parts.size == 3) {
                        val day = parts[0]
                        val month = parts[1]
                        val year = parts[2]
                        val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                        val date = dateFormat.parse("$year-$month-$day")
                        birthDate = date
                    }
                } catch (e: Exception) {
                    Log.e(LOG_TAG, "Error parsing birth date: ${mrzData.birthDate}", e)
                }
            }

            // Add birth place, department code and address from MRZ data
            if (mrzData.birthPlace.isNotEmpty()) {
                birthLocation = mrzData.birthPlace
                Log.d(LOG_TAG, "Customer birth place: ${mrzData.birthPlace}")
            }

            if (mrzData.departmentCode.isNotEmpty()) {
                // The department code of birth is what gets stored as birthZipCode.
                birthZipCode = mrzData.departmentCode
                Log.d(LOG_TAG, "Customer department code: ${mrzData.departmentCode}")
            }

            if (mrzData.address.isNotEmpty()) {
                address = mrzData.address
                Log.d(LOG_TAG, "Customer address: ${mrzData.address}")
            }

            // Additional address information captured directly through OCR
            additionalInfo["zipcode"]?.let {
                // Zip code and city come straight from OCR and replace existing values whenever
                // present.
                zipCode = it
                Log.d(LOG_TAG, "Customer zipcode from OCR: $it")
            }

            additionalInfo["city"]?.let {
                city = it
                Log.d(LOG_TAG, "Customer city from OCR: $it")
            }

            // Nationality is only logged
            if (mrzData.nationality.isNotEmpty()) {
                Log.d(LOG_TAG, "Customer nationality: ${mrzData.nationality}")
            }
        }

        // Log ID card specific fields from additionalInfo
        if (additionalInfo.isNotEmpty()) {
            additionalInfo["issueDate"]?.let {
                try {
                    val parts = it.split("/")
                    if (parts.size == 3) {
                        val day = parts[0]
                        val month = parts[1]
                        val year = parts[2]
                        val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                        dateFormat.parse("$year-$month-$day")
                        Log.d(LOG_TAG, "ID card issue date: $it")
                    }
                } catch (e: Exception) {
                    Log.e(LOG_TAG, "Error parsing issue date: $it", e)
                }
            }

            additionalInfo["issueAuthority"]?.let {
                Log.d(LOG_TAG, "ID card issue authority: $it")
            }

            additionalInfo["issueZipCode"]?.let {
                Log.d(LOG_TAG, "ID card issue zipcode: $it")
            }
        }

        // Save updated customer to ViewModel
        viewModel.updateCustomerData(currentCustomer)
        Log.d(LOG_TAG, "ID card data saved to customer: ${currentCustomer.firstName} ${currentCustomer.lastName}")
    }

    /**
     * scanSide is changed before the next capture, so the next processScan call goes to
     * processVersoScan. mrzData from the recto is left in place.
     */
    private fun switchToVerso() {
        // Show a toast to indicate scan side switch
        Toast.makeText(
            requireContext(),
            getString(R.string.scan_verso_side),
            Toast.LENGTH_LONG
        ).show()

        // Update state to verso and reset for new capture
        scanSide = ScanSide.VERSO
        // Clears the recto bitmap and path, but not mrzData or documentFormat.
        resetCapture()

        // Update button text
        captureButton.text = getString(R.string.scan_id_verso)
    }

    /**
     * Corrects the orientation of the bitmap based on EXIF information
     */
    private fun correctOrientation(bitmap: Bitmap, path: String): Bitmap {
        // Only the three EXIF rotation values are handled. Mirrored, transposed, normal and
        // undefined orientations all return the bitmap unchanged.
        try {
            val exifInterface = ExifInterface(path)
            val orientation = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )

            val matrix = Matrix()
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    Log.d(LOG_TAG, "Rotating image by 90 degrees")
                    matrix.postRotate(90f)
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    Log.d(LOG_TAG, "Rotating image by 180 degrees")
                    matrix.postRotate(180f)
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    Log.d(LOG_TAG, "Rotating image by 270 degrees")
                    matrix.postRotate(270f)
                }
                else -> {
                    // No rotation needed
                    return bitmap
                }
            }

            // For 90 and 270 degrees width and height swap in the result. Passing true applies
            // filtering while rotating.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "Error reading EXIF data or rotating image", e)
            // If EXIF cannot be read, the unrotated bitmap is used rather than failing the
            // capture.
            return bitmap
        }
    }

    /**
     * Detects document format based on alternative heuristics when standard MRZ detection fails.
     * This method tries different patterns to identify document types even when OCR quality is poor.
     *
     * @param originalText The original unprocessed OCR text
     * @param cleanedText The cleaned/processed MRZ text (if any)
     * @return The detected document format, or null if no format can be identified
     */
    private fun detectFallbackFormat(originalText: String, cleanedText: String): DocumentFormat? {
        // Look for common patterns that may indicate document type
        val textLines = cleanedText.lines()

        // Try to identify French TD1 format with multiple patterns
        when {
            // Pattern: Multiple lines + IDFR + address formatting
            textLines.size >= 2 && textLines.any { it.startsWith("IDFR") } &&
                    originalText.contains("ADRESSE") -> {
                // Reached only with a valid MRZ. An IDFR line plus the literal, case-sensitive
                // "ADRESSE" in the raw text is checked before the two-line rule. A two-line IDFR
                // result with an address label is therefore still treated as TD1.
                Log.d(LOG_TAG, "Detected French TD1 format (fallback pattern matching)")
                return DocumentFormat.TD1_FRENCH
            }

            // Pattern: Exactly 2 lines + IDFR
            textLines.size == 2 && textLines.any { it.startsWith("IDFR") } -> {
                // Only when the raw text lacks "ADRESSE".
                Log.d(LOG_TAG, "Detected French TD2 format (fallback pattern matching)")
                return DocumentFormat.TD2_FRENCH
            }
        }

        // The caller maps null to OTHER.
        return null
    }

    /**
     * Detects document format when the MRZ could not be parsed.
     * This method looks for structural patterns and address-related content that indicate document types.
     *
     * @param text The original OCR text from the document
     * @param cleanedText The cleaned/processed MRZ text (if any)
     * @return The detected document format, or null if no format can be identified
     */
    private fun detectNonMrzFormat(text: String, cleanedText: String): DocumentFormat? {
        // On this path cleanedText is often "", giving one empty line. In that case only the
        // phrase check below can succeed.
        val textLines = cleanedText.lines()

        // If the text contains "ADRESSE", look for an IDFR MRZ line confirming a French ID
        when {
            // Pattern: Has address section + characteristic patterns of French TD1 format
            text.contains("ADRESSE") &&
                    textLines.any { it.contains("IDFR") || it.startsWith("IDFR") } -> {
                Log.d(LOG_TAG, "Detected French TD1 format (fallback - address + IDFR pattern)")
                return DocumentFormat.TD1_FRENCH
            }

            // Pattern: Has French text indicators or national identification markers
            text.contains("RÉPUBLIQUE FRANÇAISE") ||
                    text.contains("CARTE NATIONALE") -> {
                Log.d(LOG_TAG, "Detected French ID format (fallback - French text patterns)")
                return DocumentFormat.TD1_FRENCH
            }
        }

        return null
    }
}
