/*
 * Lists the rider's saved journeys, newest first, in the left tab of a two-tab view, with a
 * ranking list in the right tab. Tapping a journey pushes a detail fragment carrying its id,
 * distance, elapsed time and speed. A long press asks for confirmation, then removes the journey's
 * photo files and its rows in the journey, gps and photo tables, and reloads the list. The datas
 * field is shared by all of this: getData fills it, and the click listeners and the delete dialog
 * index into it, so it must be loaded before the adapters are built.
 */
package com.zalvobex.innobiker2013.journey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.database.Criteria;
import com.galrevan.android.framework.database.CriteriaCompo;
import com.galrevan.android.framework.database.DatabaseHandler;
import com.galrevan.android.framework.dataobject.DataObject;
import com.galrevan.android.framework.utility.FMFileHandler;
import com.zalvobex.innobiker2013.FBRepostFragment;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.adapter.JourneyAdapter;
import com.zalvobex.innobiker2013.adapter.RankingAdapter;
import com.zalvobex.innobiker2013.librarys.HCTabView;
import com.zalvobex.innobiker2013.login.UserInfo;

import java.util.List;

public class JourneyFragment extends FBRepostFragment
{
    PagerAdapter mPagerAdapter;
    ViewPager mPager;
    double total_distance;
    HCTabView tabView;
    private boolean isEdit = false;
    private boolean animation = false;

    @Override
    protected void viewDidAppear(ViewGroup view)
    {
        super.viewDidAppear(view);
        System.out.println("caca viewDidAppear");
        tabView = (HCTabView) view.findViewById(R.id.tabView);
        fragmentBar.setBackgroundResource(R.drawable.fragmentbar);
        fragmentBar.setTitle(getActivity()
                .getResources().getString(R.string.journey_title));

        // Must run before the left adapter is built, because the adapter is given datas, which is
        // null until this call.
        getData();

        JourneyAdapter left_adapter = new JourneyAdapter(getActivity(), datas);
        RankingAdapter right_adapter = new RankingAdapter(getActivity());
        tabView.getLisView().setDividerHeight(0);
        tabView.setLeftBtnText(UserInfo.getInstance(getActivity())
                .getUserName());
        tabView.setRightBtnText(getString(R.string.ranking));
        tabView.setRightAdapter(right_adapter);
        tabView.setLeftAdapter(left_adapter);
        tabView.setLeftOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                showAlert2Deletes(view);
                // The long press is consumed, so the list does not also deliver a click.
                return true;
            }
        });
        tabView.setLeftOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {	int i=-1;
                // The first two list positions open nothing, and later positions are shifted down
                // by two: position 2 opens datas index 0, the newest journey, and position 5 opens
                // index 3.
                if(position-2>=0 ) {
                      i=position-2;
                }
                if(i>-1){
                    JourneyDetailFragment detailFragment = (JourneyDetailFragment) new JourneyDetailFragment().initWithLayoutResourceId(R.layout.layout_journey_detail_fragment);
                    // The casts fix the column types the detail fragment gets: Integer for id and
                    // elapsed, Float for distance and speed; the elapsed column is passed under
                    // the key duration.
                    detailFragment.setVariable("id", (Integer) datas.get(i).getVariable("journey.id"));
                    detailFragment.setVariable("distance", (Float) datas.get(i).getVariable("journey.distance"));
                    detailFragment.setVariable("duration", (Integer) datas.get(i).getVariable("journey.elapsed"));
                    detailFragment.setVariable("speed", (Float) datas.get(i).getVariable("journey.speed"));
                    getFragmentActivity().pushFragment(detailFragment,true);
                }

            }

        });
        // Shows the journey tab first; the ranking adapter stays set for when the right tab is
        // chosen.
        tabView.loadData(HCTabView.AdapterMode.LEFT);
    }



    /**
     * Stays null until getData runs; each reload replaces it with a new list rather than changing
     * the old one.
     */
    private List<DataObject> datas=null;
    private void getData()
    {
        DatabaseHandler handelr = (DatabaseHandler) Commander.instance()
                .handlerWithName("fm.db.innobike.journey");
        CriteriaCompo criteira = new CriteriaCompo();
        // The column name holds a dot, so it is quoted with backticks; DESC puts the most recent
        // date at index 0.
        criteira.orderBy = "`journey.date` DESC";
        datas = handelr.getDataByCriteria(criteira);
        Log.e("datas", datas.toString());
    }
    private void deleteJourney(int id)
    {
        Commander cmd = Commander.instance();
        DatabaseHandler handler_journey = (DatabaseHandler) cmd
                .handlerWithName("fm.db.innobike.journey");
        DatabaseHandler handler_gps = (DatabaseHandler) cmd
                .handlerWithName("fm.db.innobike.journey.gps");
        DatabaseHandler handler_photo = (DatabaseHandler) cmd
                .handlerWithName("fm.db.innobike.journey.photo");
        // One criteria, matching on the journey.id column, is reused for all three tables, so each
        // table must carry that column.
        Criteria criteria = new Criteria("journey.id", String.valueOf(id));
        // delete photo files
        List<DataObject> datas = handler_photo.getDataByCriteria(criteria);
        // The photo rows are read before any rows are deleted below, because each row's name and
        // sname are the only link to its two files on disk.
        for (DataObject o : datas)
        {
            String name = (String) o.getVariable("photo.name");
            FMFileHandler.deleteByName(name);
            String sname = (String) o.getVariable("photo.sname");
            FMFileHandler.deleteByName(sname);
        }
        // Runs after the files are removed; once these rows are gone, nothing is left to find
        // those files by.
        handler_journey.deleteByCriteria(criteria);
        handler_gps.deleteByCriteria(criteria);
        handler_photo.deleteByCriteria(criteria);
    }
    private void showAlert2Deletes(View view)
    {
        final View deleteView = view;
        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
        MyAlertDialog.setTitle(getResources().getString(R.string.delete_title));
        MyAlertDialog.setMessage(getResources().getString(R.string.delete_message));
        /** 
         OnClickListener for the Dialog
         * when you click the Delete Button
         */
        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The tapped row's view id is taken as its index into datas, unlike the click
                // handler, which derives the index from the list position.
                int cellnum = deleteView.getId();
                System.out.println("caca cellnum:" + cellnum);
                Integer journeyID = (Integer) datas.get(cellnum)
                        .getVariable("journey.id");
                deleteJourney(journeyID);
                // A new adapter is needed because getData assigns a fresh list to datas; the old
                // adapter was built over the previous list.
                getData();
                tabView.setLeftAdapter(new JourneyAdapter(getActivity(), datas));
                tabView.loadData(HCTabView.AdapterMode.LEFT);
            }
        };
        MyAlertDialog.setPositiveButton(getResources().getString(R.string.delete_yes), OkClick);
        // With no listener, choosing this button only closes the dialog and nothing is deleted.
        MyAlertDialog.setNegativeButton(getResources().getString(R.string.delete_no), null);
        MyAlertDialog.show();

    }



}
