/*
 * Two-option gender picker built from an inflated layout. Tapping the male or female container
 * makes it the current choice: its text view is checked and its background takes the checked
 * color, while the other side takes the unchecked color. Every change goes through syncViewState,
 * which keeps exactly one side checked and records the choice returned by getCurrentGender. The
 * view starts on Male.
 */
package com.bramelix.bramelix.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.bramelix.bramelix.R;

public class GenderSwitcherView extends LinearLayout implements View.OnClickListener {

  private LinearLayout mFemaleContainerLinearLayout;
  private LinearLayout mMaleContainerLinearLayout;

  private CheckedTextView mFemaleCheckedTextView;
  private CheckedTextView mMaleCheckedTextView;

  private GenderState mCurrentGenderState;

  public GenderSwitcherView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    // Passing true attaches the layout's children to this view, so the lookups below can find
    // them.
    inflater.inflate(R.layout.layout_gender, this, true);

    mMaleContainerLinearLayout = (LinearLayout) findViewById(R.id.ll_male_container);
    mFemaleContainerLinearLayout = (LinearLayout) findViewById(R.id.ll_female_container);
    mFemaleCheckedTextView = (CheckedTextView) findViewById(R.id.ctv_female);
    mMaleCheckedTextView = (CheckedTextView) findViewById(R.id.ctv_male);

    mMaleContainerLinearLayout.setOnClickListener(this);
    mFemaleContainerLinearLayout.setOnClickListener(this);

    // This sets an initial choice, so getCurrentGender does not return null after construction.
    syncViewState(GenderState.Male);
  }

  private void syncViewState(GenderState gender) {
    mCurrentGenderState = gender;
    // Any value other than Male, including null, takes the female branch.
    if (mCurrentGenderState == GenderState.Male) {
      setupMaleChecked(true);
      setupFemaleChecked(false);
    } else {
      setupMaleChecked(false);
      setupFemaleChecked(true);
    }
  }

  private void setupMaleChecked(boolean checked) {
    mMaleCheckedTextView.setChecked(checked);
    if (checked) {
      mMaleContainerLinearLayout.setBackgroundColor(
          ContextCompat.getColor(getContext(), R.color.gender_container_checked));
    } else {
      mMaleContainerLinearLayout.setBackgroundColor(
          ContextCompat.getColor(getContext(), R.color.gender_container_not_checked));
    }
  }

  private void setupFemaleChecked(boolean checked) {
    mFemaleCheckedTextView.setChecked(checked);
    if (checked) {
      mFemaleContainerLinearLayout.setBackgroundColor(
          ContextCompat.getColor(getContext(), R.color.gender_container_checked));
    } else {
      mFemaleContainerLinearLayout.setBackgroundColor(
          ContextCompat.getColor(getContext(), R.color.gender_container_not_checked));
    }
  }

  public GenderState getCurrentGender() {
    return mCurrentGenderState;
  }

  @Override
  public void onClick(View v) {
    // A click from a view with any other id changes nothing but still reaches invalidate.
    switch (v.getId()) {
      case R.id.ll_male_container:
        syncViewState(GenderState.Male);
        break;
      case R.id.ll_female_container:
        syncViewState(GenderState.Female);
        break;
    }
    invalidate();
  }

  /**
   * These are the values returned by getCurrentGender.
   */
  public enum GenderState {
    Male,
    Female;
  }
}
