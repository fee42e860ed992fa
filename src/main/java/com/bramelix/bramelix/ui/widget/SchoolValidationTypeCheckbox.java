/*
 * Pair of image views acting as a single-choice switch between school and no-school validation. A
 * SparseArray maps each image view's id to its ValidationType, and the selected view's id is kept
 * so getCheckedValidationType can look up its type. School is selected at the start, and the
 * listener is told only about changes made by taps, not about the initial choice.
 */
package com.bramelix.bramelix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bramelix.bramelix.R;

public class SchoolValidationTypeCheckbox extends LinearLayout implements View.OnClickListener {

  private ImageView mSchoolImageView;
  private ImageView mNoSchoolImageView;

  private int mCurrentSelectedItemId;
  private SparseArray<ValidationType> mValidationTypes;

  private OnValidationTypeCheckedListener mOnValidationTypeCheckedListener;

  public SchoolValidationTypeCheckbox(Context context) {
    this(context, null);
  }

  public SchoolValidationTypeCheckbox(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SchoolValidationTypeCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    mValidationTypes = new SparseArray<>();
    mValidationTypes.put(R.id.iv_school_email, ValidationType.school);
    mValidationTypes.put(R.id.iv_no_school_email, ValidationType.noSchool);
    // This default id must match the image marked selected below, so the reported type agrees with
    // what is shown.
    mCurrentSelectedItemId = R.id.iv_school_email;

    inflate(getContext(), R.layout.view_school_checkbox, this);
    mSchoolImageView = (ImageView) findViewById(R.id.iv_school_email);
    mNoSchoolImageView = (ImageView) findViewById(R.id.iv_no_school_email);

    mSchoolImageView.setSelected(true);

    mSchoolImageView.setOnClickListener(this);
    mNoSchoolImageView.setOnClickListener(this);
  }

  @Override public void onClick(View view) {
    // Tapping the image that is already selected does nothing and fires no callback.
    if (!view.isSelected()) {
      // Both images are cleared first so only the tapped one ends up selected.
      mSchoolImageView.setSelected(false);
      mNoSchoolImageView.setSelected(false);

      view.setSelected(true);
      mCurrentSelectedItemId = view.getId();

      if (mOnValidationTypeCheckedListener != null) {
        mOnValidationTypeCheckedListener.onValidationTypeChecked(
            mValidationTypes.get(mCurrentSelectedItemId));
      }
    }
  }

  public ValidationType getCheckedValidationType() {
    // The lookup is keyed by the stored view id, and each of the two ids is mapped in init.
    return mValidationTypes.get(mCurrentSelectedItemId);
  }

  public void setOnValidationTypeCheckedListener(
      OnValidationTypeCheckedListener validationTypeCheckedListener) {
    this.mOnValidationTypeCheckedListener = validationTypeCheckedListener;
  }

  public interface OnValidationTypeCheckedListener {
    void onValidationTypeChecked(ValidationType validationType);
  }

  public enum ValidationType {
    school, noSchool
  }
}
