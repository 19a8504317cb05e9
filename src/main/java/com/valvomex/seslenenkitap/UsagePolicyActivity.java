/*
 * Static usage-policy screen that shows its layout and closes when the back image is tapped.
 */
package com.valvomex.seslenenkitap;

import android.os.Bundle;
import android.view.View;

import com.valvomex.utility.service.DTOBase;

public class UsagePolicyActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usage_policy);

        findImageView(R.id.usage_policy_back_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    @Override
    public void OnServiceResult(String callerAction, DTOBase result, boolean success)
    {

    }
}
