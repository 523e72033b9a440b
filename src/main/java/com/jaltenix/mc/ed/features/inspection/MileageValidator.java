package com.jaltenix.mc.ed.features.inspection;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.mrz.utils.DateUtils;

import java.util.Date;
import java.util.Locale;

/**
 * Valide les informations de kilométrage et de carburant saisies lors d'un départ ou d'un retour,
 * en comparant avec l'historique du véhicule.
 */
public class MileageValidator {

    /**
     * Computed in int: 86,400,000 is below Integer.MAX_VALUE, so nothing overflows before widening
     * to long.
     */
    private static final long MILLIS_PER_DAY = 1000 * 3600 * 24;
    /** Kilométrage maximum par jour autorisé au retour (détection d'anomalie). */
    private static final int RETURN_KM_LIMIT = 1000;
    /** Écart maximum autorisé entre le km départ saisi et celui du véhicule. */
    private static final int DEPARTURE_KM_TOLERANCE = 500;

    private final Contract contract;
    private Vehicle vehicle;

    /**
     * The vehicle is taken from the contract here, and setVehicle can replace it later. All checks
     * use the current one.
     */
    public MileageValidator(Contract contract) {
        this.contract = contract;
        this.vehicle = contract.getVehicle();
    }

    // ================================================================
    //  Enum des types d'erreur de validation
    // ================================================================

    public enum ValidationError {
        // Erreurs communes départ/retour
        KM_FIELD_EMPTY(3, 2132017442, 2132017544, false),
        // Erreurs spécifiques départ
        VEHICLE_DEPARTURE_BASE_VALUE_GREATER(2, 2132017730, 2132017868, false),
        DEPARTURE_HIGH_VALUE_MODIFICATION(1, 2132017513, 2132017528, true),
        // Erreurs spécifiques retour
        RETURN_BASE_VALUE_GREATER(2, 2132017768, 2132017556, false),
        RETURN_HIGH_VALUE_MODIFICATION(4, 2132017515, 2132017514, true),
        /**
         * Both tank errors share code 12 and the same texts. Only the enum constant tells
         * departure from return.
         */
        DEPARTURE_TANK_LEVEL_RESERVE(12, 2132017822, 2132017824, true),
        RETURN_TANK_LEVEL_RESERVE(12, 2132017822, 2132017824, true);

        private final int code;
        private final int titleId;
        private final int messageId;
        private final boolean blocking;

        ValidationError(int code, int titleId, int messageId, boolean blocking) {
            this.code = code;
            this.titleId = titleId;
            this.messageId = messageId;
            this.blocking = blocking;
        }

        public int getCode() { return code; }
        public int getTitleId() { return titleId; }
        public int getMessageId() { return messageId; }
        public boolean isBlocking() { return blocking; }
    }

    // ================================================================
    //  Validations
    // ================================================================

    /**
     * Valide la saisie du kilométrage (départ ou retour).
     * Retourne null si la validation passe.
     *
     * @param kmString la valeur saisie par l'opérateur
     * @return le type d'erreur, ou null si OK
     */
    @Nullable
    public ValidationError validateKm(String kmString) {
        // kmString must be non-null, and once non-empty it must parse as an int; otherwise trim or
        // parseInt throws.
        if (TextUtils.isEmpty(kmString.trim())) {
            return ValidationError.KM_FIELD_EMPTY;
        }

        // On departure the value must lie in [vehicle km, vehicle km + 500]. For example, with a
        // vehicle at 12000 km, values 12000 through 12500 pass.
        if (contract.getStateCode() == Contract.STATE_PENDING) { // Départ
            if (vehicle.getKm() > Integer.parseInt(kmString)) {
                return ValidationError.VEHICLE_DEPARTURE_BASE_VALUE_GREATER;
            }
            if (Integer.parseInt(kmString) > vehicle.getKm() + DEPARTURE_KM_TOLERANCE) {
                return ValidationError.DEPARTURE_HIGH_VALUE_MODIFICATION;
            }
        }

        // On return the value must not be below the vehicle km, and the daily average must not
        // exceed 1000 km.
        if (contract.getStateCode() == Contract.STATE_PICKUP) { // Retour
            if (vehicle.getKm() > Integer.parseInt(kmString)) {
                return ValidationError.RETURN_BASE_VALUE_GREATER;
            }
            if (computeDailyMileage(Integer.parseInt(kmString)) > RETURN_KM_LIMIT) {
                return ValidationError.RETURN_HIGH_VALUE_MODIFICATION;
            }
        }

        // State codes other than 0 and 1 pass once the field is non-empty.
        return null;
    }

    /**
     * Valide le niveau de carburant.
     * Retourne null si la validation passe.
     *
     * @return le type d'erreur, ou null si OK
     */
    @Nullable
    public ValidationError validateTankLevel() {
        // A level of 0 counts as reserve. Other state codes always pass.
        if (contract.getStateCode() == Contract.STATE_PENDING && contract.getPickupGaz() == 0) {
            return ValidationError.DEPARTURE_TANK_LEVEL_RESERVE;
        }
        if (contract.getStateCode() == Contract.STATE_PICKUP && contract.getReturnGaz() == 0) {
            return ValidationError.RETURN_TANK_LEVEL_RESERVE;
        }
        return null;
    }

    // ================================================================
    //  Helpers
    // ================================================================

    /**
     * Calcule la moyenne journalière de kilométrage depuis la prise en charge.
     *
     * @param kmToCompare kilométrage saisi par l'opérateur
     * @return kilomètres moyens par jour
     */
    private long computeDailyMileage(int kmToCompare) {
        Date pickupDate = DateUtils.parseDate(contract.getPickupDate(), "yyyyMMddHHmm", Locale.FRANCE);
        Date returnDate = new Date();

        long diff = returnDate.getTime() - pickupDate.getTime();
        // Integer division truncates to whole days, and adding 1 makes a same-day return divide by
        // 1. For example, a pickup 36 hours ago gives 1 + 1 = 2 days, so 900 km above the vehicle
        // km gives 450 km per day.
        float diffDays = (diff / MILLIS_PER_DAY) + 1.0F;

        // The fractional part of the average is dropped.
        return (long) ((kmToCompare - vehicle.getKm()) / diffDays);
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }
}
