package com.jaltenix.mc.ed.features.inspection;

import static com.jaltenix.mc.ed.features.inspection.Inspections.answer;
import static com.jaltenix.mc.ed.features.inspection.Inspections.follow;
import static com.jaltenix.mc.ed.features.inspection.Inspections.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaltenix.mc.ed.data.model.Customer;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.features.customer.CustomerListActivity;
import com.jaltenix.mc.ed.features.documents.CustomerDocumentActivity;
import com.jaltenix.mc.ed.features.vehicle.VehicleListActivity;
import com.jaltenix.mc.mrz.utils.ErrorDialogFragment;
import com.jaltenix.mc.equipment.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import backend.BackendStub;

/**
 * The classic inspection's jobs, each from MainActivity as the home screen's contract row opens it,
 * on the data a sync from the backend stand-in leaves after alice's login.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectionTest {

    private Context context;
    private BackendStub stub;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        stub = Inspections.syncAsAlice(context);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static View row(RecyclerView list, String content) throws InterruptedException {
        View[] found = new View[1];
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (contains(list.getChildAt(i), content)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean contains(View view, String content) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(content)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (contains(((android.view.ViewGroup) view).getChildAt(i), content)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void contractPageShowsTheContractAndChangesItsCustomerAndLicence() throws Exception {
        MainActivity main = Inspections.open(context, "C-LYO-0001", 0);
        assertEquals("Contract C-LYO-0001", text(main, R.id.tv_info));
        assertEquals("Expected from 02 Jun 2025 09:00 to 05 Jun 2025 18:00", text(main, R.id.tv_info_dates));
        assertEquals("Jean Martin", text(main, R.id.customer));

        // change the customer: the list, searched, gives back the pick
        main.findViewById(R.id.bt_cu_change).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        CustomerListActivity list = follow(started, CustomerListActivity.class).get();
        row(list.findViewById(R.id.customer_list), "Bernard").performClick();
        answer(main, started, list);
        assertEquals("Sophie Bernard", text(main, R.id.customer));

        // her driving licence: deleted, then a new one added and saved
        main.findViewById(R.id.customer_button).performClick();
        started = shadowOf(main).getNextStartedActivity();
        CustomerDocumentActivity documents = follow(started, CustomerDocumentActivity.class).get();
        documents.findViewById(R.id.more_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        documents.findViewById(R.id.add).performClick();
        ((TextView) documents.findViewById(R.id.document_number_field)).setText("77XY00001");
        int[][] dates = {{R.id.issued_button, 2010}, {R.id.expiry_button, 2035}, {R.id.birth_date_button, 1990}};
        for (int[] date : dates) {
            documents.findViewById(date[0]).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(date[1], 4, 20);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        shadowOf(documents).clickMenuItem(R.id.action_save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        answer(main, started, documents);

        Customer bernard = new Customer();
        bernard.setId(202);
        assertEquals(1, bernard.getDocuments(context).size());
        assertEquals("77XY00001", bernard.getDriverLicense(context).getNumber());
        assertEquals(context.getString(R.string.valid_driver_license), text(main, R.id.license));
    }

    @Test
    public void aReadingBelowThePreviousKmIsRefusedWithTheValidatorsMessage() throws Exception {
        Preference.VEHICLE_DEPARTURE_CHANGE.enable(context);
        MainActivity main = Inspections.open(context, "C-LYO-0001", 1);
        View departure = main.findViewById(R.id.departure_idea);
        TextView km = departure.findViewById(R.id.distance_text);
        assertEquals("42150", km.getText().toString());

        km.setText("42000");
        Inspections.swipe(main.findViewById(R.id.pager));

        ErrorDialogFragment error = (ErrorDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(main.getString(R.string.km_departure_lower_message),
                ((TextView) error.requireView().findViewById(R.id.dialog_message)).getText().toString());
        assertEquals("42150", km.getText().toString());

        // change vehicle: the agency's vehicles, the pick comes back to the page
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        main.findViewById(R.id.vehicle_departure_choice).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        VehicleListActivity vehicles = follow(started, VehicleListActivity.class).get();
        row(vehicles.findViewById(R.id.list), "EF-456-GH").performClick();
        answer(main, started, vehicles);
        assertEquals("Trafic L2H1 dCi 130", text(main, R.id.nameText));
        assertEquals("88020", km.getText().toString());
    }
}
