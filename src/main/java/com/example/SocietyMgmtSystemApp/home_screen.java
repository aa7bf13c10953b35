/*
 * Shows the app's main menu and routes each of its ten image buttons to a section screen.
 * onCreateView inflates the layout, and onViewCreated then sets the activity title and attaches
 * one click listener per button. Each listener builds a new fragment and swaps it into the
 * activity's content_frame container through a fragment transaction, which replaces this menu
 * fragment itself. Buttons are looked up by id in the inflated view, so every id used here must
 * exist in the home_screen layout, or setOnClickListener fails with a NullPointerException.
 */
package com.example.SocietyMgmtSystemApp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class home_screen extends Fragment
{
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the container only supplies layout parameters.
        return inflater.inflate(R.layout.home_screen,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // This runs each time the view is recreated, so coming back to the menu restores the title
        // after a section screen has set its own.
        getActivity().setTitle("Welcome to Society Mgmt App");
        ImageButton mem_details_btn = view.findViewById(R.id.btn_member_details);
        // The ten listener blocks differ only in the button id and the fragment class they open.
        mem_details_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new fragment is built on every tap, so a section creates its view and loads
                // its data again each time it is opened.
                Fragment member_det_f = new member_details();
                // getFragmentManager is the manager that hosts this fragment, so the transaction
                // acts on the same container this menu occupies.
                FragmentTransaction fr = getFragmentManager().beginTransaction();
                // replace removes whatever is in content_frame, including this menu. No
                // addToBackStack call is made, so the swap is not recorded on the fragment back
                // stack.
                fr.replace(R.id.content_frame,member_det_f);
                // commit does not swap at once; it schedules the swap to run later on the main
                // thread. It throws IllegalStateException if called after the activity has saved
                // its state.
                fr.commit();

            }
        });

        ImageButton shares_sec_btn = view.findViewById(R.id.btn_shares_sec);
        shares_sec_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment share_sec_main = new shares_details_main();
                FragmentTransaction fr = getFragmentManager().beginTransaction();
                fr.replace(R.id.content_frame,share_sec_main);
                fr.commit();

            }
        });

        ImageButton cd_sec_btn = view.findViewById(R.id.btn_cd_sec);
        cd_sec_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment cd_sec_main = new compdep_details_main();
                FragmentTransaction fr = getFragmentManager().beginTransaction();
                fr.replace(R.id.content_frame,cd_sec_main);
                fr.commit();

            }
        });

        ImageButton sb_sec_btn = view.findViewById(R.id.btn_sav_bank_sec);
        sb_sec_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment sav_bank_sec = new savbank_details_main();
                FragmentTransaction fr = getFragmentManager().beginTransaction();
                fr.replace(R.id.content_frame,sav_bank_sec);
                fr.commit();

            }
        });

        ImageButton ord_loan_sec_btn = view.findViewById(R.id.btn_ord_loan_sec);
        ord_loan_sec_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens ord_loan_details_main, which reads its balances while its view is created
                // and then fetches the year's transactions on a background task.
                Fragment ord_loan_sec = new ord_loan_details_main();
                FragmentTransaction fr = getFragmentManager().beginTransaction();
                fr.replace(R.id.content_frame,ord_loan_sec);
                fr.commit();

            }
        });

        ImageButton emer_loan_sec_btn = view.findViewById(R.id.btn_emer_loan_sec);
        emer_loan_sec_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment emer_loan_sec = new emer_loan_details_main();
                FragmentTransaction fr = getFragmentManager().beginTransaction();
                fr.replace(R.id.content_frame,emer_loan_sec);
                fr.commit();

            }
        });

        ImageButton spec_loan_sec_btn = view.findViewById(R.id.btn_spec_loan_sec);
        spec_loan_sec_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment spec_loan_sec = new spec_loan_details_main();
                FragmentTransaction fr = getFragmentManager().beginTransaction();
                fr.replace(R.id.content_frame,spec_loan_sec);
                fr.commit();

            }
        });

        ImageButton art_loan_sec_btn = view.findViewById(R.id.btn_art_loan_sec);
        art_loan_sec_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment art_loan_sec = new art_loan_details_main();
                FragmentTransaction fr = getFragmentManager().beginTransaction();
                fr.replace(R.id.content_frame,art_loan_sec);
                fr.commit();

            }
        });

        ImageButton fd_sec_btn = view.findViewById(R.id.btn_fd_sec);
        fd_sec_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment fd_sec_main = new fd_details_main();
                FragmentTransaction fr = getFragmentManager().beginTransaction();
                fr.replace(R.id.content_frame,fd_sec_main);
                fr.commit();

            }
        });

        ImageButton rd_sec_btn = view.findViewById(R.id.btn_rd_sec);
        rd_sec_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each block creates its own local transaction because a FragmentTransaction can
                // be committed only once.
                Fragment rd_sec_main = new rd_details_main();
                FragmentTransaction fr = getFragmentManager().beginTransaction();
                fr.replace(R.id.content_frame,rd_sec_main);
                fr.commit();
            }
        });
    }
}
