/*
 * Sets the bar title and background, adds an edit button whose click handler is empty, and loads
 * the journey rows into datas.
 */
package com.zalvobex.innobiker2013.journey;

import android.view.View;
import android.view.ViewGroup;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.database.DatabaseHandler;
import com.galrevan.android.framework.dataobject.DataObject;
import com.galrevan.android.framework.ui.FMButton;
import com.galrevan.android.framework.ui.FMFragment;
import com.zalvobex.innobiker2013.R;

import java.util.List;

public class JourneyListFragment extends FMFragment
{

    @Override
    protected void viewDidAppear(ViewGroup view)
    {
        super.viewDidAppear(view);
        fragmentBar.setTitle("Journey");
        fragmentBar.setBackgroundResource(R.drawable.fragmentbar);

        FMButton rightButton = new FMButton(getActivity());
        rightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });
        rightButton.setBackgroundResource(R.drawable.btn_edit);

        fragmentBar.setRightButton(rightButton);
        // With a null criteria, the call applies no filter or ordering, unlike JourneyFragment,
        // which sorts by date.
        datas = ((DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey")).getDataByCriteria(null);
    }



    /**
     * Holds the loaded rows; this class never reads it after assigning it.
     */
    private List<DataObject> datas = null;

}
