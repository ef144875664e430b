/*
 * Holds one home-screen menu cell. bind fills it from an ItemObjects with its name, icon, a
 * background color chosen by menu id and a click listener. A click goes to takeAction, which uses
 * the same menu id to open the complaint screen for 1, the contacts screen for 6, or show a
 * coming-soon Snackbar for 7 to 10. Other ids do nothing on click.
 */
package com.alnora.myapartment.homescreens;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnora.myapartment.R;
import com.alnora.myapartment.complain.ComplainActivity;
import com.alnora.myapartment.contact.ContactsActivity;
import com.alnora.myapartment.item.ItemObjects;

public class MenuViewHolders extends RecyclerView.ViewHolder {


    public LinearLayout buttonLayout;
    public AppCompatTextView buttonName;
    public ImageView buttonPhoto;
    /**
     * This activity is used to launch the complaint and contacts screens from a click.
     */
    private Activity activity;


    public MenuViewHolders(View itemView, Activity activity) {
        super(itemView);

        buttonLayout = (LinearLayout) itemView.findViewById(R.id.buttonLayout);
        buttonName = (AppCompatTextView) itemView.findViewById(R.id.button_name);
        buttonPhoto = (ImageView) itemView.findViewById(R.id.button_photo);
        this.activity = activity;

    }

    /**
     * bind runs on each (re)binding and sets a new listener over the old one, so a click always
     * acts on the item bound last.
     */
    public void bind(final ItemObjects item) {

        buttonName.setText(item.getName());
        buttonPhoto.setImageResource(item.getPhoto());
        int moduleId = item.getMenuId();
        // For example, menu id 6 gets homeScreenButtonColor2. Ids without a case don't touch the
        // background, so a recycled cell keeps the previous item's color.
        switch (moduleId){
            case 1:
                buttonLayout.setBackgroundResource(R.color.homeScreenButtonColor1);
                break;
            case 6:
                buttonLayout.setBackgroundResource(R.color.homeScreenButtonColor2);
                break;
            case 7:
                buttonLayout.setBackgroundResource(R.color.homeScreenButtonColor3);
                break;
            case 8:
                buttonLayout.setBackgroundResource(R.color.homeScreenButtonColor4);
                break;
            case 9:
                buttonLayout.setBackgroundResource(R.color.homeScreenButtonColor5);
                break;
            case 10:
                buttonLayout.setBackgroundResource(R.color.homeScreenButtonColor6);
                break;
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takeAction(activity, item, view);
            }
        });
    }

    /**
     * The menu id is read again at click time. Ids 1 and 6 pass a fixed screen title to the
     * launched activity.
     */
    private void takeAction(Activity activity, ItemObjects item, View view){
        switch(item.getMenuId()){
            case 1:
                ComplainActivity.launch(activity, "Complaint Register");
                break;
            case 6:
                ContactsActivity.launch(activity, "Contacts Book");
                break;
            case 7 :
                // Setting the action with a null listener shows an "Action" button that only
                // closes the Snackbar.
                Snackbar.make(view, "Stay tuned for upcoming release", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

                break;
            case 8:
                Snackbar.make(view, "Stay tuned for upcoming release", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                break;
            case 9:
                Snackbar.make(view, "Stay tuned for upcoming release", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                break;
            case 10:
                Snackbar.make(view, "Stay tuned for upcoming release", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                break;
        }
    }

}
