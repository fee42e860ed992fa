/*
 * Shows profile settings as a list built from resource arrays and routes taps by position.
 * ApplicationState.isFromFb() picks both the arrays and the click mapping. In the isFromFb()
 * variant, school validation and the tips reset sit one slot earlier (2 and 5) than in the other
 * variant (3 and 6). Every other position opens EditProfileActivity with the raw position as
 * "editProfileKey". The array order, this mapping and the edit screen all depend on the same
 * indices.
 */
package com.bramelix.bramelix.ui.fragment.profile;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.model.SettingsItem;
import com.bramelix.bramelix.ui.activity.EditProfileActivity;
import com.bramelix.bramelix.ui.activity.FragmentActivity;
import com.bramelix.bramelix.ui.adapter.SettingsAdapter;
import com.bramelix.bramelix.ui.fragment.ToolbarFragment;
import com.bramelix.bramelix.utils.dialog.AlertPublicPostPreferenceManager;
import com.bramelix.bramelix.utils.tips.TipsSharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_settings);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        SettingsAdapter adapter = new SettingsAdapter();
        adapter.setOnItemClickListener(this);
        // createSettingsList reads resources through getContext, so the list is built here, once
        // the view exists.
        adapter.setData(createSettingsList());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions must match the order of the title array that createSettingsList chose under
        // the same isFromFb() check.
        if (ApplicationState.isFromFb()) {
            switch (position) {
                case 2:
                    startSchoolValidationActivity();
                    break;
                case 5:
                    clearTipsCache();
                    break;
                default:
                    startEditProfileActivity(position);
                    break;
            }
        } else {
            switch (position) {
                case 3:
                    startSchoolValidationActivity();
                    break;
                case 6:
                    clearTipsCache();
                    break;
                default:
                    startEditProfileActivity(position);
                    break;
            }
        }
    }

    private void startEditProfileActivity(int position) {
        Intent editProfileIntent = new Intent(getActivity(), EditProfileActivity.class);
        Bundle b = new Bundle();
        // The position is passed unchanged, so the same index can mean a different row in each
        // variant.
        b.putInt("editProfileKey", position);
        editProfileIntent.putExtras(b);
        System.gc();
        startActivity(editProfileIntent);
    }

    private void clearTipsCache() {
        // Resets the cached state in both preference managers; nothing visible changes on this
        // screen.
        TipsSharedPreferencesManager.getInstance().refreshTipsCache();
        AlertPublicPostPreferenceManager.getInstance().refreshAlerPublicCommentDialogPreferencesCache();
    }

    private void startSchoolValidationActivity() {
        // The intent is built from the application context rather than the activity.
        Intent schoolValidationIntent = new Intent(getActivity().getApplicationContext(), FragmentActivity.class);
        schoolValidationIntent.putExtra("fragment_id_key", 1);
        startActivity(schoolValidationIntent);
    }

    private List<SettingsItem> createSettingsList() {

        List<SettingsItem> settingsItemList = new ArrayList<>();

        String[] settingsTitleStringArray;
        TypedArray settingsIconIntegerArray;

        if (ApplicationState.isFromFb()) {
            settingsTitleStringArray = getContext().getResources().getStringArray(R.array.edit_profile_alert_items_from_fb);
            settingsIconIntegerArray = getResources().obtainTypedArray(R.array.profile_settings_icons_array_fb);
        } else {
            settingsTitleStringArray = getContext().getResources().getStringArray(R.array.edit_profile_alert_items);
            settingsIconIntegerArray = getResources().obtainTypedArray(R.array.profile_settings_icons_array);
        }
        // The last title is never shown. For example, 8 titles produce rows 0 to 6. Icons are read
        // by the same index, and getResourceId falls back to 0 when an entry has no resource.
        int settingsItemsCount = settingsTitleStringArray.length - 1;
        for (int i = 0; i < settingsItemsCount; i++) {
            settingsItemList.add(new SettingsItem(settingsIconIntegerArray.getResourceId(i, 0), settingsTitleStringArray[i]));
        }
        // A TypedArray must be recycled after use; the ids have already been copied into the
        // items.
        settingsIconIntegerArray.recycle();
        return settingsItemList;
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        setTitle(R.string.settings_profile);
        // The back arrow delegates to the activity's back handling.
        mToolbar.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

}
