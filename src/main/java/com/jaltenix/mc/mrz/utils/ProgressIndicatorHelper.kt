/*
 * Maps a step name to a position in one of two fixed flows, customer with 8 positions or employee
 * with 7. It then pushes the count and the current position into an indicator through reflection.
 * Because the indicator is typed Any, any object works if it has either a setCount(int) method or
 * a public int count field, plus a selectStep(int) method; a Kotlin var count compiles to
 * setCount. Names match case-insensitively, and unknown names fall back to position 0.
 */
package com.jaltenix.mc.mrz.utils

import android.util.Log

object ProgressIndicatorHelper {

    fun updateProgress(
        progressIndicator: Any,
        isEmployee: Boolean,
        currentStepName: String
    ) {
        val count = getStepCount(isEmployee)

        val index = getStepIndex(isEmployee, currentStepName)

        // The first attempt uses the setCount setter. If looking up or calling either method
        // throws, the fallback writes a public count field instead, so the count may be applied
        // twice. Only when the fallback also fails is the error logged, so a missing selectStep
        // ends in a log entry rather than a crash.
        try {
            val setCountMethod = progressIndicator.javaClass.getMethod("setCount", Int::class.javaPrimitiveType!!)
            val updateViewAtMethod = progressIndicator.javaClass.getMethod("selectStep", Int::class.javaPrimitiveType!!)
            setCountMethod.invoke(progressIndicator, count)
            updateViewAtMethod.invoke(progressIndicator, index)
        } catch (e: Exception) {
            try {
                val countField = progressIndicator.javaClass.getField("count")
                countField.setInt(progressIndicator, count)
                val updateViewAtMethod = progressIndicator.javaClass.getMethod("selectStep", Int::class.javaPrimitiveType!!)
                updateViewAtMethod.invoke(progressIndicator, index)
            } catch (e2: Exception) {
                Log.e("ProgressHelper", "Could not configure progress indicator", e2)
            }
        }
    }

    /**
     * For example, "GeneralPhotos" lowercases to "generalphotos" and gives index 4, the same slot
     * as damages and checklist.
     */
    fun getCustomerStepIndex(stepName: String): Int {
        return when (stepName.lowercase()) {
            "customerstep", "customer" -> CustomerStep.CUSTOMER.index
            "customerdocuments", "customerdocs" -> CustomerStep.CUSTOMER_DOCS.index
            "price" -> CustomerStep.PRICE.index
            "vehicle" -> CustomerStep.VEHICLE.index
            "checklist" -> CustomerStep.CHECKLIST.index
            "damages" -> CustomerStep.DAMAGES.index
            "generalphotos" -> CustomerStep.GENERAL_PHOTOS.index
            "dashboard" -> CustomerStep.DASHBOARD.index
            "review" -> CustomerStep.REVIEW.index
            "signature" -> CustomerStep.CUSTOMER_SIGNATURE.index
            "signatureagent" -> CustomerStep.AGENT_SIGNATURE.index
            else -> 0
        }
    }

    /**
     * The employee flow has no separate checklist, photo or review positions, so those names fold
     * into the damages or dashboard slot; "checklist" gives 3.
     */
    fun getEmployeeStepIndex(stepName: String): Int {
        return when (stepName.lowercase()) {
            "employeeselection", "employee" -> EmployeeStep.EMPLOYEE_SELECTION.index
            "price" -> EmployeeStep.PRICE.index
            "vehicle" -> EmployeeStep.VEHICLE.index
            "damages", "checklist", "generalphotos" -> EmployeeStep.DAMAGES.index
            "dashboard", "review" -> EmployeeStep.DASHBOARD.index
            "signature" -> EmployeeStep.CUSTOMER_SIGNATURE.index
            "signatureagent" -> EmployeeStep.AGENT_SIGNATURE.index
            else -> 0
        }
    }

    fun getStepIndex(isEmployee: Boolean, stepName: String): Int {
        return if (isEmployee) getEmployeeStepIndex(stepName) else getCustomerStepIndex(stepName)
    }

    /**
     * The total is read from the last entry, and every entry in each enum carries the same total.
     */
    fun getStepCount(isEmployee: Boolean): Int {
        return if (isEmployee) {
            EmployeeStep.AGENT_SIGNATURE.total
        } else {
            CustomerStep.AGENT_SIGNATURE.total
        }
    }

    /**
     * Indexes repeat, with 4 used by three entries and 5 by two, so eleven entries cover positions
     * 0 to 7 and index is not the ordinal.
     */
    enum class CustomerStep(val index: Int, val total: Int) {
        CUSTOMER(0, 8),
        CUSTOMER_DOCS(1, 8),
        PRICE(2, 8),
        VEHICLE(3, 8),
        DAMAGES(4, 8),
        CHECKLIST(4, 8),
        GENERAL_PHOTOS(4, 8),
        DASHBOARD(5, 8),
        REVIEW(5, 8),
        CUSTOMER_SIGNATURE(6, 8),
        AGENT_SIGNATURE(7, 8)
    }

    enum class EmployeeStep(val index: Int, val total: Int) {
        EMPLOYEE_SELECTION(0, 7),
        PRICE(1, 7),
        VEHICLE(2, 7),
        DAMAGES(3, 7),
        DASHBOARD(4, 7),
        CUSTOMER_SIGNATURE(5, 7),
        AGENT_SIGNATURE(6, 7)
    }
}
