package com.jaltenix.mc.ed.features.create;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltenix.mc.ed.features.customer.CustomerListFragment;
import com.jaltenix.mc.equipment.R;

/**
 * Starts a new contract from the customer list: the agent picks (or creates) the contract's
 * customer here.
 */
public class CreateContractActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.content_frame);
        setContentView(frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, CustomerListFragment.newInstance(true, false))
                    .addToBackStack(CustomerListFragment.class.getName())
                    .commit();
        }
    }

    /**
     * Hands the number to the dialer.
     */
    public void dialPhone(String phone) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim().replace(" ", ""))));
    }
}
