/*
 * Derives a contract's distance-excess charge and its totals from the quotation, the pickup date
 * and the odometer readings. The constructor snapshots the quotation as the initial price and runs
 * refreshPrices, which caches the distance price and a computed total. setNewTotalAmount later
 * replaces that total with a given value and derives the other price as the gap between it and a
 * freshly computed total. Because computeExcess reads the current clock, each recomputation can
 * differ from an earlier one.
 */
package com.jaltenix.mc.ed.data.model;

import com.jaltenix.mc.mrz.utils.DateUtils;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Calculates all prices for a contract.
 * Distance excess, other price, quotation and total price.
 */
public class PriceCalculator {
    private static final String LOG_TAG = "PriceCalculator";

    public static final double MAX_QUOTATION = 50000D;
    public static final double MAX_TOTAL_PRICE = 100000D;

    private double mAdditionalDistancePrice;
    private double mInitialPrice;
    private double mNewTotalAmount;
    private double mOtherPrice;

    private Contract mContract;

    public PriceCalculator(Contract contract) {
        this.mContract = contract;
        this.mInitialPrice = contract.getQuotation();
        refreshPrices();
    }

    private double computeDistancePrice() {
        return mContract.getVehicle().getAdditionalPrice() * computeExcess();
    }

    private double computeOtherPrice() {
        // A positive result means the entered total is above the computed one; for example, 500
        // entered against 450 computed gives 50.
        return mNewTotalAmount - computeTotalPrice();
    }

    private void refreshPrices() {
        mAdditionalDistancePrice = computeDistancePrice();
        mNewTotalAmount = computeTotalPrice();
    }

    private double computeTotalPrice() {
        return computeDistancePrice() + mContract.getQuotation();
    }

    /**
     * Returns the kilometres driven beyond the allowance for the days elapsed, never negative. For
     * example, if countUnits returns 2, rentalDays is 3; with pickup at 1000 km, return at 1450 km
     * and 100 km included per day, excess = 450 - 300 = 150, and at 0.20 per km
     * computeDistancePrice gives 30.
     */
    public double computeExcess() {
        // The pickup date must be a string in yyyyMMddHHmm form.
        Date dateIn = DateUtils.parseDate(mContract.getPickupDate(), "yyyyMMddHHmm", Locale.FRANCE);
        Date currentDate = new Date();
        // The +1 grants one extra day's allowance, so a rental for which countUnits returns 0
        // still gets a full day's package.
        long rentalDays = DateUtils.countUnits(dateIn, currentDate, TimeUnit.DAYS) + 1;
        int previousDepartureDistance = mContract.getPickupKm();
        double excessValue = mContract.getReturnKm() - previousDepartureDistance
                - (rentalDays * mContract.getVehicle().getPackageIncluded());
        return (excessValue > 0) ? excessValue : 0D;
    }

    public double getAdditionalDistancePrice() {
        return mAdditionalDistancePrice;
    }

    public double getInitialPrice() {
        return mInitialPrice;
    }

    /**
     * This stays 0 until setNewTotalAmount has run.
     */
    public double getOtherPrice() {
        return mOtherPrice;
    }

    public double getNewTotalAmount() {
        return mNewTotalAmount;
    }

    /**
     * The value is unboxed on assignment, so passing null throws a NullPointerException.
     */
    public void setNewTotalAmount(Double value) {
        this.mNewTotalAmount = value;
        this.mOtherPrice = computeOtherPrice();
    }
}
