/*
 * Wraps one contract for editing and copies chosen groups of its fields from another contract. The
 * constructor changes the given contract directly. A contract not yet picked up gets its pickup
 * mileage and fuel from its vehicle and an empty pickup comment; a picked-up one gets the same for
 * its return fields. Both get the current time as their start timing. copySection then overwrites
 * only the fields of one section, and getContract returns that same, now modified, object.
 */
package com.jaltenix.mc.ed.data;

import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Vehicle;

import java.io.Serial;
import java.io.Serializable;

/**
 * Holds a contract and copies selected sections into it from another contract.
 */
public class ContractAggregator implements Serializable {
    private static final String TAG = "ContractAggregator";
    @Serial
    private static final long serialVersionUID = -1322832378287980271L;

    /**
     * PHOTO has no branch in copySection, so asking for it copies nothing.
     */
    public enum ContractSection {
        CONTRACT,
        VEHICLE,
        PHOTO,
        OPTION,
        SIGN,
        TIMING
    }

    /**
     * This is the very object passed to the constructor, so its changes are seen by any other
     * holder of that reference.
     */
    private final Contract contract;

    public ContractAggregator(Contract contract) {
        this.contract = contract;
        Vehicle vehicle = contract.getVehicle();
        // The contract's own picked-up flag decides which side, pickup or return, is seeded from
        // the vehicle, so the contract must already have a vehicle.
        if (!contract.isPickedUp()) {
            // Contract is not picked up initialize state with
            // information from the vehicle
            contract.setPickupKm(vehicle.getKm());
            contract.setPickupGaz(vehicle.getGaz());
            contract.setPickupComment("");
        } else {
            contract.setReturnKm(vehicle.getKm());
            contract.setReturnGaz(vehicle.getGaz());
            contract.setReturnComment("");
            contract.setPickupDate(contract.getPickupDate());
        }
        contract.setQuotation(contract.getQuotation());
        // Milliseconds since the epoch; the TIMING section can later replace this with another
        // contract's start and stop values.
        contract.setTimingEdlStart(System.currentTimeMillis());
    }

    /**
     * Copies the fields of the given section from another contract.
     */
    public void copySection(ContractSection section, Contract from) {
        switch (section) {
            case CONTRACT -> {
                contract.setCustomer(from.getCustomer());
                contract.setPickupComment(from.getPickupComment());
                contract.setReturnComment(from.getReturnComment());
            }

            case VEHICLE -> {
                contract.setVehicle(from.getVehicle());
                contract.setPickupGaz(from.getPickupGaz());
                contract.setReturnGaz(from.getReturnGaz());
                contract.setPickupKm(from.getPickupKm());
                contract.setReturnKm(from.getReturnKm());
                contract.setPickupAdBlue(from.getPickupAdBlue());
                contract.setReturnAdBlue(from.getReturnAdBlue());
                contract.setPickupTimeMeter(from.getPickupTimeMeter());
                contract.setReturnTimeMeter(from.getReturnTimeMeter());
                // Accessories come from the source contract's loadAccessories call rather than
                // from a plain getter.
                contract.setAccessories(from.loadAccessories(null));
            }

            case OPTION -> {
                contract.replaceOptions(from.getOptions());
                contract.setOtherEquipment(from.getOtherEquipment());
            }

            case SIGN -> {
                contract.setEarly(from.isEarly());
                contract.setHasAccident(from.isHasAccident());
                contract.setHasDamages(from.getHasDamages());
                contract.setAgentSignature(from.getAgentSignature());
                contract.setClientSignature(from.getClientSignature());
                contract.setQuotation(from.getQuotation());
                contract.setFinalAmount(from.getFinalAmount());
                contract.setReturnIdOffice(from.getReturnIdOffice());
                contract.setIdPickupAgent(from.getIdPickupAgent());   //A revoir !!!!
                contract.setIdReturnAgent(from.getIdReturnAgent());
            }

            case TIMING -> {
                contract.setTimingEdlStart(from.getTimingEdlStart());
                contract.setTimingEdlStop(from.getTimingEdlStop());
            }
        }
    }
    public Contract getContract() { return contract; }
}
