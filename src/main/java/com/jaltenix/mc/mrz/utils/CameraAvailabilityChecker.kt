/*
 * Finds the activities able to handle the image-capture intent and builds one explicit capture
 * intent per activity, each asked to write its photo to the given output Uri.
 */
package com.jaltenix.mc.mrz.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore

class CameraAvailabilityChecker(
    context: Context,
    private val outputUri: Uri?
) {
    private val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    /**
     * The query runs once at construction, so apps installed later are not seen by this instance.
     * MATCH_DEFAULT_ONLY keeps only activities that accept implicit launches.
     */
    private val captureActivities = context.packageManager.queryIntentActivities(
        captureIntent,
        PackageManager.MATCH_DEFAULT_ONLY
    )

    fun createCaptureIntents(): List<Intent> {
        // Without an output Uri the photo has nowhere to go, so no intents are built.
        val targetUri = outputUri ?: return emptyList()
        val intents = mutableListOf<Intent>()
        for (res in captureActivities) {
            val intent = Intent(captureIntent)
            intent.component = ComponentName(res.activityInfo.packageName, res.activityInfo.name)
            intent.setPackage(res.activityInfo.packageName)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, targetUri)
            intents.add(intent)
        }
        return intents
    }

    fun hasCaptureActivity(): Boolean = captureActivities.isNotEmpty()
}
