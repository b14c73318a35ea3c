/*
 * Shows either an About App page or a Contact Us page in one layout, chosen by the "menu_type"
 * argument. onCreate reads the arguments, onCreateView fills the header, version and contact
 * texts, and onResume sets the host activity's toolbar title to match. The licenses text opens the
 * licenses list.
 */
package com.callatia.b2b_demo.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.s244_myfamilymart.R;

public class AboutFragment extends Fragment {

    private String mParam1;
    private String mParam2;
    TextView toolbarTitle;
    MenuItem searchItem;

    TextView headerText, versionCodeText, versionNameText, licensesText;

    /**
     * Any value containing "About" selects the About page and every other value selects Contact
     * Us; it must be passed as an argument, because a null value makes the contains calls throw
     * NullPointerException.
     */
    private String menuType;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_about_app, container, false);

        // Looked up in the host activity, not in this fragment's view, because the toolbar belongs
        // to the activity.
        toolbarTitle = (TextView)getActivity().findViewById(R.id.toolbar_title);

        headerText = (TextView)view.findViewById(R.id.fm_tv);
        versionCodeText = (TextView)view.findViewById(R.id.VersionCode_tv);
        versionNameText = (TextView)view.findViewById(R.id.VersionName_tv);
        licensesText = (TextView)view.findViewById(R.id.licenses_tv);

        versionCodeText.setText(" 23 ");

        if(menuType.contains("About")){
            headerText.setText("About App");

            if("prod".contains("dev")) {
                versionCodeText.setVisibility(View.VISIBLE);
                versionNameText.setText("01.023.0001(prod)");
            } else {
                versionNameText.setText("01.023.0001");
                versionCodeText.setVisibility(View.GONE);
            }

        } else{
            headerText.setText("Contact Us");
            // On the Contact Us page the contact text is drawn with the fontawesome typeface
            // loaded from assets, and the version code line is hidden.
            Typeface font = Typeface.createFromAsset( getActivity().getAssets(), "fonts/fontawesome.ttf" );
            versionNameText.setTypeface(font);
            versionNameText.setText(getActivity().getResources().getString(R.string.CONTACTNO));
            versionCodeText.setVisibility(View.GONE);
        }

        // Needed for onCreateOptionsMenu to be called, which is where the search action gets
        // hidden.
        setHasOptionsMenu(true);


        // Uses MainActivity.showFragment, so this fragment must be hosted by MainActivity or the
        // cast fails.
        licensesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showFragment(new LicensesFragment());
            }
        });


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
            menuType = getArguments().getString("menu_type");
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Assumes the activity menu holds action_search; otherwise findItem returns null.
        searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set again on every resume, so the title is right after coming back from another screen
        // such as the licenses list.
        if(menuType.contains("About")) {
            toolbarTitle.setText("About App");
        }
        else {
            toolbarTitle.setText("Contact Us");
        }
    }

}
