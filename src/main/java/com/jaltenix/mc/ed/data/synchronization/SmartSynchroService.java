/*
 * Runs a repeating background sync that copies backend rental data for the current office and
 * agent into local content providers. Each run first asks the backend for one status string per
 * entity and compares each with the stored one. For entities whose string changed, it fetches
 * id-to-revision lists and diffs them against local revisions. It then deletes rows missing
 * remotely and requests full records for new and changed ids in chunks. Progress is announced
 * through local broadcasts, and each run cancels the pending alarm at its start and schedules the
 * next one ten seconds after it ends.
 */
package com.jaltenix.mc.ed.data.synchronization;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltenix.mc.equipment.MainApplication;
import com.jaltenix.mc.ed.data.contentproviders.AccessoryProvider;
import com.jaltenix.mc.ed.data.contentproviders.AgentsProvider;
import com.jaltenix.mc.ed.data.contentproviders.AreasProvider;
import com.jaltenix.mc.ed.data.contentproviders.AttachmentsCompanyProvider;
import com.jaltenix.mc.ed.data.contentproviders.AttachmentsVehicleExceptionProvider;
import com.jaltenix.mc.ed.data.contentproviders.AttachmentsVehicleProvider;
import com.jaltenix.mc.ed.data.contentproviders.CategoriesProvider;
import com.jaltenix.mc.ed.data.contentproviders.CompaniesProvider;
import com.jaltenix.mc.ed.data.contentproviders.ContractsProvider;
import com.jaltenix.mc.ed.data.contentproviders.CustomerProvider;
import com.jaltenix.mc.ed.data.contentproviders.DamagePositionsProvider;
import com.jaltenix.mc.ed.data.contentproviders.DamageTypesProvider;
import com.jaltenix.mc.ed.data.contentproviders.DocumentsProvider;
import com.jaltenix.mc.ed.data.contentproviders.EquipmentProfileProvider;
import com.jaltenix.mc.ed.data.contentproviders.InvoiceProvider;
import com.jaltenix.mc.ed.data.contentproviders.OfficesProvider;
import com.jaltenix.mc.ed.data.contentproviders.OptionTypesProvider;
import com.jaltenix.mc.ed.data.contentproviders.OptionsProvider;
import com.jaltenix.mc.ed.data.contentproviders.PhotosProvider;
import com.jaltenix.mc.ed.data.contentproviders.SectionTypesProvider;
import com.jaltenix.mc.ed.data.contentproviders.SynchroStatusPrefs;
import com.jaltenix.mc.ed.data.contentproviders.VehiclesProvider;
import com.jaltenix.mc.ed.data.model.Accessory;
import com.jaltenix.mc.ed.data.model.Agent;
import com.jaltenix.mc.ed.data.model.Area;
import com.jaltenix.mc.ed.data.model.AttachmentCompany;
import com.jaltenix.mc.ed.data.model.AttachmentVehicle;
import com.jaltenix.mc.ed.data.model.AttachmentVehicleException;
import com.jaltenix.mc.ed.data.model.Category;
import com.jaltenix.mc.ed.data.model.Company;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Customer;
import com.jaltenix.mc.ed.data.model.DamagePosition;
import com.jaltenix.mc.ed.data.model.DamageType;
import com.jaltenix.mc.ed.data.model.Document;
import com.jaltenix.mc.ed.data.model.EquipmentProfile;
import com.jaltenix.mc.ed.data.model.Invoice;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.data.model.Option;
import com.jaltenix.mc.ed.data.model.OptionType;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.data.model.SectionType;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.ed.data.model.synchronization.CompactStatus;
import com.jaltenix.mc.ed.data.model.synchronization.GetUpdate.GetUpdateBody;
import com.jaltenix.mc.ed.data.model.synchronization.Status;
import com.jaltenix.mc.ed.data.model.synchronization.SynchroStatus;
import com.jaltenix.mc.ed.data.model.synchronization.Update;
import com.jaltenix.mc.ed.network.ApiClient;
import com.jaltenix.mc.ed.network.NetworkUrls;
import com.jaltenix.mc.ed.network.RentalBackendApi;
import com.jaltenix.mc.mrz.utils.UploadHashTask;

import app.dto.AccessoryDto;
import app.dto.AgentDto;
import app.dto.CustomerDto;
import app.dto.DocumentDto;
import app.dto.EquipmentProfileDto;
import app.dto.InvoiceDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * An IntentService, so onHandleIntent handles each start intent one at a time on a worker thread.
 * The service stops once its queue is empty, and the wake lock and content observers created in
 * onCreate stay alive across every intent handled in between.
 */
public class SmartSynchroService extends IntentService {

    /**
     * Log tag, also passed as the wake lock tag.
     */
    private static final String TAG = SmartSynchroService.class.getSimpleName();

    /**
     * Backend version from the last successful status reply. requestSyncStatus sets it and
     * onHandleIntent saves it under the BackendVersion preference. It is not cleared between
     * intents handled by the same service instance.
     */
    private String backendVersion;

    /**
     * Entities the sync knows about. name() is the string key in ItemStatusMap, IdSetMap and the
     * changed-entity list. mimeType is the key for stored status strings in SynchroStatusPrefs and
     * is passed to UploadHashTask. tableName is compared in requestSyncStatus to choose between a
     * company-wide and an office-specific status key.
     */
    public enum SyncEntity {
        PHOTO("vnd.mcontract.photo", "photos"),
        EQUIPMENT_PROFILE("vnd.mcontract.equipment_profile", "equipment_profile"),
        INVOICE("vnd.mcontract.invoice", "invoices"),
        VEHICLE("vnd.mcontract.vehicle", "vehicles"),
        ACCESSORY("vnd.mcontract.accessory", "accessories"),
        OPTION_TYPE("vnd.mcontract.option_type", "option_types"),
        SECTION_TYPE("vnd.mcontract.section_type", "section_types"),
        OPTION("vnd.mcontract.option", "options"),
        OFFICE("vnd.mcontract.office", "offices"),
        CONTRACT("vnd.mcontract.contract", "contracts"),
        AGENT("vnd.mcontract.agent", "agents"),
        CUSTOMER("vnd.mcontract.customer", "customers"),
        DOCUMENT("vnd.mcontracts.document", "documents"),
        VEHICLE_CATEGORY("vnd.mcontract.vehicle_category", "vehicle_categories"),
        DAMAGE_TYPE("vnd.mcontract.damage_type", "damage_types"),
        DAMAGE_POSITION("vnd.mcontract.damage_position", "damage_positions"),
        /**
         * uriForEntity returns null for DAMAGE, so the delete, insert and update steps skip it; it
         * serves only as the single request flag that covers both damage types and damage
         * positions.
         */
        DAMAGE("vnd.mcontract.damage", "damages"), /* statuses only */
        COMPANY("vnd.mcontract.company", "company"),
        AREA("vnd.mcontract.area", "areas"),
        ATTACHMENT_COMPANY("vnd.mcontract.attachment_company", "attachment_company"),
        ATTACHMENT_VEHICLE("vnd.mcontract.attachment_vehicle", "attachment_vehicle"),
        ATTACHMENT_VEHICLE_EXCEPTION("vnd.mcontract.attachment_vehicle_exception", "attachment_vehicle_exception");


        public final String mimeType;
        public final String tableName;

        SyncEntity(String mimeType, String tableName) {
            this.mimeType = mimeType;
            this.tableName = tableName;
        }
    }

    private static final int MAX_RETRY_COUNT = 15;
    private static final int MAX_SYNC_ATTEMPTS = 15;

    private static final int PARTIAL_WAKE_LOCK_TYPE = 1;
    private static final int RETRY_DELAY_MINUTES = 15;

    /**
     * Partial wake lock acquired in onCreate and released in onDestroy, keeping the CPU running
     * while queued sync intents are handled even with the screen off.
     */
    private volatile PowerManager.WakeLock wakeLock = null;
    /**
     * Content observers registered in onCreate and unregistered in onDestroy; the registry class
     * decides what they watch.
     */
    private ContentObserverRegistry synchroObserver;
    /**
     * Created in onCreate; updateItems passes contracts, vehicles, photos, options, option types
     * and section types through its validate methods and writes only the lists they return.
     */
    private ValidationService converter;
    /**
     * Id of the current office, set in onHandleIntent just before requestSyncStatus. The diff,
     * delete, insert and update steps read this field to scope local queries and to fill idoffice
     * columns, so it must be set before any of them run; until then it holds 0.
     */
    private int officeId;

    @SuppressWarnings("SameParameterValue")
    public SmartSynchroService() {
        // The string passed to the superclass names the IntentService worker thread.
        super("SynchroService");
    }

    /**
     * Creates and acquires a partial wake lock with no timeout, so it stays held until
     * releaseWakeLock runs. If the power service can't be obtained, it returns without creating a
     * lock.
     */
    private void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return;
        }
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        wakeLock.acquire();
    }


    /**
     * Entity name to a map of item id to revision number. Insertion order is kept, so computeDiff
     * visits entities in the order syncChangedItems added them.
     */
    private static final class ItemStatusMap extends LinkedHashMap<String, Map<Integer, Integer>> {
        /**
         * Generated serial version UID
         **/
        private static final long serialVersionUID = 2351481489237324377L;
    }

    /**
     * Entity name to a set of item ids; computeDiff builds one of these for each of its delete,
     * insert and update results.
     */
    private static final class IdSetMap extends HashMap<String, Set<Integer>> {
        /**
         * Generated serial version UID
         **/
        private static final long serialVersionUID = 4796764860759092586L;
    }

    /**
     * Builds the PendingIntent that both scheduleSync and cancelSync use. Both calls pass the same
     * component, request code 0 and no extras, so they produce matching PendingIntents and cancel
     * removes the alarm that scheduleSync set. FLAG_IMMUTABLE stops the alarm system from filling
     * in the intent.
     */
    private static PendingIntent createServiceIntent(Context context) {
        Intent intent = new Intent(context, SmartSynchroService.class);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }


    /**
     * Result of computeDiff: ids to delete locally, ids to fetch and insert, and ids to fetch and
     * update, each keyed by entity name. Only entities with at least one id appear as keys in each
     * map.
     */
    private static final class SyncDiff {
        private final IdSetMap deleteIds;
        private final IdSetMap insertIds;
        private final IdSetMap updateIds;

        /**
         * Static accessors that take the instance as an argument; syncChangedItems reads each
         * result map through them.
         */
        static IdSetMap getDeleteIds(SyncDiff syncDiff) {
            return syncDiff.deleteIds;
        }

        static IdSetMap getInsertIds(SyncDiff syncDiff) {
            return syncDiff.insertIds;
        }

        static IdSetMap getUpdateIds(SyncDiff syncDiff) {
            return syncDiff.updateIds;
        }

        /**
         * True only when no entity has anything to delete, insert or update. syncChangedItems uses
         * this to decide whether to start the hash uploads instead.
         */
        static boolean isEmpty(SyncDiff syncStatusAnalyse) {
            return syncStatusAnalyse.allEmpty();
        }

        private boolean allEmpty() {
            return deleteIds.isEmpty() && updateIds.isEmpty() && insertIds.isEmpty();
        }

        @Override
        public String toString() {
            return "CompactStatusAnalyse{" +
                    "idItemsToDelete=" + deleteIds +
                    ", idItemsToInsert=" + insertIds +
                    ", idItemsToUpdate=" + updateIds +
                    '}';
        }

        private SyncDiff(IdSetMap deleteIds, IdSetMap insertIds, IdSetMap updateIds) {
            this.deleteIds = deleteIds;
            this.insertIds = insertIds;
            this.updateIds = updateIds;
        }
    }

    /**
     * For each entity in itemsStatuses, compares the backend id-to-revision map with the local one
     * from loadLocalItems. Example: local {1:3, 2:5, 4:1} and remote {2:6, 4:1, 7:1} give keep {2,
     * 4}, delete {1} and insert {7}. They also give update {2}, because local revision 5 differs
     * from remote 6 while revision 1 matches for id 4.
     */
    private SyncDiff computeDiff(ItemStatusMap itemsStatuses, Integer officeId) {
        IdSetMap itemsToDelete = new IdSetMap();
        IdSetMap itemsToInsert = new IdSetMap();
        IdSetMap itemsToUpdate = new IdSetMap();
        for (Map.Entry<String, Map<Integer, Integer>> entry : itemsStatuses.entrySet()) {
            Set<Integer> idToKeep;
            // idToDelete represents all the entities that exist in the ContentProvider,
            // but not on the backend
            Set<Integer> idToDelete;
            // idToInsert represents all the entities that exist in the backend,
            // but not in the local database.
            Set<Integer> idToInsert;

            String itemKey = entry.getKey();
            Map<Integer, Integer> remoteItems = entry.getValue();

            // Empty sets are created first so the addAll calls below always have a target; any
            // that stay empty are removed at the end of the loop.
            itemsToDelete.put(itemKey, new HashSet<Integer>());
            itemsToInsert.put(itemKey, new HashSet<Integer>());
            itemsToUpdate.put(itemKey, new HashSet<Integer>());

            // Local revisions come from the entity's model class. An entity without a branch in
            // loadLocalItems yields an empty map, so every remote id of that entity becomes an
            // insert.
            Map<Integer, Integer> localItems = loadLocalItems(itemKey, officeId);

            /*
              Compare local items with remote and compute id changes
             */
            idToKeep = new HashSet<>(localItems.keySet());
            // Ids present on both sides. Only these can be updates, and removing them from each
            // side leaves the deletes and the inserts.
            idToKeep.retainAll(remoteItems.keySet());

            // If remoteItems is empty, as when syncChangedItems requested an entity and the
            // backend listed none, every local id lands here and is deleted.
            idToDelete = new HashSet<>(localItems.keySet());
            idToDelete.removeAll(idToKeep);
            itemsToDelete.get(itemKey).addAll(idToDelete);

            idToInsert = new HashSet<>(remoteItems.keySet());
            idToInsert.removeAll(idToKeep);
            itemsToInsert.get(itemKey).addAll(idToInsert);

            // Check for revision id change
            for (Integer id : idToKeep) {
                Integer remoteRevision = remoteItems.get(id);
                Integer localRevision = localItems.get(id);
                /* If the revision number from the local database is not equal to the revision
                 number from the backend, we add the ID to update list.
                 */
                if (!localRevision.equals(remoteRevision)) {
                    itemsToUpdate.get(itemKey).add(id);
                }
            }

            // Dropping empty keys makes SyncDiff.isEmpty true exactly when nothing changed. It
            // also means deleteItems and fetchUpdates only see entities that have ids.
            if (itemsToDelete.get(itemKey).size() <= 0) {
                itemsToDelete.remove(itemKey);
            }
            if (itemsToInsert.get(itemKey).size() <= 0) {
                itemsToInsert.remove(itemKey);
            }
            if (itemsToUpdate.get(itemKey).size() <= 0) {
                itemsToUpdate.remove(itemKey);
            }
        }
        return new SyncDiff(itemsToDelete, itemsToInsert, itemsToUpdate);
    }


    /**
     * Deletes each listed id through its entity's content provider. Keys are SyncEntity names,
     * resolved by a linear search over values(). Keys that match no constant are skipped, and so
     * are constants without a provider URI.
     */
    private void deleteItems(IdSetMap itemIdsToDelete) {
        for (Map.Entry<String, Set<Integer>> entry : itemIdsToDelete.entrySet()) {

            Set<Integer> idsToDelete = entry.getValue();
            // Maps from computeDiff have no empty sets, but this check keeps an empty set from
            // reaching notifyChange with the bare entity URI.
            if (idsToDelete.size() <= 0)
                continue;

            SyncEntity entity = null;
            for (SyncEntity entity1 : SyncEntity.values()) {
                if (entity1.name().equals(entry.getKey())) {
                    entity = entity1;
                    break;
                }
            }
            if (entity != null) {
                Uri entityUri = uriForEntity(entity);
                if (entityUri == null)
                    continue;
                Uri itemUri = entityUri;
                for (Integer id : idsToDelete) {
                    // The item URI is the entity URI with the id appended as a path segment; for
                    // example, id 42 gives .../42.
                    itemUri = Uri.withAppendedPath(entityUri, String.valueOf(id));
                    // Office-scoped providers take the office id as one more segment, so id 42 in
                    // office 7 becomes .../42/7.
                    if (entityUri.equals(ContractsProvider.CONTENT_URI) || entityUri.equals(VehiclesProvider.CONTENT_URI)
                            || entityUri.equals(AttachmentsVehicleProvider.CONTENT_URI)
                            || entityUri.equals(AttachmentsVehicleExceptionProvider.CONTENT_URI)) {
                        itemUri = ContentUris.withAppendedId(itemUri, officeId);
                    }
                    getApplicationContext().getContentResolver().delete(itemUri, null, null);
                }
                // Observers are notified once per entity, after all of its deletes, using the item
                // URI built last.
                getApplicationContext().getContentResolver().notifyChange(itemUri, null);
            }
        }
    }


    /**
     * Second phase of a run. For the entities named in itemsToUpdate, which are SyncEntity names
     * and may repeat, it fetches compact id-to-revision lists and diffs them with local data. It
     * then deletes, inserts and updates as the diff requires. Every exception in this method is
     * caught and only printed, so requestSyncStatus always gets control back normally.
     */
    private void syncChangedItems(ArrayList<String> itemsToUpdate, Office currentOffice, Agent user) {

        // Each requested entity becomes a 0/1 flag for the compact status request, and contains()
        // makes repeated names harmless. The DAMAGE flag asks for both damage positions and damage
        // types.
        int hasContracts = itemsToUpdate.contains(SyncEntity.CONTRACT.name()) ? 1 : 0;
        int hasVehicles = itemsToUpdate.contains(SyncEntity.VEHICLE.name()) ? 1 : 0;
        int hasOffices = itemsToUpdate.contains(SyncEntity.OFFICE.name()) ? 1 : 0;
        int hasDamages = itemsToUpdate.contains(SyncEntity.DAMAGE.name()) ? 1 : 0;
        int hasAgents = itemsToUpdate.contains(SyncEntity.AGENT.name()) ? 1 : 0;
        int hasCompany = itemsToUpdate.contains(SyncEntity.COMPANY.name()) ? 1 : 0;
        int hasCustomers = itemsToUpdate.contains(SyncEntity.CUSTOMER.name()) ? 1 : 0;
        int hasOptionTypes = itemsToUpdate.contains(SyncEntity.OPTION_TYPE.name()) ? 1 : 0;
        int hasVehicleCategories = itemsToUpdate.contains(SyncEntity.VEHICLE_CATEGORY.name()) ? 1 : 0;
        int hasAttachmentCompany = itemsToUpdate.contains(SyncEntity.ATTACHMENT_COMPANY.name()) ? 1 : 0;
        int hasAttachmentVehicle = itemsToUpdate.contains(SyncEntity.ATTACHMENT_VEHICLE.name()) ? 1 : 0;
        int hasAttachmentVehicleException = itemsToUpdate.contains(SyncEntity.ATTACHMENT_VEHICLE_EXCEPTION.name()) ? 1 : 0;

        SharedPreferences defaultPreferences =
                PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // App GUID from the default preferences, with a placeholder string when none is stored;
        // the backend receives either as is.
        String appGUID = defaultPreferences.getString("appGuid", "noAppGuid");

        // A new Retrofit client is built for every call from the configured base URL, and the API
        // base URL is passed again as the first request argument.
        Retrofit client = ApiClient.ServiceFactory.createService(NetworkUrls.getBaseUrl(getBaseContext()));
        RentalBackendApi api = client.create(RentalBackendApi.class);

        // Flags are passed by position, so their order must match the RentalBackendApi method
        // signature. The office id here comes from currentOffice rather than the officeId field.
        Call<CompactStatus> call = api.getCompactStatus
                (NetworkUrls.getApiBaseUrl(getBaseContext()),
                        user.getToken(),
                        appGUID,
                        currentOffice.getId(), //get the office id
                        hasCompany,
                        hasOffices,
                        hasAgents,
                        hasContracts,
                        hasVehicleCategories,
                        hasVehicles,
                        hasOptionTypes,
                        hasDamages,
                        hasCustomers,
                        hasAttachmentCompany,
                        hasAttachmentVehicle,
                        hasAttachmentVehicleException);

        try {
            // The synchronous execute runs on the service's worker thread. A null body, as
            // Retrofit returns for a non-2xx reply, leaves remoteStatuses empty. The diff is then
            // empty, and the hash uploads below still run if vehicles or contracts were requested.
            Response<CompactStatus> response = call.execute();
            CompactStatus backendStatus = response.body();
            ItemStatusMap remoteStatuses = new ItemStatusMap();
            if (backendStatus != null) {

                // For each flagged entity the map is created before it is filled. An entity the
                // backend returns with a null or empty list therefore still reaches computeDiff
                // with an empty remote map, and all of its local rows are deleted.
                if (hasContracts == 1) {
                    remoteStatuses.put(SyncEntity.CONTRACT.name(), new HashMap<Integer, Integer>());
                    if (backendStatus.getContracts() != null && backendStatus.getContracts().size() > 0) {
                        for (Status remoteStatus : backendStatus.getContracts()) {
                            remoteStatuses.get(SyncEntity.CONTRACT.name())
                                    .put(remoteStatus.getId(), remoteStatus.getRevision());
                        }
                    }
                    // Invoices come with the contracts flag, but their map is created only when
                    // the backend lists at least one. With none, INVOICE is left out of the diff
                    // and local invoices stay as they are. Pictures under vehicles and documents
                    // under customers follow the same rule.
                    if (backendStatus.getInvoices() != null && backendStatus.getInvoices().size() > 0) {
                        remoteStatuses.put(SyncEntity.INVOICE.name(), new HashMap<Integer, Integer>());
                        for (Status remoteStatus : backendStatus.getInvoices()) {
                            remoteStatuses.get(SyncEntity.INVOICE.name())
                                    .put(remoteStatus.getId(), remoteStatus.getRevision());
                        }
                    }
                }
                if (hasVehicles == 1) {
                    remoteStatuses.put(SyncEntity.VEHICLE.name(), new HashMap<Integer, Integer>());
                    if (backendStatus.getVehicles() != null && backendStatus.getVehicles().size() > 0) {
                        for (Status remoteStatus : backendStatus.getVehicles()) {
                            remoteStatuses.get(SyncEntity.VEHICLE.name())
                                    .put(remoteStatus.getId(), remoteStatus.getRevision());
                        }
                    }
                    if (backendStatus.getPictures() != null && backendStatus.getPictures().size() > 0) {
                        remoteStatuses.put(SyncEntity.PHOTO.name(), new HashMap<Integer, Integer>());
                        for (Status remoteStatus : backendStatus.getPictures()) {
                            remoteStatuses.get(SyncEntity.PHOTO.name())
                                    .put(remoteStatus.getId(), remoteStatus.getRevision());
                        }
                    }
                }
                // Only the first company entry is recorded; any further entries in the list are
                // ignored.
                if (hasCompany == 1) {
                    remoteStatuses.put(SyncEntity.COMPANY.name(), new HashMap<Integer, Integer>());
                    if (backendStatus.getCompany() != null && backendStatus.getCompany().size() > 0) {
                        remoteStatuses.get(SyncEntity.COMPANY.name())
                                .put(backendStatus.getCompany()
                                        .get(0).getId(), backendStatus.getCompany()
                                        .get(0).getRevision());
                    }
                }
                if (hasOffices == 1) {
                    remoteStatuses.put(SyncEntity.OFFICE.name(), new HashMap<Integer, Integer>());
                    if (backendStatus.getOffices() != null && backendStatus.getOffices().size() > 0) {
                        for (Status remoteStatus : backendStatus.getOffices()) {
                            remoteStatuses.get(SyncEntity.OFFICE.name())
                                    .put(remoteStatus.getId(), remoteStatus.getRevision());
                        }
                    }
                }
                if (hasAgents == 1) {
                    remoteStatuses.put(SyncEntity.AGENT.name(), new HashMap<Integer, Integer>());
                    if (backendStatus.getAgents() != null && backendStatus.getAgents().size() > 0) {
                        for (Status remoteStatus : backendStatus.getAgents()) {
                            remoteStatuses.get(SyncEntity.AGENT.name())
                                    .put(remoteStatus.getId(), remoteStatus.getRevision());
                        }
                    }
                }
                if (hasVehicleCategories == 1) {
                    remoteStatuses.put(SyncEntity.VEHICLE_CATEGORY.name(), new HashMap<Integer, Integer>());
                    if (backendStatus.getVehicleCategories() != null && backendStatus.getVehicleCategories().size() > 0) {
                        for (Status remoteStatus : backendStatus.getVehicleCategories()) {
                            remoteStatuses.get(SyncEntity.VEHICLE_CATEGORY.name())
                                    .put(remoteStatus.getId(), remoteStatus.getRevision());
                        }
                    }
                }
                if (hasOptionTypes == 1) {
                    remoteStatuses.put(SyncEntity.OPTION_TYPE.name(), new HashMap<Integer, Integer>());
                    if (backendStatus.getOptionTypes() != null && backendStatus.getOptionTypes().size() > 0) {
                        for (Status remoteStatus : backendStatus.getOptionTypes()) {
                            remoteStatuses.get(SyncEntity.OPTION_TYPE.name())
                                    .put(remoteStatus.getId(), remoteStatus.getRevision());
                        }
                    }
                }
                // The one damage flag fills two entities, DAMAGE_POSITION and DAMAGE_TYPE, each
                // with its own map, created even when the list is empty.
                if (hasDamages == 1) {
                    remoteStatuses.put(SyncEntity.DAMAGE_POSITION.name(), new HashMap<Integer, Integer>());
                    if (backendStatus.getDamagePositions() != null && backendStatus.getDamagePositions().size() > 0) {
                        for (Status remoteStatus : backendStatus.getDamagePositions()) {
                            remoteStatuses.get(SyncEntity.DAMAGE_POSITION.name())
                                    .put(remoteStatus.getId(), remoteStatus.getRevision());
                        }
                    }
                    remoteStatuses.put(SyncEntity.DAMAGE_TYPE.name(), new HashMap<Integer, Integer>());
                    if (backendStatus.getDamageTypes() != null && backendStatus.getDamageTypes().size() > 0) {
                        for (Status remoteStatus : backendStatus.getDamageTypes()) {
                            remoteStatuses.get(SyncEntity.DAMAGE_TYPE.name())
                                    .put(remoteStatus.getId(), remoteStatus.getRevision());
                        }
                    }
                }
                if (hasCustomers == 1) {
                    remoteStatuses.put(SyncEntity.CUSTOMER.name(), new HashMap<Integer, Integer>());
                    if (backendStatus.getCustomers() != null && backendStatus.getCustomers().size() > 0) {
                        for (Status remoteStatus : backendStatus.getCustomers()) {

                            remoteStatuses.get(SyncEntity.CUSTOMER.name())
                                    .put(remoteStatus.getId(), remoteStatus.getRevision());
                        }
                    }
                    if (backendStatus.getDocuments() != null && backendStatus.getDocuments().size() > 0) {
                        remoteStatuses.put(SyncEntity.DOCUMENT.name(), new HashMap<Integer, Integer>());
                        for (Status remoteStatus : backendStatus.getDocuments()) {
                            remoteStatuses.get(SyncEntity.DOCUMENT.name())
                                    .put(remoteStatus.getId(), remoteStatus.getRevision());
                        }
                    }
                }
                if (hasAttachmentCompany == 1) {
                    remoteStatuses.put(SyncEntity.ATTACHMENT_COMPANY.name(), new HashMap<Integer, Integer>());
                    if (backendStatus.getAttachmentsCompany() != null && backendStatus.getAttachmentsCompany().size() > 0) {
                        for (Status remoteStatus : backendStatus.getAttachmentsCompany()) {
                            remoteStatuses.get(SyncEntity.ATTACHMENT_COMPANY.name())
                                    .put(remoteStatus.getId(), remoteStatus.getRevision());
                        }
                    }
                }
                if (hasAttachmentVehicle == 1) {
                    remoteStatuses.put(SyncEntity.ATTACHMENT_VEHICLE.name(), new HashMap<Integer, Integer>());
                    if (backendStatus.getAttachmentsVehicle() != null && backendStatus.getAttachmentsVehicle().size() > 0) {
                        for (Status remoteStatus : backendStatus.getAttachmentsVehicle()) {
                            remoteStatuses.get(SyncEntity.ATTACHMENT_VEHICLE.name())
                                    .put(remoteStatus.getId(), remoteStatus.getRevision());
                        }
                    }
                }
                if (hasAttachmentVehicleException == 1) {
                    remoteStatuses.put(SyncEntity.ATTACHMENT_VEHICLE_EXCEPTION.name(), new HashMap<Integer, Integer>());
                    if (backendStatus.getAttachmentsVehicleException() != null && backendStatus.getAttachmentsVehicleException().size() > 0) {
                        for (Status remoteStatus : backendStatus.getAttachmentsVehicleException()) {
                            remoteStatuses.get(SyncEntity.ATTACHMENT_VEHICLE_EXCEPTION.name())
                                    .put(remoteStatus.getId(), remoteStatus.getRevision());
                        }
                    }
                }

            }
            // The diff uses the officeId field, which onHandleIntent set from the same current
            // office before this run started.
            SyncDiff analyse = computeDiff(remoteStatuses, officeId);
            // When nothing changed for the requested entities and vehicles or contracts were among
            // them, two UploadHashTask runs are started. One covers the office's vehicles,
            // filtered on idoffice, and the other covers contracts whose pickup or return office
            // is this office; each receives its entity's mime type.
            if (SyncDiff.isEmpty(analyse)) {
                if (hasVehicles == 1 || hasContracts == 1) {
                    new UploadHashTask(
                            officeId, VehiclesProvider.CONTENT_URI, "idoffice = ?",
                            new String[]{String.valueOf(officeId)},
                            SyncEntity.VEHICLE.mimeType)
                            .execute(getBaseContext());
                    new UploadHashTask(
                            officeId, ContractsProvider.CONTENT_URI, "pickup_id_office =? OR return_id_office =?",
                            new String[]{String.valueOf(officeId), String.valueOf(officeId)},
                            SyncEntity.CONTRACT.mimeType)
                            .execute(getBaseContext());
                }
            }
            // Steps run in the order delete, insert, update. Inserts call fetchUpdates with method
            // 1 and changes with method 2, so fetched records go through insertItems or
            // updateItems respectively.
            if (!SyncDiff.getDeleteIds(analyse).isEmpty()) {
                deleteItems(SyncDiff.getDeleteIds(analyse));
            }
            if (!SyncDiff.getInsertIds(analyse).isEmpty()) {
                fetchUpdates(SyncDiff.getInsertIds(analyse), currentOffice, user, 1);
            }
            if (!SyncDiff.getUpdateIds(analyse).isEmpty()) {
                fetchUpdates(SyncDiff.getUpdateIds(analyse), currentOffice, user, 2);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * First phase of a run. It asks the backend for one status string per entity for this office
     * and company, compares each with the value stored in SynchroStatusPrefs, and hands the names
     * of entities whose string differs to syncChangedItems. It does not write the new strings
     * back. Outcomes are signalled by local broadcasts: sync start, licence expiry (402),
     * maintenance (503), or lost connectivity on any exception.
     */
    private void requestSyncStatus(Office office, Agent agent) {
        ArrayList<String> entitiesToSync = new ArrayList<>();
        SharedPreferences defaultPreferences =
                PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String appGUID = defaultPreferences.getString("appGuid", "noAppGuid");
        // Licence key and GUID fall back to placeholder strings when absent; the backend receives
        // them as is.
        String licenseKey = defaultPreferences.getString("license_key", "noLicenseKey");
        Retrofit client = ApiClient.ServiceFactory.createService(NetworkUrls.getBaseUrl(getBaseContext()));
        RentalBackendApi api = client.create(RentalBackendApi.class);
        Call<SynchroStatus> call = api.getSynchroStatus
                (NetworkUrls.getApiBaseUrl(getBaseContext()),
                        agent.getToken(),
                        office.getId(),
                        appGUID,
                        licenseKey);
        SynchroStatus remoteStatus;
        Response<SynchroStatus> response;
        try {
            response = call.execute();
            // Only a 200 reply leads to a comparison. 402 and 503 send broadcasts, and any other
            // code ends this phase without a signal.
            if (response.code() == 200) {
                remoteStatus = response.body();
                if (remoteStatus != null) {
                    // Saved before the office and company check, so the version is kept even when
                    // that check fails.
                    backendVersion = remoteStatus.getBackendVersion();
                    String currentStatus;
                    SynchroStatusPrefs synchroPrefs;

                    // Both parts are needed, because office-scoped statuses come from getOffice()
                    // and company-wide ones from getCompany().
                    if (remoteStatus.getOffice() != null && remoteStatus.getCompany() != null) {
                        HashMap<SyncEntity, String> remoteStatuses = new HashMap<>();

                        // Thirteen entities are compared: four office-scoped ones from the office
                        // part and nine company-wide ones from the company part. Entities not
                        // listed here are reached only through the compact status or update
                        // replies of a listed entity.
                        remoteStatuses.put(SyncEntity.CONTRACT, remoteStatus.getOffice().getContracts());
                        remoteStatuses.put(SyncEntity.VEHICLE, remoteStatus.getOffice().getVehicles());
                        remoteStatuses.put(SyncEntity.ATTACHMENT_VEHICLE, remoteStatus.getOffice().getAttachmentsVehicle());
                        remoteStatuses.put(SyncEntity.ATTACHMENT_VEHICLE_EXCEPTION, remoteStatus.getOffice().getAttachmentsVehicleExceptions());
                        remoteStatuses.put(SyncEntity.COMPANY, remoteStatus.getCompany().getSelfStatus());
                        remoteStatuses.put(SyncEntity.OFFICE, remoteStatus.getCompany().getOffices());
                        remoteStatuses.put(SyncEntity.AGENT, remoteStatus.getCompany().getAgents());
                        remoteStatuses.put(SyncEntity.VEHICLE_CATEGORY, remoteStatus.getCompany().getVehicleCategories());
                        remoteStatuses.put(SyncEntity.DAMAGE_TYPE, remoteStatus.getCompany().getDamageTypes());
                        remoteStatuses.put(SyncEntity.DAMAGE_POSITION, remoteStatus.getCompany().getDamagePositions());
                        remoteStatuses.put(SyncEntity.CUSTOMER, remoteStatus.getCompany().getCustomers());
                        remoteStatuses.put(SyncEntity.OPTION_TYPE, remoteStatus.getCompany().getOptionTypes());
                        remoteStatuses.put(SyncEntity.ATTACHMENT_COMPANY, remoteStatus.getCompany().getAttachmentsCompany());
                        // Stored statuses are read through SynchroStatusPrefs, keyed by the
                        // entity's mime type.
                        synchroPrefs = new SynchroStatusPrefs(getApplicationContext());

                        // Compare remote statuses with the stored ones
                        for (Map.Entry<SyncEntity, String> entry : remoteStatuses.entrySet()) {
                            // The company-wide branch covers exactly the nine company-part
                            // entities. The other four use an office-specific key, so after an
                            // office switch they are compared against that office's stored value.
                            if (entry.getKey().mimeType.equals(SyncEntity.OFFICE.mimeType)
                                    || entry.getKey().mimeType.equals(SyncEntity.AGENT.mimeType)
                                    || entry.getKey().mimeType.equals(SyncEntity.VEHICLE_CATEGORY.mimeType)
                                    || entry.getKey().mimeType.equals(SyncEntity.DAMAGE_TYPE.mimeType)
                                    || entry.getKey().mimeType.equals(SyncEntity.DAMAGE_POSITION.mimeType)
                                    || entry.getKey().mimeType.equals(SyncEntity.COMPANY.mimeType)
                                    || entry.getKey().tableName.equals(SyncEntity.OPTION_TYPE.tableName)
                                    || entry.getKey().tableName.equals(SyncEntity.CUSTOMER.tableName)
                                    || entry.getKey().tableName.equals(SyncEntity.OPTION_TYPE.tableName)
                                    || entry.getKey().tableName.equals(SyncEntity.ATTACHMENT_COMPANY.tableName)) {
                                //Some entities are not filtered by an office id
                                //So, the status is set without this information
                                currentStatus = synchroPrefs.getStatus(entry.getKey().mimeType);
                            } else {
                                //For other entities, we specialized the mime type
                                //with an office id
                                //Ex : vnd.mcontract.contract.1
                                currentStatus = synchroPrefs.getStatus(entry.getKey().mimeType + "." + office.getId());
                            }
                            // Any difference triggers a sync, not only a newer value. Damage types
                            // and damage positions both map to the single DAMAGE name, which can
                            // therefore appear twice in the list.
                            if (!currentStatus.equals(entry.getValue())) {
                                if (entry.getKey().mimeType.equals(SyncEntity.DAMAGE_TYPE.mimeType)
                                        || entry.getKey().mimeType.equals(SyncEntity.DAMAGE_POSITION.mimeType)) {
                                    entitiesToSync.add(SyncEntity.DAMAGE.name());
                                } else {
                                    entitiesToSync.add(entry.getKey().name());
                                }
                            }
                        }
                        // ACTION_SMARTSYNCHRO_START is sent only when something will be synced;
                        // onHandleIntent sends the matching end broadcast after every run.
                        if (!entitiesToSync.isEmpty()) {
                            Intent intent = new Intent("ACTION_SMARTSYNCHRO_START");
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                            syncChangedItems(entitiesToSync, office, agent);
                        } else {
                            Log.d(TAG, "Synchro are up-to-date");
                        }
                    } else {
                        // Either the office or the company status is null.
                        // There's nothing to sync
                        Log.e(TAG, "Synchro status office OR company is null");
                    }
                }
            } else if (response.code() == 402) {
                // The action string itself is the licence signal, so receivers must register for
                // this exact text.
                Intent intent = new Intent("License expired");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            } else if (response.code() == 503) {
                Intent intent = new Intent("ACTION_MAINTENANCE");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            }
        } catch (Exception e) {
            // Any exception from the status call or the comparison is reported as lost
            // connectivity. Failures inside syncChangedItems are caught there and never reach this
            // handler.
            Intent networkError = new Intent("ACTION_CONNECTIVITY_LOST");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(networkError);
            e.printStackTrace();
        }
    }


    /**
     * Returns id-to-revision for the local rows of the named entity. entityName must be a
     * SyncEntity name, because valueOf throws IllegalArgumentException otherwise. The URI is
     * compared by reference, which works because uriForEntity returns the providers' CONTENT_URI
     * constants themselves.
     */
    private Map<Integer, Integer> loadLocalItems(final String entityName, Integer officeId) {
        final Uri contentUri = uriForEntity(SyncEntity.valueOf(entityName));
        if (contentUri == null)
            return new HashMap<>();
        Map<Integer, Integer> itemStatuses = new HashMap<>();
        // Contracts, invoices, vehicles and photos are read for the given office only, and the
        // other listed entities across the whole store. A URI with no branch here, such as options
        // or areas, returns an empty map.
        if (contentUri == ContractsProvider.CONTENT_URI) {
            itemStatuses = Contract.getRevisionsByOffice(getBaseContext(), officeId);
        } else if (contentUri == InvoiceProvider.CONTENT_URI) {
            itemStatuses = Invoice.getRevisionMap(getBaseContext(), officeId);
        } else if (contentUri == VehiclesProvider.CONTENT_URI) {
            itemStatuses = Vehicle.mapRevisionsByOffice(getBaseContext(), officeId);
        } else if (contentUri == PhotosProvider.CONTENT_URI) {
            itemStatuses = Photo.getRevisionsByVehicle(getBaseContext(), officeId);
        } else if (contentUri == OfficesProvider.CONTENT_URI) {
            itemStatuses = Office.getRevisionMap(getBaseContext());
        } else if (contentUri == CompaniesProvider.CONTENT_URI) {
            itemStatuses = Company.getRevisionMap(getBaseContext());
        } else if (contentUri == OptionTypesProvider.CONTENT_URI) {
            itemStatuses = OptionType.getRevisions(getBaseContext());
        } else if (contentUri == SectionTypesProvider.CONTENT_URI) {
            itemStatuses = SectionType.getRevisionsById(getBaseContext());
        } else if (contentUri == CategoriesProvider.CONTENT_URI) {
            itemStatuses = Category.getRevisions(getBaseContext());
        } else if (contentUri == AgentsProvider.CONTENT_URI) {
            itemStatuses = Agent.getRevisions(getBaseContext());
        } else if (contentUri == DamagePositionsProvider.CONTENT_URI) {
            itemStatuses = DamagePosition.getRevisions(getBaseContext());
        } else if (contentUri == DamageTypesProvider.CONTENT_URI) {
            itemStatuses = DamageType.getRevisions(getBaseContext());
        } else if (contentUri == CustomerProvider.CONTENT_URI) {
            itemStatuses = Customer.getRevisionMap(getBaseContext());
        } else if (contentUri == DocumentsProvider.CONTENT_URI) {
            itemStatuses = Document.getRevisions(getBaseContext());
        } else if (contentUri == AttachmentsCompanyProvider.CONTENT_URI) {
            itemStatuses = AttachmentCompany.getRevisions(getBaseContext());
        } else if (contentUri == AttachmentsVehicleProvider.CONTENT_URI) {
            itemStatuses = AttachmentVehicle.getRevisions(getBaseContext());
        } else if (contentUri == AttachmentsVehicleExceptionProvider.CONTENT_URI) {
            itemStatuses = AttachmentVehicleException.getRevisions(getBaseContext());
        }
        return itemStatuses;
    }


    /**
     * Requests full records for the ids in updateIds and writes them with insertItems when method
     * is 1 or updateItems when it is 2; any other value fetches without writing. Ids are split
     * into chunks per entity, and one getUpdates request is sent per chunk index.
     */
    private void fetchUpdates(final IdSetMap updateIds,
                              final Office currentOffice,
                              final Agent currentUser, final int method) {

        SharedPreferences defaultPreferences =
                PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String licenseKey = defaultPreferences.getString("license_key", "noLicenseKey");
        String appGUID = defaultPreferences.getString("appGuid", "noAppGuid");
        Locale locale = Locale.getDefault();

        // updateIds.get returns null for entities absent from the diff, and ItemUpdateSplit
        // receives that null as is.
        ItemUpdateSplit customersUpdateIds = new ItemUpdateSplit(SyncEntity.CUSTOMER, updateIds.get(SyncEntity.CUSTOMER.name()));
        ItemUpdateSplit vehiclesUpdateIds = new ItemUpdateSplit(SyncEntity.VEHICLE, updateIds.get(SyncEntity.VEHICLE.name()));
        ItemUpdateSplit contractsUpdateIds = new ItemUpdateSplit(SyncEntity.CONTRACT, updateIds.get(SyncEntity.CONTRACT.name()));
        ItemUpdateSplit damageTypesUpdateIds = new ItemUpdateSplit(SyncEntity.DAMAGE_TYPE, updateIds.get(SyncEntity.DAMAGE_TYPE.name()));
        ItemUpdateSplit damagePositionsUpdateIds = new ItemUpdateSplit(SyncEntity.DAMAGE_POSITION, updateIds.get(SyncEntity.DAMAGE_POSITION.name()));
        ItemUpdateSplit vehicleCategoriesUpdateIds = new ItemUpdateSplit(SyncEntity.VEHICLE_CATEGORY, updateIds.get(SyncEntity.VEHICLE_CATEGORY.name()));
        ItemUpdateSplit optionTypesUpdateIds = new ItemUpdateSplit(SyncEntity.OPTION_TYPE, updateIds.get(SyncEntity.OPTION_TYPE.name()));
        ItemUpdateSplit officesUpdateIds = new ItemUpdateSplit(SyncEntity.OFFICE, updateIds.get(SyncEntity.OFFICE.name()));
        ItemUpdateSplit companiesUpdateIds = new ItemUpdateSplit(SyncEntity.COMPANY, updateIds.get(SyncEntity.COMPANY.name()));
        ItemUpdateSplit agentsUpdateIds = new ItemUpdateSplit(SyncEntity.AGENT, updateIds.get(SyncEntity.AGENT.name()));
        ItemUpdateSplit attachmentCompaniesUpdateIds = new ItemUpdateSplit(SyncEntity.ATTACHMENT_COMPANY, updateIds.get(SyncEntity.ATTACHMENT_COMPANY.name()));
        ItemUpdateSplit attachmentVehiclesUpdateIds = new ItemUpdateSplit(SyncEntity.ATTACHMENT_VEHICLE, updateIds.get(SyncEntity.ATTACHMENT_VEHICLE.name()));
        ItemUpdateSplit attachmentVehiclesExceptionUpdateIds = new ItemUpdateSplit(SyncEntity.ATTACHMENT_VEHICLE_EXCEPTION, updateIds.get(SyncEntity.ATTACHMENT_VEHICLE_EXCEPTION.name()));


        // Thirteen entities can be requested by id. Other record types in the reply, such as
        // invoices, pictures, options, accessories or areas, are written as they arrive.
        final List<ItemUpdateSplit> buffers = new ArrayList<>();
        buffers.add(customersUpdateIds);
        buffers.add(vehiclesUpdateIds);
        buffers.add(contractsUpdateIds);
        buffers.add(damageTypesUpdateIds);
        buffers.add(damagePositionsUpdateIds);
        buffers.add(vehicleCategoriesUpdateIds);
        buffers.add(optionTypesUpdateIds);
        buffers.add(companiesUpdateIds);
        buffers.add(officesUpdateIds);
        buffers.add(agentsUpdateIds);
        buffers.add(attachmentCompaniesUpdateIds);
        buffers.add(attachmentVehiclesUpdateIds);
        buffers.add(attachmentVehiclesExceptionUpdateIds);
        // The request count is the largest chunk count across the splits. Request i carries chunk
        // i of every entity, whatever each split returns for an index past its own chunks.
        final UpdateCounter updateCounter = new UpdateCounter(buffers);
        final int getUpdateCount = updateCounter.maxChunkCount();
        Log.d(TAG, "getUpdate count: " + getUpdateCount);
        for (int i = 0; i < getUpdateCount; i++) {

            // Each chunk gets a new body carrying the token, licence, GUID, default locale as text
            // and office id alongside the id chunks.
            GetUpdateBody getUpdateBody = new GetUpdateBody();
            getUpdateBody.setToken(currentUser.getToken());
            getUpdateBody.setLicense(licenseKey);
            getUpdateBody.setGuid(appGUID);
            getUpdateBody.setLocale(locale.toString());
            getUpdateBody.setIdOffice(currentOffice.getId());
            getUpdateBody.setContracts(contractsUpdateIds.getChunkIdSet(i));
            getUpdateBody.setVehicles(vehiclesUpdateIds.getChunkIdSet(i));
            getUpdateBody.setVehicleCategories(vehicleCategoriesUpdateIds.getChunkIdSet(i));
            getUpdateBody.setOptionTypes(optionTypesUpdateIds.getChunkIdSet(i));
            getUpdateBody.setOffices(officesUpdateIds.getChunkIdSet(i));
            getUpdateBody.setCompany(companiesUpdateIds.getChunkIdSet(i));
            getUpdateBody.setAgents(agentsUpdateIds.getChunkIdSet(i));
            getUpdateBody.setDamagePositions(damagePositionsUpdateIds.getChunkIdSet(i));
            getUpdateBody.setDamageTypes(damageTypesUpdateIds.getChunkIdSet(i));
            getUpdateBody.setCustomers(customersUpdateIds.getChunkIdSet(i));
            getUpdateBody.setAttachmentsCompany(attachmentCompaniesUpdateIds.getChunkIdSet(i));
            getUpdateBody.setAttachmentsVehicle(attachmentVehiclesUpdateIds.getChunkIdSet(i));
            getUpdateBody.setAttachmentsVehicleExceptions(attachmentVehiclesExceptionUpdateIds.getChunkIdSet(i));
            // A new client is built for every chunk.
            Retrofit client = ApiClient.ServiceFactory.createService(NetworkUrls.getBaseUrl(getBaseContext()));
            RentalBackendApi api = client.create(RentalBackendApi.class);

            Call<Update> call = api.getUpdates(NetworkUrls.getApiBaseUrl(getBaseContext()), getUpdateBody);

            Update update;
            try {
                Response<Update> response = call.execute();
                update = response.body();
                // A missing body ends the whole fetch, so later chunks are not requested. An
                // exception only skips this chunk, and the loop continues with the next one.
                if (update == null) {
                    return;
                }

                // Every SyncEntity gets a set, even types absent from the reply, so insertItems
                // and updateItems can look up any entity; both skip empty sets.
                final Map<SmartSynchroService.SyncEntity, Set<Object>> itemsToUpdate = new HashMap<>();
                for (SyncEntity entity : SyncEntity.values()) {
                    itemsToUpdate.put(entity, new HashSet<>());
                }
                if (update.getContracts() != null && update.getContracts().size() > 0) {
                    itemsToUpdate.get(SyncEntity.CONTRACT).addAll(update.getContracts());
                }
                if (update.getInvoicesDTO() != null && update.getInvoicesDTO().size() > 0) {
                    itemsToUpdate.get(SyncEntity.INVOICE).addAll(update.getInvoicesDTO());
                }
                if (update.getVehicles() != null && update.getVehicles().size() > 0) {
                    itemsToUpdate.get(SyncEntity.VEHICLE).addAll(update.getVehicles());
                }
                if (update.getPictures() != null && update.getPictures().size() > 0) {
                    itemsToUpdate.get(SyncEntity.PHOTO).addAll(update.getPictures());
                }
                if (update.getAccessoriesDTO() != null && update.getAccessoriesDTO().size() > 0) {
                    itemsToUpdate.get(SyncEntity.ACCESSORY).addAll(update.getAccessoriesDTO());
                }
                if (update.getProfiles() != null && update.getProfiles().size() > 0) {
                    itemsToUpdate.get(SyncEntity.EQUIPMENT_PROFILE).addAll(update.getProfiles());
                }
                // Company is added whenever its list is present, even with no entries, which then
                // leaves an empty set.
                if (update.getCompany() != null) {
                    itemsToUpdate.get(SyncEntity.COMPANY).addAll(update.getCompany());
                }
                if (update.getOffices() != null && update.getOffices().size() > 0) {
                    itemsToUpdate.get(SyncEntity.OFFICE).addAll(update.getOffices());
                }
                if (update.getOptions() != null && update.getOptions().size() > 0) {
                    itemsToUpdate.get(SyncEntity.OPTION).addAll(update.getOptions());
                }
                if (update.getOptionTypes() != null && update.getOptionTypes().size() > 0) {
                    itemsToUpdate.get(SyncEntity.OPTION_TYPE).addAll(update.getOptionTypes());
                }
                if (update.getCategories() != null && update.getCategories().size() > 0) {
                    itemsToUpdate.get(SyncEntity.VEHICLE_CATEGORY).addAll(update.getCategories());
                }
                if (update.getAgents() != null && update.getAgents().size() > 0) {
                    itemsToUpdate.get(SyncEntity.AGENT).addAll(update.getAgents());
                }
                if (update.getSectionTypes() != null && update.getSectionTypes().size() > 0) {
                    itemsToUpdate.get(SyncEntity.SECTION_TYPE).addAll(update.getSectionTypes());
                }
                if (update.getDamagePositions() != null && update.getDamagePositions().size() > 0) {
                    itemsToUpdate.get(SyncEntity.DAMAGE_POSITION).addAll(update.getDamagePositions());
                }
                if (update.getAreas() != null && update.getAreas().size() > 0) {
                    itemsToUpdate.get(SyncEntity.AREA).addAll(update.getAreas());
                }
                if (update.getDamageTypes() != null && update.getDamageTypes().size() > 0) {
                    itemsToUpdate.get(SyncEntity.DAMAGE_TYPE).addAll(update.getDamageTypes());
                }
                if (update.getCustomers() != null && update.getCustomers().size() > 0) {
                    itemsToUpdate.get(SyncEntity.CUSTOMER).addAll(update.getCustomers());
                }
                if (update.getDocuments() != null && update.getDocuments().size() > 0) {
                    itemsToUpdate.get(SyncEntity.DOCUMENT).addAll(update.getDocuments());
                }
                if (update.getAttachmentsCompany() != null && update.getAttachmentsCompany().size() > 0) {
                    itemsToUpdate.get(SyncEntity.ATTACHMENT_COMPANY).addAll(update.getAttachmentsCompany());
                }
                if (update.getAttachmentsVehicle() != null && update.getAttachmentsVehicle().size() > 0) {
                    itemsToUpdate.get(SyncEntity.ATTACHMENT_VEHICLE).addAll(update.getAttachmentsVehicle());
                }
                if (update.getAttachmentVehicleExceptions() != null && update.getAttachmentVehicleExceptions().size() > 0) {
                    itemsToUpdate.get(SyncEntity.ATTACHMENT_VEHICLE_EXCEPTION).addAll(update.getAttachmentVehicleExceptions());
                }
                Log.d(TAG, "getUpdates: [items to update] = " + itemsToUpdate.toString() + " --- [call type] = " + method);
                // Method 1 comes from the insert ids and method 2 from the update ids in
                // syncChangedItems.
                switch (method) {
                    case 1:
                        insertItems(itemsToUpdate);
                        break;
                    case 2:
                        updateItems(itemsToUpdate);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps an entity to its provider's CONTENT_URI constant. DAMAGE has no provider and falls
     * through to the default, so every caller checks for null and skips that entity.
     */
    private Uri uriForEntity(SyncEntity syncEntity) {
        Uri contentUri;
        switch (syncEntity) {
            case VEHICLE:
                contentUri = VehiclesProvider.CONTENT_URI;
                break;
            case CONTRACT:
                contentUri = ContractsProvider.CONTENT_URI;
                break;
            case PHOTO:
                contentUri = PhotosProvider.CONTENT_URI;
                break;
            case OPTION:
                contentUri = OptionsProvider.CONTENT_URI;
                break;
            case ACCESSORY:
                contentUri = AccessoryProvider.CONTENT_URI;
                break;
            case INVOICE:
                contentUri = InvoiceProvider.CONTENT_URI;
                break;
            case EQUIPMENT_PROFILE:
                contentUri = EquipmentProfileProvider.CONTENT_URI;
                break;
            case OFFICE:
                contentUri = OfficesProvider.CONTENT_URI;
                break;
            case OPTION_TYPE:
                contentUri = OptionTypesProvider.CONTENT_URI;
                break;
            case SECTION_TYPE:
                contentUri = SectionTypesProvider.CONTENT_URI;
                break;
            case VEHICLE_CATEGORY:
                contentUri = CategoriesProvider.CONTENT_URI;
                break;
            case AGENT:
                contentUri = AgentsProvider.CONTENT_URI;
                break;
            case DAMAGE_POSITION:
                contentUri = DamagePositionsProvider.CONTENT_URI;
                break;
            case DAMAGE_TYPE:
                contentUri = DamageTypesProvider.CONTENT_URI;
                break;
            case CUSTOMER:
                contentUri = CustomerProvider.CONTENT_URI;
                break;
            case DOCUMENT:
                contentUri = DocumentsProvider.CONTENT_URI;
                break;
            case COMPANY:
                contentUri = CompaniesProvider.CONTENT_URI;
                break;
            case AREA:
                contentUri = AreasProvider.CONTENT_URI;
                break;
            case ATTACHMENT_COMPANY:
                contentUri = AttachmentsCompanyProvider.CONTENT_URI;
                break;
            case ATTACHMENT_VEHICLE:
                contentUri = AttachmentsVehicleProvider.CONTENT_URI;
                break;
            case ATTACHMENT_VEHICLE_EXCEPTION:
                contentUri = AttachmentsVehicleExceptionProvider.CONTENT_URI;
                break;
            default:
                return null;
        }
        return contentUri;
    }

    /**
     * Converts each entity's fetched objects to ContentValues and bulk-inserts them with one call
     * per provider. Elements are cast from Set<Object> by entity type, so an object of the wrong
     * type throws ClassCastException, and fetchUpdates catches it for the whole chunk.
     */
    @SuppressWarnings("unchecked")
    private void insertItems(Map<SyncEntity, Set<Object>> contentToInsert) {
        for (Map.Entry<SyncEntity, Set<Object>> entry : contentToInsert.entrySet()) {

            Set<Object> itemsToInsert = entry.getValue();
            if (itemsToInsert.size() <= 0)
                continue;

            SyncEntity entity = entry.getKey();

            final List<ContentValues> entityValues = new ArrayList<>();

            // Contracts, vehicles, offices, options, option types, section types, categories,
            // damage positions, damage types, areas and companies arrive as model objects. Agents,
            // customers, documents, invoices, accessories and equipment profiles arrive as DTOs
            // and are converted here.
            if (entity == SyncEntity.CONTRACT && !itemsToInsert.isEmpty()) {
                for (Contract contract : (Set<Contract>) (Set) itemsToInsert) {
                    entityValues.add(contract.toContentValues());
                }
            } else if (entity == SyncEntity.INVOICE && !itemsToInsert.isEmpty()) {
                for (InvoiceDto invoiceDto : (Set<InvoiceDto>) (Set) itemsToInsert) {
                    Invoice invoice = invoiceDto.toInvoice();
                    // Invoices, accessories, equipment profiles and areas that already exist
                    // locally are skipped, so inserting them again adds no rows. Other entities
                    // are inserted without such a check.
                    if (!invoice.exists(getBaseContext()))
                        entityValues.add(invoice.toContentValues());
                }
            } else if (entity == SyncEntity.VEHICLE && !itemsToInsert.isEmpty()) {
                for (Vehicle vehicle : (Set<Vehicle>) (Set) itemsToInsert) {
                    entityValues.add(vehicle.toContentValues());
                }
            } else if (entity == SyncEntity.ACCESSORY && !itemsToInsert.isEmpty()) {
                for (AccessoryDto accessoryDto : (Set<AccessoryDto>) (Set) itemsToInsert) {
                    Accessory accessory = accessoryDto.toAccessory();
                    if (!accessory.exists(getBaseContext()))
                        entityValues.add(accessory.toContentValues());
                }
            } else if (entity == SyncEntity.OFFICE && !itemsToInsert.isEmpty()) {
                for (Office office : (Set<Office>) (Set) itemsToInsert) {
                    entityValues.add(office.toContentValues());
                }
            } else if (entity == SyncEntity.PHOTO && !itemsToInsert.isEmpty()) {
                // Loading photo images needs the current agent's token. Without a current agent no
                // photo values are built, and the bulk insert receives an empty array.
                Agent currentAgent = Agent.getCurrent(getBaseContext());
                if (currentAgent != null) {
                    for (Photo photo : (Set<Photo>) (Set) itemsToInsert) {
                        // Images are loaded only for photos not marked DEL. Deleted ones are still
                        // stored, with source REMOTE like the rest.
                        if (photo.getStatus() != Photo.Status.DEL) {
                            photo.loadImage(getBaseContext(), officeId, currentAgent.getToken(), null, null, null);
                        }
                        photo.setSource(Photo.Source.REMOTE);
                        entityValues.add(photo.toContentValues());
                    }
                }
            } else if (entity == SyncEntity.EQUIPMENT_PROFILE && !itemsToInsert.isEmpty()) {
                for (EquipmentProfileDto equipmentProfileDto : (Set<EquipmentProfileDto>) (Set) itemsToInsert) {
                    EquipmentProfile equipmentProfile = equipmentProfileDto.toEquipmentProfile();
                    if (!equipmentProfile.exists(getBaseContext()))
                        entityValues.add(equipmentProfile.toContentValues());
                }
            } else if (entity == SyncEntity.OPTION && !itemsToInsert.isEmpty()) {
                for (Option option : (Set<Option>) (Set) itemsToInsert) {
                    entityValues.add(option.toContentValues());
                }
            } else if (entity == SyncEntity.OPTION_TYPE && !itemsToInsert.isEmpty()) {
                for (OptionType optionType : (Set<OptionType>) (Set) itemsToInsert) {
                    entityValues.add(optionType.toContentValues());
                }
            } else if (entity == SyncEntity.SECTION_TYPE && !itemsToInsert.isEmpty()) {
                for (SectionType sectionType : (Set<SectionType>) (Set) itemsToInsert) {
                    entityValues.add(sectionType.toContentValues());
                }
            } else if (entity == SyncEntity.VEHICLE_CATEGORY && !itemsToInsert.isEmpty()) {
                for (Category category : (Set<Category>) (Set) itemsToInsert) {
                    entityValues.add(category.toContentValues());
                }
            } else if (entity == SyncEntity.AGENT && !itemsToInsert.isEmpty()) {
                for (AgentDto agentDto : (Set<AgentDto>) (Set) itemsToInsert) {
                    Agent agent = agentDto.toAgent();
                    entityValues.add(agent.toContentValues());
                }
            } else if (entity == SyncEntity.DAMAGE_POSITION && !itemsToInsert.isEmpty()) {
                for (DamagePosition damagePosition : (Set<DamagePosition>) (Set) itemsToInsert) {
                    entityValues.add(damagePosition.toContentValues());
                }
            } else if (entity == SyncEntity.AREA && !itemsToInsert.isEmpty()) {
                for (Area area : (Set<Area>) (Set) itemsToInsert) {

                    if (!area.exists(getBaseContext()))
                        entityValues.add(area.toContentValues());
                }
            } else if (entity == SyncEntity.DAMAGE_TYPE && !itemsToInsert.isEmpty()) {
                for (DamageType damageType : (Set<DamageType>) (Set) itemsToInsert) {
                    entityValues.add(damageType.toContentValues());
                }
            } else if (entity == SyncEntity.COMPANY && !itemsToInsert.isEmpty()) {
                for (Company company : (Set<Company>) (Set) itemsToInsert) {
                    entityValues.add(company.toContentValues());
                }
            } else if (entity == SyncEntity.CUSTOMER && !itemsToInsert.isEmpty()) {
                for (CustomerDto customerDto : (Set<CustomerDto>) (Set) itemsToInsert) {
                    Customer customer = customerDto.toCustomer();
                    entityValues.add(customer.toContentValues());
                }
            } else if (entity == SyncEntity.DOCUMENT && !itemsToInsert.isEmpty()) {
                for (DocumentDto documentDto : (Set<DocumentDto>) (Set) itemsToInsert) {
                    Document document = documentDto.toDocument();
                    entityValues.add(document.toContentValues());
                }
            } else if (entity == SyncEntity.ATTACHMENT_COMPANY && !itemsToInsert.isEmpty()) {
                for (AttachmentCompany attachmentCompany : (Set<AttachmentCompany>) (Set) itemsToInsert) {
                    // Attachment files are downloaded before their rows are written, one at a time
                    // on this worker thread.
                    attachmentCompany.download(getBaseContext());
                    entityValues.add(attachmentCompany.toContentValues());
                }
            } else if (entity == SyncEntity.ATTACHMENT_VEHICLE && !itemsToInsert.isEmpty()) {
                for (AttachmentVehicle attachmentVehicle : (Set<AttachmentVehicle>) (Set) itemsToInsert) {
                    attachmentVehicle.download(getBaseContext());
                    // Vehicle attachments and their exceptions get the office id through their
                    // setter; this is why they are excluded from the idoffice step below.
                    attachmentVehicle.setIdOffice(officeId);
                    entityValues.add(attachmentVehicle.toContentValues());
                }
            } else if (entity == SyncEntity.ATTACHMENT_VEHICLE_EXCEPTION && !itemsToInsert.isEmpty()) {
                for (AttachmentVehicleException attachmentVehicleException : (Set<AttachmentVehicleException>) (Set) itemsToInsert) {
                    attachmentVehicleException.setIdOffice(officeId);
                    entityValues.add(attachmentVehicleException.toContentValues());
                }
            }
            // The URI check comes after conversion, so an entity without a provider is dropped
            // here.
            Uri contentUri = uriForEntity(entity);
            if (contentUri == null)
                continue;
            for (ContentValues entityValue : entityValues) {
                // idoffice is added for photos, vehicles, offices, options, section types, vehicle
                // categories, damage types and damage positions. The excluded entities are written
                // without it, apart from the two attachment types, which set it through their
                // setter above.
                if (entity != SyncEntity.CONTRACT
                        && entity != SyncEntity.OPTION_TYPE
                        && entity != SyncEntity.AGENT
                        && entity != SyncEntity.CUSTOMER
                        && entity != SyncEntity.COMPANY
                        && entity != SyncEntity.AREA
                        && entity != SyncEntity.ATTACHMENT_COMPANY
                        && entity != SyncEntity.ATTACHMENT_VEHICLE
                        && entity != SyncEntity.ATTACHMENT_VEHICLE_EXCEPTION
                        && entity != SyncEntity.DOCUMENT
                        && entity != SyncEntity.EQUIPMENT_PROFILE
                        && entity != SyncEntity.ACCESSORY
                        && entity != SyncEntity.INVOICE) {
                    entityValue.put("idoffice", officeId);
                }
            }
            // One bulkInsert call per entity carries all of its values at once.
            getApplicationContext().getContentResolver().bulkInsert(contentUri, entityValues.toArray(new ContentValues[0]));
        }
    }

    /**
     * Releases the lock taken in acquireWakeLock; it is called only from onDestroy.
     */
    private void releaseWakeLock() {
        wakeLock.release();
    }

    /**
     * Sets a one-shot alarm, 10000 ms from now on the elapsed-realtime clock, that wakes the
     * device and starts this service. set replaces any alarm with a matching PendingIntent. It
     * also marks the application as smart-syncing, so the context's application must be a
     * MainApplication.
     */
    public static void scheduleSync(Context context) {
        PendingIntent pendingIntent = createServiceIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        alarmManager.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 10000L,
                pendingIntent);
        ((MainApplication) context.getApplicationContext()).setSmartSyncing(true);
    }

    /**
     * Cancels the pending alarm that matches createServiceIntent and clears the smart-syncing
     * flag. It does not stop a run already in progress.
     */
    public static void cancelSync(Context context) {
        PendingIntent pendingIntent = createServiceIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        alarmManager.cancel(pendingIntent);
        ((MainApplication) context.getApplicationContext()).setSmartSyncing(false);
    }

    /**
     * Writes fetched records over existing rows, mostly by updating the row whose _id equals the
     * record id. Unlike insertItems, it adds idoffice inside each branch as needed. A few entities
     * use save-or-update or a different selection instead.
     */
    @SuppressWarnings("unchecked")
    private void updateItems(Map<SyncEntity, Set<Object>> contentToUpdate) {
        for (Map.Entry<SyncEntity, Set<Object>> entry : contentToUpdate.entrySet()) {

            Set<Object> itemsToUpdate = entry.getValue();
            // Empty sets are skipped; fetchUpdates creates a set for every entity.
            if (itemsToUpdate.size() <= 0)
                continue;

            SyncEntity entity = entry.getKey();
            // Entities without a provider are skipped before any conversion or validation.
            Uri entityUri = uriForEntity(entity);
            if (entityUri == null)
                continue;
            if (entity == SyncEntity.CONTRACT && !itemsToUpdate.isEmpty()) {
                // Contracts, vehicles, photos, options, option types and section types go through
                // the ValidationService created in onCreate, and only the returned lists are
                // written.
                List<Contract> contracts = converter.validateContracts(itemsToUpdate);
                for (Contract contract : contracts) {
                    getContentResolver().update(entityUri, contract.toContentValues(), "_id =?", new String[]{Integer.toString(contract.getId())});
                }
            } else if (entity == SyncEntity.INVOICE && !itemsToUpdate.isEmpty()) {
                for (InvoiceDto invoiceDto : (Set<InvoiceDto>) (Set) itemsToUpdate) {
                    Invoice invoice = invoiceDto.toInvoice();
                    // Invoices, equipment profiles and accessories are upserted: updated when they
                    // already exist locally, otherwise saved as new rows.
                    if (invoice.exists(getBaseContext())) {
                        invoice.update(getBaseContext());
                    } else {
                        invoice.save(getBaseContext());
                    }
                }
            } else if (entity == SyncEntity.VEHICLE && !itemsToUpdate.isEmpty()) {
                List<Vehicle> vehicles = converter.validateVehicles(itemsToUpdate);
                for (Vehicle vehicle : vehicles) {
                    ContentValues vehicleValues = vehicle.toContentValues();
                    // Vehicles, offices, section types, agents, damage positions and damage types
                    // have the current office id written into idoffice on update; categories,
                    // areas, companies and customers do not.
                    vehicleValues.put("idoffice", officeId);
                    getContentResolver().update(entityUri, vehicleValues,
                            "_id =?", new String[]{Integer.toString(vehicle.getId())});
                }
            } else if (entity == SyncEntity.OFFICE && !itemsToUpdate.isEmpty()) {
                for (Object object : itemsToUpdate) {
                    Office office = (Office) object;
                    ContentValues officeValues = office.toContentValues();
                    officeValues.put("idoffice", officeId);
                    getContentResolver().update(entityUri, officeValues,
                            "_id =?", new String[]{Integer.toString(office.getId())});
                }
            } else if (entity == SyncEntity.PHOTO && !itemsToUpdate.isEmpty()) {
                List<Photo> photos = converter.validatePhotos(itemsToUpdate);
                for (Photo photo : photos) {
                    ContentValues photoValues = photo.toContentValues();
                    photoValues.put("source", 1);
                    getContentResolver().update(entityUri, photoValues,
                            "_id =?", new String[]{Integer.toString(photo.getId())});
                }
            } else if (entity == SyncEntity.EQUIPMENT_PROFILE && !itemsToUpdate.isEmpty()) {
                for (EquipmentProfileDto equipmentProfileDto : (Set<EquipmentProfileDto>) (Set) itemsToUpdate) {
                    EquipmentProfile equipmentProfile = equipmentProfileDto.toEquipmentProfile();
                    if (equipmentProfile.exists(getBaseContext())) {
                        equipmentProfile.update(getBaseContext());
                    } else {
                        equipmentProfile.save(getBaseContext());
                    }
                }
            } else if (entity == SyncEntity.ACCESSORY && !itemsToUpdate.isEmpty()) {
                for (AccessoryDto accessoryDto : (Set<AccessoryDto>) (Set) itemsToUpdate) {
                    Accessory accessory = accessoryDto.toAccessory();
                    if (accessory.exists(getBaseContext())) {
                        accessory.updateById(getBaseContext());
                    } else {
                        accessory.save(getBaseContext());
                    }
                }
            } else if (entity == SyncEntity.OPTION && !itemsToUpdate.isEmpty()) {
                // Options are never updated in place; this branch builds insert values only for
                // options not found locally.
                List<Option> options = converter.validateOptions(itemsToUpdate);
                final ContentValues[] optionValues = new ContentValues[itemsToUpdate.size()];
                boolean ready = true;
                int index = 0;
                for (Option option : options) {
                    if (!Option.exists(getBaseContext(), option)) {
                        optionValues[index] = option.toContentValues();
                        index++;
                    }
                }
                for (int i = 0; i < optionValues.length; i++) {
                    if (optionValues[i] != null)
                        optionValues[i].put("idoffice", officeId);
                    else
                        ready = false;
                }
                // Options are only inserted when none of them already exists locally
                if (ready) {
                    Uri contentUri = uriForEntity(entity);
                    if (contentUri == null)
                        continue;
                    getApplicationContext().getContentResolver().bulkInsert(contentUri, optionValues);
                }
            } else if (entity == SyncEntity.OPTION_TYPE && !itemsToUpdate.isEmpty()) {
                List<OptionType> optionTypes = converter.validateOptionTypes(itemsToUpdate);
                for (OptionType optionType : optionTypes) {
                    getContentResolver().update(entityUri, optionType.toContentValues(),
                            "_id =?", new String[]{Integer.toString(optionType.getId())});

                }
            } else if (entity == SyncEntity.SECTION_TYPE && !itemsToUpdate.isEmpty()) {
                List<SectionType> sectionTypes = converter.validateSectionTypes(itemsToUpdate);
                for (SectionType sectionType : sectionTypes) {
                    ContentValues contentValues = sectionType.toContentValues();
                    contentValues.put("idoffice", officeId);
                    getContentResolver().update(entityUri, contentValues,
                            "_id =?", new String[]{Integer.toString(sectionType.getId())});

                }
            } else if (entity == SyncEntity.VEHICLE_CATEGORY && !itemsToUpdate.isEmpty()) {
                //No office id is needed
                for (Object object : itemsToUpdate) {
                    Category category = (Category) object;
                    ContentValues categoryValues = category.toContentValues();
                    getContentResolver().update(entityUri, categoryValues,
                            "_id =?", new String[]{Integer.toString(category.getId())});
                }
            } else if (entity == SyncEntity.AGENT && !itemsToUpdate.isEmpty()) {
                for (Object object : itemsToUpdate) {
                    AgentDto agentDto = (AgentDto) object;
                    Agent agent = agentDto.toAgent();
                    ContentValues agentValues = agent.toContentValues();
                    agentValues.put("idoffice", officeId);
                    getContentResolver().update(entityUri, agentValues,
                            "_id =?", new String[]{Integer.toString(agent.getId())});
                }
            } else if (entity == SyncEntity.DAMAGE_POSITION && !itemsToUpdate.isEmpty()) {
                for (Object object : itemsToUpdate) {
                    DamagePosition damagePosition = (DamagePosition) object;
                    ContentValues damagePositionValues = damagePosition.toContentValues();
                    damagePositionValues.put("idoffice", officeId);
                    getContentResolver().update(entityUri, damagePositionValues,
                            "_id =?", new String[]{Integer.toString(damagePosition.getId())});
                }
            } else if (entity == SyncEntity.DAMAGE_TYPE && !itemsToUpdate.isEmpty()) {
                for (Object object : itemsToUpdate) {
                    DamageType damageType = (DamageType) object;
                    ContentValues damageTypeValues = damageType.toContentValues();
                    damageTypeValues.put("idoffice", officeId);
                    getContentResolver().update(entityUri, damageTypeValues,
                            "_id =?", new String[]{Integer.toString(damageType.getId())});
                }
            } else if (entity == SyncEntity.AREA && !itemsToUpdate.isEmpty()) {
                //No office id is needed
                for (Object object : itemsToUpdate) {
                    Area area = (Area) object;
                    ContentValues areaValues = area.toContentValues();
                    getContentResolver().update(entityUri, areaValues,
                            "_id =?", new String[]{Integer.toString(area.getId())});
                }
            } else if (entity == SyncEntity.COMPANY && !itemsToUpdate.isEmpty()) {
                for (Object object : itemsToUpdate) {
                    Company company = (Company) object;
                    ContentValues companyValues = company.toContentValues();
                    getContentResolver().update(entityUri, companyValues,
                            "_id =?", new String[]{Integer.toString(company.getId())});
                }
            } else if (entity == SyncEntity.CUSTOMER && !itemsToUpdate.isEmpty()) {
                for (Object object : itemsToUpdate) {
                    CustomerDto customerDto = (CustomerDto) object;
                    Customer customer = customerDto.toCustomer();
                    ContentValues customerValues = customer.toContentValues();
                    getContentResolver().update(entityUri, customerValues,
                            "_id =?", new String[]{Integer.toString(customer.getId())});
                }
            } else if (entity == SyncEntity.DOCUMENT && !itemsToUpdate.isEmpty()) {
                for (Object object : itemsToUpdate) {
                    DocumentDto documentDto = (DocumentDto) object;
                    Document document = documentDto.toDocument();
                    ContentValues documentValues = document.toContentValues();
                    // Documents are matched on type and customer id rather than _id, so each
                    // update rewrites the stored document of that type for that customer.
                    getContentResolver().update(entityUri, documentValues, "type = ? AND customer_id = ?",
                            new String[]{document.getType().toString(), Long.toString(document.getCustomerId())});
                }
            } else if (entity == SyncEntity.ATTACHMENT_COMPANY && !itemsToUpdate.isEmpty()) {
                for (Object object : itemsToUpdate) {
                    AttachmentCompany attachmentCompany = (AttachmentCompany) object;
                    // Company and vehicle attachments are downloaded again before their rows are
                    // updated.
                    attachmentCompany.download(getBaseContext());
                    ContentValues attachmentCompanyValues = attachmentCompany.toContentValues();
                    getContentResolver().update(entityUri, attachmentCompanyValues,
                            "_id =?", new String[]{Integer.toString(attachmentCompany.getId())});
                }
            } else if (entity == SyncEntity.ATTACHMENT_VEHICLE && !itemsToUpdate.isEmpty()) {
                for (Object object : itemsToUpdate) {
                    AttachmentVehicle attachmentVehicle = (AttachmentVehicle) object;
                    attachmentVehicle.download(getBaseContext());
                    attachmentVehicle.setIdOffice(officeId);
                    ContentValues attachmentVehicleValues = attachmentVehicle.toContentValues();
                    getContentResolver().update(entityUri, attachmentVehicleValues,
                            "_id =?", new String[]{Integer.toString(attachmentVehicle.getId())});
                }
            } else if (entity == SyncEntity.ATTACHMENT_VEHICLE_EXCEPTION && !itemsToUpdate.isEmpty()) {
                for (Object object : itemsToUpdate) {
                    AttachmentVehicleException attachmentVehicleException = (AttachmentVehicleException) object;
                    attachmentVehicleException.setIdOffice(officeId);
                    ContentValues attachmentVehicleExceptionValues = attachmentVehicleException.toContentValues();
                    getContentResolver().update(entityUri, attachmentVehicleExceptionValues,
                            "_id =?", new String[]{Integer.toString(attachmentVehicleException.getId())});
                }
            }

        }
    }

    /**
     * Sets up the state shared by every intent this instance handles: content observers, the
     * validation service and the wake lock.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        synchroObserver = new ContentObserverRegistry(getApplicationContext());
        synchroObserver.registerObservers();
        converter = new ValidationService(getApplicationContext());
        setIntentRedelivery(true); // This will ensure that the service is restarted
        // if it gets killed before finishing the job
        acquireWakeLock();
    }

    /**
     * Runs after the intent queue is empty. It releases the wake lock and unregisters the
     * observers before the superclass shuts down the worker.
     */
    @Override
    public void onDestroy() {
        releaseWakeLock();
        if (synchroObserver != null) {
            synchroObserver.unregisterObservers();
        }
        super.onDestroy();
    }

    /**
     * One sync run. Cancelling the alarm first removes any pending start. Every run then ends the
     * same way when no exception escapes: any known backend version is saved,
     * ACTION_SMARTSYNCHRO_END is broadcast and the next run is scheduled, even when no user is
     * logged in.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Agent currentAgent;
        Office currentOffice;
        SmartSynchroService.cancelSync(getApplicationContext());
        currentAgent = Agent.getCurrent(getBaseContext());
        currentOffice = Office.getCurrent(getBaseContext());
        // Without both a current office and a current agent there is nothing to sync against, so
        // the UI is asked to disconnect the user; the next run is still scheduled below.
        if (currentOffice == null || currentAgent == null) {
            // No current agent or office: ask for the user to be disconnected
            Intent disconnectIntent = new Intent("ACTION_DISCONNECT_USER");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(disconnectIntent);
        } else {
            // officeId must be set before requestSyncStatus, because the diff, delete, insert and
            // update steps read the field rather than the office passed in.
            officeId = currentOffice.getId();
            requestSyncStatus(currentOffice, currentAgent);
        }
        // backendVersion stays null until a status reply succeeds in this service instance;
        // otherwise the latest value is saved.
        if (backendVersion != null) {
            PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit()
                    .putString("BackendVersion", backendVersion).apply();
        }
        Intent localIntent = new Intent("ACTION_SMARTSYNCHRO_END");
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(localIntent);
        // Scheduling after the work means the ten-second gap counts from the end of this run, not
        // from its start.
        SmartSynchroService.scheduleSync(getBaseContext());
    }
}
