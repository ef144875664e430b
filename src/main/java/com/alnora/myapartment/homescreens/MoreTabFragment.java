/*
 * Tab with About and Support entries, each made of a text label and an icon. Tapping either part
 * of a pair calls displayDialog with the tapped view and a title. displayDialog picks the message
 * by the tapped view's id, not by the title string, and shows an AlertDialog with a fixed message
 * and an OK button. mContext is taken from the container in onCreateView and used later to build
 * the dialogs.
 */
package com.alnora.myapartment.homescreens;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.myapartment.R;

public class MoreTabFragment extends Fragment{

    Context mContext;
    TextView about, support;
    ImageView aboutIcon, supportIcon,aboutSupportIcon;
    TextView aboutSupportText;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // container must be non-null here; it is null when the fragment has no parent view.
        mContext = container.getContext();

        // Passing false means the fragment system attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_more_tab, container, false);
        about=(TextView)rootView.findViewById(R.id.about);
        aboutIcon = (ImageView)rootView.findViewById(R.id.aboutIcon);


        support=(TextView)rootView.findViewById(R.id.support);
        supportIcon= (ImageView)rootView.findViewById(R.id.supportIcon);


        // The label and icon of each pair get the same handler, so tapping either shows the same
        // dialog.
        aboutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayDialog(v,"ABOUT");
            }
        });
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayDialog(v,"ABOUT");
            }
        });

        supportIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayDialog(v,"SUPPORT");
            }
        });
        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayDialog(v,"SUPPORT");
            }
        });


        return rootView;
    }
    /**
     * The label and icon ids are checked together so both parts of a pair lead to the same branch.
     * A view with any other id shows no dialog. value only sets the dialog title.
     */
    public void displayDialog(View v, String value)
    {
        if(v.getId()==R.id.support || v.getId()==R.id.supportIcon)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(value);
            builder.setMessage("Alert!");

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancelling just closes the dialog; OK has no other effect.
                    dialog.cancel();
                }
            });
            builder.show();
        }
        else if(v.getId()==R.id.about || v.getId()==R.id.aboutIcon)
        {
            // A new builder is made on each tap, so each tap shows its own dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(value);
            builder.setMessage("abit Text");

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }
}
