/*
 * Tests MileageValidator's validateKm on contracts built in memory, each with a vehicle's mileage,
 * a state code and a pickup date. The tests check the error it returns, or null for an accepted
 * reading, and whether an error is blocking.
 */
package com.jaltenix.mc.ed.features.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.ed.features.inspection.MileageValidator.ValidationError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The readings validator's branches: the departure window, the return floor and daily limit.
 */
@RunWith(RobolectricTestRunner.class)
public class MileageValidatorTest {

    /**
     * The pickup date is set pickedUpDaysAgo days plus one hour back, written as yyyyMMddHHmm; for
     * 2 days that is 49 hours ago.
     */
    private static MileageValidator validator(int state, int vehicleKm, long pickedUpDaysAgo) {
        Vehicle vehicle = new Vehicle();
        vehicle.setKm(vehicleKm);
        Contract contract = new Contract();
        contract.setVehicle(vehicle);
        contract.setStateFromCode(state);
        contract.setPickupDate(new SimpleDateFormat("yyyyMMddHHmm", Locale.FRANCE)
                .format(new Date(System.currentTimeMillis() - pickedUpDaysAgo * 86_400_000L - 3_600_000L)));
        return new MileageValidator(contract);
    }

    @Test
    public void departureKmMustLieBetweenTheVehiclesAndFiveHundredMore() {
        // State 0 with a vehicle at 12000 km: a blank entry counts as empty, 11999 gives a
        // non-blocking warning, 12000 to 12500 pass, and 12501 is refused with a blocking error.
        MileageValidator departure = validator(0, 12000, 0);
        assertEquals(ValidationError.KM_FIELD_EMPTY, departure.validateKm(" "));
        assertEquals(ValidationError.VEHICLE_DEPARTURE_BASE_VALUE_GREATER, departure.validateKm("11999"));
        assertFalse(ValidationError.VEHICLE_DEPARTURE_BASE_VALUE_GREATER.isBlocking());
        assertNull(departure.validateKm("12000"));
        assertNull(departure.validateKm("12500"));
        assertEquals(ValidationError.DEPARTURE_HIGH_VALUE_MODIFICATION, departure.validateKm("12501"));
        assertTrue(ValidationError.DEPARTURE_HIGH_VALUE_MODIFICATION.isBlocking());
    }

    @Test
    public void returnKmMustNotFallBelowTheVehiclesNorPassAThousandADay() {
        // picked up two days and an hour ago: three days counted
        MileageValidator back = validator(1, 10000, 2);
        // The return floor is the vehicle's 10000 km; three counted days allow up to 13000, and
        // 13003 is refused.
        assertEquals(ValidationError.RETURN_BASE_VALUE_GREATER, back.validateKm("9999"));
        assertNull(back.validateKm("13000"));
        assertEquals(ValidationError.RETURN_HIGH_VALUE_MODIFICATION, back.validateKm("13003"));
    }
}
