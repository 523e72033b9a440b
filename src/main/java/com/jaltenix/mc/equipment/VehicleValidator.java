/*
 * Checks the inspection fields entered for a contract's vehicle. Each validate method takes the
 * raw text and returns null when it passes, or a ValidationError whose priority, title and message
 * string ids and blocking flag describe the problem. Mileage rules depend on the contract state.
 * At departure the value may not fall below the vehicle's km or exceed it by more than 500. At
 * return it may not fall below it nor average more than 1000 km per day since the pickup date. The
 * vehicle comes from the contract, but setVehicle can replace it before later checks.
 */
package com.jaltenix.mc.equipment;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.mrz.utils.DateUtils;

import java.util.Date;
import java.util.Locale;

/**
 * Class that valides the vehicle vars for Equipment Modules
 *
 * ValidationError enum is defined in the class.
 */
class VehicleValidator {

    /**
     * Written with a long literal so the product is a long: 86,400,000.
     */
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000L;
    private static final int MILLIS_PER_SECOND = 1000;
    /**
     * Largest km increase over the catalog value accepted at departure without a warning.
     */
    private static final int HIGH_VALUE_TOLERANCE = 500;

    private Vehicle vehicle;
    private Contract contract;

    VehicleValidator(Contract contract) {
        this.contract = contract;
        this.vehicle = contract.getVehicle();
    }

    /**
     * Whole days are taken by long division before adding one; example: pickup 36 hours ago gives
     * 1 + 1 = 2 days, and 10,800 entered over 10,000 gives 800 / 2 = 400 km per day.
     */
    private long computeDailyUsage(int kmVehicle) {
        // what is the date of the rental.
        Date rentalDate = DateUtils.parseDate(contract.getPickupDate(), "yyyyMMddHHmm", Locale.FRANCE);
        // days elapsed since the pickup date, counting the current day.
        float dayDifference = (new Date().getTime() - rentalDate.getTime()) / MILLIS_PER_DAY + 1.0F;
        // The difference is an int divided by a float; the cast truncates, so 433.3 becomes 433.
        return (long) ((kmVehicle - vehicle.getKm()) / dayDifference);
    }

    void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * Only checks that the text is not blank; it is not parsed. A null argument throws on trim.
     */
    @Nullable ValidationError validateAdblue(String kmInput) {
        ValidationError error = null;
        if (TextUtils.isEmpty(kmInput.trim())) {
            error = ValidationError.ADBLUE_FIELD_EMPTY;
        }
        return error;
    }

    /**
     * Input must not be null, and in the pending and pickup states it must parse as an int or
     * parseInt throws NumberFormatException.
     */
    @Nullable ValidationError validateKm(String kmInput) {
        ValidationError error = null;

        // validate that the field is not empty
        if (TextUtils.isEmpty(kmInput.trim())) {
            // A blank field returns at once, before any parsing.
            return ValidationError.KM_FIELD_EMPTY;
        }
        // At Vehicle departure
        if (contract.getStateCode() == Contract.STATE_PENDING) {
            // Example with catalog km 10,000: 9,990 gives the base value error, 10,500 passes, and
            // 10,501 gives the high value warning.
            if (vehicle.getKm() > Integer.parseInt(kmInput)) {
                // le km de départ doivent être supérieurs ou égaux à XX,
                // car inférieur au km actuels du catalogue
                error = vehicle.isMaterial()
                        ? ValidationError.MATERIAL_DEPARTURE_BASE_VALUE_GREATER
                        : ValidationError.VEHICLE_DEPARTURE_BASE_VALUE_GREATER;

            // Prevent user cannot add more than HIGH_VALUE_TOLERANCE km to vehicle km
            } else if (Integer.parseInt(kmInput) > vehicle.getKm() + HIGH_VALUE_TOLERANCE) {
                // If equals to tolerance, we do not return a modification warning
                error = ValidationError.DEPARTURE_HIGH_VALUE_MODIFICATION;
            }
        }

        // At Vehicle return
        if (contract.getStateCode() == Contract.STATE_PICKUP) {
            // At return, equal km passes; only a lower value is an error.
            if (vehicle.getKm() > Integer.parseInt(kmInput)) {
                // le km de retour doivent être supérieurs ou égaux à XX,
                // car inférieur au km actuels du catalogue
                error = ValidationError.RETURN_BASE_VALUE_GREATER;
            } else {
                // validate that daily usage does not exceed tolerance (1000 km / day)
                long dailyUsage = computeDailyUsage(Integer.valueOf(kmInput));
                // Strictly greater, so an average of exactly 1000 km per day passes.
                if (dailyUsage > 1000L) {
                    error = ValidationError.RETURN_HIGH_VALUE_MODIFICATION;
                }
            }
        }
        // In a state that is neither pending nor pickup, every non-blank input yields null.
        return error;
    }

    /**
     * Only checks that the text is not blank.
     */
    @Nullable ValidationError validateTankLevel(String tankLevelInput) {
        ValidationError error = null;
        if (TextUtils.isEmpty(tankLevelInput.trim())) {
            error = ValidationError.TANK_LEVEL_FIELD_EMPTY;
        }
        return error;
    }

    /**
     * Non-blank input must parse as an int or parseInt throws.
     */
    @Nullable ValidationError validateTimeMeter(String timeMeter) {
        ValidationError error = null;
        // Logs the stored time meter on every call.
        Log.d("VehicleValidator", "validateTimeMeter: time meter = " + vehicle.getTimeMeter());
        if (TextUtils.isEmpty(timeMeter.trim())) {
            error = ValidationError.TIME_METER_FIELD_EMPTY;

        } else if (vehicle.getTimeMeter() > Integer.parseInt(timeMeter)) {
            // Equal values pass; a lower entry picks the return variant when the contract is
            // picked up and the departure variant otherwise, each split by material.
            if (contract.isPickedUp()) {
                error = vehicle.isMaterial()
                    ? ValidationError.MATERIAL_RETURN_TIME_METER_BASE_VALUE_GREATER
                    : ValidationError.VEHICLE_RETURN_TIME_METER_BASE_VALUE_GREATER;

            } else {
                error = vehicle.isMaterial()
                    ? ValidationError.MATERIAL_DEPARTURE_TIME_METER_BASE_VALUE_GREATER
                    : ValidationError.VEHICLE_DEPARTURE_TIME_METER_BASE_VALUE_GREATER;
            }
        }
        return error;
    }

    /**
     * Priorities repeat, as with the three at 2 and the four at 10, so a priority does not
     * identify one error; only the two high value modifications are blocking.
     */
    enum ValidationError {

        KM_FIELD_EMPTY(3,
            R.string.mc_equipment_general_warning,
            R.string.mc_equipment_view_inspection_km_empty,
            false),

        VEHICLE_DEPARTURE_BASE_VALUE_GREATER(2,
            R.string.mc_equipment_view_inspection_km_low_base_value,
            R.string.mc_equipment_view_vehicle_inspection_km_low_base_value,
            false),

        MATERIAL_DEPARTURE_BASE_VALUE_GREATER(2,
            R.string.mc_equipment_view_inspection_km_low_base_value,
            R.string.mc_equipment_view_inspection_km_low_base_value_material,
            false),

        DEPARTURE_HIGH_VALUE_MODIFICATION(1,
            R.string.mc_equipment_view_inspection_km_huge_base_value,
            R.string.mc_equipment_view_inspection_km_huge_base_value_challenge,
            true),

        RETURN_BASE_VALUE_GREATER(2,
            R.string.mc_equipment_view_inspection_km_low_base_value_return,
            R.string.mc_equipment_view_inspection_km_low_base_value_return_challenge,
            false),

        RETURN_HIGH_VALUE_MODIFICATION(4,
            R.string.mc_equipment_view_inspection_km_huge_base_value_return,
            R.string.mc_equipment_view_inspection_km_huge_base_value_challenge_return,
            true),

        ADBLUE_FIELD_EMPTY(8,
            R.string.mc_equipment_adblue_warning_title,
            R.string.mc_equipment_view_inspection_adblue_empty,
            false),

        TIME_METER_FIELD_EMPTY(9,
            R.string.mc_equipment_time_meter_warning_title,
            R.string.mc_equipment_view_inspection_time_meter_empty,
            false),

        VEHICLE_DEPARTURE_TIME_METER_BASE_VALUE_GREATER(10,
            R.string.mc_equipment_general_warning_bis,
            R.string.mc_equipment_view_vehicle_inspection_time_meter_low_base_value,
            false),

        MATERIAL_DEPARTURE_TIME_METER_BASE_VALUE_GREATER(10,
            R.string.mc_equipment_general_warning_bis,
            R.string.mc_equipment_view_inspection_time_meter_low_base_value_material,
            false),

        VEHICLE_RETURN_TIME_METER_BASE_VALUE_GREATER(10,
            R.string.mc_equipment_general_warning_ter,
            R.string.mc_equipment_view_vehicle_inspection_time_meter_low_base_value_return,
            false),

        MATERIAL_RETURN_TIME_METER_BASE_VALUE_GREATER(10,
            R.string.mc_equipment_general_warning_ter,
            R.string.mc_equipment_view_inspection_time_meter_low_base_value_material_return,
            false),

        TANK_LEVEL_FIELD_EMPTY(11,
            R.string.mc_equipment_tank_level_warning_title,
            R.string.mc_equipment_view_inspection_tank_level_empty,
            false);

        private int priority;
        private int titleRes;
        private int messageRes;
        private boolean blocking;

        /**
         * Constructor
         *
         * @param priority priority of the error
         * @param titleRes modal title res
         * @param messageRes modal message res
         * @param blocking whether the error is blocking
         */
        ValidationError(int priority, int titleRes, int messageRes, boolean blocking) {
            this.priority = priority;
            this.titleRes = titleRes;
            this.messageRes = messageRes;
            this.blocking = blocking;
        }

        public int getMessageRes() {
            return messageRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getPriority() {
            return priority;
        }

        public boolean isBlocking() {
            return blocking;
        }
    }
}
