/*
 * Converts a locally stored contract or vehicle into a JSON upload payload by copying model
 * objects into upload-model objects and serializing them with Gson. Each builder assembles an
 * authentication block from the current agent and the default shared preferences, the business
 * object with its photos, and a context holding device details and stored upload attempts, plus
 * the caller's locale. Both methods cast the passed Context to MainApplication, so callers must
 * pass the application object itself. buildContractJson checks its inputs and returns null, with
 * an error log, on missing data, while buildVehicleJson performs no such checks.
 */
package com.jaltenix.mc.ed.data.synchronization;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.dto.DocumentDto;

import com.jaltenix.mc.equipment.MainApplication;
import com.jaltenix.mc.ed.data.model.Agent;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Customer;
import com.jaltenix.mc.ed.data.model.Document;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.data.model.PriceCalculator;
import com.jaltenix.mc.ed.data.model.upload.Accessory;
import com.jaltenix.mc.ed.data.model.upload.Authentication;
import com.jaltenix.mc.ed.data.model.upload.Client;
import com.jaltenix.mc.ed.data.model.upload.Device;
import com.jaltenix.mc.ed.data.model.upload.Option;
import com.jaltenix.mc.ed.data.model.upload.Photo;
import com.jaltenix.mc.ed.data.model.upload.UpdateVehicle;
import com.jaltenix.mc.ed.data.model.upload.UploadAttempt;
import com.jaltenix.mc.ed.data.model.upload.UploadContract;
import com.jaltenix.mc.ed.data.model.upload.Vehicle;
import com.jaltenix.mc.mrz.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadJsonBuilder {

    /**
     * Returns the JSON string, or null when the contract, its number, vehicle or customer, or the
     * current agent is missing, or when serialization yields nothing. The isPickedUp flag chooses
     * the fields. A contract not yet picked up sends pickup data, and one already picked up sends
     * return data.
     */
    public String buildContractJson(Context ctx, Contract contract, String locale) {
        // This cast throws ClassCastException if ctx is an Activity or any context other than the
        // MainApplication instance.
        MainApplication mainApplication = (MainApplication) ctx;

        UploadContract uploadContract = new UploadContract();
        // Collects UploadAttempt records, matched by photo name and by contract id, which are sent
        // in the context section of the payload.
        List<UploadAttempt> attempts = new ArrayList<>();

        if (contract == null) {
            Log.e("UploadJSONBuilder", "Contract is null");
            return null;
        }

        Log.d("UploadJSONBuilder", "Building JSON for contract: " + contract.getNumber());

        // The number is validated first because it is logged and identifies the contract; an empty
        // string is rejected just like null.
        if (contract.getNumber() == null || contract.getNumber().isEmpty()) {
            Log.e("UploadJSONBuilder", "Contract number is null or empty");
            return null;
        }

        if (contract.getVehicle() == null) {
            Log.e("UploadJSONBuilder", "Contract vehicle is null");
            return null;
        }

        if (contract.getCustomer() == null) {
            Log.e("UploadJSONBuilder", "Contract customer is null");
            return null;
        }

        Agent agent = Agent.getCurrent(mainApplication.getBaseContext());
        if (agent == null) {
            Log.e("UploadJSONBuilder", "Current agent is null");
            return null;
        }

        Log.d("UploadJSONBuilder", "Agent found: " + agent.getUsername());

        Authentication authentication = new Authentication();
        authentication.setToken(agent.getToken());
        authentication.setIdOffice(agent.getIdOffice());
        // When a key was never stored, the fallback strings "noAppGuid" and "noLicenseKey" are
        // sent, so both fields are always non-null.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mainApplication.getBaseContext());
        String appGuid = sharedPreferences.getString("appGuid", "noAppGuid");
        String licenseKey = sharedPreferences.getString("license_key", "noLicenseKey");
        authentication.setAppGuid(appGuid);
        authentication.setLicense(licenseKey);

        com.jaltenix.mc.ed.data.model.upload.Contract mContract = new com.jaltenix.mc.ed.data.model.upload.Contract();
        mContract.setNumber(contract.getNumber());
        mContract.setId(contract.getId());
        Log.d("UploadJSONBuilder", "Setting contract data - Number: " + contract.getNumber() + ", ID: " + contract.getId());

        mContract.setTimingEdlStart(contract.getTimingEdlStart());
        mContract.setTimingEdlStop(contract.getTimingEdlStop());

        Vehicle vehicle = new Vehicle();
        vehicle.setId(contract.getVehicle().getId());
        vehicle.setPlateNumber(contract.getVehicle().getPlateNumber());
        mContract.setVehicle(vehicle);
        Log.d("UploadJSONBuilder", "Vehicle data set - ID: " + vehicle.getId() + ", Plate: " + vehicle.getPlateNumber());

        // Derives the state from two flags. Not picked up gives PICKEDUP, because this upload
        // records the pickup. Picked up with isEarly gives EARLY, and picked up without it gives
        // RETURNED. Example: isPickedUp true and isEarly false give RETURNED.
        if (!contract.isPickedUp()) {
            mContract.setState("PICKEDUP");
        } else {
            if (contract.isEarly()) {
                mContract.setState("EARLY");
            } else {
                mContract.setState("RETURNED");
            }
        }
        Log.d("UploadJSONBuilder", "Contract state set to: " + mContract.getState());

        // The same flag as the state choice selects the field set, so a PICKEDUP state always
        // carries pickup fields and EARLY or RETURNED always carry return fields.
        if (!contract.isPickedUp()) {
            Agent pickupAgent = Agent.getById(ctx, contract.getIdPickupAgent());
            if (pickupAgent != null) {
                mContract.setPickupAgent(pickupAgent.getUsername());
                mContract.setPickupAgentId(pickupAgent.getId());
                Log.d("UploadJSONBuilder", "Pickup agent set - Username: " + pickupAgent.getUsername() + ", ID: " + pickupAgent.getId());
            } else {
                // A missing pickup agent is only logged. The pickup agent fields stay unset and
                // the payload is still built.
                Log.e("UploadJSONBuilder", "Pickup agent not found for ID: " + contract.getIdPickupAgent());
            }
            
            mContract.setPickupDate(contract.getPickupDate());
            mContract.setPickupGaz(contract.getPickupGaz());
            mContract.setPickupKm(contract.getPickupKm());
            mContract.setPickupComment(contract.getPickupComment());
            // getOtherEquipment feeds the pickup field here and the return field in the other
            // branch, so only one of them is ever filled.
            mContract.setPickupOtherEquipments(contract.getOtherEquipment());
            mContract.setPickupIdOffice(contract.getPickupIdOffice());
            mContract.setPickupAdBlue(contract.getPickupAdBlue());
            mContract.setPickupTimeMeter(contract.getPickupTimeMeter());
            mContract.setQuotation(contract.getQuotation());
            // Both office ids are sent in both branches, so the server receives pickup and return
            // offices whatever the state.
            mContract.setReturnIdOffice(contract.getReturnIdOffice());
            Log.d("UploadJSONBuilder", "Pickup data set - Date: " + contract.getPickupDate() + ", Gaz: " + contract.getPickupGaz() + ", Km: " + contract.getPickupKm());
        } else {
            // Unlike the pickup branch, a return agent that cannot be found is skipped without a
            // log entry.
            Agent returnAgent = Agent.getById(ctx, contract.getIdReturnAgent());
            if (returnAgent != null) {
                mContract.setReturnAgent(returnAgent.getUsername());
                mContract.setReturnAgentId(returnAgent.getId());
            }
            mContract.setReturnDate(contract.getReturnDate());
            mContract.setReturnGaz(contract.getReturnGaz());
            mContract.setReturnKm(contract.getReturnKm());
            mContract.setReturnComment(contract.getReturnComment());
            mContract.setReturnOtherEquipments(contract.getOtherEquipment());
            mContract.setPickupIdOffice(contract.getPickupIdOffice());
            mContract.setReturnIdOffice(contract.getReturnIdOffice());
            mContract.setReturnAdBlue(contract.getReturnAdBlue());
            mContract.setReturnTimeMeter(contract.getReturnTimeMeter());
            mContract.setFinalAmount(contract.getFinalAmount());
            // The extra-distance amount is computed by PriceCalculator from the whole contract and
            // is sent only with return data.
            mContract.setAdditionalDistanceAmount(new PriceCalculator(contract).getAdditionalDistancePrice());
            // The boolean accident flag is sent as an integer, 1 for true and 0 for false.
            if (contract.isHasAccident()) {
                mContract.setAccident(1);
            } else {
                mContract.setAccident(0);
            }
            mContract.setDamage(contract.getHasDamages());
        }

        Client client = new Client();

        Customer customer = contract.getCustomer();
        if (customer != null) {
            client.setId(customer.getId());
            client.setEmail(customer.getEmail());
            client.setPhone(customer.getPhone());
            client.setAddress(customer.getAddress());
            client.setCompanyName(customer.getCompanyName());
            client.setBirthDate(customer.getBirthDateText());
            mContract.setClient(client);
            Log.d("UploadJSONBuilder", "Customer data set - ID: " + customer.getId() + ", Email: " + customer.getEmail() + ", Phone: " + customer.getPhone());
            
            // Each stored document is converted to a DocumentDto. If getDocuments returned null,
            // the for-each loop would throw NullPointerException, so it must return a list,
            // possibly empty.
            List<Document> documents = customer.getDocuments(ctx);
            List<DocumentDto> dtos = new ArrayList<>();
            for (Document doc : documents) {
                dtos.add(doc.toDto());
            }
            client.setDocuments(dtos);
        } else {
            Log.e("UploadJSONBuilder", "Customer data is null");
        }

        // When there are no options, or none are checked, an empty list is set rather than null.
        // Gson by default omits null fields, so the options array is always present.
        List<Option> coOptions = new ArrayList<>();
        List<com.jaltenix.mc.ed.data.model.Option> opts = contract.getOptions();
        if (opts != null) {
            for (com.jaltenix.mc.ed.data.model.Option opt : opts) {
                // The server takes the listed options as ticked; the fast flow stores unticked ones too.
                if (!opt.isChecked()) {
                    continue;
                }
                Option coOpt = new Option();
                coOpt.setIdContract(opt.getIdContract());
                coOpt.setIdOptionType(opt.getIdOptionType());
                coOpt.setIdSectionType(opt.getIdSectionType());
                coOptions.add(coOpt);
            }
        }
        mContract.setOptions(coOptions);

        ArrayList<Photo> photos = new ArrayList<>();
        List<com.jaltenix.mc.ed.data.model.Photo> mPhotos =
                com.jaltenix.mc.ed.data.model.Photo.getPhotosByVehicle(mainApplication.getBaseContext(), mContract.getVehicle().getId());
        for (com.jaltenix.mc.ed.data.model.Photo mPhoto : mPhotos) {
            // Nameless photos are dropped from the payload and from the attempt lookup, which keys
            // on the name.
            if (mPhoto.getName() == null || mPhoto.getName().isEmpty()) {
                Log.w("UploadJSONBuilder", "Skipping photo with null or empty name");
                continue;
            }
            Photo photo = new Photo();
            photo.setId(mPhoto.getId());
            photo.setName(mPhoto.getName());
            // Numeric date and damage ids are sent as decimal strings, for example 42 becomes
            // "42".
            photo.setDate(Long.toString(mPhoto.getDate()));
            photo.setStatus(mPhoto.getStateName());
            photo.setNote(mPhoto.getNote());
            photo.setDamage(Long.toString(mPhoto.getIdDamageType()));
            photo.setPosition(Long.toString(mPhoto.getIdDamagePosition()));

            photos.add(photo);
            // Only photos that already have a stored attempt under the same name add an entry.
            // Others add nothing.
            UploadAttempt attempt = UploadAttempt.findByName(ctx, photo.getName());
            if (attempt != null) {
                attempts.add(attempt);
            }
        }
        mContract.setPhotos(photos);

        List<Accessory> coAccessories = new ArrayList<>();
        List<com.jaltenix.mc.ed.data.model.Accessory> mAccessories = contract.loadAccessories(ctx);
        for (com.jaltenix.mc.ed.data.model.Accessory mAccessory : mAccessories) {
            Accessory accessory = new Accessory();
            accessory.setId(mAccessory.getId());
            accessory.setIdContract(mAccessory.getIdContract());
            accessory.setValue(mAccessory.getValue());
            accessory.setIsEnabled(mAccessory.isEnabled());
            coAccessories.add(accessory);
        }
        mContract.setAccessories(coAccessories);

        com.jaltenix.mc.ed.data.model.upload.Context uContext = new com.jaltenix.mc.ed.data.model.upload.Context();
        Device device = new Device();
        ConnectivityManager connManager =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is classified. A Wi-Fi or mobile type has to be connected to
        // count.
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();

        // Stays UNKNOWN when there is no active network, when it is not connected, or when its
        // type is neither Wi-Fi nor mobile.
        String networkType = "UNKNOWN";
        if ((mWifi != null) && (mWifi.isConnected()) && (mWifi.getType() == ConnectivityManager.TYPE_WIFI)) {
            networkType = "WIFI";
        }
        if ((mWifi != null) && (mWifi.isConnected()) && (mWifi.getType() == ConnectivityManager.TYPE_MOBILE)) {
            networkType = "MOBILE";
        }

        TelephonyManager telephonyManager =
                (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = telephonyManager.getNetworkOperatorName();
        // The app version is read from the application singleton rather than from ctx.
        String appVersion = MainApplication.getInstance().getAppVersionName();

        device.setManufacturer(Build.MANUFACTURER);
        device.setModel(Build.MODEL);
        device.setOsVersion(Build.VERSION.RELEASE);
        device.setOs("ANDROID");
        device.setNetworkType(networkType);
        device.setCarrierName(carrierName);
        device.setAppVersion(appVersion);

        uContext.setDevice(device);

        // Attempts recorded under the contract id are appended after the photo attempts, so photo
        // attempts come first in the list.
        List<UploadAttempt> pickupAttempts =
                UploadAttempt.findAllByObjectId(ctx, contract.getId());
        attempts.addAll(pickupAttempts);
        uContext.setAttempts(attempts);

        uploadContract.setLocale(locale);
        uploadContract.setAuthentication(authentication);
        uploadContract.setContract(mContract);
        uploadContract.setContext(uContext);

        com.google.gson.Gson gson = new com.google.gson.Gson();
        String json = gson.toJson(uploadContract);
        
        // Gson returns the text "null" for a null object, so this check catches only an empty
        // result.
        if (json == null || json.isEmpty()) {
            Log.e("UploadJSONBuilder", "Generated JSON is null or empty");
            return null;
        }
        
        Log.d("UploadJSONBuilder", "Successfully generated JSON for contract: " + contract.getNumber());
        return json;
    }

    /**
     * Builds the vehicle update payload without validating its inputs. The authentication carries
     * the token, office id and app GUID but no license key. Photos, device details and attempts
     * are gathered the same way as for contracts, except that photos are not filtered by name.
     */
    public String buildVehicleJson(Context ctx, com.jaltenix.mc.ed.data.model.Vehicle vehicle, String locale) {
        MainApplication mainApplication = (MainApplication) ctx;

        UpdateVehicle uploadVehicle = new UpdateVehicle();
        List<UploadAttempt> attempts = new ArrayList<>();

        Agent agent = Agent.getCurrent(mainApplication.getBaseContext());

        Authentication authentication = new Authentication();
        authentication.setToken(agent.getToken());
        // The office id comes from the Office record found by the agent's office id, so that
        // office must exist in local storage.
        authentication.setIdOffice(Office.findById(mainApplication.getBaseContext(), agent.getIdOffice()).getId());
        String appGuid = PreferenceManager.getDefaultSharedPreferences(mainApplication.getBaseContext())
                .getString("appGuid", "noAppGuid");
        authentication.setAppGuid(appGuid);

        Vehicle mVehicle = new Vehicle();
        mVehicle.setId(vehicle.getId());
        mVehicle.setGasoline(vehicle.getEnergy());
        mVehicle.setGaz(vehicle.getGaz());
        mVehicle.setKm(vehicle.getKm());
        mVehicle.setAdblue(vehicle.getAdblue());
        mVehicle.setTimeMeter(vehicle.getTimeMeter());
        // The reassigned office id is copied as stored and may differ from the agent's office sent
        // in the authentication block.
        mVehicle.setReassignedOffice(vehicle.getReassignedIdOffice());

        ArrayList<Photo> photos = new ArrayList<>();
        List<com.jaltenix.mc.ed.data.model.Photo> mPhotos =
                com.jaltenix.mc.ed.data.model.Photo.getPhotosByVehicle(mainApplication.getBaseContext(), vehicle.getId());
        // Unlike the contract builder, photos without a name are included, and findByName is then
        // called with that null or empty name.
        for (com.jaltenix.mc.ed.data.model.Photo mPhoto : mPhotos) {
            Photo photo = new Photo();
            photo.setId(mPhoto.getId());
            photo.setName(mPhoto.getName());
            photo.setDate(Long.toString(mPhoto.getDate()));
            photo.setDamage(Long.toString(mPhoto.getIdDamageType()));
            photo.setPosition(Long.toString(mPhoto.getIdDamagePosition()));
            photo.setStatus(mPhoto.getStateName());
            photo.setNote(mPhoto.getNote());

            photos.add(photo);
            UploadAttempt attempt = UploadAttempt.findByName(ctx, photo.getName());
            if (attempt != null) {
                attempts.add(attempt);
            }
        }
        uploadVehicle.setPhotos(photos);

        com.jaltenix.mc.ed.data.model.upload.Context uContext = new com.jaltenix.mc.ed.data.model.upload.Context();
        Device device = new Device();
        // Both values start empty. carrierName stays empty when no telephony service is available,
        // for example on devices without telephony.
        String networkType = "";
        String carrierName = "";
        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return networkType;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Once a ConnectivityManager exists, the type falls back to UNKNOWN, matching the contract
        // builder's rules.
        networkType = "UNKNOWN";
        if ((activeNetwork != null) && (activeNetwork.isConnected()) && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)) {
            networkType = "WIFI";
        }
        if ((activeNetwork != null) && (activeNetwork.isConnected()) && (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)) {
            networkType = "MOBILE";
        }

        TelephonyManager telephonyManager =
                (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            carrierName = telephonyManager.getNetworkOperatorName();
        }
        String appVersion = MainApplication.getInstance().getAppVersionName();

        device.setManufacturer(Build.MANUFACTURER);
        device.setModel(Build.MODEL);
        device.setOsVersion(Build.VERSION.RELEASE);
        device.setOs("ANDROID");
        device.setNetworkType(networkType);
        device.setCarrierName(carrierName);
        device.setAppVersion(appVersion);

        uContext.setDevice(device);
        // Attempts stored under the vehicle id are appended after those found through photo names.
        List<UploadAttempt> pickupAttempts = UploadAttempt.findAllByObjectId(ctx, vehicle.getId());
        attempts.addAll(pickupAttempts);
        uContext.setAttempts(attempts);

        uploadVehicle.setAuthentication(authentication);
        uploadVehicle.setLocale(locale);
        uploadVehicle.setVehicle(mVehicle);
        uploadVehicle.setContext(uContext);

        com.google.gson.Gson gson = new com.google.gson.Gson();
        // The Gson output is returned directly, with no empty-result check or success log.
        return gson.toJson(uploadVehicle);
    }
}
