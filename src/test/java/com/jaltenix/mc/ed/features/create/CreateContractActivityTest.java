/*
 * Drives contract and customer creation end to end under Robolectric. Each test starts a backend
 * on a seed, signs in, builds the home activity and runs one sync, then clicks through to the
 * contract screen, whose customer list comes first, and optionally to the customer form. Each
 * started intent is checked and then built into the next activity. Lists are polled until a row
 * showing given text has been laid out. The `started` intent is kept so a result can be handed
 * back to the home screen, and tearDown stops whatever backend openHome started.
 */
package com.jaltenix.mc.ed.features.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Customer;
import com.jaltenix.mc.ed.data.synchronization.SmartSynchroService;
import com.jaltenix.mc.ed.features.choice.ChoiceActivity;
import com.jaltenix.mc.ed.features.choice.PendingContractsFragment;
import com.jaltenix.mc.ed.features.vehicle.VehicleListActivity;
import com.jaltenix.mc.equipment.AppHost;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.equipment.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;

import backend.BackendStub;

/**
 * Classic-mode creation of a contract and of a customer, from alice's home screen (office 11 LYO)
 * after the first sync, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateContractActivityTest {

    private Context context;
    private BackendStub stub;
    private ChoiceActivity home;
    /**
     * The intent the home screen fired for the contract screen; the first test replays the
     * contract screen's result to home with it.
     */
    private Intent started;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        TestBackend.stop(stub);
    }

    /** The home screen as the login leaves it, filled by the app's own sync. */
    private void openHome(Path seed) throws Exception {
        // Order matters: the backend must be up before the login, and home is built only after the
        // login so it opens as a signed-in screen.
        stub = TestBackend.start(context, seed);
        TestBackend.loginAs(context, seed, "alice");
        home = Robolectric.buildActivity(ChoiceActivity.class, new Intent(context, ChoiceActivity.class)).setup().get();
        AppHost.loaded(home);
        // The sync runs after home has loaded, so the customer and vehicle lists the tests search
        // are filled by the app's own sync.
        AppHost.fireAlarm(context, SmartSynchroService.class);
    }

    /** The pending tab's button, then the contract screen it starts for a result (its customer list first). */
    private CreateContractActivity newContract() throws Exception {
        home.findViewById(R.id.fab_main).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so it is read once
        // and stored in the field.
        started = shadowOf(home).getNextStartedActivity();
        return follow(started, CreateContractActivity.class);
    }

    /** The customer list's button inside the contract screen, then the customer form it starts. */
    private CreateCustomerActivity newCustomer(CreateContractActivity screen) throws Exception {
        screen.findViewById(R.id.fab).performClick();
        return follow(shadowOf(screen).getNextStartedActivity(), CreateCustomerActivity.class);
    }

    /**
     * Checks that the intent targets the expected class, so a wrong navigation fails here with
     * both class names, then builds that activity through setup so its views exist.
     */
    private static <T extends Activity> T follow(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The row of a list that shows this text, once the list's loader has delivered it. */
    private static View row(RecyclerView list, String text) throws InterruptedException {
        // A one-slot array lets the polling lambda hand the found row back out.
        View[] found = new View[1];
        AppHost.until(() -> {
            // A RecyclerView binds no rows until it is measured and laid out, so each poll forces
            // a 1080 by 4000 pass; rows the loader delivers between polls then appear as children,
            // while rows beyond 4000 pixels are never bound.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            // Every child is checked, so when several rows match, the last one is kept.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Depth-first search for a TextView whose text contains the given text; the match is a
     * substring, so a surname alone finds a row that shows the full name.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(text);
        }
        // The instanceof test sits in the loop condition, so a plain View that is not a TextView
        // runs no iterations and gives false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private RecyclerView pendingList() {
        // Looks up the pending tab among the home screen's fragments; without one the test fails
        // with an explicit AssertionError rather than a null dereference.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PendingContractsFragment) {
                return fragment.requireView().findViewById(R.id.contract_list);
            }
        }
        throw new AssertionError("no pending tab");
    }

    @Test
    public void aContractForAStoredCustomerAndVehicleJoinsThePendingListAndComesBackOnTheNextSync() throws Exception {
        openHome(TestBackend.SEED);
        CreateContractActivity screen = newContract();

        row(screen.findViewById(R.id.customer_list), "Martin").performClick();
        AppHost.settle();
        // Tapping a customer row fills the contract screen's customer field, which is read back
        // after the looper settles.
        assertEquals("Jean Martin", ((TextView) screen.findViewById(R.id.customer)).getText().toString());
        screen.findViewById(R.id.pick_vehicle_button).performClick();
        // The vehicle list is started for a result; the test builds it, taps a plate, and then
        // delivers that activity's result code and intent to the contract screen by hand.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        VehicleListActivity vehicles = follow(pick, VehicleListActivity.class);
        row(vehicles.findViewById(R.id.list), "EF-456-GH").performClick();
        shadowOf(screen).receiveResult(pick, shadowOf(vehicles).getResultCode(), shadowOf(vehicles).getResultIntent());
        type(screen, R.id.quotation_input, "240");
        screen.findViewById(R.id.create_contract_button).performClick();
        // Creating the contract finishes the screen, possibly after background work, so the test
        // polls instead of idling once.
        AppHost.until(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The contract screen's OK is replayed to home with no data, after which the pending list
        // must show the new contract number.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, null);
        row(pendingList(), "C-LYO-0004");
        // A second sync must leave revision 1 under key 408 in office 11's revision map.
        AppHost.fireAlarm(context, SmartSynchroService.class);
        assertEquals(Integer.valueOf(1), Contract.getRevisionsByOffice(context, 11).get(408));
    }

    @Test
    public void theCustomerListIsSortedByTheOptionPickedInItsSortDialog() throws Exception {
        openHome(TestBackend.SEED);
        CreateContractActivity screen = newContract();
        RecyclerView list = screen.findViewById(R.id.customer_list);
        // Waiting for a known row ensures the list has loaded before sorting.
        row(list, "Jean Martin");

        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_sort, 0);
        AppHost.settle();
        // The sort menu action opens an AlertDialog whose title is checked before an option is
        // chosen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sort", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Picks the third entry, position 2 with id 2; no item view is passed.
        dialog.getListView().performItemClick(null, 2, 2);
        AppHost.settle();

        // The list is re-laid out on each poll until its first bound child shows the expected
        // name, proving the new order.
        AppHost.until(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            return shows(list.getChildAt(0), "Bernard");
        });
    }

    @Test
    public void aContractWithoutCustomerOrVehicleIsRefused() throws Exception {
        openHome(TestBackend.SEED);
        CreateContractActivity screen = newContract();

        // the list's back arrow pops it off the contract screen, which stays
        Toolbar bar = screen.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, which here is its navigation button.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        AppHost.settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.contract_form).getVisibility());
        // Create is pressed with neither a customer nor a vehicle picked.
        screen.findViewById(R.id.create_contract_button).performClick();
        AppHost.settle();

        // The screen must stay open, with an error on both pick buttons and office 11's revision
        // map still at size 4.
        assertFalse(screen.isFinishing());
        assertNotNull(((TextView) screen.findViewById(R.id.pick_customer_button)).getError());
        assertNotNull(((TextView) screen.findViewById(R.id.pick_vehicle_button)).getError());
        assertEquals(4, Contract.getRevisionsByOffice(context, 11).size());
    }

    @Test
    public void aCreatedCustomerWithItsLicenceJoinsTheCustomerListAndComesBackOnTheNextSync() throws Exception {
        openHome(TestBackend.SEED);
        CreateContractActivity screen = newContract();
        CreateCustomerActivity form = newCustomer(screen);

        type(form, R.id.first_name_input, "Lucie");
        type(form, R.id.last_name_input, "Durand");
        type(form, R.id.email_input, "lucie.durand@mail.test");
        // Filling the document number is what makes the customer's licence show as valid at the
        // next assertion.
        type(form, R.id.document_number_field, "LB8812345");
        form.findViewById(R.id.save_button).performClick();
        AppHost.until(form::isFinishing);

        // The saved customer must show up in the contract screen's customer list, which stayed
        // open under the form.
        row(screen.findViewById(R.id.customer_list), "Lucie Durand").performClick();
        AppHost.settle();
        assertEquals("Driving licence valid", ((TextView) screen.findViewById(R.id.license)).getText().toString());
        AppHost.fireAlarm(context, SmartSynchroService.class);
        // After the next sync, the customer revision map must hold 1 under key 206.
        assertEquals(Integer.valueOf(1), Customer.getRevisionMap(context).get(206));
    }

    @Test
    public void aCodeTheServerAlreadyHasShowsItsMessage() throws Exception {
        // A copy of the seed is edited so the shared seed stays untouched.
        Path seed = TestBackend.copySeed();
        TestBackend.change(seed, "company.json", company -> {
            JsonArray preferences = company.get(0).getAsJsonObject().getAsJsonArray("preferences");
            // Removes the customer_auto_numbering entry from the first company's preferences
            // before the backend starts; the test then types its own customer code.
            preferences.remove(new com.google.gson.JsonPrimitive("customer_auto_numbering"));
        });
        openHome(seed);
        CreateCustomerActivity form = newCustomer(newContract());

        type(form, R.id.code_input, "CUS-201");
        type(form, R.id.first_name_input, "Jean");
        type(form, R.id.last_name_input, "Martin");
        form.findViewById(R.id.save_button).performClick();
        // The save answer arrives asynchronously, so the test waits for a toast.
        AppHost.until(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("This customer already exists.", ShadowToast.getTextOfLatestToast());
        // The same message must also be set as the error on the code field, and the form must stay
        // open.
        assertEquals("This customer already exists.", ((TextView) form.findViewById(R.id.code_input)).getError().toString());
        assertFalse(form.isFinishing());
    }
}
