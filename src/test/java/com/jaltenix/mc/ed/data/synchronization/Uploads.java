package com.jaltenix.mc.ed.data.synchronization;

import android.os.Environment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.features.inspection.Inspections;
import com.jaltenix.mc.equipment.MainApplication;
import com.jaltenix.mc.equipment.TestBackend;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test fixture for the uploads: the state that the inspection's finish step leaves (readings,
 * signatures and a new photo on disk, contract status 3), and the stand-in's stored rows.
 */
public final class Uploads {

    private Uploads() {
    }

    /**
     * Finishes the contract of the given number (pending: a departure, picked up: a return) with
     * signatures, one new photo of its vehicle and the given readings, and stores it with status 3.
     * Returns the contract; the photo's name is its vehicle's first photo with status NEW.
     */
    public static Contract finish(MainApplication context, String number, int gaz, int timeMeter) throws IOException {
        Contract contract = (Contract) Inspections.openIntent(context, number).getSerializableExtra("contract");
        String date = "202506061650";
        if (contract.isPickedUp()) {
            contract.setReturnGaz(gaz);
            contract.setReturnTimeMeter(timeMeter);
            contract.setReturnDate(date);
        } else {
            contract.setPickupGaz(gaz);
            contract.setPickupTimeMeter(timeMeter);
            contract.setPickupDate(date);
        }
        contract.setAgentSignature(write(new File(context.getPhotosDir()), "agent_" + contract.getId() + ".jpg"));
        contract.setClientSignature(write(new File(context.getPhotosDir()), "client_" + contract.getId() + ".jpg"));
        int vehicle = contract.getVehicle().getId();
        String photo = write(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), Photo.generateFileName(vehicle));
        new Photo(vehicle, photo, System.currentTimeMillis(), 1, 9, null, Photo.Status.NEW).insert(context);
        contract.setStatus(Contract.STATUS_WAITING_FOR_UPLOAD);
        contract.updateInDatabase(context);
        return contract;
    }

    /** The name of the vehicle's new (not yet uploaded) photo. */
    public static String newPhoto(MainApplication context, int vehicle) {
        for (Photo photo : Photo.getPhotosByVehicle(context, vehicle)) {
            if (photo.getStatus() == Photo.Status.NEW) {
                return photo.getName();
            }
        }
        throw new AssertionError("no new photo of vehicle " + vehicle);
    }

    /** Writes a small JPEG (a copy of a seed photo) into dir under name. */
    public static String write(File dir, String name) throws IOException {
        Files.write(new File(dir, name).toPath(), Files.readAllBytes(TestBackend.SEED.resolve("files/photo_501.jpg")));
        return name;
    }

    /** The row of the stand-in's store table whose key has the given value. */
    public static JsonObject row(Path store, String table, String key, String value) throws IOException {
        for (JsonElement e : TestBackend.read(store, table + ".json")) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(value + " not in the stand-in's " + table);
    }
}
