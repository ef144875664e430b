/*
 * Settings tab of the profile pager, whose rows open notification settings, password change,
 * logout and the dependent-person screen. The dependent row and its divider are shown only when
 * the role bitmask has the bit with value 8 and also the bit with value 2 or 1; a role with bit 8
 * alone keeps the layout's own visibility for them.
 */
package com.alnora.myapartment.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alnora.myapartment.R;
import com.alnora.myapartment.homescreens.ChangePassword;
import com.alnora.myapartment.notification.NotificationSettingsActivity;
import com.alnora.myapartment.sync.LogOut;
import com.alnora.myapartment.utility.Utility;

public class SettingTabFragment extends Fragment implements View.OnClickListener{

    private LinearLayout notificationSettingsLayout,changePasswordLayout,logoutLayout,layout_depended;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_setting_tab, container, false);
        notificationSettingsLayout=(LinearLayout)rootView.findViewById(R.id.notification_setting_layout);
        changePasswordLayout=(LinearLayout)rootView.findViewById(R.id.change_password_layout);
        logoutLayout=(LinearLayout)rootView.findViewById(R.id.logout_layout);
        layout_depended=(LinearLayout)rootView.findViewById(R.id.layout_depended);
        // The notification row is forced visible whatever the layout declares.
        notificationSettingsLayout.setVisibility(View.VISIBLE);
        notificationSettingsLayout.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        layout_depended.setOnClickListener(this);

        // role id is a bit mask
        if ((Utility.getRoleId(getActivity())&8)>0){
            if ((Utility.getRoleId(getActivity())&2)>0 || (Utility.getRoleId(getActivity())&1)>0){
                layout_depended.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.horizontalLinse).setVisibility(View.VISIBLE);

            }
        } else {
            layout_depended.setVisibility(View.GONE);
            rootView.findViewById(R.id.horizontalLinse).setVisibility(View.GONE);


        }


        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.notification_setting_layout:
                Intent intent=new Intent(getActivity(), NotificationSettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.change_password_layout:
                startActivity(new Intent(getActivity(), ChangePassword.class));
                break;
            case R.id.logout_layout:
                // Nothing keeps the LogOut instance, so the constructor call with the activity and
                // true is the whole action here.
                new LogOut(getActivity(),true);
                break;

            case R.id.layout_depended:
                Intent  dependadintent=new Intent(getActivity(), DependadPersonActivity.class);
                // Opens the dependent-person screen for the signed-in user by passing their id as
                // the personId extra.
                dependadintent.putExtra("personId",Utility.getUserId(getActivity()));
                startActivity(dependadintent);
                break;
            default:
                break;
        }
    }
}
