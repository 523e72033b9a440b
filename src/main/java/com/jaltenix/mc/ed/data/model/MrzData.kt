package com.jaltenix.mc.ed.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Modelo de datos para información MRZ
 */
@Parcelize
data class MrzData(
    val documentType: String = "",
    val countryCode: String = "",
    val surname: String = "",
    val givenName: String = "",
    val documentNumber: String = "",
    val nationality: String = "",
    val birthDate: String = "",
    val sex: String = "",
    val expiryDate: String = "",
    val personalNumber: String = "",
    val birthPlace: String = "",
    val departmentCode: String = "",
    val address: String = "",
    val isValid: Boolean = false
) : Parcelable
