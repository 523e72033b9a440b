/*
 * Watches fifteen content-provider URIs and, whenever one reports a change, starts an
 * UploadHashTask tagged with the matching SmartSynchroService.SyncEntity MIME type. The
 * constructor builds one observer per provider, all sharing a single Handler. registerObservers
 * attaches each observer to its provider's CONTENT_URI with descendant notification on, and
 * unregisterObservers detaches those same instances, so the two calls bracket the period of
 * watching. Five observers read the changed URI's last path segment as an integer id and pass it
 * to the task; four of these also pass a selection on an office column. The other ten ignore the
 * URI and pass only the provider URI and MIME type.
 */
package com.jaltenix.mc.ed.data.synchronization;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.jaltenix.mc.ed.data.contentproviders.AgentsProvider;
import com.jaltenix.mc.ed.data.contentproviders.AttachmentsCompanyProvider;
import com.jaltenix.mc.ed.data.contentproviders.AttachmentsVehicleExceptionProvider;
import com.jaltenix.mc.ed.data.contentproviders.AttachmentsVehicleProvider;
import com.jaltenix.mc.ed.data.contentproviders.CategoriesProvider;
import com.jaltenix.mc.ed.data.contentproviders.CompaniesProvider;
import com.jaltenix.mc.ed.data.contentproviders.ContractsProvider;
import com.jaltenix.mc.ed.data.contentproviders.CustomerProvider;
import com.jaltenix.mc.ed.data.contentproviders.DamagePositionsProvider;
import com.jaltenix.mc.ed.data.contentproviders.DamageTypesProvider;
import com.jaltenix.mc.ed.data.contentproviders.OfficesProvider;
import com.jaltenix.mc.ed.data.contentproviders.OptionTypesProvider;
import com.jaltenix.mc.ed.data.contentproviders.OptionsProvider;
import com.jaltenix.mc.ed.data.contentproviders.SectionTypesProvider;
import com.jaltenix.mc.ed.data.contentproviders.VehiclesProvider;
import com.jaltenix.mc.mrz.utils.UploadHashTask;

public class ContentObserverRegistry {

    /**
     * Shared log tag; the inner observer classes read it through getTag() rather than the field.
     */
    private static final String TAG = "f";

    /**
     * Used here only to reach the ContentResolver in registerObservers and unregisterObservers;
     * each observer keeps its own copy of the same reference for executing tasks.
     */
    private Context context;

    /**
     * Observers are kept in fields so that unregisterObservers can hand the resolver the exact
     * instances that were registered, since unregistering matches the registered object, and a
     * freshly built observer would match nothing.
     */
    private ContractsObserver contractsObserver;
    private VehiclesObserver vehiclesObserver;
    private CompaniesObserver companiesObserver;
    private OfficesObserver officesObserver;
    private OptionsObserver optionsObserver;
    private OptionTypesObserver optionTypesObserver;
    private CategoriesObserver categoriesObserver;
    private AgentsObserver agentsObserver;
    private SectionTypesObserver sectionTypesObserver;
    private DamageTypesObserver damageTypesObserver;
    private DamagePositionsObserver damagePositionsObserver;
    private CustomerObserver customerObserver;
    private AttachmentsCompanyObserver attachmentsCompanyObserver;
    private AttachmentsVehicleObserver attachmentsVehicleObserver;
    private AttachmentsVehicleExceptionObserver attachmentsVehicleExceptionObserver;

    /**
     * Must run on a thread that has a Looper, because of the Handler created below; the same
     * Context ends up in the registry and in all fifteen observers.
     */
    ContentObserverRegistry(Context context) {
        this.context = context;
        // The no-argument Handler binds to the calling thread's Looper, and throws if that thread
        // has none; every onChange below is then delivered on that thread, one at a time, in the
        // order notifications are posted.
        Handler handler = new Handler();
        contractsObserver = new ContractsObserver(handler, context);
        vehiclesObserver = new VehiclesObserver(handler, context);
        companiesObserver = new CompaniesObserver(handler, context);
        officesObserver = new OfficesObserver(handler, context);
        optionsObserver = new OptionsObserver(handler, context);
        optionTypesObserver = new OptionTypesObserver(handler, context);
        categoriesObserver = new CategoriesObserver(handler, context);
        agentsObserver = new AgentsObserver(handler, context);
        sectionTypesObserver = new SectionTypesObserver(handler, context);
        damageTypesObserver = new DamageTypesObserver(handler, context);
        damagePositionsObserver = new DamagePositionsObserver(handler, context);
        customerObserver = new CustomerObserver(handler, context);
        attachmentsCompanyObserver = new AttachmentsCompanyObserver(handler, context);
        attachmentsVehicleObserver = new AttachmentsVehicleObserver(handler, context);
        attachmentsVehicleExceptionObserver = new AttachmentsVehicleExceptionObserver(handler, context);
    }

    /**
     * Static so the non-static inner observers and any other class in the package log under the
     * same tag.
     */
    static String getTag() {
        return TAG;
    }

    /**
     * Passing true for notifyForDescendants means a notification on any URI beneath a provider's
     * CONTENT_URI, such as CONTENT_URI/42, also reaches its observer; the id-based observers
     * depend on this to receive the id as the last path segment.
     */
    void registerObservers() {
        context.getContentResolver().registerContentObserver(ContractsProvider.CONTENT_URI, true, contractsObserver);
        context.getContentResolver().registerContentObserver(VehiclesProvider.CONTENT_URI, true, vehiclesObserver);
        context.getContentResolver().registerContentObserver(CompaniesProvider.CONTENT_URI, true, companiesObserver);
        context.getContentResolver().registerContentObserver(OfficesProvider.CONTENT_URI, true, officesObserver);
        context.getContentResolver().registerContentObserver(OptionsProvider.CONTENT_URI, true, optionsObserver);
        context.getContentResolver().registerContentObserver(OptionTypesProvider.CONTENT_URI, true, optionTypesObserver);
        context.getContentResolver().registerContentObserver(CategoriesProvider.CONTENT_URI, true, categoriesObserver);
        context.getContentResolver().registerContentObserver(AgentsProvider.CONTENT_URI, true, agentsObserver);
        context.getContentResolver().registerContentObserver(SectionTypesProvider.CONTENT_URI, true, sectionTypesObserver);
        context.getContentResolver().registerContentObserver(DamageTypesProvider.CONTENT_URI, true, damageTypesObserver);
        context.getContentResolver().registerContentObserver(DamagePositionsProvider.CONTENT_URI, true, damagePositionsObserver);
        context.getContentResolver().registerContentObserver(CustomerProvider.CONTENT_URI, true, customerObserver);
        context.getContentResolver().registerContentObserver(AttachmentsCompanyProvider.CONTENT_URI, true, attachmentsCompanyObserver);
        context.getContentResolver().registerContentObserver(AttachmentsVehicleProvider.CONTENT_URI, true, attachmentsVehicleObserver);
        context.getContentResolver().registerContentObserver(AttachmentsVehicleExceptionProvider.CONTENT_URI, true, attachmentsVehicleExceptionObserver);
    }

    /**
     * Detaches the same fifteen instances registered above, after which no further onChange calls
     * arrive; tasks already started are not stopped by this method.
     */
    void unregisterObservers() {
        context.getContentResolver().unregisterContentObserver(contractsObserver);
        context.getContentResolver().unregisterContentObserver(vehiclesObserver);
        context.getContentResolver().unregisterContentObserver(companiesObserver);
        context.getContentResolver().unregisterContentObserver(officesObserver);
        context.getContentResolver().unregisterContentObserver(optionsObserver);
        context.getContentResolver().unregisterContentObserver(optionTypesObserver);
        context.getContentResolver().unregisterContentObserver(categoriesObserver);
        context.getContentResolver().unregisterContentObserver(agentsObserver);
        context.getContentResolver().unregisterContentObserver(sectionTypesObserver);
        context.getContentResolver().unregisterContentObserver(damageTypesObserver);
        context.getContentResolver().unregisterContentObserver(damagePositionsObserver);
        context.getContentResolver().unregisterContentObserver(customerObserver);
        context.getContentResolver().unregisterContentObserver(attachmentsCompanyObserver);
        context.getContentResolver().unregisterContentObserver(attachmentsVehicleObserver);
        context.getContentResolver().unregisterContentObserver(attachmentsVehicleExceptionObserver);
    }

    /**
     * Id-based observer: the changed URI must end in an integer id, which is used both as the task
     * id and as the value for two office columns.
     */
    private final class ContractsObserver extends ContentObserver {

        /**
         * Same Context the registry holds, used only as the argument to execute on each new task.
         */
        private Context context;

        private ContractsObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        /**
         * The two-argument overload is the one that carries the changed URI, which this observer
         * needs for its id; it runs on the registry's Handler thread.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            Log.i(getTag(), "Change on contracts");
            // Precondition: the last segment must be a decimal integer, or Integer.parseInt throws
            // NumberFormatException inside the Handler callback.
            String lastPath = uri.getLastPathSegment();

            // Example: a notification on CONTENT_URI/7 gives lastPath "7", so the task gets id 7
            // and both placeholders of the selection get "7", naming rows whose pickup_id_office
            // or return_id_office is 7.
            new UploadHashTask(Integer.parseInt(lastPath), ContractsProvider.CONTENT_URI, "pickup_id_office = ? OR return_id_office = ?",
                    new String[]{lastPath, lastPath},
                    SmartSynchroService.SyncEntity.CONTRACT.mimeType).execute(context);
        }
    }

    private final class VehiclesObserver extends ContentObserver {

        private Context context;

        private VehiclesObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            // The info line marks each vehicle change; the debug line after it records which URI
            // triggered it.
            Log.i(getTag(), "Change on vehicles");
            Log.d(getTag(), "Change on uri: " + uri.toString());

            String lastPath = uri.getLastPathSegment();

            // Same id scheme as contracts but with one placeholder on idoffice: CONTENT_URI/3
            // gives task id 3 and selection args {"3"}.
            new UploadHashTask(Integer.parseInt(lastPath), VehiclesProvider.CONTENT_URI, "idoffice =?",
                    new String[]{lastPath},
                    SmartSynchroService.SyncEntity.VEHICLE.mimeType).execute(context);
        }
    }

    private final class CompaniesObserver extends ContentObserver {

        private Context context;

        private CompaniesObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        /**
         * The changed URI is not read, so a change to any row under this provider starts the same
         * task.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            Log.i(getTag(), "Change on companies");

            // No id, selection or selection args: the task gets only the whole provider URI and
            // the company MIME type, and each delivered notification starts its own task.
            new UploadHashTask(CompaniesProvider.CONTENT_URI, null, null,
                    SmartSynchroService.SyncEntity.COMPANY.mimeType).execute(context);
        }
    }

    private final class OfficesObserver extends ContentObserver {

        private Context context;

        private OfficesObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            Log.i(getTag(), "Change on agencies");

            // Whole-provider scheme as for companies, with the office MIME type; the log text says
            // agencies for this provider.
            new UploadHashTask(OfficesProvider.CONTENT_URI, null, null,
                    SmartSynchroService.SyncEntity.OFFICE.mimeType).execute(context);
        }
    }

    private final class OptionsObserver extends ContentObserver {

        private Context context;

        private OptionsObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            Log.i(getTag(), "Change on options");

            // The id goes to the task with null selection and args, unlike contracts and vehicles.
            // A segment containing any non-digit character skips the upload instead of reaching
            // Integer.parseInt.
            String lastPath = uri.getLastPathSegment();
            // Only react when the URI ends in a numeric id
            if (TextUtils.isDigitsOnly(lastPath))
                new UploadHashTask(Integer.parseInt(lastPath), OptionsProvider.CONTENT_URI, null, null,
                        SmartSynchroService.SyncEntity.OPTION.mimeType).execute(context);
        }
    }

    private final class OptionTypesObserver extends ContentObserver {

        private Context context;

        private OptionTypesObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        /**
         * The URI is ignored, so a change to any option-type row triggers an identical task over
         * the whole provider.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            Log.i(getTag(), "Change on option types");

            new UploadHashTask(OptionTypesProvider.CONTENT_URI, null, null,
                    SmartSynchroService.SyncEntity.OPTION_TYPE.mimeType).execute(context);
        }
    }

    private final class CategoriesObserver extends ContentObserver {

        private Context context;

        private CategoriesObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            Log.i(getTag(), "Change on vehicle category");

            // Whole-provider task tagged with the VEHICLE_CATEGORY MIME type.
            new UploadHashTask(CategoriesProvider.CONTENT_URI, null, null,
                    SmartSynchroService.SyncEntity.VEHICLE_CATEGORY.mimeType).execute(context);
        }
    }

    private final class AgentsObserver extends ContentObserver {

        private Context context;

        private AgentsObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            Log.i(getTag(), "Change on agents");

            // Whole-provider task for agents; the changed row is not identified to the task.
            new UploadHashTask(AgentsProvider.CONTENT_URI, null, null,
                    SmartSynchroService.SyncEntity.AGENT.mimeType).execute(context);
        }
    }

    private final class SectionTypesObserver extends ContentObserver {

        private Context context;

        private SectionTypesObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            Log.i(getTag(), "Change on section type");

            // Whole-provider task; the uri parameter plays no part in what is sent.
            new UploadHashTask(SectionTypesProvider.CONTENT_URI, null, null,
                    SmartSynchroService.SyncEntity.SECTION_TYPE.mimeType).execute(context);
        }
    }

    private final class DamageTypesObserver extends ContentObserver {

        private Context context;

        private DamageTypesObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            Log.i(getTag(), "Change on damage type");

            // Same whole-provider scheme, with the DAMAGE_TYPE MIME type.
            new UploadHashTask(DamageTypesProvider.CONTENT_URI, null, null,
                    SmartSynchroService.SyncEntity.DAMAGE_TYPE.mimeType).execute(context);
        }
    }

    private final class DamagePositionsObserver extends ContentObserver {

        private Context context;

        private DamagePositionsObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            Log.i(getTag(), "Change on damage position");

            // Same whole-provider scheme, with the DAMAGE_POSITION MIME type.
            new UploadHashTask(DamagePositionsProvider.CONTENT_URI, null, null,
                    SmartSynchroService.SyncEntity.DAMAGE_POSITION.mimeType).execute(context);
        }
    }

    private final class CustomerObserver extends ContentObserver {

        private Context context;

        private CustomerObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            Log.i(getTag(), "Change on customer");

            // Whole-provider task for customers; null selection and args, so no row filter
            // accompanies the URI.
            new UploadHashTask(CustomerProvider.CONTENT_URI, null, null,
                    SmartSynchroService.SyncEntity.CUSTOMER.mimeType).execute(context);
        }
    }

    private final class AttachmentsCompanyObserver extends ContentObserver {

        private Context context;

        private AttachmentsCompanyObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            Log.i(getTag(), "Change on attachments company");

            // Company attachments use the whole-provider scheme, unlike the two vehicle attachment
            // observers below, which are keyed by id.
            new UploadHashTask(AttachmentsCompanyProvider.CONTENT_URI, null, null,
                    SmartSynchroService.SyncEntity.ATTACHMENT_COMPANY.mimeType).execute(context);
        }
    }

    private final class AttachmentsVehicleObserver extends ContentObserver {

        private Context context;

        private AttachmentsVehicleObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        /**
         * Logs nothing; the only visible effect of a change is the task started below.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            // The last segment serves as both the task id and the single id_office argument:
            // CONTENT_URI/12 gives id 12 and args {"12"}.
            String lastPath = uri.getLastPathSegment();

            // Integer.valueOf throws NumberFormatException on a non-integer segment, as parseInt
            // does in the contracts observer.
            new UploadHashTask(Integer.valueOf(lastPath), AttachmentsVehicleProvider.CONTENT_URI, "id_office =?",
                    new String[]{lastPath},
                    SmartSynchroService.SyncEntity.ATTACHMENT_VEHICLE.mimeType).execute(context);
        }
    }

    private final class AttachmentsVehicleExceptionObserver extends ContentObserver {

        private Context context;

        private AttachmentsVehicleExceptionObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            // Same id scheme as vehicle attachments, against its own provider and MIME type:
            // CONTENT_URI/5 gives id 5 and id_office args {"5"}.
            String lastPath = uri.getLastPathSegment();

            new UploadHashTask(Integer.valueOf(lastPath), AttachmentsVehicleExceptionProvider.CONTENT_URI, "id_office =?",
                    new String[]{lastPath},
                    SmartSynchroService.SyncEntity.ATTACHMENT_VEHICLE_EXCEPTION.mimeType).execute(context);
        }
    }
}
